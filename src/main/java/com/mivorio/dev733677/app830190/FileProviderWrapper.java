/*
 * Serves files from the app's files folder as read-only content URIs. getUriForFile puts only the
 * file's name in the URI, and openFile and getType read that last path segment back, so a URI
 * leads to the files folder entry that produced it. Query, insert, delete and update do nothing.
 */
package com.mivorio.dev733677.app830190;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/** Serves the files that the app shares, from its files folder, to the apps it shares them with. */
public class FileProviderWrapper extends ContentProvider {

    /** The content URI of a file in the app's files folder. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Only files directly in the files folder pass, because openFile looks a file up by its
        // name alone and would not find one in a subfolder.
        if (!context.getFilesDir().equals(file.getParentFile())) {
            throw new IllegalArgumentException("not in the files folder: " + file);
        }
        return new Uri.Builder().scheme("content").authority(authority).appendPath(file.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getName keeps only the final name part of the segment, so a segment that decodes to
        // a/b.jpg opens b.jpg in the files folder.
        File file = new File(getContext().getFilesDir(), new File(uri.getLastPathSegment()).getName());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // With no dot, lastIndexOf gives -1, so the whole name is taken as the extension; an
        // unknown extension gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

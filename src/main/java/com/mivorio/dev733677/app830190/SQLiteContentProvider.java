/*
 * Abstract content provider base holding a per-thread batch flag.
 */
package com.mivorio.dev733677.app830190;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> inBatch = new ThreadLocal();
}

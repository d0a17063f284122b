/*
 * Shows a swipeable gallery of photos bundled as assets, with actions to share a photo, set it as
 * wallpaper and toggle captions. File names, titles and captions come from three parallel string
 * arrays, and PhotoPagerAdapter builds one PhotoViewerFragment per entry while keeping weak
 * references to live fragments so caption changes can reach them. Sharing copies the asset into
 * the app's files directory and sends a content URI. Setting a wallpaper either streams the asset
 * to WallpaperManager or saves it to a public Pictures folder and offers it through an ATTACH_DATA
 * chooser. The wallpaperSetPending flag links the wallpaper writes to the wallpaper-changed
 * receiver, which shows a success toast.
 */
package com.mivorio.dev733677.app830190;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev733677.app830190.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1595414541_a254001563_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so one helper is shared by every instance of this activity; here it is only used by
	 * isParentReachable.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * Gates whether onCreate reads the "index_position" extra to open on a given page; it is true
     * from construction and not changed in this class.
     */
    private boolean restoreIndexEnabled = true;
    /**
     * Fixed once in the constructor, so wallpaper support cannot change while the activity lives;
     * it hides the wallpaper entries of both menus and guards both wallpaper methods.
     */
    private boolean canSetWallpaper;
    private boolean canShare = true;
    /**
     * Starting caption state when nothing was saved; when false, onCreateOptionsMenu also removes
     * the caption toggle.
     */
    private boolean defaultCaptionsVisible = true;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set true just before this activity writes the wallpaper itself, and cleared on failure or
     * after the success toast, so wallpaper changes made by other apps stay silent.
     */
    private boolean wallpaperSetPending = false;
    private boolean captionsVisible;
    private AnalyticsTracker analyticsTracker = null;
    /**
     * Read by the rationale dialog's click callback when it requests the permission, so it must be
     * set before that dialog is shown.
     */
    private int permissionRequestCode;

    public Photogallery_1595414541_a254001563_Content() {
        // Fields get their starting values here, before onCreate runs; captionsVisible is
        // overwritten again in onCreate.
        canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
        captionsVisible = defaultCaptionsVisible;
        analyticsTracker = null;
    }

    protected boolean isParentReachable() {
        // Passes the fixed key "material" to the shared helper, which decides the answer.
        return activityHelper.isParentReachable(this, "material");
    }

    protected int getDetailOverridesResId()
    {
        // Swaps each of the two unpinned detail styles for its pinned counterpart, e.g.
        // UnpinnedNoImage becomes PinnedNoImage; any other style id is returned as the base class
        // gave it.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else
        if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            resId = R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Photogallery_1595414541_a254001563_activity_title);
    }

    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1595414541_a254001563_activity_title);
        // A saved bundle wins over the default; when the bundle lacks the key the fallback is
        // true, not defaultCaptionsVisible.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionsVisible = defaultCaptionsVisible;
        analyticsTracker = AnalyticsTracker.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver leaks or unregistering throws IllegalArgumentException.
        registerReceiver(wallpaperChangeReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // The 16dp margin scales with density. At density 2.0 it becomes 32 px.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics()));
        // The adapter must be set before setCurrentItem below, since the pager needs the page
        // count to accept a position.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (restoreIndexEnabled)
        {
            Bundle args = getIntent().getExtras();
            int index = -1;
            if (args != null)
                index = args.getInt("index_position", -1);
            // Missing extras or a missing key both leave -1, so the pager stays on page 0; false
            // jumps to the page without a scroll animation.
            if (index != -1)
                pager.setCurrentItem(index, false);
        }
        // The same ad slot is loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Runs after super.onDestroy, matching the registration made in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    private Intent createShareIntent(int index)
    {
        // Returns null in three cases: sharing is off, the index has no file, or the copy fails;
        // callers then start nothing.
        if (!canShare)
        {
            return null;
        } else
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String assetPath = getPhotoAssetPath(index);
            if (!assetPath.isEmpty())
            {
                // The suffix keeps the dot, so "gallery_0/sunset.jpg" gives ".jpg" and the temp
                // file becomes "<millis>.jpg". A name without a dot makes substring throw.
                String tempFileName = assetPath.substring(assetPath.lastIndexOf("."));
                // Each share writes a new copy named by the current time, so earlier copies in
                // getFilesDir stay in place.
                tempFileName = System.currentTimeMillis() + tempFileName;
                File tempFile = new File(getFilesDir(), tempFileName);
                try (InputStream stream = getAssets().open(assetPath);
                     FileOutputStream fos = new FileOutputStream(tempFile))
                {
                    byte buf[] = new byte[1024];
                    do
                    {
                        // A 1 KB copy loop that stops at the first read returning 0 or -1.
                        int i = stream.read(buf, 0, buf.length);
                        if (i > 0)
                            fos.write(buf, 0, i);
                        else
                            break;
                    } while (true);
                    // The authority is the package name plus ".provider", e.g. a package "a.b"
                    // gives "a.b.provider".
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI
                    // without storage permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                }
                catch (Exception ex)
                {
                    // Any failure, such as a missing asset or a failing URI lookup, is only
                    // logged, and null tells the caller not to share.
                    ex.printStackTrace();
                    return null;
                }
            } else
            {
                return null;
            }
        }
    }

    private Intent createShareChooser(int index)
    {
        if (!canShare)
        {
            return null;
        } else
        {
            Intent intent = createShareIntent(index);
            if (intent != null)
            {
                // Wraps the send intent so the user picks the target app under the "share_using"
                // title.
                intent = Intent.createChooser(intent, getString(R.string.share_using));
                return intent;
            } else
            {
                return null;
            }
        }
    }

    private String getPhotoAssetPath(int index)
    {
        // Reads the file array on each call. For index 0 with entry "sunset.jpg" the result is the
        // gallery folder prefix plus "sunset.jpg"; an out-of-range index or an empty entry gives
        // "", which each caller checks with isEmpty.
        String photoFiles[] = getResources().getStringArray(R.array.Photogallery_1595414541_a254001563_photo_files);
        if (index < 0 || index >= photoFiles.length || "".equals(photoFiles[index]))
            return "";
        else
            return "Photogallery_1595414541_a254001563/gallery_0/" + photoFiles[index];
    }

    private void updateFragmentCaptions(int index, boolean captionsVisible, boolean animate)
    {
        // The bounds check keeps the adapter from being asked for a page past the end, as happens
        // when onPageScrolled passes position + 1 on the last page.
        if (index >= 0 && index < pagerAdapter.getCount())
        {
            // instantiateItem returns the fragment already held for this position or creates one
            // through getItem, and in both cases records it in fragmentCache.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
            if (fragment != null)
                fragment.setCaptionsVisible(captionsVisible, animate);
        }
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // While dragging, the current page and the next one can both be on screen, so both get the
        // current caption state without animation.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    public final void onPageSelected(int position)
    {
        pager.pendingItem = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Items from the XML menu are removed according to the flags, while the share item is
        // added in code with the R.id.share id that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!defaultCaptionsVisible)
                menu.removeItem(R.id.captions);
            if (!canSetWallpaper)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (canShare)
        {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null)
            {
                // SHOW_AS_ACTION_ALWAYS keeps share in the toolbar rather than the overflow menu.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.share: 
            // Shares the page now shown; the item counts as handled even when no chooser could be
            // built.
            Intent shareChooser = createShareChooser(pager.getCurrentItem());
            if (shareChooser != null)
                startActivity(shareChooser);
            return true;

        case R.id.set_as_wallpaper:
            setWallpaperWithPermission();
            return true;
			
        case R.id.captions:
        	// The toggled value is also passed by getItem to fragments created later, so pages not
        	// built yet start in the new state.
        	captionsVisible = !captionsVisible;
            int currentIndex = pager.getCurrentItem();
            // Only the visible page animates the change; every other cached page switches at once
            // in the loop below.
            updateFragmentCaptions(currentIndex, captionsVisible, true);
            // only fragments that are already cached get updated
            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                Fragment cached = null;
                WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                if (ref != null)
                    cached = ref.get();
                // The cast relies on the adapter creating only PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
                if (i != currentIndex && fragment != null)
                    fragment.setCaptionsVisible(captionsVisible, false);
            }

            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void setWallpaperWithPermission() {
        // Request code 2 must equal the literal passed below and the value checked in
        // onRequestPermissionsResult.
        // Otherwise a grant would fall through to super and the wallpaper would never be set.
        permissionRequestCode = 2;
        // If the permission is already granted, the wallpaper is applied right away to the current
        // page.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale is shown first when the system reports that it should be, typically
            // after an earlier denial.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                showPermissionRationale(getString(R.string.file_save_permission_request), new android.content.DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button goes on to request the permission. Any other
                        // button closes the rationale without asking.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            ActivityCompat.requestPermissions(Photogallery_1595414541_a254001563_Content.this, new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, permissionRequestCode);
                    }
                });
            else
                ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 2);
        } else
            setWallpaper(pager.getCurrentItem());
    }

    private void showPermissionRationale(String message, android.content.DialogInterface.OnClickListener listener) {
        // One listener serves both buttons, and its onClick tells them apart by the button id.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[]) {
        // Results for any other request code go to the base class untouched.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty grantResults array, as delivered when the request is interrupted, does nothing.
        // A granted result applies the wallpaper to whichever page is current now.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            setWallpaper(pager.getCurrentItem());
    }

    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items in this menu all use item id 0 and differ only by group: 1 for wallpaper and 3 for
        // share, which onContextItemSelected switches on.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        int position = pager.getCurrentItem();
        // A position of -1 means no page is selected, so the base class handles the item.
        if (position == -1)
            return super.onContextItemSelected(item);
        switch (item.getGroupId())
        {
        case 1:
            if (canSetWallpaper)
                setWallpaperWithPermission();
            // The item counts as handled even when wallpaper support is off.
            return true;

        case 2:
            // group has no action
            return true;

        case 3:
            if (canShare)
            {
                Intent chooser = createShareChooser(position);
                if (chooser != null)
                    startActivity(chooser);
            }
            return true;

        default:
            return super.onContextItemSelected(item);
        }
    }

    private void setWallpaper(int position)
    {
        if (canSetWallpaper)
        {
            String assetPath;
            // Streams the asset straight to WallpaperManager only on builds before Gingerbread
            // when the set-as chooser is not preferred; otherwise the intent path is used. An
            // empty asset path on the direct path does nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.prefersSetAsChooser())
            {
                assetPath = getPhotoAssetPath(position);
                if (!assetPath.isEmpty())
                {
                    try (InputStream stream = getResources().getAssets().open(assetPath))
                    {
                        // Raised before setStream so the wallpaper-changed broadcast caused by
                        // this write produces the success toast.
                        wallpaperSetPending = true;
                        WallpaperManager.getInstance(this).setStream(stream);
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        // On failure the flag is reset so a later change by another app does not
                        // show a false success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            } else
            {
                // Later builds, or devices that prefer the chooser, go through the saved-file
                // path.
                setWallpaperViaIntent(position);
            }
        }
    }

    private void setWallpaperViaIntent(int position)
    {
        // Saves the photo as "wallpaper" in the public Pictures subfolder, finds or adds its
        // MediaStore row, and offers it to apps that accept ATTACH_DATA.
        if (canSetWallpaper)
        {
            String assetPath = getPhotoAssetPath(position);
            if (!assetPath.isEmpty())
            {
                String path = saveImageToGallery(position, canSetWallpaper).getPath();
                File file = new File(path);
                // No MediaStore URI means no chooser is started.
                Uri media = findMediaStoreUri(this, file);
                if (media != null)
                {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(media, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Both read and write URI permission go to the app that handles ATTACH_DATA.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent choiceIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chosen app's activity run in its own task.
                    choiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try
                    {
                        startActivity(choiceIntent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        // Fallback order when no app accepts ATTACH_DATA: the system wallpaper
                        // picker first, then a direct stream write of the asset.
                        if (WallpaperCompat.hasWallpaperPicker())
                            WallpaperCompat.openWallpaperPicker(this);
                        else
                        {
                            try
                            {
                                if (!assetPath.isEmpty())
                                {
                                    try (InputStream stream = getResources().getAssets().open(assetPath))
                                    {
                                        // Same flag handling as the direct path in setWallpaper,
                                        // so success and failure report the same way.
                                        wallpaperSetPending = true;
                                        WallpaperManager.getInstance(this).setStream(stream);
                                        getActivityTitleForAnalytics();
                                    }
                                    catch (IOException e)
                                    {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException e)
                            {
                                return;
                            }
                        }

                    }
                }
            }
        }
    }

    private static Uri findMediaStoreUri(Context context, File file)
    {
        // Looks up an image row whose DATA column equals this absolute path.
        String fileName = file.getAbsolutePath();
        android.content.ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
            MediaStore.Images.Media._ID
        }, MediaStore.Images.Media.DATA + "=? ", new String[] {
            fileName
        }, null);
        if (cursor != null && cursor.moveToFirst())
        {
            // The first matching row wins, e.g. _ID 42 yields the images content URI with "/42"
            // appended.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        // The cursor is closed on both the found and the not-found path before any insert.
        if (cursor != null)
            cursor.close();
        // With no existing row, a new row holding only the path is inserted and its URI returned;
        // a missing file gives null.
        if (file.exists())
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, fileName);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else
        {
            return null;
        }
    }

    private Uri saveImageToGallery(int position, boolean isWallpaper)
    {
        String assetPath = getPhotoAssetPath(position);
        if (assetPath.isEmpty())
            return null;
        Uri uri = Uri.parse(assetPath);
        if (uri == null)
            return null;
        // The last segment of "gallery_0/sunset.jpg" is "sunset.jpg", so imageExt becomes ".jpg".
        String imageName = uri.getLastPathSegment();
        String imageExt = imageName.substring(imageName.lastIndexOf("."));
        // For a wallpaper the base name is replaced with "wallpaper" but the extension kept, e.g.
        // "sunset.jpg" gives "wallpaper" and ".jpg"; for other saves the asset's own name stays.
        if (isWallpaper)
            if (imageName != null && !"".equals(imageName))
            {
                imageExt = imageName.substring(imageName.lastIndexOf("."));
                imageName = "wallpaper";
            } else
            {
                imageName = "wallpaper";
                imageExt = ".jpg";
            }
        else
        if (imageName == null || "".equals(imageName))
        {
            imageName = "image";
            imageExt = ".jpg";
        }
        File file;
        // API 8 and later use the public Pictures directory; older builds build the same location
        // from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");
        else
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
        // The subfolder and any missing parents are created on the first save.
        if (!file.exists())
            file.mkdirs();
        String fileName = file.getAbsolutePath();
        if (fileName != null)
            fileName = uniqueFilePath(fileName, imageName, imageExt);
        Uri returnValue = null;
        if (fileName != null)
        {
            returnValue = Uri.parse(fileName);
            if (returnValue != null)
            {
                file = new File(returnValue.getPath());
            } else
            {
                file = null;
            }
        } else
        {
            file = null;
        }
        if (file != null)
            try
            {
                // openFd only works for assets stored uncompressed in the package; a compressed
                // asset throws an IOException, which the handler below catches.
                AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                copyStream(afd, file);
                // Asks the media scanner to index the new file so gallery apps can see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnValue));
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                // A failed or partial copy is removed, so findMediaStoreUri finds no file and
                // nothing is offered as the wallpaper.
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        return returnValue;
    }

    // appends a counter to the name until no file with that name exists
    private static String uniqueFilePath(String pathDir, String fileName, String fileExt)
    {
        String fileNameActual = fileName + fileExt;
        int digit = 0;
        for (File file = new File(pathDir, fileNameActual); file.exists(); file = new File(pathDir, fileNameActual))
            fileNameActual = fileName + ++digit + fileExt;

        return "file://" + pathDir + File.separator + fileNameActual;
    }

    private static void copyStream(AssetFileDescriptor afd, File file) throws IOException
    {
        // Streams the descriptor's bytes into the file in 8 KB buffered chunks until read returns
        // -1.
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte buf[] = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            do
            {
                int count = in.read(buf);
                if (count != -1)
                    out.write(buf, 0, count);
                else
                    break;
            } while (true);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            // Rethrown after logging so saveImageToGallery can delete the partial file and show
            // its error toast.
            throw ex;
        }
        finally
        {
            try
            {
                // Input is closed before output; closing the buffered output also flushes its last
                // chunk to the file.
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Inner class, so it reads and clears the owning activity's wallpaperSetPending flag.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {

        public final void onReceive(Context context, Intent intent)
        {
            // Only a change this activity started shows the toast, and clearing the flag keeps
            // later broadcasts silent.
            if (wallpaperSetPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The "CaptionState" key must match the reads in onCreate and onRestoreInstanceState.
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // The saved caption state is read before the base class restores its own state.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onStart()
    {
        // These lifecycle overrides add nothing and pass straight to the base class.
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public final void onPageScrollStateChanged(int state)
    {
    }

    protected String getActivityTypeForAnalytics()
    {
        // Fixed type label reported to analytics for this screen.
        return "Photo";
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    protected boolean isDetailActivity()
    {
        // Marks this screen as a detail screen for the base class.
        return true;
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Pages come from the three parallel arrays by position, and each live fragment is tracked so
     * caption toggles can reach it.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * Maps page position to a weak reference to its fragment; destroyItem clears the reference
         * but keeps the key, so a lookup can yield a reference whose get returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        public final int getCount()
        {
            // Page count is the length of the file array, re-read on each call.
            return getResources().getStringArray(R.array.Photogallery_1595414541_a254001563_photo_files).length;
        }

        public final Fragment getItem(int position)
        {
            Resources resources = getResources();
            if (resources != null)
            {
                String photoFiles[] = resources.getStringArray(R.array.Photogallery_1595414541_a254001563_photo_files);
                String photoTitles[] = resources.getStringArray(R.array.Photogallery_1595414541_a254001563_photo_titles);
                String photoCaptions[] = resources.getStringArray(R.array.Photogallery_1595414541_a254001563_photo_captions);
                // Titles and captions are indexed by the same position as files, so both arrays
                // need at least as many entries as the file array.
                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                    return PhotoViewerFragment.newInstance("Photogallery_1595414541_a254001563/gallery_0/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, analyticsTracker);
            }
            // With no resources available, no fragment is built for the page.
            return null;
        }

        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Clears the weak reference so the caption loop skips this page once its fragment is
            // removed.
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if (ref != null)
                ref.clear();
        }

        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The base class returns the fragment it already holds for the position or creates one
            // through getItem.
            Object object = super.instantiateItem(container, position);
            if (object != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> ref = fragmentCache.get(position);
                // Any older reference for this position is cleared before the new one replaces it.
                if (ref != null)
                    ref.clear();
                ref = new WeakReference<>(fragment);
                fragmentCache.put(position, ref);
            }
            return object;
        }

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
            // The map starts empty and fills as pages are instantiated.
            fragmentCache = new HashMap<>();
        }
    }

}

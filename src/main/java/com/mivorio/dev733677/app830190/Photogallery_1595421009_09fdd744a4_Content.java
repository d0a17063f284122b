/*
 * Shows a set of bundled asset photos in a swipeable pager, with one PhotoViewerFragment per entry
 * of the photo file array, and offers caption toggling, sharing and set-as-wallpaper from both the
 * options menu and the context menu. The caption flag is kept by the activity and pushed into
 * fragments on creation, on page scroll and selection, and on toggle, using weak references that
 * the adapter records. Sharing copies the asset into internal storage and hands out a content Uri.
 * Setting a wallpaper first checks the external storage permission, then copies the asset into the
 * public pictures folder, finds or adds its media store row and offers it through an attach-data
 * chooser, falling back to the wallpaper picker or to WallpaperManager.setStream. When setStream
 * is used, the wallpaperPending flag and the WALLPAPER_CHANGED receiver show a success toast.
 */
package com.mivorio.dev733677.app830190;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.view.MenuInflater;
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

public class Photogallery_1595421009_09fdd744a4_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created in onCreate, so both it and the pager are null before that runs; menu and scroll
     * callbacks rely on both being set.
     */
    Photogallery_1595421009_09fdd744a4_Content.PhotoPagerAdapter photoAdapter;
    PhotoViewPager photoViewPager;
    /**
     * Set to 2 before a permission request; onRequestPermissionsResult compares against the
     * literal 2, so the two must stay equal.
     */
    private int storageRequestCode;

    int selectedIndex = -1;
    /**
     * When true, onCreate opens the page given by the "index_position" extra.
     */
    private boolean restoreIndexFromIntent = true;

    /**
     * Fixed when the activity is built and gates the wallpaper menu item, the context item,
     * applyWallpaper and launchSetAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Serves both as the starting caption state and as the switch that keeps or removes the
     * captions menu item.
     */
    private boolean captionsDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper changes
     * while the activity exists.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new Photogallery_1595421009_09fdd744a4_Content.WallpaperSetReceiver();
    /**
     * True only between a setStream call from this activity and the next WALLPAPER_CHANGED
     * broadcast or an IOException, so only this activity's own change gets the success toast.
     */
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsDefault;
    private AnalyticsTracker analyticsTracker = null;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static ActivityHelper helper = new ActivityHelper();

    protected boolean isParentReachable()
    {
        return helper.isParentReachable(this, "material");
    }

    protected int getDetailOverridesResId()
    {
        // Swaps the two unpinned detail styles for their pinned counterparts, so the unpinned
        // style with a background image becomes the pinned one with an image; any other id is
        // returned unchanged.
        int resId  = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage )
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            resId = R.style.DetailOverrides_PinnedNoImage;
        return resId;

    }

    public String[] getParentClassNamesArray()
    {
        // Read from the resource array on each call; nothing is cached.
        String[] parentNames = this.getResources().getStringArray(R.array.activity_000_classes);
        return parentNames;
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Photogallery_1595421009_09fdd744a4_activity_title);
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    protected void setContentView()
    {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    public void onCreate(Bundle savedInstanceState)
    {
        // The caption state must be settled before the adapter is built, because getItem passes
        // captionsVisible into each new fragment.
        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Photogallery_1595421009_09fdd744a4_activity_title);

        if (savedInstanceState != null) {
            // Falls back to true if the bundle lacks the key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsVisible = captionsDefault;
        }

        analyticsTracker = AnalyticsTracker.getInstance(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver only acts when
        // wallpaperPending is set.
        this.registerReceiver(wallpaperChangeReceiver, intentFilter);


        this.photoAdapter = new Photogallery_1595421009_09fdd744a4_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.photoViewPager = this.findViewById(R.id.pager);
        // Turns 16 dp into pixels for the gap between pages; at a display density of 2.0 this
        // gives 32 px.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        this.photoViewPager.setPageMargin(pageMarginPx);
        
        this.photoViewPager.setAdapter(this.photoAdapter);
        // The listener is attached before the jump below, so onPageSelected also runs for the page
        // opened from the intent.
        this.photoViewPager.setOnPageChangeListener(this);
        
        if (this.restoreIndexFromIntent) {
            // -1 marks "no index", both when there are no extras and as the getInt default, and
            // then the pager stays on its first page.
            Integer selectedIndexObject = -1;
            Bundle selectedBundle = this.getIntent().getExtras();
            if ( selectedBundle != null ) {
                selectedIndexObject = selectedBundle.getInt("index_position", -1);
            }
            if (selectedIndexObject != -1 )
                this.photoViewPager.setCurrentItem(selectedIndexObject, false);
        }
        // onDelayedAdLoad loads into the same layout again with the same config.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onDestroy()
    {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }
    
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Returns null when sharing is off, when the position has no photo, or when any step of the
     * copy or Uri lookup throws. Otherwise the asset is copied into getFilesDir under the current
     * time in milliseconds plus the original extension, so a .png asset becomes a file named by
     * that time ending in .png.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (this.shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String imagePath = getPhotoPath(position);
            if (!imagePath.isEmpty()) {
                // Takes everything from the last dot on, so the copy keeps the asset's extension.
                String suffix = imagePath.substring(imagePath.lastIndexOf("."));
                String imageFilename = System.currentTimeMillis() + suffix;
                File tmpImageFile = new File(this.getFilesDir(), imageFilename);
                try (InputStream inputStream = getAssets().open(imagePath);
                     OutputStream output = new FileOutputStream(tmpImageFile)) {
                    byte[] buffer = new byte[1024];
                    int read=0;
                    // Copies in 1024-byte chunks until read returns a non-positive count.
                    while ((read = inputStream.read(buffer, 0, 1024)) > 0) {
                        output.write(buffer, 0, read);
                    }

                    // The authority is the package name plus ".provider". The read grant lets the
                    // app picked in the chooser open the content Uri without storage access.
                    String authority = getPackageName() + ".provider";
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), authority, tmpImageFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                }
                catch (Exception ex)
                {
                    // Any failure drops the whole intent, so the caller shows no chooser.
                    ex.printStackTrace();
                    intent = null;
                }
            }
            else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Wraps the send intent in a chooser titled share_using; a null from createShareIntent passes
     * through as null.
     */
    private Intent createShareChooser(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            Intent intent = createShareIntent(position);
            if (intent != null) {
                shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Maps a pager position to an asset path, or to an empty string for a position outside the
     * file array or an empty entry. With files[0] equal to "a.jpg", position 0 gives
     * "Photogallery_1595421009_09fdd744a4/gallery_4/a.jpg", and a position equal to the array
     * length gives "".
     */
    private String getPhotoPath(int position) {
        String path = "";
        Resources resources = getResources();
        String[] files = resources.getStringArray(R.array.Photogallery_1595421009_09fdd744a4_photo_files);
        if (position >= 0 && position < files.length && !"".equals(files[position]))
            path = "Photogallery_1595421009_09fdd744a4" + "/" + "gallery_4" + "/" + files[position];
        return path;
    }

    private void setFragmentCaptions(int position, boolean captionsVisible, boolean animate) {
        // Out-of-range positions are ignored, such as position + 1 while dragging on the last
        // page.
        if (position >= 0 && position < this.photoAdapter.getCount()) {
            // instantiateItem returns the fragment already held for that position or builds one
            // through getItem, and in both cases records a fresh weak reference in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.photoAdapter.instantiateItem(photoViewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // During a drag, both the page being left and the next one get the current state, without
        // animation, so neither shows stale captions.
        setFragmentCaptions(position, this.captionsVisible, false);
        setFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    public final void onPageScrollStateChanged(int state)
    {
    }
    
    public final void onPageSelected(int position)
    {
        photoViewPager.pendingItem = null;
        setFragmentCaptions(position, this.captionsVisible, false);
    }

    /**
     * The captions item is removed when captionsDefault is false and the wallpaper item when
     * wallpaper is disabled. The share item is added in code as an always-shown action with its
     * own icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.captions:
                // The toggle flips one shared flag. The visible page animates to the new state,
                // and every other page still reachable through a live weak reference is set
                // without animation.
                this.captionsVisible = !this.captionsVisible;
                int currentIndex = this.photoViewPager.getCurrentItem();
                setFragmentCaptions(currentIndex, this.captionsVisible, true);
                for (int i = 0; i < this.photoAdapter.getCount(); i++) {
                    Fragment existingFragment = null;
                    // Null for positions never instantiated; a reference cleared by destroyItem or
                    // by the collector yields null, and that page picks up the state when a scroll
                    // or selection reaches it.
                    WeakReference<Fragment> weakRef = this.photoAdapter.fragmentRefs.get(i);
                    if (weakRef != null) {
                        existingFragment = weakRef.get();
                    }
                    PhotoViewerFragment imageFragment = (PhotoViewerFragment) existingFragment;
                    if (i != currentIndex && imageFragment != null) {
                        imageFragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                result = true;
                break;
            case R.id.set_as_wallpaper: {
                // The wallpaper path writes to external storage, so it goes through the permission
                // check instead of applying directly.
                requestWallpaperPermission();
                result = true;
                break;
            }
            case R.id.share:
                // The chooser may be null, for example when the asset copy fails; the item still
                // counts as handled, so nothing falls through to super.
                Intent shareChooser = this.createShareChooser(this.photoViewPager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void requestWallpaperPermission()
    {
        this.storageRequestCode = 2;
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation first; the permission is requested once the user confirms.
                String message = getString(R.string.file_save_permission_request);
                this.showPermissionRationale(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener serves OK and Cancel, so only the positive button
                        // leads to a request, and Cancel just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1595421009_09fdd744a4_Content.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    Photogallery_1595421009_09fdd744a4_Content.this.storageRequestCode);
                        }
                    }});
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
                // When request is completed, the onRequestPermissionsResult() method is called
            }
        } else {
            // Permission has already been granted
            this.applyWallpaper(photoViewPager.getCurrentItem());
        }

    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener)
    {
        // Builds a two-button dialog whose buttons share the listener, which tells them apart by
        // the button constant.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Denied requests and empty result arrays do nothing. Codes other than 2 go to the
        // superclass.
        if (requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.applyWallpaper(this.photoViewPager.getCurrentItem());
            }
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Actions are told apart by group id (1 for wallpaper, 3 for share), while every item id
        // is 0.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // Acts on the pager's current page, not on the view that was long-pressed.
        int selected = this.photoViewPager.getCurrentItem();
        if (selected != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    return true;
                }
                // Group 2 is never added in onCreateContextMenu, but such an item is still
                // reported as handled.
                case 2: {
                    return true;
                }
                case 3: {
                    if (this.shareEnabled) {
                        Intent intent = createShareChooser(selected);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    private void applyWallpaper(int position) {
        // On API level GINGERBREAD and above, or when WallpaperCompat prefers the set-as chooser,
        // the photo goes through launchSetAsWallpaper. Only the other branch streams the asset
        // straight into WallpaperManager.
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.prefersSetAsChooser()) {
                launchSetAsWallpaper(position);
            }
            else {
                String path = getPhotoPath(position);
                if (!path.isEmpty()) {
                    try (InputStream inputStream = this.getResources().getAssets().open(path)) {
                        // The flag is set before setStream so the WALLPAPER_CHANGED broadcast
                        // finds it and shows the success toast. It is reset if setStream fails, so
                        // a later change made elsewhere does not show that toast.
                        this.wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        // The flag is cleared before the toast so no success toast follows this
                        // failure.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void launchSetAsWallpaper(int position) {
        // Copies the photo into the public pictures folder, looks up or adds its media store row,
        // and offers that content Uri to apps that accept ACTION_ATTACH_DATA.
        if (this.wallpaperEnabled) {
            String path = getPhotoPath(position);
            if (!path.isEmpty()) {
                Uri uri = exportPhotoToPictures(position, this.wallpaperEnabled);
                Uri mediaStoreUri = getMediaStoreUri(this, new File(uri.getPath()));
                // Null when the copy is missing, for example after a failed copy was deleted, and
                // then nothing is shown.
                if (mediaStoreUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaStoreUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // The read and write grants let whichever app is picked open the media store
                    // Uri.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException ex) {
                        // With no activity to handle the chooser, the system wallpaper picker is
                        // tried first, then the same direct setStream path as applyWallpaper.
                        if (WallpaperCompat.hasWallpaperPicker())
                            WallpaperCompat.openWallpaperPicker(this);
                        else {
                            try {
                                if (!path.isEmpty()) {
                                    try (InputStream inputStream = this.getResources().getAssets().open(path)) {
                                        this.wallpaperPending = true;
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                        this.getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch(NullPointerException ex2) {
                                    
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the media store row whose DATA column equals the file's absolute path and builds a
     * content Uri from its id, so id 42 gives EXTERNAL_CONTENT_URI followed by "/42". With no row,
     * it adds one for an existing file and returns the inserted Uri; for a missing file it returns
     * null.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both branches before returning.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else {
            if (cursor != null)
                cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private Uri exportPhotoToPictures(int position, boolean isWallpaper)
    {
        Uri uri = null;
        String filePath = getPhotoPath(position);
        if (!filePath.isEmpty()) {
            uri = Uri.parse(filePath);
            String filename = "";
            String extension = "";
            if (uri != null) {
                filename = uri.getLastPathSegment();
                // Taken from the last dot of the last path segment, so "sunset.png" yields ".png".
                extension = filename.substring(filename.lastIndexOf("."));
            }
            else
                return null;
            if (isWallpaper) {
                if  ((filename != null) && !("".equals(filename)) ) {
                    extension = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                }
                else {
                    filename = "wallpaper";
                    extension = ".jpg";
                }
            }
            else if ((filename == null) || ("".equals(filename))){
                filename = "image";
                extension = ".jpg";
            }
            File dstFile = null;
            // Uses the public Pictures directory on API level FROYO and above, and otherwise
            // builds the same folder under the external storage root by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                dstFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");
            else
                dstFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
            // Creates the folder and any missing parents before a unique name is chosen inside it.
            if (!dstFile.exists())
                dstFile.mkdirs();
            String dstFilePath = dstFile.getAbsolutePath();
            if (dstFilePath != null) {
                dstFilePath = uniqueFilePath(dstFilePath, filename, extension);
            }
            if (dstFilePath != null)
            {

                uri = Uri.parse(dstFilePath);
                if (uri != null)
                    dstFile = new File(uri.getPath());
                else
                    dstFile = null;
            } else {
                uri = null;
                dstFile = null;
            }
            if (uri != null) {
                if (dstFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // APK. A compressed asset throws here, so the copy and the media scan are
                        // both skipped and the failure is reported.
                        AssetFileDescriptor fd = this.getResources().getAssets().openFd(filePath);
                        copyAssetToFile(fd, dstFile);
                        // Asks the media scanner to index the new file so it can appear in
                        // galleries.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        this.sendBroadcast(intent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // A failed or partial copy is removed, so getMediaStoreUri finds no file
                        // and nothing is offered as the wallpaper.
                        dstFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // On a failed copy this still returns the Uri of the deleted file; the caller's media
        // store lookup then finds no file and returns null.
        return uri;
    }

    // Returns a file:// path in the folder, appending a counter to the title until the name is free
    private static String uniqueFilePath(String directoryPath, String fileTitle, String ext)
    {
        // The counter is appended only after a clash: with wallpaper.jpg present the next try is
        // wallpaper1.jpg, then wallpaper2.jpg, and so on.
        String fileName = fileTitle + ext;
        File destinationFile =  new File(directoryPath, fileName);
        int counter = 0;
        while (destinationFile.exists()) {
            counter += 1;
            fileName = fileTitle + counter + ext;
            destinationFile =  new File(directoryPath, fileName);
        }
        return "file://" + directoryPath + File.separator + fileName;
    }

    /**
     * Copies the asset's bytes into the file through buffered streams in 8192-byte chunks until
     * end of stream. A read or write IOException is printed and rethrown so exportPhotoToPictures
     * can delete the file and report the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException{
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buffer = new byte[8192];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output writes its last partial buffer, so the file is
                    // complete only after this close.
                    out.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                // A close failure is rethrown as well, so an incomplete flush also counts as a
                // failed copy.
                throw ex;
            }
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under "CaptionState", which both onCreate and onRestoreInstanceState read back.
        if (savedInstanceState != null)
            savedInstanceState.putBoolean("CaptionState", captionsVisible);

    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before the super call and defaults to true when the key is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        // These lifecycle overrides only pass through to the superclass.
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        public final void onReceive(Context context, Intent intent)
        {
            // The broadcast comes for every wallpaper change while the receiver is registered, so
            // the flag limits the toast to this activity's own setStream and clears itself after
            // one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }

        }
    }

    /**
     * The page count is the length of the photo file array, read again on each call. fragmentRefs
     * maps a position to a weak reference of its fragment; instantiateItem fills it, destroyItem
     * clears it, and the caption toggle walks it. The references are weak so the map never keeps a
     * fragment alive on its own.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();


        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final int getCount() {
            Resources resources = Photogallery_1595421009_09fdd744a4_Content.this.getResources();
            return resources.getStringArray(R.array.Photogallery_1595421009_09fdd744a4_photo_files).length;
        }

        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = Photogallery_1595421009_09fdd744a4_Content.this.getResources();
            if (resources != null)
            {

                // The three arrays are read by the same position, so titles and captions need at
                // least as many entries as the file array has.
                String[] imageFileNames = resources.getStringArray(R.array.Photogallery_1595421009_09fdd744a4_photo_files);
                String[] titles = resources.getStringArray(R.array.Photogallery_1595421009_09fdd744a4_photo_titles);
                String[] captions = resources.getStringArray(R.array.Photogallery_1595421009_09fdd744a4_photo_captions);
                if ( (imageFileNames != null) && (titles != null) && (captions != null) )
                {
                    // The current captionsVisible goes into each new fragment, so pages built
                    // after a toggle start in the toggled state.
                    fragment = PhotoViewerFragment.newInstance("Photogallery_1595421009_09fdd744a4" + "/" + "gallery_4" + "/" + imageFileNames[position], titles[position], captions[position], captionsVisible, analyticsTracker);
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> weakRef = this.fragmentRefs.get(position);
            if (weakRef != null) {
                // The entry is cleared rather than removed, so the caption toggle loop finds an
                // empty reference and skips that position.
                weakRef.clear();
            }
        }

        @Override
        public Object instantiateItem (ViewGroup container, int position) {
            // The superclass returns the fragment it already has for this position or one made by
            // getItem; any earlier reference is cleared and replaced by one to this fragment.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment imageFragment = (PhotoViewerFragment)fragment;
                WeakReference<Fragment> weakRef = this.fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<>(imageFragment));
            }
            return fragment;
        }
    }
}

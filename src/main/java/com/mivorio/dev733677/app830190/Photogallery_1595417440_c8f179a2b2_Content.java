/*
 * Shows a swipeable gallery of photos stored as app assets, with titles and captions read from
 * string arrays parallel to the file list, and lets the user toggle captions, share a photo or set
 * it as wallpaper. PhotoPagerAdapter builds a PhotoViewerFragment per asset and keeps weak
 * references by position, so the caption toggle can reach live pages that are off screen.
 * captionsVisible is the shared state that new pages start with, and it survives recreation.
 * Sharing copies the asset to internal storage behind a file provider URI. Setting a wallpaper
 * asks for storage permission, copies the asset to public Pictures, registers it with the media
 * store and offers a chooser, with fallbacks.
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

public class Photogallery_1595417440_c8f179a2b2_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    // region Static Fields
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    // endregion

    // region Protected Methods

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts. For example,
     * DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage, and any other style
     * id from the superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        // use the pinned variants of the detail overrides
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            resId = R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1595417440_c8f179a2b2_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    // endregion

    // region Protected Methods

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    // endregion

    // region Fields

    int initialIndex = -1;
    /**
     * Created in onCreate. Its fragmentRefs map is read directly by the caption toggle in
     * onOptionsItemSelected.
     */
    PhotoPagerAdapter pagerAdapter;
    /**
     * Bound to R.id.pager in onCreate. Its current item chooses the photo that the share,
     * wallpaper and caption actions act on.
     */
    PhotoViewPager viewPager;
    /**
     * Set to 2 before a storage permission request. The rationale dialog passes it on, and
     * onRequestPermissionsResult handles the same code 2.
     */
    private int permissionRequestCode;

    // endregion

    // region Constants

    private static final String bundleKeyCaptionState = "CaptionState";

    // endregion

    // region Nested Classes
    final class WallpaperSetReceiver extends BroadcastReceiver {
        /**
         * Runs on every wallpaper-changed broadcast but shows a toast only while wallpaperPending
         * is set, which the direct WallpaperManager paths do just before setStream. Clearing the
         * flag limits it to one toast per request, and changes made while no direct request is
         * pending are ignored.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                // The wallpaper has been set:
                // - Inform the user with a Toast
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    // endregion

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references to the fragments currently instantiated, keyed by page position. An
         * entry is cleared in destroyItem and replaced on each instantiateItem, so a lookup may
         * yield null for pages that were destroyed or collected.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo file array. getItem indexes the titles and
            // captions by the same position, so those arrays must be at least as long.
            String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1595417440_c8f179a2b2_photo_files);
            return photoFiles.length;
        }

        @Override
        public final Fragment getItem(int position) {

            // Builds the page for one position. The asset path is the gallery folder plus the file
            // name, and the fragment starts with the current captionsVisible value, so pages
            // created after a toggle already match. Returns null when resources or any of the
            // three arrays are unavailable.
            Fragment frag = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1595417440_c8f179a2b2_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1595417440_c8f179a2b2_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1595417440_c8f179a2b2_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                    frag = PhotoViewerFragment.newInstance("Photogallery_1595417440_c8f179a2b2/gallery_1" + "/" + photoFiles[position]
                                                           , photoTitles[position]
                                                           , photoCaptions[position]
                                                           , captionsVisible
                                                           , analyticsTracker
                                                           );

            }
            return frag;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Lets the base class save and remove the fragment before the weak reference for that
            // position is dropped.
            super.destroyItem(container, position, object);
            // clear the frag ref for this position
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
                ref.clear();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds for this position, or creates
            // one through getItem. Either way, the weak reference is refreshed so fragmentRefs
            // follows what is attached.
            Object instance = super.instantiateItem(container, position);
            if (instance != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) instance;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                    ref.clear();
                fragmentRefs.put(position, new WeakReference<>(frag));
            }
            return instance;
        }
    }

    /**
     * Fixed feature switches read by the menus and actions below. Wallpaper is off on devices that
     * DeviceCapabilities reports as unsupported.
     */
    private boolean useIntentIndex = true;
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before a direct WallpaperManager.setStream call and read by WallpaperSetReceiver
     * to decide whether to confirm the change.
     */
    private boolean wallpaperPending = false;
    /**
     * Whether captions are shown. It is handed to each new page, flipped by the captions menu item
     * and saved under bundleKeyCaptionState.
     */
    private boolean captionsVisible = captionsEnabled;
    private AnalyticsTracker analyticsTracker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1595417440_c8f179a2b2_activity_title);
        // A restored bundle wins, with true when the key is absent. A fresh start uses
        // captionsEnabled.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean(bundleKeyCaptionState, true);
        else
            captionsVisible = captionsEnabled;
        analyticsTracker = AnalyticsTracker.getInstance(this);
        // listen for wallpaper changes to report a successful update
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity instance.
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages. For example, at a display density of
        // 2.0 the margin is 32 pixels.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        // The activity itself listens to page changes, to keep caption state in sync on the
        // visible page and its neighbour.
        viewPager.setOnPageChangeListener(this);
        // The launching intent may carry the page to open under index_position. A value of -1, or
        // no extras at all, leaves the pager on its first page, and false skips the scroll
        // animation.
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int index;
            if (extras != null)
                index = extras.getInt("index_position", -1);
            else
                index = -1;
            if (index != -1)
                viewPager.setCurrentItem(index, false);
        }
        // Loads the content ad into contentAdLayout. onDelayedAdLoad repeats this call.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Builds an ACTION_SEND intent for one photo by copying its asset into the app's internal
     * files directory and exposing the copy through a file provider URI with read permission
     * granted. The copy is named by the current time in milliseconds plus the asset's extension,
     * so a .png asset becomes something like 1234567890.png. Returns null when sharing is off, the
     * position has no path, or any step of the copy or URI lookup throws.
     */
    private Intent createShareIntent(int position) {
        if (!shareEnabled)
            return null;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Save the photo
        String path = getPhotoPath(position);
        if (path.isEmpty())
            return null;
        String extension = path.substring(path.lastIndexOf("."));
        String outName = System.currentTimeMillis()+extension;
        File outFile = new File(getFilesDir(), outName);
        try (InputStream in = getAssets().open(path);
             FileOutputStream fos = new FileOutputStream(outFile)) {
            int size = 1024;
            byte[] buffer = new byte[size];
            int length = 0;
            // Reads up to 1024 bytes at a time and stops when read returns zero or less, where -1
            // marks the end of the asset.
            while ((length = in.read(buffer, 0, size)) > 0) {
                fos.write(buffer, 0, length);
            }

            // The URI authority is the package name followed by .provider.
            Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            return shareIntent;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using. Returns null when no
     * share intent could be built.
     */
    private Intent createShareChooser(int position) {
        if (!shareEnabled)
            return null;
        Intent result = null;
        Intent shareIntent = createShareIntent(position);
        if (shareIntent != null) {
            result = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return result;
    }

    /**
     * Maps a page position to its asset path under the gallery folder. Out-of-range positions and
     * empty file names give an empty string, which every caller treats as no photo.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1595417440_c8f179a2b2_photo_files);
        String result = "";
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position]))
                result = "Photogallery_1595417440_c8f179a2b2/gallery_1"+"/" + photoFiles[position];
        }
        return result;
    }

    /**
     * Pushes caption visibility to the fragment at one position. Positions outside the adapter are
     * ignored, such as position + 1 on the last page. instantiateItem returns the fragment already
     * held for that position or creates it.
     */
    private void applyCaptionState(int position, boolean visible, boolean animate) {
        if (position < 0 || position >= pagerAdapter.getCount())
            return;
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
        if (fragment == null)
            return;
        fragment.setCaptionsVisible(visible, animate);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // Implementation of ViewPager.OnPageChangeListener

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Ensure that the caption states are set for current and next pages
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.pendingItem = null;
        applyCaptionState(position, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        // The share item is added in code rather than inflated, and is always shown as a toolbar
        // action with the share icon.
        if (shareEnabled) {
            MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                // Toggling animates the change on the visible page only. The loop then sets the
                // other live pages instantly through their weak references. Pages with no live
                // fragment take captionsVisible from getItem when they are created.
                captionsVisible = !captionsVisible;
                int position = viewPager.getCurrentItem();
                boolean progressive = true;
                applyCaptionState(position, captionsVisible, progressive);
                // apply caption visibility updates to all non-viewed pages
                for (int i = 0, size = pagerAdapter.getCount(); i < size; ++i) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null)
                        fragment = ref.get();
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != position && frag != null) {
                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.share:
                // Shares the photo on the visible page. Nothing starts if the chooser could not be
                // built.
                int pos = viewPager.getCurrentItem();
                Intent shareChooser = createShareChooser(pos);
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writing the wallpaper copy into public Pictures needs WRITE_EXTERNAL_STORAGE, so the
     * wallpaper is set at once only when that permission is already granted. Otherwise a rationale
     * dialog comes first when the system asks for one, or the permission is requested directly. In
     * both cases, onRequestPermissionsResult with code 2 sets the wallpaper for the page that is
     * current then.
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                // Both dialog buttons share this listener, so only the positive
                                // button leads to a permission request. Cancel just closes the
                                // dialog.
                                if (id == DialogInterface.BUTTON_POSITIVE)
                                    ActivityCompat.requestPermissions(Photogallery_1595417440_c8f179a2b2_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // already granted permission, try working with it
            setWallpaperAt(viewPager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // Shows the message with OK and Cancel wired to the same listener, which tells them apart
        // by the button id.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the wallpaper request from setAsWallpaper. The page is read again here, so
            // it is the one current when the user answers. Other codes go to the superclass.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, set the wallpaper
                    setWallpaperAt(viewPager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids tie these items to onContextItemSelected: group 1 is wallpaper and group 3 is
        // share, each with item id 0.
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        if (position == -1)
            return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled)
                    setAsWallpaper();
                return true;
            // Group 2 is consumed with no action. onCreateContextMenu here adds no item with that
            // group.
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareChooser = createShareChooser(position);
                    if (shareChooser != null)
                        startActivity(shareChooser);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * On API level 9 and later, or whenever WallpaperCompat prefers a chooser, the wallpaper goes
     * through setWallpaperViaIntent. The direct stream below runs only below API level 9, and only
     * when that preference is false.
     */
    private void setWallpaperAt(int position) {
        if (!wallpaperEnabled)
                return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.prefersSetAsChooser()) {
                setWallpaperViaIntent(position);
                return;
        }
        String path = getPhotoPath(position);
        if (path.isEmpty())
            return;
        try (InputStream in = getResources().getAssets().open(path)) {
            // The flag is raised before setStream so that the wallpaper-changed broadcast that
            // follows gets its toast. A failure to read or set lowers the flag again and tells the
            // user.
            wallpaperPending = true;
            WallpaperManager wpm = WallpaperManager.getInstance(this);
            wpm.setStream(in);
            getActivityTitleForAnalytics();
        } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the asset to the public Pictures folder, looks up or creates its media store entry,
     * and offers an ACTION_ATTACH_DATA chooser so another app can set the image. The content URI
     * carries read and write grants. Returns early when there is no path or no media URI, which
     * happens when the copied file does not exist.
     */
    private void setWallpaperViaIntent(int position) {
        if (!wallpaperEnabled)
            return;
        String path = getPhotoPath(position);
        if (path.isEmpty())
            return;
        // prepare the resources for the intent
        Uri imageUri = prepareImageUri(position, wallpaperEnabled);
        File imageFile = new File(imageUri.getPath());
        Uri scannableUri = getMediaUri(this, imageFile);
        if (scannableUri == null)
            return;
        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        setAsIntent.setDataAndType(scannableUri, "image/*");
        setAsIntent.putExtra("mimeType", "image/*");
        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        final Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    	getActivityTitleForAnalytics();

        try {
        	// If nothing handles the chooser, the system wallpaper picker opens when available.
        	// Otherwise the asset is streamed straight into WallpaperManager, flagged for the
        	// receiver as in setWallpaperAt.
        	startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
        	// no activity handles the intent, try another method to set wallpaper
            if (WallpaperCompat.hasWallpaperPicker())
            	WallpaperCompat.openWallpaperPicker(this);
            else {
                try {
                    if (!path.isEmpty()) {
                        try (InputStream in = getResources().getAssets().open(path)) {
                            wallpaperPending = true;
                            WallpaperManager.getInstance(this).setStream(in);
                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (NullPointerException npe) {
                    // ignored
                }
            }
        }
    }

    /**
     * Resolves a media store content URI for a file by querying the _ID whose DATA column equals
     * the file's absolute path. A match gives the images URI with that id appended, so id 42 gives
     * EXTERNAL_CONTENT_URI followed by /42. With no match, a new row is inserted for an existing
     * file, and a missing file gives null. The cursor is closed on both branches.
     */
    private static Uri getMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null)
                cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private Uri prepareImageUri(int currentItem, boolean asWallpaper) {
        String path = getPhotoPath(currentItem);
        if (path.isEmpty())
            return null;
        Uri resultUri = null;
        Uri uri = Uri.parse(path);
        if (uri != null) {
            String filename = uri.getLastPathSegment();
            String extension = filename.substring(filename.lastIndexOf("."));
            if (asWallpaper) {
                if (filename == null || "".equals(filename)) {
                    filename = "wallpaper";
                    extension = ".jpg";
                } else {
                    extension = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                }
            } else {
                if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }
            }

            File saveFolder;
            // API level 8 and later ask the platform for the public Pictures directory. Older
            // releases build a Pictures path under external storage by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");
            else
                saveFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
           
            if (!saveFolder.exists()) {
                saveFolder.mkdirs();
            }

            String fileUri = saveFolder.getAbsolutePath();
            if (fileUri != null)
                fileUri = buildUniqueUri(fileUri, filename, extension);
            File file = null;
            if (fileUri != null) {
                resultUri = Uri.parse(fileUri);
                if (resultUri != null)  {
                    file = new File(resultUri.getPath());
                }
            }

            if (file != null) {
                try {
                    AssetFileDescriptor fd = getResources().getAssets().openFd(path);
                    copyAsset(fd, file);
                    // The scan request lets the media store index the new file. getMediaUri also
                    // inserts a row itself if the entry is not there yet.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                    // A failed or partial copy is removed, so getMediaUri finds no file and
                    // nothing is offered as the wallpaper.
                    file.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        return resultUri;
    }

    private static String buildUniqueUri(String path, String filename, String extension) {
        File file = new File(path, filename+extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(path, filename+i+extension);
        }
        return "file://" + path + File.separator + file.getName();
    }

    /**
     * Copies an asset to a file through buffered streams with an 8 KB buffer, closing the streams
     * afterwards. A failure while copying or closing is logged and rethrown, so prepareImageUri
     * can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor source, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte buffer[] = new byte[8192];
            int nread;

            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));
            while ((nread = in.read(buffer)) != -1)
                out.write(buffer, 0, nread);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    // region Activity Lifecycle

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver registration made in onCreate.
        super.onDestroy();
        // unregister wallpaper receiver
        unregisterReceiver(wallpaperReceiver);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves captionsVisible so that onCreate and onRestoreInstanceState can bring the same
        // caption state back after recreation.
        if (outState != null)
            outState.putBoolean(bundleKeyCaptionState, captionsVisible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the caption state before the superclass restores the rest, defaulting to true when
        // the key is missing.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean(bundleKeyCaptionState, true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Retries the content ad load when the base activity signals a delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    // endregion
}

/*
 * Shows a swipeable pager of photos bundled as app assets and lets the user toggle captions, share
 * the current photo, or set it as the wallpaper. Three parallel string-array resources (files,
 * titles, captions) feed the pager adapter, which builds one PhotoViewerFragment per page and
 * keeps weak references to them so the shared captionState can be pushed to live pages. Sharing
 * copies the asset into app-private storage and hands out a FileProvider URI. Setting a wallpaper
 * first obtains the storage permission, then either copies the photo into the public Pictures
 * folder, registers it with MediaStore and offers a "set as" chooser, or streams the asset
 * straight into WallpaperManager. The wallpaper-change receiver is registered in onCreate and
 * unregistered in onDestroy, and it shows a success toast only after a direct stream write.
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

public class Photogallery_1595422215_875fd857e7_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * The adapter and pager are created in onCreate; the page, menu and permission callbacks below
     * all read them, so they rely on onCreate having run first.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedIndex = -1;

    /**
     * Whether to open the pager at the position passed in the intent.
     */
    private boolean useIntentPosition = true;

    /**
     * Whether the set as wallpaper option should be shown.
     */
    private boolean showWallpaperOptions = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Whether the share photo option should be shown.
     */
    private boolean shareEnabled = true;

    /**
     * Whether photo captions are enabled.
     */
    private boolean captionsEnabled = true;

    /**
     * For responding to changes in the wallpaper
     */
    private final BroadcastReceiver wallpaperReceiver
            = new Photogallery_1595422215_875fd857e7_Content.WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call, and cleared either on
     * IOException or by WallpaperChangeReceiver once it has shown its toast; the chooser path
     * never sets it, so no toast appears for wallpapers applied by another app.
     */
    private boolean awaitingWallpaperResult = false;
    /**
     * Caption visible state.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Set to 2 before a permission request is made, and matched by case 2 in
     * onRequestPermissionsResult so that the grant leads to setting the wallpaper.
     */
    private int permissionRequestCode;
    private AnalyticsTracker analyticsTracker = null;
    /**
     * Static, so a single helper instance serves every instance of this activity.
     */
    private static MivorioActivity.ActivityHelper activityHelper
            = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the unpinned detail styles for their pinned counterparts and leaves any other
        // style unchanged; for example, UnpinnedNoImage becomes PinnedNoImage.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Gets the string used to represent this activity in analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1595422215_875fd857e7_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1595422215_875fd857e7_activity_title);

        // A recreated activity keeps the caption visibility the user last chose, defaulting to
        // visible when the key is missing; a fresh launch starts from captionsEnabled. Fragments
        // built by the adapter read this value, so it must be set before the adapter is created.
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }

        analyticsTracker = AnalyticsTracker.getInstance(this);

        // Registered before any wallpaper action can run, so the broadcast from a direct setStream
        // always reaches the receiver that shows the success toast.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        // Converts 16 dp to whole pixels for the current screen density; at a density of 2.0 this
        // gives a 32 px gap between pages.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // The "index_position" extra selects the opening page without a scroll animation; a
        // missing extra or missing extras both yield -1, which leaves the pager on page 0.
        if (useIntentPosition) {
            Bundle extras = getIntent().getExtras();
            int index;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        // Load an ad into the content ad layout.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the receiver lives for the whole life
        // of the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Called when the page is loaded and it is safe to load anything else that is not part of the
     * page's layout.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader
                .loadAd(this, contentAdLayout, AdConfig.CONTENT);
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to a weak reference to its fragment, so the caption toggle can
         * reach pages that are still alive without keeping destroyed fragments from being
         * collected.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count comes from the files array alone; the titles and captions arrays are
            // only indexed by position.
            return getResources().getStringArray(R.array.Photogallery_1595422215_875fd857e7_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment f = null;
            Resources r = getResources();
            if (r != null) {
                // The three arrays are read as parallel lists, so titles and captions need at
                // least as many entries as files; a shorter array would make the index lookups
                // below throw.
                String[] photoFiles = r.getStringArray(R.array.Photogallery_1595422215_875fd857e7_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Photogallery_1595422215_875fd857e7_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Photogallery_1595422215_875fd857e7_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The asset path is built with the same folder prefix that getPhotoAssetPath
                    // uses, so sharing and wallpaper setting resolve the same file the page
                    // displays.
                    f = PhotoViewerFragment.newInstance("Photogallery_1595422215_875fd857e7/gallery_6/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionState, analyticsTracker);
                }
            }
            return f;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the referent is cleared; the map entry stays, so a later lookup for this
            // position finds an empty reference and skips it.
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
                fragRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The support-library FragmentStatePagerAdapter returns the fragment it already holds
            // for this position when there is one and creates one through getItem otherwise;
            // either way the result is recorded as the weak reference for this position.
            PhotoViewerFragment fragment
                    = (PhotoViewerFragment) super.instantiateItem(container, position);
            if (fragment != null) {
                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                if (fragRef != null) {
                    fragRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return fragment;
        }
    }

    private void updateFragmentCaptions(int position, boolean state, boolean animate) {
        PhotoViewerFragment fragment;
        // Positions outside 0..count-1 are ignored, which lets callers pass position + 1 on the
        // last page. Going through instantiateItem also refreshes the weak-reference map for that
        // position.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(state, animate);
            }
        }
    }

    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            final String assetPath = getPhotoAssetPath(position);
            // An empty path means the position is out of range or the file entry is blank, and no
            // intent is built.
            if (!assetPath.isEmpty()) {
                // The extension is taken from the last dot, so "gallery_6/a.png" keeps ".png" and
                // the copy becomes, for example, "1234.png" under getFilesDir(), named from the
                // current time in milliseconds.
                final String fileExtension = assetPath.substring(assetPath.lastIndexOf("."));
                final String fileName = System.currentTimeMillis() + fileExtension;
                final File dstFile = new File(getFilesDir(), fileName);
                int len;
                // Both streams are closed by try-with-resources, even when the copy fails.
                try (InputStream inStream = getAssets().open(assetPath);
                     FileOutputStream outStream = new FileOutputStream(dstFile)) {
                    byte buf[] = new byte[1024];

                    // Copies in 1024-byte chunks until read returns 0 or -1, which ends the
                    // do-while.
                    do {
                        len = inStream.read(buf, 0, buf.length);
                        if (len > 0) {
                            outStream.write(buf, 0, len);
                        }
                    } while (len > 0);

                    // Make content uri
                    final Uri contentUri = FileProviderWrapper.getUriForFile(
                            getApplicationContext(),
                            getPackageName() + ".provider",
                            dstFile);

                    // Without this flag, the receiving app could not open the content URI from
                    // this app's private files directory.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                    return shareIntent;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private Intent createShareChooser(int position) {
        Intent intent = null;
        if (shareEnabled) {
            final Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                // Wraps the send intent in a chooser titled with share_using; the result stays
                // null when sharing is disabled or the copy failed.
                intent = Intent
                        .createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    private String getPhotoAssetPath(int position) {
        final String[] photoFiles
                = getResources().getStringArray(R.array.Photogallery_1595422215_875fd857e7_photo_files);

        // Returns "" for an out-of-range position or a blank file entry, and every caller tests
        // for that empty result before touching assets.
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                return ("Photogallery_1595422215_875fd857e7/gallery_6/" + photoFiles[position]);
            }
        }
        return "";
    }

    @Override
    public final void onPageScrolled(
            int position,
            float positionOffset, int positionOffsetPixels) {
        // While the pager scrolls, both the page leaving and the page entering get the current
        // caption state without animation, so a page coming into view never shows stale captions.
        updateFragmentCaptions(position, captionState, false);
        updateFragmentCaptions(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Only the selected page is refreshed, again without animation, so its captions do not
        // fade while it settles.
        viewPager.pendingItem = null;
        // Fragment at position is 'selected', so captions should not fade out.
        updateFragmentCaptions(position, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Nothing to do.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Items for features turned off by the flags are removed from the inflated menu, not
        // hidden.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!showWallpaperOptions) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added in code rather than inflated, and it uses R.id.share so
        // onOptionsItemSelected can match it; it is always shown as an action icon.
        if (shareEnabled) {
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        // Use the default super behavior.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared state and animates only the visible page. The loop below pushes
                // the new state without animation to every other page whose fragment is still
                // reachable through fragmentRefs, so pages restored later read it from
                // captionState in getItem.
                captionState = !captionState;
                final int page = viewPager.getCurrentItem();
                // Animate the caption change on the current page.
                updateFragmentCaptions(page, captionState, true);
                // Update the other cached pages without animation.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    // A missing or cleared reference leaves cached null, and that page is skipped.
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragRef != null) {
                        cached = fragRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != page && fragment != null) {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                final Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkPermissionAndSetWallpaper() {
        // Storage permission is needed because the wallpaper flow writes into the public Pictures
        // directory.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system reports that an explanation is due, the request is made only after
            // the user taps OK in the rationale dialog; otherwise it is made at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(
                                    Photogallery_1595422215_875fd857e7_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };
                showRationale(getString(R.string.file_save_permission_request), listener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // With the permission already granted, no callback comes, so the wallpaper is set
            // directly for the page shown now.
            setWallpaperFromAsset(viewPager.getCurrentItem()); // Permission is already allowed.
        }
    }

    private void showRationale(String rationale,
                               final DialogInterface.OnClickListener listener) {
        // One listener serves both buttons, and it acts only on BUTTON_POSITIVE, so Cancel simply
        // dismisses the dialog.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty grantResults array, as when the request is interrupted, leads to no
                // action; so does a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperFromAsset(viewPager.getCurrentItem());
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // The group id identifies the action: 1 is wallpaper and 3 is share; onContextItemSelected
        // switches on these groups, not on item ids.
        if (showWallpaperOptions) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int current = viewPager.getCurrentItem();
        // A current item of -1 hands the selection to the superclass without handling it here.
        if (current == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: {
                if (showWallpaperOptions) {
                    checkPermissionAndSetWallpaper();
                }
                return true;
            }
            // Group 2 is consumed without any action.
            case 2: {
                return true;
            }
            case 3:
                if (shareEnabled) {
                    final Intent chooser = createShareChooser(current);
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void setWallpaperFromAsset(int position) {
        if (!showWallpaperOptions) {
            return;
        }
        // On GINGERBREAD and later, or when WallpaperCompat prefers the chooser, the photo is
        // offered through a "set as" chooser; only otherwise is the asset streamed straight into
        // WallpaperManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.prefersSetAsChooser()) {
            setWallpaperViaIntent(position);
        } else {
            final String assetPath = getPhotoAssetPath(position);
            if (!assetPath.isEmpty()) {
                try (final InputStream inStream = getResources().getAssets().open(assetPath)) {
                    // The flag is set before the stream is applied so that WallpaperChangeReceiver
                    // shows the success toast. It is reset if setStream fails.
                    awaitingWallpaperResult = true;
                    // setStream writes the asset bytes as the new wallpaper; the resulting
                    // wallpaper-changed broadcast makes the receiver show the success toast.
                    WallpaperManager.getInstance(this).setStream(inStream);
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    awaitingWallpaperResult = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    private void setWallpaperViaIntent(int position) {
        if (!showWallpaperOptions) {
            return;
        }
        final String assetPath = getPhotoAssetPath(position);
        if (assetPath.isEmpty()) {
            return;
        }

        // Copy the photo to the pictures folder and find its MediaStore entry.
        Uri photoURI = copyPhotoToPictures(position, showWallpaperOptions);
        final Uri retUri = getMediaStoreUri(this, new File(photoURI.getPath()));
        if (retUri == null) {
            return;
        }
        // ACTION_ATTACH_DATA with an image type asks other apps to use the image, for example as
        // wallpaper; the extra "mimeType" repeats the type for receivers that read it from extras.
        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(retUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        // FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try {
            startActivity(chooser);
        } catch (
                ActivityNotFoundException e) {
            // When no app handles the chooser, the system wallpaper picker is opened if one
            // exists; only otherwise does the code fall back to streaming the asset directly, as
            // setWallpaperFromAsset does on the other branch.
            if (WallpaperCompat.hasWallpaperPicker()) {
                WallpaperCompat.openWallpaperPicker(this);
                return;
            }
            try {
                if (!assetPath.isEmpty()) {
                    try (final InputStream inStream = getResources().getAssets().open(assetPath)) {
                        awaitingWallpaperResult = true;
                        WallpaperManager.getInstance(this).setStream(inStream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e2) {
                        awaitingWallpaperResult = false;
                        Toast.makeText(
                                this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } catch (NullPointerException ne) {
                // ignore
            }
        }
    }

    /**
     * Get a URI for MediaStore for the given file.
     * <p>
     * If no such URI exists, create one.
     * </p>
     *
     * @param context the context
     * @param file the file in question
     * @return some URI or null if none was found or created
     */
    private static Uri getMediaStoreUri(
            Context context,
            File file) {
        final String path = file.getAbsolutePath();
        // Looks up an existing MediaStore image row whose DATA column equals the file's absolute
        // path, requesting only the _ID column.
        final Cursor cursor =
                context.getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // A match is turned into a content URI by appending the row id, so id 42 gives
            // EXTERNAL_CONTENT_URI + "/42".
            final int id =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            final Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no row but an existing file, a new row holding just the path is inserted and
            // its URI returned; a missing file, such as one removed after a failed copy, yields
            // null.
            if (file.exists()) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private Uri copyPhotoToPictures(int position, boolean isWallpaperChange) {
        final String assetPath = getPhotoAssetPath(position);
        Uri retUri = null;
        if (!assetPath.isEmpty()) {
            final AssetFileDescriptor srcFd;
            // The asset path is parsed as a URI only to extract its last path segment, which is
            // the file name.
            final Uri srcUri = Uri.parse(assetPath);
            if (srcUri == null) {
                return retUri;
            }
            String srcBase = srcUri.getLastPathSegment();
            // The extension is everything from the last dot, so "x.jpg" gives ".jpg".
            String srcExt = srcBase.substring(srcBase.lastIndexOf("."));
            // For a wallpaper the base name is replaced by "wallpaper" and the extension kept, so
            // "x.png" is saved as "wallpaper.png" (or a numbered variant); otherwise the original
            // name is kept, with "image.jpg" used when the name is blank.
            if (isWallpaperChange) {
                if (srcBase != null && !"".equals(srcBase)) {
                    srcExt = srcBase.substring(srcBase.lastIndexOf("."));
                    srcBase = "wallpaper";
                } else {
                    srcBase = "wallpaper";
                    srcExt = ".jpg";
                }
            } else {
                if (srcBase == null || "".equals(srcBase)) {
                    srcBase = "image";
                    srcExt = ".jpg";
                }
            }
            File dstDirFile;
            // On FROYO and later the folder is resolved through the public Pictures directory;
            // older releases build the same Pictures subfolder by hand from the external storage
            // root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                final File dstDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dstDirFile = new File(dstDir, File.separator + "Black Wallpapers HD");
            } else {
                final File dstDir;
                dstDir = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "Pictures"
                        + File.separator + "Black Wallpapers HD");
                dstDirFile = dstDir;
            }
            // The result of mkdirs is not checked, so a folder that cannot be created shows up
            // later as an IOException during the copy.
            if (!dstDirFile.exists()) {
                dstDirFile.mkdirs();
            }
            String savefilePath = dstDirFile.getAbsolutePath();
            if (savefilePath != null) {
                // Picks a name that does not collide with existing files, so earlier saved photos
                // are never overwritten.
                savefilePath = uniqueFileUri(savefilePath, srcBase, srcExt);
            }
            Uri dstUri = null;
            File dstFile = null;
            if (savefilePath != null) {
                dstUri = Uri.parse(savefilePath);
                if (dstUri != null) {
                    dstFile = new File(dstUri.getPath());
                }
            }
            if (dstFile != null) {
                try {
                    srcFd = getResources().getAssets().openFd(assetPath);
                    copyAsset(srcFd, dstFile);
                    // The media scan broadcast lets the gallery and MediaStore index the new file.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
                    sendBroadcast(mediaScanIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed or partial copy is removed, so getMediaStoreUri finds no file and
                    // nothing is offered as the wallpaper.
                    dstFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }
            }
            // dstUri is returned even when the copy failed, and it is null only when no
            // destination path could be formed.
            retUri = dstUri;
        }
        return retUri;
    }

    private static String uniqueFileUri(
            String directoryPath,
            String filenameBase,
            String extension) {
        // Tries "base+ext", then "base1+ext", "base2+ext", and so on; if "wallpaper.jpg" and
        // "wallpaper1.jpg" exist, the result ends in "wallpaper2.jpg".
        boolean exists = true;
        int index = 0;
        String filename = filenameBase + extension;
        File file;
        file = new File(directoryPath, filename);
        exists = file.exists();

        while (exists) {
            index++;
            filename = filenameBase + index + extension;
            file = new File(directoryPath, filename);
            exists = file.exists();
        }
        return "file://" + directoryPath + File.separator + filename;
    }

    private static void copyAsset(AssetFileDescriptor srcAssetFd,
                                  File destFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // Copies through buffered streams in 8192-byte reads until the end-of-stream value -1.
            byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(srcAssetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));

            for (int len; (len = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            // The exception is logged and rethrown, so copyPhotoToPictures can delete the partial
            // file and show the failure toast.
            throw e1;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts for wallpaper changes made elsewhere arrive while the flag is false, and
            // they are ignored.
            if (awaitingWallpaperResult) {
                Toast
                        .makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                awaitingWallpaperResult = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the caption state to the Bundle.
        if (outState != null) {
            // Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so it sets captionState again from the same bundle before the
        // superclass restores view state.
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Unlike the title used for analytics, the type is a fixed literal rather than a string
        // resource.
        return "Photo";
    }

    /**
     * Whether the activity should handle the custom window color.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Get whether this activity is a detail activity.
     *
     * @return true if this activity is a detail activity
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Get whether the toolbar should be enabled.
     *
     * @return true if the toolbar should be enabled; false if it should be hidden.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}

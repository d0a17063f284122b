/*
 * An Android activity that pages through a fixed set of photos bundled as assets. The photos are
 * listed by three parallel string-array resources: file names, titles and captions.
 * PhotoPagerAdapter builds one viewer fragment per position and keeps weak references to them, so
 * the captions toggle can reach pages that already exist; the page-change callbacks reapply the
 * caption flag as the user swipes. Share copies the current asset into internal storage and offers
 * it through a content URI. Set-as-wallpaper checks the external-storage write permission first,
 * then copies the asset to the public Pictures folder for a "set as" chooser or streams it
 * straight to WallpaperManager.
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

public class Photogallery_1595418914_e605ef114b_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares it; it is used only by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();

    // transient state
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentPosition = -1;

    /**
     * Request code sent from the rationale dialog. setWallpaperWithPermission sets it to 2, which
     * matches the case 2 branch of onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    // Activity customisation
    private boolean restorePosition = true;
    /**
     * Fixed when the activity is constructed. When it is false, onCreateOptionsMenu removes the
     * wallpaper menu item, the context menu omits its wallpaper entry, and applyWallpaper and
     * attachWallpaperIntent do nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * When false, the captions menu item is removed. Its value also seeds captionsOn for a fresh
     * launch.
     */
    private boolean captionsEnabled = true;

    /**
     * Registered in onCreate and unregistered in onDestroy. Keep the two calls paired, because
     * unregisterReceiver throws if the receiver is not registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before this activity calls setStream itself and cleared by the next
     * wallpaper-changed broadcast, so wallpaper changes made through the chooser or by other apps
     * show no success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility applied to every page. It is overwritten in onCreate, from the saved
     * bundle when the activity is recreated and from captionsEnabled otherwise.
     */
    private boolean captionsOn = captionsEnabled;
    private AnalyticsTracker analyticsTracker = null;

    /**
     * Shows the success toast once per pending setStream and then clears the flag, so later
     * broadcasts stay silent.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * The pager adapter also records the fragments it creates so that onOptionsItemSelected can
     * push a new caption state to pages that are off screen but still alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Weak references to the created fragments, by position
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count comes from the file-name array alone. getItem indexes the titles and
            // captions arrays by the same position, so each of those arrays needs at least this
            // many entries.
            return getResources().getStringArray(R.array.Photogallery_1595418914_e605ef114b_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if(res != null) {
                String[] filenames = res.getStringArray(R.array.Photogallery_1595418914_e605ef114b_photo_files);
                String[] titles = res.getStringArray(R.array.Photogallery_1595418914_e605ef114b_photo_titles);
                String[] captions = res.getStringArray(R.array.Photogallery_1595418914_e605ef114b_photo_captions);
                // The asset path is the fixed folder prefix plus the file name, the same form
                // getPhotoPath builds: entry "sky.jpg" becomes ".../gallery_2/sky.jpg". A new
                // fragment starts with whatever captionsOn is when it is created.
                if(filenames != null && titles != null && captions != null)
                    return PhotoViewerFragment.newInstance("Photogallery_1595418914_e605ef114b/gallery_2/" + filenames[position], titles[position], captions[position], captionsOn, analyticsTracker);
                else
                    return null;
            } else
                return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry is cleared rather than removed. A position that has been shown keeps
            // its key with a null referent, and the caption loop skips it just as it skips a
            // missing key.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> f = fragments.get(position);
            if(f != null)
                f.clear();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this position, or
            // builds one through getItem. The cast below relies on getItem returning
            // PhotoViewerFragment.
            Object result = super.instantiateItem(container, position);

            if(result != null) {
                // Store the fragment in case we need to update it later
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                // Any older reference is cleared before the new one is stored. This keeps a single
                // live entry per position even though applyCaptionState calls instantiateItem
                // again on every scroll.
                WeakReference<Fragment> f = fragments.get(position);
                if (f != null)
                    f.clear();

                fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return result;
        }
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart. Any other style id from the
        // superclass is returned unchanged.
        int detailOverrideResId = super.getDetailOverridesResId();
        switch (detailOverrideResId) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                detailOverrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
                break;

            case R.style.DetailOverrides_UnpinnedNoImage:
                detailOverrideResId = R.style.DetailOverrides_PinnedNoImage;
                break;
        }

        return detailOverrideResId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1595418914_e605ef114b_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1595418914_e605ef114b_activity_title);

        // On recreation the saved flag is used, defaulting to true when the key is absent, for
        // example a bundle saved before captions were toggled. A fresh launch uses
        // captionsEnabled.
        if (savedInstanceState != null) {
            captionsOn  = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsOn = captionsEnabled;
        }

        analyticsTracker = AnalyticsTracker.getInstance(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Wallpaper-changed broadcasts reach wallpaperReceiver, which turns a pending direct
        // setStream into a success toast.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Create an instance of the fragment adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        pager = findViewById(R.id.pager);

        // Leave a 16dp gap between pages
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        // The adapter has to be attached before setCurrentItem below, and the listener receives
        // later page changes.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Jump to the index we were passed, if any
        if (restorePosition) {
            Bundle bundle = getIntent().getExtras();

            int index = -1;
            // The launching intent can pass a start page as "index_position". -1 or a missing
            // extra keeps the pager on its default page, and passing false jumps there without a
            // scroll animation.
            if (bundle != null)
                index = bundle.getInt("index_position", -1);

            // If passed an index then show the photo at that position
            if (index != -1)
                pager.setCurrentItem(index, false);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The same ad slot is loaded again from onDelayedAdLoad.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);

        AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
    }

    /**
     * Copies the photo's asset into getFilesDir under a new name made of the current millisecond
     * count plus the asset's suffix, so repeated shares never overwrite an earlier copy. It
     * returns null when sharing is disabled, when the position has no photo, or when the copy or
     * URI creation throws.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String photo = getPhotoPath(position);
            if (!photo.isEmpty()) {
                // The suffix keeps the dot, so "gallery_2/sky.jpg" gives ".jpg". A name with no
                // dot makes lastIndexOf return -1 and substring throw.
                String suffix = photo.substring(photo.lastIndexOf("."));
                String filename = System.currentTimeMillis() + suffix;
                File externalFile = new File(getFilesDir(), filename);
                try (InputStream in = getAssets().open(photo);
                     FileOutputStream out = new FileOutputStream(externalFile)) {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // read returns -1 at end of stream, which ends the loop. Each pass writes only
                    // the len bytes actually read.
                    while((len = in.read(buffer, 0, 1024)) > 0) {
                        out.write(buffer, 0, len);
                    }

                    // The file is exposed as a content URI under the package-name-plus-".provider"
                    // authority. The read-grant flag lets the chosen app open it without storage
                    // permission.
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", externalFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                    return shareIntent;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using. It returns null whenever
     * createShareIntent does.
     */
    private Intent createChooserIntent(int position) {
        if(shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null)
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return null;
    }

    /**
     * Callers test for an empty string instead of null. A position outside the array, such as 5
     * with three files, or a blank entry yields "".
     */
    private String getPhotoPath(int position) {
        String[] filenames = getResources().getStringArray(R.array.Photogallery_1595418914_e605ef114b_photo_files);
        if(position >= 0 && position < filenames.length) {
            if(!"".equals(filenames[position])) {
                return "Photogallery_1595418914_e605ef114b/gallery_2/" + filenames[position];
            }
        }

        return "";
    }

    /**
     * instantiateItem works as a lookup here: it returns the existing fragment for the position or
     * creates one. The range check filters out positions like count, which onPageScrolled passes
     * on the last page.
     */
    private void applyCaptionState(int position, boolean state, boolean animate)
    {
        if(position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (f != null) {
                f.setCaptionsVisible(state, animate);
            }
        }
    }

    // Page scrolled
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag both the page on the left and the next page get the current caption state
        // without animation, so the incoming page already matches when it settles.
        int positionForward = position + 1;

        applyCaptionState(position, captionsOn, false);
        applyCaptionState(positionForward, captionsOn, false); // show caption also for next photo
    }

    // Page scroll state changed
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // Page selected
    @Override
    public final void onPageSelected(int position) {
        pager.pendingItem = null;

        // Reapplies the state on selection in case the selected page was created after the scroll
        // callbacks ran.
        applyCaptionState(position, captionsOn, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // The null checks guard removeItem, but inflate above already uses menu.
        if(menu != null && !captionsEnabled)
            menu.removeItem(R.id.captions);

        if(menu != null && !wallpaperEnabled)
            menu.removeItem(R.id.set_as_wallpaper);

        // The share item is added in code rather than taken from the menu resource, and it is
        // always shown as a toolbar action with a share icon.
        if(shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggle captions state
                captionsOn = !captionsOn;

                // Apply new captions state to current visible photo
                int currentPosition = pager.getCurrentItem();
                // Only the visible page animates its change.
                applyCaptionState(currentPosition, captionsOn, true);

                // apply the new state to the other created fragments too
                for(int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> weakRef = pagerAdapter.fragments.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (weakRef != null ? weakRef.get() : null);
                    if (i != currentPosition && fragment != null) // All but current fragment
                        fragment.setCaptionsVisible(captionsOn, false);
                }

                // ok we handled it
                return true;

            case R.id.set_as_wallpaper:
                // Set the current photo as the wallpaper
                setWallpaperWithPermission();
                return true;

            case R.id.share:
                // Launch the Photo Share picker
                {
                    // Create Intent for sharing image and attach the image
                    int currentPhotoIndex = pager.getCurrentItem();
                    Intent chooserIntent = createChooserIntent(currentPhotoIndex);
                    // Send the intent to Android
                    if (chooserIntent != null)
                        startActivity(chooserIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setWallpaperWithPermission()
    {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is true after an earlier denial, so a dialog
            // explains the request before the system prompt appears again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user sees the
                // explanation, try again to request the permission.

                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The request is made only from the positive button. Cancel closes the
                            // dialog and no wallpaper is set.
                            ActivityCompat.requestPermissions(Photogallery_1595418914_e605ef114b_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };

                showPermissionRationale(getString(R.string.file_save_permission_request), clickListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // The permission is already held, so the current page is applied directly.
            int currentPhotoIndex = pager.getCurrentItem();
            applyWallpaper(currentPhotoIndex);
        }
    }


    private void showPermissionRationale(String message, DialogInterface.OnClickListener clickListener)
    {
        // The same listener serves both buttons, and it acts only on BUTTON_POSITIVE.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Reads the current page when the answer arrives, so a swipe made while the
                    // prompt was showing changes which photo is used.
                    int currentPhotoIndex = pager.getCurrentItem();
                    applyWallpaper(currentPhotoIndex);

                }
                return;
            }

            default: {
                // these are other permissions.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Context entries are told apart by group id (1 for wallpaper, 3 for share), and both use
        // item id 0. onContextItemSelected switches on getGroupId, not getItemId.
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selectedPosition = pager.getCurrentItem();
        if (selectedPosition != -1) {
            // Group 2 is consumed without any action. Any other group falls through to the
            // superclass.
            switch (item.getGroupId()) {
                case 1:
                    // Set the selected photo as the wallpaper
                    if (wallpaperEnabled)
                        setWallpaperWithPermission();
                    // Returns true even when wallpaper is disabled, so the selection is consumed
                    // either way.
                    return true;

                case 2:
                    return true;

                case 3:
                    // Launch the Photo Share picker
                    {
                        if(shareEnabled) {
                            Intent chooserIntent = createChooserIntent(selectedPosition);
                            if (chooserIntent != null)
                                startActivity(chooserIntent);
                        }
                        return true;
                    }
            }
        }

        return super.onContextItemSelected(item);
    }

    private void applyWallpaper(int index) {
        if (wallpaperEnabled) {
            // The direct setStream branch runs only when SDK_INT is below 9 and
            // WallpaperCompat.prefersSetAsChooser() is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.prefersSetAsChooser()) {
                // Hand the image to a "set as" chooser
                attachWallpaperIntent(index);
            } else {
                // Set the wallpaper directly from the asset
                String photo = getPhotoPath(index);
                if (!photo.isEmpty()) {
                    // try-with-resources closes the asset stream whether or not setStream
                    // succeeds.
                    try (InputStream wallpaperStream = getResources().getAssets().open(photo)) {
                        // Set the flag before setStream so the change broadcast finds it already
                        // true. It is reset if setStream fails.
                        wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void attachWallpaperIntent(int index)
    {
        // Copies the photo into Pictures, resolves that file to a MediaStore content URI, and
        // offers it through ACTION_ATTACH_DATA. If findMediaUri returns null, for example because
        // a failed copy deleted the file, nothing is shown.
        if (wallpaperEnabled) {
            String photo = getPhotoPath(index);
            if (!photo.isEmpty()) {
                Uri fileUri = copyPhotoToPictures(index, wallpaperEnabled);
                Uri contentUri = findMediaUri(this, new File(fileUri.getPath()));
                if (contentUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(contentUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app the user picks open the MediaStore URI.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        // With no app able to handle ATTACH_DATA, the code falls back to the
                        // platform wallpaper picker if WallpaperCompat reports one, and otherwise
                        // to a direct setStream from the asset.
                        if(WallpaperCompat.hasWallpaperPicker())
                        {
                            WallpaperCompat.openWallpaperPicker(this);
                        }
                        else
                        {
                            // Set the wallpaper directly from the asset
                            try
                            {
                                if(!photo.isEmpty())
                                {
                                    try (InputStream wallpaperStream = getResources().getAssets().open(photo))
                                    {
                                        // As in applyWallpaper, the flag is raised before
                                        // setStream so the change broadcast finds it set, and it
                                        // is cleared again on failure.
                                        wallpaperPending = true;
                                        WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                        getActivityTitleForAnalytics();
                                    }
                                    catch(IOException w)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                            catch(NullPointerException n)
                            {
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up an image row whose DATA column equals the file's absolute path and returns a URI
     * for that row id, e.g. id 42 becomes ".../images/media/42". If no row matches but the file
     * exists, it inserts a row holding only the path and returns the insert result; otherwise it
     * returns null.
     */
    private static Uri findMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        String[] projection = new String[] { MediaStore.Images.Media._ID };
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[] { filePath };
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, selectionArgs, null);

        // The cursor is closed on both the found and not-found paths before any insert is
        // attempted.
        if ((cursor != null) && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null)
            cursor.close();
        if(file.exists())
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    private Uri copyPhotoToPictures(int index, boolean forWallpaper)
    {
        String photo = getPhotoPath(index);
        Uri uri = null;
        File file = null;

        if (!photo.isEmpty()) {
            uri = Uri.parse(photo);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // The extension keeps its dot. With forWallpaper the base name becomes
                // "wallpaper", so "gallery_2/sky.png" is saved as "wallpaper.png", or as
                // "wallpaper1.png" and so on if that name is taken.
                String extension = filename.substring(filename.lastIndexOf("."));
                if (forWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }

                File dir = null;
                // FROYO added getExternalStoragePublicDirectory. Older releases build the same
                // Pictures subfolder by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
                }

                if (!dir.exists()) {
                    // The result of mkdirs is not checked. If the folder cannot be created, the
                    // copy below throws and the catch branch reports the failure.
                    dir.mkdirs();
                }
                String path = dir.getAbsolutePath();
                if (path != null)
                    path = uniqueFileUri(path, filename, extension);

                if (path != null) {
                    uri = Uri.parse(path);
                    file = uri != null ? new File(uri.getPath()) : null;
                } else {
                    uri = null;
                    file = null;
                }

                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package. A
                        // compressed asset throws FileNotFoundException, which the IOException
                        // catch below handles.
                        AssetFileDescriptor desc = getResources().getAssets().openFd(photo);
                        copyAsset(desc, file);

                        // The scan makes the new image visible to gallery apps. findMediaUri
                        // inserts its own row if the scan has not finished.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed or partial copy is removed, so findMediaUri finds no file and
                        // nothing is offered as the wallpaper.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return uri;
    }

    private static String uniqueFileUri(String path, String filename, String extension) {
        String suffix = "";
        String fileName = filename + extension;
        File file = new File(path, fileName);
        int count = 0;
        while (file.exists()) {
            suffix = "" + ++count;
            fileName = filename + suffix + extension;
            file = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    /**
     * Copies through an 8 KB buffer with buffered streams. An IOException is printed and then
     * rethrown, so copyPhotoToPictures can delete the partial file and show its toast.
     */
    private static void copyAsset(AssetFileDescriptor sourceFile, File destFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buffer = new byte[8192];

            in = new BufferedInputStream(sourceFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // Stops at -1 from read and writes exactly n bytes on each pass.
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);

        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing out flushes the buffered output stream, so a write error can still surface
            // here and is rethrown.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState read.
        if(state != null)
            state.putBoolean("CaptionState", captionsOn);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        // onCreate has already read this key, so this repeats the same value with the same default
        // of true before the superclass restores view state.
        if(state != null)
            captionsOn = state.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(state);
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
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
}

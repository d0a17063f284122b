/*
 * Shows a fixed gallery of asset images in a swipeable pager, with optional captions, sharing and
 * set-as-wallpaper actions. PhotoPagerAdapter builds one PhotoViewerFragment per position from
 * parallel string arrays and keeps weak references to live fragments, so a caption toggle can
 * reach pages already on screen. Sharing copies the asset into private storage and sends a
 * file-provider URI. Setting a wallpaper first checks the storage permission, then copies the
 * asset into a public Pictures subfolder, resolves a media-store URI and offers an attach-data
 * chooser, with WallpaperManager as a fallback. captionsVisible and wallpaperPending are shared
 * state: the first is saved across recreation and read whenever pages are built, and the second
 * links a wallpaper change started here to the broadcast receiver's success toast.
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

public class Photogallery_1595424748_427dfa5cd2_Content extends MivorioActivity
    implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper serves every instance of this activity; only isParentReachable uses
     * it.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
    /**
     * Both pagerAdapter and pager are assigned in onCreate, and most handlers below dereference
     * them, so those handlers must not run before onCreate.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingPosition = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra instead of the first page.
     */
    private boolean restorePosition = true;
    /**
     * Evaluated once per instance. When false, the wallpaper menu item and context entry are not
     * offered and setWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Besides seeding captionsVisible, this also decides whether the captions toggle stays in the
     * options menu.
     */
    private boolean captionsEnabledByDefault = true;
    /**
     * One instance per activity, registered in onCreate and unregistered in onDestroy; it must be
     * the same object in both calls.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before WallpaperManager.setStream and cleared on failure or by the receiver. The
     * success toast therefore only follows wallpaper changes made through this screen.
     */
    private boolean wallpaperPending = false;
    /**
     * Read by getItem when fragments are created and by the page-change callbacks; it is saved
     * under "CaptionState".
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private AnalyticsTracker analyticsTracker = null;

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart; for example UnpinnedNoImage
        // becomes PinnedNoImage. Any other style from the base class passes through unchanged.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (result == R.style.DetailOverrides_UnpinnedNoImage)
            result = R.style.DetailOverrides_PinnedNoImage;
        return result;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1595424748_427dfa5cd2_activity_title);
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1595424748_427dfa5cd2_activity_title);

        if (savedInstanceState != null) {
            // Falls back to true when the bundle has no "CaptionState" key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        // Fetched before the adapter is created, because getItem hands this tracker to every new
        // fragment.
        analyticsTracker = AnalyticsTracker.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Each onCreate registers its own receiver instance. onDestroy must unregister it, or the
        // receiver outlives the activity.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // The margin is 16dp; at density 2.0 that becomes 32 pixels.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restorePosition) {
            int pos = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no start page was passed. setCurrentItem with false jumps straight to
                // the page with no scroll animation.
                pos = extras.getInt("index_position", -1);
            }

            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }
        
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The same ad load runs again from onDelayedAdLoad into the same layout.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Repeats the onCreate ad load when the base class signals a delayed load.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
    }

    /**
     * Returns null when sharing is off, when the position has no photo, or when the copy or URI
     * step throws. Callers check for null and skip startActivity.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;

        if (shareEnabled) {
            result = new Intent(Intent.ACTION_SEND);
            result.setType("image/*");

            String filePath = getPhotoPath(position);
            if (!filePath.isEmpty()) {
                // The extension keeps its dot, so "gallery_5/photo.png" gives ".png".
                String extension = filePath.substring(filePath.lastIndexOf("."));
                // A millisecond timestamp gives each share its own file, for example
                // "123456789.png" under getFilesDir().
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), fileName);

                // Copy the asset into private storage so it can be shared through the provider
                try (InputStream in = getAssets().open(filePath);
                     FileOutputStream out = new FileOutputStream(file)) {
                    int read;
                    byte[] bytes = new byte[1024];

                    // Copies in 1 KB chunks until read returns 0 or -1.
                    while ((read = in.read(bytes, 0, bytes.length)) > 0) {
                        out.write(bytes, 0, read);
                    }

                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // The read grant lets the receiving app open the content URI without any
                    // storage permission of its own.
                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    result.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure drops the whole share rather than sending an intent with no
                    // stream.
                    result = null;
                }
            } else {
                result = null;
            }
        }

        return result;
    }

    private Intent createShareChooser(int position) {
        Intent result = null;

        if (shareEnabled) {
            result = createShareIntent(position);
            if (result != null) {
                // Wrapping in a chooser makes the user pick a target app every time.
                result = Intent.createChooser(result, getString(R.string.share_using));
            }
        }

        return result;
    }

    /**
     * Maps a pager position to an asset path, or returns "" when the position is out of range or
     * the array entry is empty; callers treat "" as no photo. For example, an entry "p1.jpg"
     * becomes "Photogallery_1595424748_427dfa5cd2/gallery_5/p1.jpg".
     */
    private String getPhotoPath(int position) {
        String result = "";

        Resources r = getResources();
        // This is the same array whose length PhotoPagerAdapter.getCount returns, so valid
        // positions match the pager's pages.
        String[] photoFiles = r.getStringArray(R.array.Photogallery_1595424748_427dfa5cd2_photo_files);
        if (position >= 0 && position < photoFiles.length) {
            String photoPath = photoFiles[position];
            if (!"".equals(photoPath)) {
                result = "Photogallery_1595424748_427dfa5cd2" + "/" + "gallery_5" + "/" + photoPath;
            }
        }

        return result;
    }

    public void onPageScrollStateChanged(int state) {
    }

    private void setFragmentCaptions(int position, boolean visible, boolean animate) {
        // The bounds check matters because onPageScrolled passes position + 1, which is past the
        // last page when the user drags at the end.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already held for this position, or creates and
            // registers one.
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (photoFragment != null) photoFragment.setCaptionsVisible(visible, animate);
        }
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, both the current page and the page sliding in receive the current caption
        // state without animation. A neighbour built earlier therefore does not show stale
        // captions.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    /**
     * Resets the pager's pendingItem and re-applies the caption state to the page at position
     * without animation.
     */
    public final void onPageSelected(int position) {
        pager.pendingItem = null;
        setFragmentCaptions(position, captionsVisible, false);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The captions and wallpaper items come from the menu resource and are removed when
        // disabled. The share item is added in code instead.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // Shown directly on the toolbar with the share icon rather than in the overflow.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper: {
                checkStoragePermissionThenSet();
                return true;
            }
            case R.id.share: {
                // Shares whatever page is showing when the item is tapped.
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            }
            case R.id.captions: {
                // The new state is stored before any fragment is updated, so pages built later by
                // getItem pick it up too.
                captionsVisible = !captionsVisible;

                int currentPosition = pager.getCurrentItem();
                // Only the visible page animates its caption change.
                setFragmentCaptions(currentPosition, captionsVisible, true);
                // Only update fragments that are still alive
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) fragment = ref.get();
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    // References cleared by destroyItem or by the garbage collector give null and
                    // are skipped. Such pages get the new state when they are rebuilt through
                    // getItem.
                    if (i != currentPosition && photoFragment != null) {
                        photoFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Request code for the storage permission request; onRequestPermissionsResult handles code 2.
     */
    private int storageRequestCode;

    /**
     * When the permission is already held, sets the wallpaper at once. Otherwise it shows a
     * rationale dialog or requests directly. After a grant, onRequestPermissionsResult sets the
     * wallpaper for the page current at that moment.
     */
    private void checkStoragePermissionThenSet() {
        storageRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // One listener serves both dialog buttons and tells them apart by the
                        // button constant.
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                String[] str = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                ActivityCompat.requestPermissions(Photogallery_1595424748_427dfa5cd2_Content.this, str, storageRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Do nothing
                                break;
                        }
                    }
                });
            } else {
                // No rationale needed; request directly
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Both buttons share one listener, so the caller decides what each button does.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array, which is what a cancelled request returns, counts
                // as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The action is encoded in the group id: 1 for wallpaper, 3 for share. All item ids
            // are 0, so onContextItemSelected switches on getGroupId.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentlyShowing = pager.getCurrentItem();
        // Only when a page is showing are groups 1–3 consumed here; unknown groups go to the base
        // class.
        if (currentlyShowing != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermissionThenSet();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(currentlyShowing);

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    private void setWallpaper(int position) {
        // Takes the chooser path when the SDK check or WallpaperCompat.prefersSetAsChooser allows
        // it. Otherwise it streams the asset straight into WallpaperManager.
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.prefersSetAsChooser()) {
                setWallpaperViaIntent(position);
            } else {
                String photoPath = getPhotoPath(position);
                if (!photoPath.isEmpty()) {
                    try (InputStream in = getResources().getAssets().open(photoPath)) {
                        // Set before setStream, so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows finds it true and shows the success toast.
                        wallpaperPending = true;
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(in);

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so a later, unrelated wallpaper change does not
                        // trigger the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    
    /**
     * Copies the photo into public Pictures, turns the copy into a media-store content URI and
     * offers an ACTION_ATTACH_DATA chooser. If no activity can take the chooser, it opens the
     * system picker when one exists, or else sets the wallpaper directly from the asset.
     */
    private void setWallpaperViaIntent(int position) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (!photoPath.isEmpty()) {
                Uri wallpaperUri = saveToPictures(position, wallpaperEnabled);
                final File testFile = new File(wallpaperUri.getPath());
                Uri uri = getMediaStoreUri(this, testFile);
                // A null URI means the copy was deleted after a failed write, so nothing is
                // offered.
                if (uri != null) {
                    Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                    i.setDataAndType(uri, "image/*").putExtra("mimeType", "image/*");

                    // Grants the picked app read and write access to the content URI.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chosen app start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                        // Returns once the chooser starts; the fallbacks below run only for
                        // ActivityNotFoundException.
                        return;
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperCompat.hasWallpaperPicker()) {
                            WallpaperCompat.openWallpaperPicker(this);
                        } else {
                            // No activity can take the image; set it directly
                            try {
                                try (InputStream in = getResources().getAssets().open(photoPath)) {
                                    wallpaperPending = true;
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    wm.setStream(in);

                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            } catch (NullPointerException e) {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * First looks for an existing media-store row whose DATA column equals the file's absolute
     * path, and returns a URI built from its _ID; for example, id 42 gives EXTERNAL_CONTENT_URI +
     * "/42". With no row, it inserts one when the file exists and returns the insert's URI.
     * Otherwise it returns null.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {

        String filePath = imageFile.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {

            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both the found and not-found paths.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

        }
        if (cursor != null) {
            cursor.close();
        }
        if (imageFile.exists()) {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);

            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } else {
            return null;
        }
    }

    private Uri saveToPictures(int position, boolean countForWallpaper) {
        File file = null;
        String photoPath = getPhotoPath(position);
        if (!photoPath.isEmpty()) {
            // The asset path is parsed as a URI only to take its last segment as the file name.
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (countForWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                        fileName = "image";
                    }
                }

                File path = null;
                // Uses the public Pictures directory API where available, and otherwise builds the
                // same folder from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");
                } else {
                    String sdcard = Environment.getExternalStorageDirectory().toString();
                    path = new File(sdcard + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
                }

                if (!path.exists()) {
                    // Creates any missing parent folders before a unique name is chosen inside
                    // them.
                    path.mkdirs();
                }

                String p = path.getAbsolutePath();
                if (p != null) {
                    p = buildUniqueFileUri(p, fileName, extension);
                }

                if (p != null) {
                    uri = Uri.parse(p);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (file != null) {
                    AssetFileDescriptor fd;
                    try {
                        fd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(fd, file);

                        // Asks the media scanner to index the new file so other apps can see it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed or partial copy is removed, so getMediaStoreUri finds no file
                        // and nothing is offered as the wallpaper.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }

                return uri;
            }
        }

        return null;
    }

    private static String buildUniqueFileUri(String path, String title, String extension) {
        String result = null;

        String candidate = title + extension;
        File file = new File(path, candidate);
        int suffix = 0;
        while (file.exists()) {
            suffix++;
            candidate = title + suffix + extension;
            file = new File(path, candidate);
        }

        result = "file://" + path + File.separator + candidate;
        return result;
    }

    /**
     * openFd only works for assets stored uncompressed in the package; compressed ones throw there.
     * Errors are logged and rethrown so the caller skips the media scan.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                // Closing out flushes its buffer, so the file is complete only after this block; a
                // close failure is rethrown like a copy failure.
                if (out != null) out.close();
            } catch (IOException ie) {
                ie.printStackTrace();
                throw ie;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Read back both in onCreate and in onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to true when the key is missing, matching onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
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

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The receiver fires for every wallpaper change on the device; the flag limits the
            // toast to changes started here.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        /**
         * Maps a position to a weak reference to its live fragment, so the map does not keep
         * destroyed fragments in memory. Entries are replaced or cleared but never removed.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            Resources r = getResources();
            // The titles and captions arrays are indexed with the same positions in getItem, so
            // they must be at least this long.
            return r.getStringArray(R.array.Photogallery_1595424748_427dfa5cd2_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment result = null;

            Resources r = getResources();
            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Photogallery_1595424748_427dfa5cd2_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Photogallery_1595424748_427dfa5cd2_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Photogallery_1595424748_427dfa5cd2_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // An empty array entry yields "", and the fragment receives that empty path.
                    String photoPath = Photogallery_1595424748_427dfa5cd2_Content.this.getPhotoPath(position);
                    // Passes the current caption state, so a freshly built page matches the last
                    // toggle.
                    result = PhotoViewerFragment.newInstance(photoPath, photoTitles[position], photoCaptions[position], captionsVisible, analyticsTracker);
                }
            }

            return result;
        }


        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> ref = fragmentRefs.get(position);
            // Clearing the reference makes the caption loop skip this destroyed page.
            if (ref != null) ref.clear();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The cast assumes every page is a PhotoViewerFragment, which getItem ensures.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment adaptedResult = (PhotoViewerFragment) result;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                // Any earlier reference for this position is cleared before it is replaced.
                if (ref != null) ref.clear();
                fragmentRefs.put(position, new WeakReference<>(adaptedResult));
            }

            return result;
        }
    }
}

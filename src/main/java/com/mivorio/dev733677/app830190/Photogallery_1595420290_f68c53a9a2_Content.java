/*
 * An activity that pages through a fixed set of bundled asset photos, one viewer fragment per
 * photo, and lets the user toggle captions, share the current photo or set it as wallpaper. The
 * photo list comes from parallel string-array resources. The pager adapter builds a fragment for
 * each index and keeps weak references to the live ones, so a caption toggle can reach every page
 * that still exists. Sharing copies the asset into private storage and hands out a provider URI.
 * Setting a wallpaper first asks for external-storage write permission, then copies the asset into
 * the public pictures folder, registers it with the media store and offers it through a chooser,
 * with fallbacks. Caption visibility lives in one field that is saved and restored across instance
 * state and passed to every fragment update.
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

public class Photogallery_1595420290_f68c53a9a2_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * One static helper is shared by every instance of this activity; isParentReachable just
     * delegates to it with the "material" key.
     */
    private static MivorioActivity.ActivityHelper reachability = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
            return reachability.isParentReachable(this, "material");
    }

    /**
     * Swaps each of the two unpinned detail styles for its pinned counterpart and returns any
     * other style unchanged, so this screen gets a pinned variant whenever the parent picks an
     * unpinned one.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (result == R.style.DetailOverrides_UnpinnedNoImage)
            result = R.style.DetailOverrides_PinnedNoImage;
        return result;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Registered in onCreate for wallpaper-changed broadcasts. It shows the success toast only
     * while wallpaperPending is set by this activity, so wallpaper changes made elsewhere stay
     * silent, and it resets the flag so one set gives one toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive( Context context, Intent intent ) {
            if ( wallpaperPending ) {
                Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
                wallpaperPending = false;
            }
        }

    }

    /**
     * Wraps the photo arrays for the pager. fragmentRefs maps a position to a weak reference that
     * is filled in instantiateItem and cleared in destroyItem. The caption toggle reads these
     * references, and being weak they do not keep fragments alive after the state pager drops
     * them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public final Fragment getItem( int position ) {
            // The three arrays are indexed by the same position, so titles and captions must be at
            // least as long as the files array that getCount uses.
            Resources r = getResources();

            if ( r != null ) {
                String[] files = r.getStringArray( R.array.Photogallery_1595420290_f68c53a9a2_photo_files );
                String[] titles = r.getStringArray( R.array.Photogallery_1595420290_f68c53a9a2_photo_titles );
                String[] captions = r.getStringArray( R.array.Photogallery_1595420290_f68c53a9a2_photo_captions );

                // The asset path is the folder prefix plus the file entry, the same form
                // getPhotoPath builds. Each new fragment gets the current captionsVisible value,
                // so pages recreated after a toggle already match it.
                if ( files != null && titles != null && captions != null )
                    return PhotoViewerFragment
                            .newInstance( "Photogallery_1595420290_f68c53a9a2/gallery_3/" + files[ position ], titles[ position ],
                                    captions[ position ], captionsVisible, analyticsTracker );
            }
            // Null is returned only when resources or one of the arrays are unavailable.
            return null;
        }

        @Override
        public final int getCount() {
            return getResources().getStringArray( R.array.Photogallery_1595420290_f68c53a9a2_photo_files ).length;
        }

        @Override
        public final void destroyItem( ViewGroup container, int position, Object object ) {
            super.destroyItem( container, position, object );

            // The map entry stays after this, but its get() now returns null, which the caption
            // loop in onOptionsItemSelected skips.
            WeakReference<Fragment> weakRef = fragmentRefs.get( position );
            if ( weakRef != null )
                weakRef.clear();
        }

        @Override
        public final Object instantiateItem( ViewGroup container, int position ) {
            // The superclass returns the fragment already held for this position or creates one
            // through getItem. The cast relies on getItem producing only PhotoViewerFragment.
            // updateFragment also calls this, which refreshes the stored reference.
            Object item = super.instantiateItem( container, position );
            if ( item != null ) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakRef = fragmentRefs.get( position );
                if ( weakRef != null )
                    weakRef.clear(); // make sure entries we are about to replace are cleaned up!

                fragmentRefs.put( position, new WeakReference<Fragment>( fragment ) );
            }
            return item;
        }

    }

    int selectedIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the intent's "index_position" extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Checked by the options menu, the context menu and both wallpaper paths, so on devices
     * reported as unsupported no wallpaper action is offered or carried out.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before WallpaperManager.setStream and cleared by the receiver after the change
     * broadcast, or by the IOException handler if the stream cannot be opened.
     */
    private boolean wallpaperPending = false;
    /**
     * This only holds the default until onCreate assigns the saved or default value.
     */
    private boolean captionsVisible = captionsEnabled;
    private AnalyticsTracker analyticsTracker = null;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString( R.string.Photogallery_1595420290_f68c53a9a2_activity_title );
    }

    @Override
    protected void setContentView() {
        setContentView( R.layout.photo_main );
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setToolbarTitle( R.string.Photogallery_1595420290_f68c53a9a2_activity_title );

        // A saved state without the key gives true. A fresh start uses captionsEnabled.
        if ( savedInstanceState != null )
            captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );
        else
            captionsVisible = captionsEnabled;

        analyticsTracker = AnalyticsTracker.getInstance( this );

        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction( Intent.ACTION_WALLPAPER_CHANGED );
        registerReceiver( wallpaperReceiver, filter );

        pagerAdapter = new PhotoPagerAdapter( getSupportFragmentManager() );
        viewPager = findViewById( R.id.pager );
        // Converts a 16dp gap between pages into pixels for this display. At density 2.0 that is
        // 32 px, and the cast drops any fraction.
        viewPager.setPageMargin( (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics() ) );
        viewPager.setAdapter( pagerAdapter );
        // Page events push the caption state to pages as they appear, in onPageScrolled and
        // onPageSelected.
        viewPager.setOnPageChangeListener( this );

        if ( useIntentIndex ) {
            Bundle extras = getIntent().getExtras();
            // Missing extras or a missing key give -1, which leaves the pager on its first page.
            // Otherwise it jumps straight to the index without a smooth scroll.
            int initialIndex = extras != null ? extras.getInt( "index_position", -1 ) : -1;

            if ( initialIndex != -1 )
                viewPager.setCurrentItem( initialIndex, false );
        }

        // The same ad slot is loaded again in onDelayedAdLoad.
        AdLoader.loadAd( this, findViewById( R.id.contentAdLayout ), AdConfig.CONTENT );
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * time in milliseconds plus the asset's extension. For example, "sunset.jpg" at 1000 ms
     * becomes "1000.jpg". It then returns an ACTION_SEND intent carrying a provider URI for that
     * copy. It returns null when sharing is off, the path is empty, or anything in the copy or URI
     * step throws.
     */
    private Intent createShareIntent( int position ) {
        if ( shareEnabled ) {
            Intent sendIntent = new Intent( Intent.ACTION_SEND );
            sendIntent.setType( "image/*" );
            String path = getPhotoPath( position );
            if ( !path.isEmpty() ) {
                String extension = path.substring( path.lastIndexOf( "." ) );
                String filename = System.currentTimeMillis() + extension;
                File file = new File( getFilesDir(), filename );
                try ( InputStream is = getAssets().open( path );
                      FileOutputStream out = new FileOutputStream( file ) ) {
                    int size;
                    byte[] buffer = new byte[1024];
                    // The loop ends as soon as read returns 0 or -1.
                    while ( ( size = is.read( buffer, 0, 1024 ) ) > 0 ) {
                        out.write( buffer, 0, size );
                    }
                    // The authority is built as the package name followed by ".provider". The
                    // read-grant flag added next lets the receiving app open the URI.
                    Uri uri = FileProviderWrapper.getUriForFile( getApplicationContext(),
                            getPackageName() + ".provider", file );
                    sendIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                    sendIntent.putExtra( Intent.EXTRA_STREAM, uri );
                    return sendIntent;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a titled chooser. A null from createShareIntent is passed on, so
     * callers skip startActivity.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null)
                return Intent.createChooser( shareIntent, getString( R.string.share_using ) );
        }
        return null;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd( this, findViewById( R.id.contentAdLayout ), AdConfig.CONTENT );
    }

    /**
     * Returns the asset path for a valid, non-blank entry, or "" otherwise. For example, position
     * -1 or position == files.length both give "". Every caller treats "" as nothing to do.
     */
    private String getPhotoPath( int position ) {
        String[] files = getResources().getStringArray( R.array.Photogallery_1595420290_f68c53a9a2_photo_files );
        if ( position >= 0 && position < files.length && !"".equals( files[ position ] ) )
            return "Photogallery_1595420290_f68c53a9a2/gallery_3/" + files[ position ];
        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver( wallpaperReceiver );
    }

    /**
     * The bounds check lets callers pass neighbours freely, so position + 1 on the last page is
     * ignored. Going through instantiateItem reuses the live fragment when there is one.
     */
    private void updateFragment( int position, boolean visible, boolean animate ) {
        if ( position >= 0 && position < pagerAdapter.getCount() ) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem( viewPager, position );
            if ( fragment != null )
                fragment.setCaptionsVisible( visible, animate );
        }
    }

    @Override
    public final void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
        // During a drag, both the outgoing page and the incoming one are on screen, so both get
        // the current caption state without animation.
        updateFragment( position, captionsVisible, false );
        updateFragment( position + 1, captionsVisible, false );
    }

    @Override
    public final void onPageSelected( int position ) {
        viewPager.pendingItem = null;
        updateFragment( position, captionsVisible, false );
    }

    @Override
    public final void onPageScrollStateChanged( int state ) {

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // The captions and wallpaper items come from the XML menu and are removed when disabled.
        // The share item is added in code and always shown as a toolbar action with an icon.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.photo_viewer_options_menu, menu );
        if ( menu != null ) {
            if ( !captionsEnabled )
                menu.removeItem( R.id.captions );
            if ( !wallpaperEnabled )
                menu.removeItem( R.id.set_as_wallpaper );
        }
        if ( shareEnabled ) {
            MenuItem item = menu.add( 0, R.id.share, 0, R.string.options_menu_share );
            if ( item != null ) {
                item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                item.setIcon( R.drawable.ic_share_black_24dp );
            }
        }
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        switch ( id ) {
            case R.id.set_as_wallpaper: {
                setAsWallpaper();
                return true;
            }
            case R.id.share: {
                Intent chooser = createShareChooser( viewPager.getCurrentItem() );
                if ( chooser != null )
                    startActivity( chooser );
                return true;
            }
            // The toggle animates only the visible page. Other live fragments reached through the
            // weak references switch without animation. Pages that were destroyed pick up the new
            // value when getItem recreates them.
            case R.id.captions:
                captionsVisible = !captionsVisible;

                int currentFragIndex = viewPager.getCurrentItem();

                updateFragment( currentFragIndex, captionsVisible, true );
                for ( int i = 0; i < pagerAdapter.getCount(); ++i ) {
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get( i );
                    PhotoViewerFragment frag = (PhotoViewerFragment) ( weakRef != null ? weakRef.get() : null );
                    if ( i != currentFragIndex && frag != null )
                        frag.setCaptionsVisible( captionsVisible, false );
                }
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    /**
     * Holds request code 2, the same value requested directly in setAsWallpaper and matched by
     * case 2 in onRequestPermissionsResult.
     */
    private int pendingRequestCode;

    /**
     * Applies the wallpaper at once if write permission is already granted. Otherwise it either
     * shows a rationale dialog whose OK button requests the permission, or requests it directly.
     * The answer comes back in onRequestPermissionsResult.
     */
    private void setAsWallpaper() {
        pendingRequestCode = 2;
        if ( android.support.v4.content.ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
            if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
                showPermissionRationale( getString( R.string.file_save_permission_request ), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick( DialogInterface dialog, int which ) {
                        if ( which == DialogInterface.BUTTON_POSITIVE ) {
                            ActivityCompat.requestPermissions( Photogallery_1595420290_f68c53a9a2_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode );
                        }

                    }
                } );
            } else {
                ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2 );
            }
        } else {
            applyWallpaper( viewPager.getCurrentItem() );
        }
    }

    private void showPermissionRationale( String rationale, DialogInterface.OnClickListener listener ) {
        // One listener serves both buttons, which is why onClick requests the permission only on
        // BUTTON_POSITIVE. Cancel just closes the dialog.
        new android.support.v7.app.AlertDialog.Builder( this ).setMessage( rationale ).setPositiveButton( android.R.string.ok, listener ).setNegativeButton( android.R.string.cancel, listener ).create().show();
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        switch ( requestCode ) {
            case 2:
                // Applies only when the first result is a grant. A denial, or an empty result from
                // an interrupted request, does nothing.
                if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
                    applyWallpaper( viewPager.getCurrentItem() );
                break;
            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo info ) {
        super.onCreateContextMenu( menu, v, info );
        menu.setHeaderTitle( R.string.photo_context_menu_title );

        if ( wallpaperEnabled )
            menu.add( 1, 0, 0, R.string.photo_context_menu_wallpaper );
        if ( shareEnabled )
            menu.add( 3, 0, 0, R.string.photo_context_menu_share );
    }

    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        int position = viewPager.getCurrentItem();
        // With no current page the item is passed to the superclass untouched.
        if ( position == -1 ) {
            return super.onContextItemSelected( item );
        }
        switch ( item.getGroupId() ) {
            case 1:
                if ( wallpaperEnabled ) {
                    setAsWallpaper();
                }
                break;
            case 2:
                break;
            case 3:
                if ( shareEnabled ) {
                    Intent intent = createShareChooser( position );
                    if ( intent != null )
                        startActivity( intent );
                }
                break;
            default:
                return super.onContextItemSelected( item );
        }
        return true;
    }

    /**
     * Picks between offering the photo through a chooser and writing the asset stream straight to
     * the WallpaperManager. In the direct branch, wallpaperPending is raised before setStream so
     * the broadcast that follows shows the success toast.
     */
    private void applyWallpaper( int position ) {
        if ( !wallpaperEnabled ) return;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.prefersSetAsChooser() ) {

            setWallpaperViaIntent( position );

        } else {
            String path = getPhotoPath( position );
            if ( !path.isEmpty() ) {
                try ( InputStream is = getResources().getAssets().open( path ) ) {
                    wallpaperPending = true;
                    WallpaperManager manager = WallpaperManager.getInstance( this );
                    manager.setStream( is );

                    getActivityTitleForAnalytics();
                } catch ( IOException e ) {
                    wallpaperPending = false;
                    Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                }
            }
        }
    }

    /**
     * Copies the photo into the public pictures folder, resolves a media-store content URI for it
     * and offers it through an ACTION_ATTACH_DATA chooser. If no app can handle the chooser, it
     * falls back to the system wallpaper picker, and failing that to a direct setStream.
     */
    private void setWallpaperViaIntent( int position ) {
        if ( !wallpaperEnabled ) return;

        String path = getPhotoPath( position );
        if ( !path.isEmpty() ) {
            Uri uri = copyPhotoToPictures( position, wallpaperEnabled );
            File file = new File( uri.getPath() );
            // A null here means the copy left no file, so no chooser is started.
            Uri wallpaperUri = findOrInsertMediaUri( this, file );

            if ( wallpaperUri != null ) {

                Intent setWallpaperIntent = new Intent( Intent.ACTION_ATTACH_DATA );
                setWallpaperIntent.setDataAndType( wallpaperUri, "image/*" );
                setWallpaperIntent.putExtra( "mimeType", "image/*" );
                // Both grants are added so the chosen app can open the media-store URI.
                setWallpaperIntent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION );
                Intent chooser = Intent.createChooser( setWallpaperIntent, getString( R.string.set_as_chooser_title ) );
                // The chooser is started as a new task.
                chooser.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

                getActivityTitleForAnalytics();

                try {
                    startActivity( chooser );
                } catch ( ActivityNotFoundException e ) {
                    // The wallpaper picker is tried before writing the stream directly. Only the
                    // direct write uses wallpaperPending and the toasts.
                    if ( WallpaperCompat.hasWallpaperPicker() ) {
                        WallpaperCompat.openWallpaperPicker( this );
                        return;
                    }
                    try {
                        if ( !path.isEmpty() ) {
                            try ( InputStream is = getResources().getAssets().open( path ) ) {
                                wallpaperPending = true;
                                WallpaperManager manager = WallpaperManager.getInstance( this );
                                manager.setStream( is );

                                getActivityTitleForAnalytics();
                            } catch ( IOException e2 ) {
                                wallpaperPending = false;
                                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                            }
                        }
                    } catch ( NullPointerException e2 ) {
                    }
                }
            }
        }
    }

    /**
     * Looks up the image row whose DATA column equals the file's absolute path. On a match it
     * builds the content URI from _ID, so id 42 gives EXTERNAL_CONTENT_URI/42. With no match but
     * an existing file, it inserts a row holding that path and returns the new URI. With no match
     * and no file it returns null. The cursor is closed on both paths.
     */
    private static Uri findOrInsertMediaUri( Context context, File file ) {
        final String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null );

        if ( cursor != null && cursor.moveToFirst() ) {
            final int imageId = cursor.getInt( cursor.getColumnIndex( MediaStore.Images.Media._ID ) );
            cursor.close();
            return Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf( imageId ) );
        }
        if ( cursor != null )
            cursor.close();
        if ( file.exists() ) {
            ContentValues values = new ContentValues();
            values.put( MediaStore.Images.Media.DATA, filePath );
            return context.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
        }

        return null;
    }

    /**
     * Builds a unique target name in the pictures folder, copies the asset there and asks the
     * media scanner to index it. It returns the file URI, or null for an empty path. For wallpaper
     * the base name is "wallpaper" with the asset's extension, so "sunset.png" becomes
     * "wallpaper.png". An empty asset name falls back to ".jpg".
     */
    private Uri copyPhotoToPictures( int position, boolean wallpaper ) {
        String path = getPhotoPath( position );
        if ( !path.isEmpty() ) {
            Uri uri = Uri.parse( path );
            if ( uri != null ) {
                String imageName = uri.getLastPathSegment();
                String imageExtension = imageName.substring( imageName.lastIndexOf( "." ) );
                File picturesDirectory;
                String baseName;
                final String fileExtension;

                if ( wallpaper ) {
                    if ( imageName == null || "".equals( imageName ) ) {
                        baseName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = imageName.substring( imageName.lastIndexOf( "." ) );
                        baseName = "wallpaper";
                    }
                } else {
                    if ( imageName == null || "".equals( imageName ) ) {
                        baseName = "image";
                        fileExtension = ".jpg";
                    } else {
                        baseName = imageName;
                        fileExtension = imageExtension;
                    }
                }

                // From FROYO up, the folder sits under the shared public pictures directory. Older
                // levels build the same path by hand from the external storage root.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
                    picturesDirectory = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), File.separator + "Black Wallpapers HD" );
                } else {
                    picturesDirectory = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD" );
                }

                // The folder is created on first use so the copy has somewhere to write.
                if ( !picturesDirectory.exists() ) {
                    picturesDirectory.mkdirs();
                }

                String filePath = picturesDirectory.getAbsolutePath();
                if ( filePath != null )
                    filePath = uniqueFileUri( filePath, baseName, fileExtension );
                Uri fileUri = ( filePath != null ) ? Uri.parse( filePath ) : null;
                File file = ( fileUri != null ) ? new File( fileUri.getPath() ) : null;

                if ( file != null )
                    try {
                        // openFd works only for assets stored uncompressed; a compressed asset
                        // throws IOException here, which is logged and reported like any failed
                        // copy.
                        copyAsset( getResources().getAssets().openFd( path ), file );
                        // The scan broadcast lets the media store index the new file.
                        this.sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri ) );
                    } catch ( IOException e ) {
                        e.printStackTrace();
                        // A failed or partial copy is removed, so findOrInsertMediaUri finds no
                        // file and nothing is offered as the wallpaper.
                        file.delete();
                        Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                    }
                return fileUri;
            }
        }
        return null;
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFileUri( String basePath, String fileName, String fileExtension ) {
        int count = 0;
        String uniqueName = fileName + fileExtension;
        File file = new File( basePath, uniqueName );
        while ( file.exists() ) {
            count++;
            uniqueName = fileName + count + fileExtension;
            file = new File( basePath, uniqueName );
        }
        return "file://" + basePath + File.separator + uniqueName;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Both streams are closed in finally. A
     * read, write or close failure is printed and rethrown, so copyPhotoToPictures can delete the
     * file and report it.
     */
    private static void copyAsset( AssetFileDescriptor assetFd, File destinationFile ) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buf = new byte[8192];
            inputStream = new BufferedInputStream( assetFd.createInputStream() );
            outputStream = new BufferedOutputStream( new FileOutputStream( destinationFile ) );
            int len;
            while ( ( len = inputStream.read( buf ) ) != -1 ) {
                outputStream.write( buf, 0, len );
            }
        } catch ( IOException e ) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if ( inputStream != null ) {
                    inputStream.close();
                }
                if ( outputStream != null ) {
                    outputStream.close();
                }
            } catch ( IOException e ) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        if ( outState != null )
            outState.putBoolean( "CaptionState", captionsVisible );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        // The field is set before calling super, so anything the superclass restores sees the
        // saved caption state.
        if ( savedInstanceState != null )
            captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );
        super.onRestoreInstanceState( savedInstanceState );
    }

    /**
     * Fixed answers to base-class hooks: no custom window colour, a detail screen, a toolbar, and
     * "Photo" as the analytics type.
     */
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

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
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

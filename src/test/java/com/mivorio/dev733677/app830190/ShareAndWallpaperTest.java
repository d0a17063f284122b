/*
 * Robolectric tests cover sharing a photo and setting it as wallpaper from each screen in
 * Galleries.ALL, using the options menu and the photo menu. Each test starts a screen, triggers an
 * action, then inspects what followed: the chooser and the SEND or ATTACH_DATA intent inside it,
 * the storage permission requests and rationale dialog, the files saved under Pictures, toasts, or
 * the shadow WallpaperManager. Before every test the "media" authority is bound to
 * LegacyMediaStore, which indexes saved files by path. The photo helper reads the asset bytes that
 * any shared or saved copy must equal.
 */
package com.mivorio.dev733677.app830190;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWallpaperTest {
    /**
     * The storage permission that saving a wallpaper asks for. The tests grant or deny it on the
     * application's shadow, not on a screen.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Before
    public void legacyMediaStore() {
        // Binds LegacyMediaStore to the "media" authority so that the app's media-store insert for
        // a saved wallpaper gets back a content URI with that authority, which the wallpaper test
        // then checks.
        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
    }

    /**
     * Reads the asset at this index of the screen's "files" array, under the screen's folder. For
     * example, index 1 is the photo shown after one swipe left.
     */
    private static byte[] photo(Activity screen, int index) throws Exception {
        try (InputStream in = screen.getAssets().open(Galleries.folder(screen) + Galleries.array(screen, "files")[index])) {
            return in.readAllBytes();
        }
    }

    /** The intent inside the chooser that the screen started. */
    private static Intent chosen(Activity screen, String action) {
        // Each call takes one recorded start off the queue, so two chooser checks need two starts.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static void assertSharesThroughTheProvider(Activity screen, int index) throws Exception {
        // The stream must use the app's own provider authority, and reading it back through the
        // content resolver must give exactly the asset's bytes.
        Uri stream = chosen(screen, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev733677.app830190.provider", stream.getAuthority());
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(photo(screen, index), in.readAllBytes());
        }
    }

    @Test
    public void shareFromTheMenuAndFromALongPressHandsThePhotoOnThroughTheProvider() throws Exception {
        for (Class<? extends MivorioActivity> gallery : Galleries.ALL) {
            Activity screen = Galleries.start(gallery, new Intent()).get();
            shadowOf(screen).clickMenuItem(R.id.share);
            assertSharesThroughTheProvider(screen, 0);

            // One swipe moves to the second photo, so the photo-menu share must carry file index
            // 1, not 0.
            Galleries.swipeLeft(screen);
            Galleries.pickFromPhotoMenu(screen, "Share");
            assertSharesThroughTheProvider(screen, 1);
        }
    }

    @Test
    public void shareFromTheMenuStartsNothingWhenThePhotoCannotBeCopied() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Turns the files directory into a plain file so that copying the photo into it fails. The
        // assertion makes sure the swap really happened, or an empty result below would prove
        // nothing.
        assertTrue(files.delete() && files.createNewFile());
        for (Class<? extends MivorioActivity> gallery : Galleries.ALL) {
            Activity screen = Galleries.start(gallery, new Intent()).get();
            shadowOf(screen).clickMenuItem(R.id.share);
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void setAsWallpaperAsksForStorageThenSavesThePhotoAndOffersSetAs() throws Exception {
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Black Wallpapers HD");
        for (Class<? extends MivorioActivity> gallery : Galleries.ALL) {
            // Reset on each pass: the permission is denied with no rationale, so the first click
            // goes straight to a request.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
            Activity screen = Galleries.start(gallery, new Intent()).get();
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // Request code 2 is the one the screen uses for storage, and the replies below must
            // use the same code.
            assertEquals(2, request.requestCode);
            assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);

            // Cleared so that the null check sees only what a denied reply starts, which must be
            // nothing.
            shadowOf(screen).clearNextStartedActivities();
            screen.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(screen).getNextStartedActivity());

            // Now that a rationale is due, the photo-menu item shows the explanatory dialog first.
            // Pressing its negative button must not request again, so the last request stays the
            // same object.
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
            Galleries.pickFromPhotoMenu(screen, "Set as wallpaper");
            AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage());
            rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Runs the tasks that the button click posted to the main looper before the request is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(request, shadowOf(screen).getLastRequestedPermission());
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
            // The positive button leads to a fresh request, again with code 2.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotSame(request, shadowOf(screen).getLastRequestedPermission());
            assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);

            // Granted before the reply, in case the screen checks the permission again while
            // handling it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            shadowOf(screen).clearNextStartedActivities();
            screen.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
            // The saved file was indexed in LegacyMediaStore, so the ATTACH_DATA data URI carries
            // the "media" authority.
            assertEquals("media", chosen(screen, Intent.ACTION_ATTACH_DATA).getData().getAuthority());
            assertArrayEquals(photo(screen, 0), Files.readAllBytes(new File(saved, "wallpaper.png").toPath()));
            // A second save finds wallpaper.png taken and writes wallpaper1.png. Both files are
            // deleted so the next gallery starts again from wallpaper.png.
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
            chosen(screen, Intent.ACTION_ATTACH_DATA);
            assertArrayEquals(photo(screen, 0), Files.readAllBytes(new File(saved, "wallpaper1.png").toPath()));
            Files.delete(new File(saved, "wallpaper.png").toPath());
            Files.delete(new File(saved, "wallpaper1.png").toPath());
        }
    }

    @Test
    public void withoutSetAsTheWallpaperPickerOpensOrElseThePhotoIsSetDirectly() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With activity checking on, only intents that something resolves can be started. No
        // wallpaper picker is registered yet, so the screen starts nothing and sets the bitmap on
        // the WallpaperManager itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (Class<? extends MivorioActivity> gallery : Galleries.ALL) {
            Activity screen = Galleries.start(gallery, new Intent()).get();
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertNotNull(shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM));
            // The first wallpaper-changed broadcast gives the success toast. The second gives
            // none, so the screen reacts to only one change per set.
            screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getLatestToast());
        }

        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "picker.Picker";
        // Once something resolves ACTION_SET_WALLPAPER, the same menu item opens that picker
        // instead of setting the bitmap.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        for (Class<? extends MivorioActivity> gallery : Galleries.ALL) {
            Activity screen = Galleries.start(gallery, new Intent()).get();
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void aDeviceThatCannotSetWallpapersOffersNoWallpaperItems() {
        // With wallpapers unsupported, the options menu loses its wallpaper item and the photo
        // menu shrinks to the single Share entry.
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsWallpaperSupported(false);
        for (Class<? extends MivorioActivity> gallery : Galleries.ALL) {
            Activity screen = Galleries.start(gallery, new Intent()).get();
            assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.set_as_wallpaper));
            assertNotNull(shadowOf(screen).getOptionsMenu().findItem(R.id.share));
            AlertDialog photoMenu = Galleries.photoMenu(screen);
            assertEquals(1, photoMenu.getListView().getCount());
            assertEquals("Share", photoMenu.getListView().getItemAtPosition(0).toString());
        }
    }
}

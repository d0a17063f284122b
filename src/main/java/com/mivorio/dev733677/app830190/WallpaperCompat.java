package com.mivorio.dev733677.app830190;

import android.app.Activity;
import android.content.Intent;

/** The ways to a wallpaper beside setting it directly. */
public class WallpaperCompat {

    /** Whether a photo goes through the Set as chooser: an app on this device takes it. */
    public static boolean prefersSetAsChooser() {
        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return setAs.resolveActivity(MivorioApplication.context.getPackageManager()) != null;
    }

    /** Whether this device has a wallpaper picker. */
    public static boolean hasWallpaperPicker() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(MivorioApplication.context.getPackageManager()) != null;
    }

    public static void openWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

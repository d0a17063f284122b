package com.mivorio.dev733677.app830190;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/** What this device can do, and the intents that reach the apps on it. */
public class DeviceCapabilities {

    /** Whether this device cannot set a wallpaper. */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.context);
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }

    /** Opens the URI in the screen of this app that answers it; false when none does. */
    public static boolean openAppUri(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Opens the URL, or what an intent: URI describes, in an app that browses to it; throws
     * ActivityNotFoundException when no app does.
     */
    public static void openUrl(Context context, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        context.startActivity(intent);
    }

    public static Intent createSmsIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }
}

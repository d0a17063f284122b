/*
 * Test-only placeholder for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow
 * names in its method signatures: without it on the class path, WallpaperManager cannot load on
 * SDK 35 (Robolectric issue 11520).
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}

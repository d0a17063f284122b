package com.mivorio.dev733677.app830190;

import android.content.Context;
import android.util.Log;

/**
 * Records the screens and photos that are shown. No analytics service is named, so they are
 * written to the Android log.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void trackScreen(String type, String title) {
        Log.i(TAG, "screen: " + type + ": " + title);
    }

    public void trackPhoto(String assetPath, String title) {
        Log.i(TAG, "photo: " + assetPath + ": " + title);
    }
}

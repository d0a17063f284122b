package com.mivorio.dev733677.app830190;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev733677.app830190.ads.AdConfig;

import adservice.AdService;

/** Loads a banner into a screen's ad layout once the ad service is ready. */
public class AdLoader {

    public static void loadAd(Activity activity, LinearLayout layout, AdConfig placement) {
        if (layout == null || !AdService.isReady(activity)) {
            return;
        }
        layout.removeAllViews();
        layout.addView(AdService.newBanner(activity, placement.name()));
    }
}

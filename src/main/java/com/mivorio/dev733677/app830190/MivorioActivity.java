package com.mivorio.dev733677.app830190;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import adservice.AdService;

/**
 * The base of the app's screens: it applies the detail style, sets the screen's content, shows the
 * action bar with Up to the parent screen, reports the screen to analytics, and has the screen load
 * its banner again when the ad service becomes ready after the screen was created.
 */
public abstract class MivorioActivity extends FragmentActivity {

    protected abstract void setContentView();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
        AnalyticsTracker.getInstance(this).trackScreen(getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
        if (!AdService.isReady(this)) {
            AdService.whenReady(this, new AdService.ReadyListener() {
                @Override
                public void onReady() {
                    if (!isDestroyed()) {
                        onDelayedAdLoad();
                    }
                }
            });
        }
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /** Called when the ad service became ready after this screen was created. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells whether a screen can go up to its parent. */
    public static class ActivityHelper {
        /** Whether a class that the activity names as its parent is a screen of this app. */
        public boolean isParentReachable(MivorioActivity activity, String style) {
            for (String className : activity.getParentClassNamesArray()) {
                Intent intent = new Intent().setClassName(activity, className);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    return true;
                }
            }
            return false;
        }
    }
}

package com.mivorio.dev733677.app830190;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** The seven photo screens, and what the tests read off them. */
final class Galleries {
    @SuppressWarnings("unchecked")
    static final List<Class<? extends MivorioActivity>> ALL = (List) Arrays.asList(ActivityIndexer.SCREENS).subList(1, 8);

    static ActivityController<? extends MivorioActivity> start(Class<? extends MivorioActivity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** One of the gallery's arrays: files, titles or captions. */
    static String[] array(Activity screen, String kind) {
        String name = screen.getClass().getSimpleName().replace("_Content", "_photo_" + kind);
        return screen.getResources().getStringArray(screen.getResources().getIdentifier(name, "array", screen.getPackageName()));
    }

    /** Where the gallery's photos are in the assets: the galleries are listed in their folders' order. */
    static String folder(Activity screen) {
        String top = screen.getClass().getSimpleName().replace("_Content", "");
        return top + "/gallery_" + ALL.indexOf(screen.getClass()) + "/";
    }

    static PhotoViewPager pager(Activity screen) {
        return screen.findViewById(R.id.pager);
    }

    /** The one page that the pager shows. */
    static View shownPage(Activity screen) {
        PhotoViewPager pager = pager(screen);
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                if (shown != null) {
                    throw new AssertionError("two pages in view");
                }
                shown = pager.getChildAt(i);
            }
        }
        if (shown == null) {
            throw new AssertionError("no page in view");
        }
        return shown;
    }

    /** Long-presses the photo in view and returns the context menu that opens. */
    static AlertDialog photoMenu(Activity screen) {
        shownPage(screen).findViewById(R.id.photo).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks an item of the photo's context menu. */
    static void pickFromPhotoMenu(Activity screen, String item) {
        AlertDialog menu = photoMenu(screen);
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (item.equals(menu.getListView().getItemAtPosition(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the photo's menu");
    }

    /** Drags the pager from right to left, over most of its width. */
    static void swipeLeft(Activity screen) {
        PhotoViewPager pager = pager(screen);
        long t = SystemClock.uptimeMillis();
        float right = pager.getWidth() * 0.9f;
        float left = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, right - 40, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, left, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, left, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Galleries() {
    }
}

/*
 * Runs each photo gallery in Galleries.ALL and checks the page in view: its index, title, caption,
 * decoded photo and analytics log line. It does this after starting, swiping, asking for a start
 * index, toggling the captions and recreating the screen.
 */
package com.mivorio.dev733677.app830190;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Titles, captions and files are read from the gallery's resource arrays at the same index, so
     * the three arrays must line up.
     */
    private static void assertShows(Activity screen, int index) {
        View page = Galleries.shownPage(screen);
        assertEquals(index, Galleries.pager(screen).getCurrentItem());
        assertEquals(Galleries.array(screen, "titles")[index], ((TextView) page.findViewById(R.id.title)).getText());
        assertEquals(Galleries.array(screen, "captions")[index], ((TextView) page.findViewById(R.id.caption)).getText());
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
        String photo = Galleries.folder(screen) + Galleries.array(screen, "files")[index];
        // This relies on AnalyticsTracker writing the asset path, built from the gallery's folder
        // and file name, to the log under its tag.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream().anyMatch(log -> log.msg.contains(photo)));
    }

    @Test
    public void eachGalleryShowsThePhotoAskedForAndSwipesToTheNext() {
        for (Class<? extends MivorioActivity> gallery : Galleries.ALL) {
            Activity screen = Galleries.start(gallery, new Intent()).get();
            assertShows(screen, 0);
            Galleries.swipeLeft(screen);
            assertShows(screen, 1);

            // The index_position extra picks the first photo shown.
            screen = Galleries.start(gallery, new Intent().putExtra("index_position", 2)).get();
            assertShows(screen, 2);
        }
    }

    @Test
    public void captionsItemHidesAndShowsTheCaptionsAndTheStateSurvivesRecreationOnTheLastPhoto() {
        for (Class<? extends MivorioActivity> gallery : Galleries.ALL) {
            ActivityController<? extends MivorioActivity> controller = Galleries.start(gallery, new Intent());
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            // Idling for a second lets the fade-out finish, so that its end action sets the
            // captions to GONE.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, Galleries.shownPage(controller.get()).findViewById(R.id.captions).getVisibility());
            int last = Galleries.array(controller.get(), "files").length - 1;
            for (int i = 0; i < last; i++) {
                Galleries.swipeLeft(controller.get());
            }

            // Clearing the log makes the check in assertShows prove that the recreated screen
            // tracked its photo again.
            ShadowLog.clear();
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertShows(controller.get(), last);
            // The captions must stay hidden on the page built after recreation.
            assertEquals(View.GONE, Galleries.shownPage(controller.get()).findViewById(R.id.captions).getVisibility());

            // Toggling again shows them once the fade-in ends.
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, Galleries.shownPage(controller.get()).findViewById(R.id.captions).getVisibility());
        }
    }
}

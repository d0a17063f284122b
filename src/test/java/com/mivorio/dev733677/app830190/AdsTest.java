/*
 * Checks that each screen in ActivityIndexer.SCREENS ends up with exactly one banner in its ad
 * layout, whether the ad service becomes ready after the screen is created or before.
 */
package com.mivorio.dev733677.app830190;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static ViewGroup adLayout(Activity screen) {
        return screen.findViewById(R.id.contentAdLayout);
    }

    private static void assertOneBanner(Activity screen) {
        assertEquals(1, adLayout(screen).getChildCount());
        assertTrue(((TextView) adLayout(screen).getChildAt(0)).getText().toString().startsWith("Ad"));
    }

    @Test
    public void eachScreenShowsOneBannerAlsoWhenTheAdServiceBecomesReadyAfterIt() {
        List<MivorioActivity> screens = new ArrayList<>();
        for (Class<?> screen : ActivityIndexer.SCREENS) {
            screens.add(Robolectric.buildActivity(screen.asSubclass(MivorioActivity.class)).setup().get());
            // A screen created before the ad service is ready has no banner yet.
            assertEquals(0, adLayout(screens.get(screens.size() - 1)).getChildCount());
        }
        // Idling the main looper for a second lets the ad service become ready and call each
        // screen's onDelayedAdLoad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (MivorioActivity screen : screens) {
            assertOneBanner(screen);
            // A second call must replace the banner rather than add another one.
            screen.onDelayedAdLoad();
            assertOneBanner(screen);
        }
        // Screens created once the service is ready load their banner during setup.
        for (Class<?> screen : ActivityIndexer.SCREENS) {
            assertOneBanner(Robolectric.buildActivity(screen.asSubclass(MivorioActivity.class)).setup().get());
        }
    }
}

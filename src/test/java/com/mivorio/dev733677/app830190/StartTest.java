/*
 * Robolectric tests check the launch list and the screens it opens. HomeActivity is started from
 * the package's launch intent and lists eight items. Clicking an item only records an intent, so
 * openItem builds the screen class at that position of ActivityIndexer.SCREENS from that intent.
 * The tests check titles, analytics log lines, up navigation and the photo screens' theme.
 */
package com.mivorio.dev733677.app830190;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static HomeActivity startFromTheLauncher() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivorio.dev733677.app830190");
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    private static Activity openItem(HomeActivity home, int position) {
        shadowOf(home.getListView()).performItemClick(position);
        // The order of ActivityIndexer.SCREENS must match the list order, because the position
        // picks both the clicked row and the class that is built.
        return Robolectric.buildActivity(ActivityIndexer.SCREENS[position].asSubclass(Activity.class), shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theLauncherListsTheEightScreensByTitleAndOpensEachAndEachReportsItself() {
        HomeActivity home = startFromTheLauncher();
        ListView list = home.getListView();
        assertEquals(8, list.getCount());
        for (int i = 0; i < 8; i++) {
            Activity screen = openItem(home, i);
            assertEquals(list.getItemAtPosition(i).toString(), screen.getTitle().toString());
            // Position 0 is the custom page, titled "About", and logs "Custom Page". The rest log
            // "Photo", for example "screen: Photo: " followed by the title.
            String type = i == 0 ? "Custom Page" : "Photo";
            assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream()
                    .anyMatch(log -> log.msg.equals("screen: " + type + ": " + screen.getTitle())));
        }
        assertEquals("About", list.getItemAtPosition(0).toString());
        // The custom page opened from row 0 must record 0 as the index of its parent.
        assertEquals(0, ((Custompage746801) openItem(home, 0)).parentIndex);
    }

    @Test
    public void upFromEachScreenReturnsToTheList() {
        HomeActivity home = startFromTheLauncher();
        for (int i = 0; i < 8; i++) {
            Activity screen = openItem(home, i);
            assertTrue((screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            shadowOf(screen).clickMenuItem(android.R.id.home);
            // Up starts HomeActivity by class name and finishes the screen, rather than only
            // finishing it.
            assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void photoScreensTakeThePinnedDetailStyle() {
        for (Class<? extends MivorioActivity> gallery : Galleries.ALL) {
            Activity screen = Galleries.start(gallery, new Intent()).get();
            TypedArray style = screen.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowActionBarOverlay});
            // The default is true, so the check passes only if the theme sets the overlay
            // attribute to false.
            assertFalse(style.getBoolean(0, true));
            style.recycle();
        }
    }
}

package com.mivorio.dev733677.app830190;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherListsTheEightScreens() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivorio.dev733677.app830190");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        ListView list = home.getListView();
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("About", list.getAdapter().getItem(0).toString());
        shadowOf(list).performItemClick(1);
        assertEquals(Photogallery_1595414541_a254001563_Content.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

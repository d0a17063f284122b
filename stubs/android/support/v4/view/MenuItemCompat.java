/*
 * Stand-in for the support library's MenuItemCompat (served only as an AAR): the framework's
 * MenuItem does the work. The custom page's refresh item shows its action view while loading.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class MenuItemCompat {
    public static boolean collapseActionView(MenuItem item) {
        return item.collapseActionView();
    }

    public static boolean expandActionView(MenuItem item) {
        return item.expandActionView();
    }
}

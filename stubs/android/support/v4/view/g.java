/*
 * Stand-in for the support library's menu item helper (served only as an AAR), under the short
 * name that the custom page calls: the item's action view is the loading indicator.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class g {
    /** Ends the loading indicator. */
    public static boolean a(MenuItem item) {
        return item.collapseActionView();
    }

    /** Shows the loading indicator. */
    public static boolean b(MenuItem item) {
        return item.expandActionView();
    }
}

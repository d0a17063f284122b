/*
 * Stand-in for the support library's FragmentManager (served only as an AAR): it hands on to the
 * framework's FragmentManager of the activity.
 */
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }
}

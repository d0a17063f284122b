/*
 * Stand-in for the support library's FragmentStatePagerAdapter (served only as an AAR): it adds
 * each page's fragment to the pager through the framework's FragmentManager and removes it again.
 */
package android.support.v4.app;

import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /**
     * Returns the fragment already held for the position, or attaches a new one from getItem in
     * place of any that the framework restored there after a recreation.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        fragment = getItem(position);
        String tag = "page:" + container.getId() + ":" + position;
        android.app.FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        android.app.Fragment restored = fragmentManager.manager.findFragmentByTag(tag);
        if (restored != null) {
            transaction.remove(restored);
        }
        transaction.add(container.getId(), fragment, tag).commitNowAllowingStateLoss();
        fragments.put(position, fragment);
        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        fragmentManager.manager.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
    }
}

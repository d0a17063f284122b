/*
 * Stand-in for the support library's ViewPager (served only as an AAR): it shows the adapter's
 * pages one at a time, side by side with the page margin between them, keeps the pages beside the
 * current one ready, and moves a page on a horizontal swipe, telling the listener as it goes. It
 * keeps its current page in its saved state.
 */
package android.support.v4.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        /** The left one of the pages in view, and how far the next one is in, as a fraction and in pixels. */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        /**
         * This stub never calls onPageScrollStateChanged, unlike the support library's ViewPager,
         * which reports the dragging, settling and idle states.
         */
        void onPageScrollStateChanged(int state);
    }

    private final int touchSlop;
    private FragmentStatePagerAdapter adapter;
    private OnPageChangeListener listener;
    private final SparseArray<Object> pages = new SparseArray<>();
    private int currentItem;
    private int pageMargin;
    private float downX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        populate();
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * The smoothScroll flag is ignored here, and the pager jumps straight to the page, unlike the
     * support library's ViewPager, which animates the move when the flag is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        scrollToItem(item);
    }

    private void scrollToItem(int item) {
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        scrollTo(item * pageWidth(), 0);
        if (item != currentItem) {
            currentItem = item;
            populate();
            if (listener != null) {
                listener.onPageSelected(item);
            }
        }
    }

    /** Keeps the current page and the pages beside it, and lets the others go. */
    private void populate() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (Math.abs(pages.keyAt(i) - currentItem) > 1) {
                adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        int last = Math.min(currentItem + 1, adapter.getCount() - 1);
        for (int position = Math.max(0, currentItem - 1); position <= last; position++) {
            if (pages.get(position) == null) {
                pages.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    private int pageWidth() {
        return getWidth() + pageMargin;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentItem = currentItem;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
        scrollToItem(((SavedState) state).currentItem);
    }

    static class SavedState extends BaseSavedState {
        int currentItem;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            currentItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentItem);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < pages.size(); i++) {
            View view = ((Fragment) pages.valueAt(i)).getView();
            if (view != null) {
                int left = pages.keyAt(i) * pageWidth();
                view.layout(left, 0, left + getWidth(), getHeight());
            }
        }
        scrollTo(currentItem * pageWidth(), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int scrollX = Math.max(0, Math.min(currentItem * pageWidth() - (int) dx, (adapter.getCount() - 1) * pageWidth()));
                scrollTo(scrollX, 0);
                if (listener != null && pageWidth() > 0) {
                    // Offsets are reported only while a finger drags, not while the page settles,
                    // unlike the support library's ViewPager, which keeps reporting them during
                    // its settle animation.
                    listener.onPageScrolled(scrollX / pageWidth(), (scrollX % pageWidth()) / (float) pageWidth(), scrollX % pageWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A swipe over a third of the page moves to the page beside it.
                scrollToItem(Math.abs(dx) > getWidth() / 3f ? currentItem - (int) Math.signum(dx) : currentItem);
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollToItem(currentItem);
                return true;
        }
        return false;
    }
}

/*
 * Supplies ViewPager pages as lazily built views and tells them when they become visible.
 * instantiateItem gets a view from getViewAtPosition, which reuses one held weakly in mViews or
 * asks the subclass's createView, and adds it to the container. destroyItem only detaches the
 * view, so a view that is still reachable is reused later. setPrimaryItem tracks the visible page
 * and, through the cached views, calls onStop on the old page and onResume on the new one when
 * they implement ManagableView.
 */
package com.zentafen.matchapp.ui.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * 所有tab通用的Adapter
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    protected Context mContext;

    protected BasePagerAdapter(Context ctx) {
        mContext = ctx;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so instantiateItem's returned object is matched by
        // identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getViewAtPosition(position);
        container.addView(view);
        return view;
    }

    /**
     * -1 means no page has been primary yet. For example, the first call with 0 only resumes page
     * 0, and a later move to 2 stops 0 and then resumes 2. A repeated call for the same position
     * does nothing.
     */
    private int mPrimaryItem = -1;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (mPrimaryItem != position) {
            if (mPrimaryItem != -1) {
                stopViewAtPosition(mPrimaryItem);
            }
            mPrimaryItem = position;
            resumeViewAtPosition(position);
        }
    }

    /**
     * A weakly held view can be reclaimed after it is detached. getViewAtPosition then finds the
     * cleared reference and builds the page again.
     */
    private SparseArray<WeakReference<View>> mViews;

    private View getViewAtPosition(int position) {
        if (mViews == null) {
            mViews = new SparseArray<WeakReference<View>>(getCount());
        }

        View view;
        WeakReference<View> ref = mViews.get(position);
        if (ref == null || ref.get() == null) {
            view = createView(position);
            mViews.put(position, new WeakReference<View>(view));
        } else {
            view = ref.get();
        }
        return view;
    }

    private void resumeViewAtPosition(int position) {
        View view = getCachedViewAtPosition(position);
        if (view != null) {
            if (view instanceof ManagableView) {
                ((ManagableView) view).onResume();
            }
        }
    }

    private void stopViewAtPosition(int position) {
        View view = getCachedViewAtPosition(position);
        if (view != null) {
            if (view instanceof ManagableView) {
                ((ManagableView) view).onStop();
            }
        }
    }
    //此处无需try--catch,WeakReference<View> get方法永不异常
    private View getCachedViewAtPosition(int position) {
        View view;
        if (mViews == null || mViews.get(position) == null) {
            view = null;
        } else {
            view = mViews.get(position).get();
        }
        return view;
    }

    protected abstract View createView(int position);
}

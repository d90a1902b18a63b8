/*
 * Ties a frame view to one view group: attachTo puts the frame into the window's content layout
 * and registers four ViewTreeObserver listeners, each of which hands the attached group and its
 * current focus to a MetroViewBorderHandler that does the moving. mAttachedGroup is the state all
 * listeners share; they are registered only after it is set, and switching groups removes them
 * from the old group first.
 */
package com.brivetor.funtv.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brivetor.funtv.utils.LogUtils;

/**
 * A focus frame: a view laid over the window's content that a MetroViewBorderHandler moves onto
 * whichever child of the attached group has focus. The frame shows its background, so that
 * drawable should leave its middle transparent.
 */
public class MetroViewBorderImpl<T extends View> {
    private static final String TAG = MetroViewBorderImpl.class.getSimpleName();

    private final T mView;
    private final MetroViewBorderHandler mViewBorder;
    private ViewGroup mAttachedGroup;

    /**
     * Uses a plain View as the frame.
     */
    @SuppressWarnings("unchecked")
    public MetroViewBorderImpl(Context context) {
        // The cast is unchecked, so the frame is a plain View whatever T the caller names.
        this((T) new View(context));
    }

    public MetroViewBorderImpl(T view) {
        mView = view;
        mViewBorder = new MetroViewBorderHandler(view);
    }

    public void setBackgroundResource(int resId) {
        mView.setBackgroundResource(resId);
    }

    public T getView() {
        return mView;
    }

    public MetroViewBorderHandler getViewBorder() {
        return mViewBorder;
    }

    /**
     * Makes the frame follow focus inside group. Attaching again to the same group only places the
     * frame on the current focus; attaching to another group leaves the previous one.
     */
    public void attachTo(ViewGroup group) {
        LogUtils.d(TAG, ">> attachTo " + group);
        // For the same group the frame and listeners are not added again, which would register
        // each listener twice; only the placement at the end runs.
        if (group != mAttachedGroup) {
            if (mAttachedGroup != null) {
                removeListeners(mAttachedGroup);
                // OnDetach cancels any move, forgets the target and hides the frame, whatever
                // focus is passed.
                mViewBorder.OnDetach(mAttachedGroup, mAttachedGroup.findFocus());
            }
            mAttachedGroup = group;
            // The group must already sit in a hierarchy that has the android.R.id.content layout;
            // the frame goes there so it can cover a child without joining the group's own layout.
            ViewGroup content = (ViewGroup) group.getRootView().findViewById(android.R.id.content);
            if (mView.getParent() != content) {
                if (mView.getParent() != null) {
                    ((ViewGroup) mView.getParent()).removeView(mView);
                }
                // Starts at 0 x 0; the handler later sets its size and translation from the
                // focused child's bounds.
                content.addView(mView, new FrameLayout.LayoutParams(0, 0));
            }
            // Callbacks come from the whole tree, and the handler's isInside test drops any focus
            // outside the group.
            ViewTreeObserver observer = group.getViewTreeObserver();
            observer.addOnGlobalFocusChangeListener(mFocusChangeListener);
            observer.addOnScrollChangedListener(mScrollChangedListener);
            observer.addOnGlobalLayoutListener(mGlobalLayoutListener);
            observer.addOnTouchModeChangeListener(mTouchModeChangeListener);
        }
        // Runs on every attach, so the frame lands on an existing focus at once; a null focus
        // changes nothing.
        mViewBorder.onAttach(group, group.findFocus());
    }

    private void removeListeners(ViewGroup group) {
        ViewTreeObserver observer = group.getViewTreeObserver();
        observer.removeOnGlobalFocusChangeListener(mFocusChangeListener);
        observer.removeOnScrollChangedListener(mScrollChangedListener);
        observer.removeOnGlobalLayoutListener(mGlobalLayoutListener);
        observer.removeOnTouchModeChangeListener(mTouchModeChangeListener);
    }

    private ViewTreeObserver.OnGlobalFocusChangeListener mFocusChangeListener =
            new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    // The observer gives old then new focus, while the handler takes the gained
                    // view first.
                    mViewBorder.onFocusChanged(mAttachedGroup, newFocus, oldFocus);
                }
            };

    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    mViewBorder.onScrollChanged(mAttachedGroup, mAttachedGroup.findFocus());
                }
            };

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mViewBorder.onLayout(mAttachedGroup, mAttachedGroup.findFocus());
                }
            };

    private ViewTreeObserver.OnTouchModeChangeListener mTouchModeChangeListener =
            new ViewTreeObserver.OnTouchModeChangeListener() {
                @Override
                public void onTouchModeChanged(boolean isInTouchMode) {
                    mViewBorder.onTouchModeChanged(mAttachedGroup, mAttachedGroup.findFocus(), isInTouchMode);
                }
            };
}

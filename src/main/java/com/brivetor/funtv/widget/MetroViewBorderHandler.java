package com.brivetor.funtv.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import com.brivetor.funtv.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves and resizes a frame view over the focused child of the parent it is attached to. A move
 * is animated from where the frame is to the child's current bounds, so a list that scrolls while
 * the frame moves is still followed. The frame grows by its background's padding on each side.
 */
public class MetroViewBorderHandler implements IMetroViewBorder {
    private static final String TAG = MetroViewBorderHandler.class.getSimpleName();
    private static final long DURATION = 200;

    private final View mBorderView;
    private final ValueAnimator mAnimator;
    private final List<FocusListener> mFocusListeners = new ArrayList<>();
    private final Rect mFrom = new Rect();
    private View mTarget;

    public interface FocusListener {
        void onFocusChanged(View oldFocus, View newFocus);
    }

    public MetroViewBorderHandler(View borderView) {
        mBorderView = borderView;
        mBorderView.setVisibility(View.INVISIBLE);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Rect to = targetRect(mTarget);
                if (to == null) {
                    return;
                }
                float f = animation.getAnimatedFraction();
                setBorderRect(mFrom.left + Math.round((to.left - mFrom.left) * f),
                        mFrom.top + Math.round((to.top - mFrom.top) * f),
                        mFrom.width() + Math.round((to.width() - mFrom.width()) * f),
                        mFrom.height() + Math.round((to.height() - mFrom.height()) * f));
            }
        });
    }

    public void addOnFocusChanged(FocusListener listener) {
        mFocusListeners.add(listener);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    @Override
    public void onAttach(View parent, View child) {
        LogUtils.d(TAG, ">> onAttach child=" + child);
        if (isInside(parent, child)) {
            moveTo(child);
        }
    }

    @Override
    public void OnDetach(View parent, View child) {
        LogUtils.d(TAG, ">> OnDetach");
        mAnimator.cancel();
        mTarget = null;
        mBorderView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFocusChanged(View parent, View gainFocus, View lostFocus) {
        if (isInside(parent, gainFocus)) {
            mAnimator.cancel();
            for (FocusListener listener : mFocusListeners) {
                listener.onFocusChanged(lostFocus, gainFocus);
            }
            moveTo(gainFocus);
        } else {
            mAnimator.cancel();
            mTarget = null;
            mBorderView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTouchModeChanged(View parent, View child, boolean isInTouchMode) {
        if (isInTouchMode) {
            mBorderView.setVisibility(View.INVISIBLE);
        } else if (isInside(parent, child)) {
            moveTo(child);
        }
    }

    @Override
    public void onScrollChanged(View parent, View child) {
        follow(parent, child);
    }

    @Override
    public void onLayout(View parent, View child) {
        follow(parent, child);
    }

    /**
     * Outside a move the frame jumps to the child's new bounds; during a move the animation
     * already reads them on every frame.
     */
    private void follow(View parent, View child) {
        if (mAnimator.isRunning() || mTarget == null || child != mTarget || !isInside(parent, child)) {
            return;
        }
        Rect to = targetRect(child);
        if (to != null) {
            setBorderRect(to.left, to.top, to.width(), to.height());
        }
    }

    /**
     * A frame that is not showing yet starts the move on the child itself, so the animator's
     * listeners still see a start and an end.
     */
    private void moveTo(View child) {
        mTarget = child;
        if (mBorderView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams lp = mBorderView.getLayoutParams();
            mFrom.set(0, 0, lp.width, lp.height);
            mFrom.offset(mBorderView.getLeft() + Math.round(mBorderView.getTranslationX()),
                    mBorderView.getTop() + Math.round(mBorderView.getTranslationY()));
        } else {
            Rect to = targetRect(child);
            if (to != null) {
                mFrom.set(to);
            }
            mBorderView.setVisibility(View.VISIBLE);
        }
        mAnimator.start();
    }

    /**
     * The child's bounds in the frame's parent, grown by the frame background's padding; null when
     * either is not in a window yet.
     */
    private Rect targetRect(View child) {
        View container = (View) mBorderView.getParent();
        if (child == null || container == null) {
            return null;
        }
        int[] childLoc = new int[2];
        int[] containerLoc = new int[2];
        child.getLocationInWindow(childLoc);
        container.getLocationInWindow(containerLoc);
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        rect.offset(childLoc[0] - containerLoc[0], childLoc[1] - containerLoc[1]);
        Rect padding = new Rect();
        if (mBorderView.getBackground() != null && mBorderView.getBackground().getPadding(padding)) {
            rect.left -= padding.left;
            rect.top -= padding.top;
            rect.right += padding.right;
            rect.bottom += padding.bottom;
        }
        return rect;
    }

    /**
     * Only a changed size asks for a new layout, so following a layout does not start another one.
     */
    private void setBorderRect(int left, int top, int width, int height) {
        ViewGroup.LayoutParams lp = mBorderView.getLayoutParams();
        if (lp != null && (lp.width != width || lp.height != height)) {
            lp.width = width;
            lp.height = height;
            mBorderView.setLayoutParams(lp);
        }
        mBorderView.setTranslationX(left - mBorderView.getLeft());
        mBorderView.setTranslationY(top - mBorderView.getTop());
    }

    private static boolean isInside(View parent, View child) {
        if (child == null) {
            return false;
        }
        ViewParent p = child.getParent();
        while (p != null) {
            if (p == parent) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }
}

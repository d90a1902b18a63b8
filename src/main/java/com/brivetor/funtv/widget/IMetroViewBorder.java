/*
 * Callbacks a parent view forwards to a border handler on child attach, detach, focus, touch-mode,
 * scroll and layout changes.
 */
package com.brivetor.funtv.widget;

import android.view.View;

public interface IMetroViewBorder {
    public void onAttach(View parent, View child);

    public void OnDetach(View parent, View child);

    public void onFocusChanged(View parent, View gainFocus, View lostFocus);

    public void onTouchModeChanged(View parent, View child, boolean isInTouchMode);

    public void onScrollChanged(View parent, View child);

    public void onLayout(View parent, View child);
}

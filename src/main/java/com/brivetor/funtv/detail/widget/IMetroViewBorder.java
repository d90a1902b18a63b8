/*
 * Declares the callbacks a focus border receives for focus, layout, scroll, attach, detach and
 * touch-mode changes, each with the currently focused view.
 */
package com.brivetor.funtv.detail.widget;

import android.view.View;

public interface IMetroViewBorder {
    void onFocusChanged(View newView, View oldView, View currentFocus);

    void onLayout(View currentView, View currentFocus);

    void onScrollChanged(View currentView, View currentFocus);

    void OnDetach(View btnDownView, View currentFocus);

    void onAttach(View focus, View currentFocus);

    void onTouchModeChanged(View v, View currentFocus, boolean isInTouchMode);
}

package com.brivetor.funtv.menu;

/**
 * Callbacks from the menu list to its host. The interface is package-private, so only classes in
 * this package can implement it.
 */
interface MenuListListener {

    /**
     * Tells whether the menu list is ready to be displayed.
     *
     * @return true if the menu list should show up.
     */
    boolean isReady();

    void onMenuMoving();

    /**
     * Called after the menu list moves.
     */
    void onMenuMoved(int position);

    /**
     * Called after the menu list is pressed no matter on which button.
     */
    void onMenuPressed();

    /**
     * Called when the left button is pressed on the remote.
     */
    void onLeftPressed();

    /**
     * Called when the right button is pressed on the remote.
     */
    void onRightPressed();

    void onBackPressed();

    void onMenuItemSelected(int position);
}

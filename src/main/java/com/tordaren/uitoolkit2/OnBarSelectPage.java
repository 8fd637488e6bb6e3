package com.tordaren.uitoolkit2;

/**
 * Told the view id of the BottomBar/TopBar button that was selected.
 */
public interface OnBarSelectPage {
    void onBarSelectPage(int viewId);
}

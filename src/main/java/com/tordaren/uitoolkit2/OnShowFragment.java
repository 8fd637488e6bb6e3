package com.tordaren.uitoolkit2;

import android.os.Bundle;

/**
 * Implemented by the activity hosting FragmentExt screens: the fragments route navigation, back
 * and progress requests and their resume/pause through it.
 */
public interface OnShowFragment {
    void onShowFragment(int fragmentId, boolean animation, Bundle args, boolean asRoot);

    void onShowFragment(int fragmentId, boolean animation, Bundle args, boolean asRoot, ShareElements shareElements);

    void onGoBack();

    void onGoBack(Bundle args);

    void onShowProgress(boolean show);

    void onRestoreFragment(int fragmentId, Bundle args);

    void onPauseFragment(int fragmentId);
}

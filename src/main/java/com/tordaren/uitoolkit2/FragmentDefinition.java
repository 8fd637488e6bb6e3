package com.tordaren.uitoolkit2;

import android.os.Bundle;

/**
 * Gives FragmentContainerActivity the fragment for each fragment id it is asked to show.
 */
public interface FragmentDefinition {
    FragmentExt getFragmentInstance(int fragmentId, Bundle args);
}

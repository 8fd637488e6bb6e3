package com.tordaren.uitoolkit2;

/**
 * Base of the fragment-hosting activities. It plays the same role as AppCompatActivityExt (action
 * bar, extras and view helpers), so it is that class under the name FragmentContainerActivity uses.
 */
public class FragmentActivityExt extends AppCompatActivityExt {
}

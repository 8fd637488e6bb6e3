package uk.co.syrodex.myschoolapp.app;

/**
 * Result of a choice from a list: whether an item was chosen and its index.
 */
public interface OnQuerySelectionResult {
    void onQuerySelectionResult(boolean result, int index);
}

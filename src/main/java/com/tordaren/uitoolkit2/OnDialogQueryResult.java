package com.tordaren.uitoolkit2;

/**
 * Result of a dialog that asks for text: true with the text entered, false with null when cancelled.
 */
public interface OnDialogQueryResult {
    boolean OnDialogResult(boolean result, String text);
}

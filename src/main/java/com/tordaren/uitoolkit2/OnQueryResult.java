package com.tordaren.uitoolkit2;

/**
 * Result of a yes/no question.
 */
public interface OnQueryResult {
    boolean onQueryResult(boolean result);
}

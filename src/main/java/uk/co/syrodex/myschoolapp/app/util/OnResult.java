/*
 * Callback that hands a single int result to its implementer.
 */
package uk.co.syrodex.myschoolapp.app.util;

public interface OnResult {
    void onResult(int i);
}

/*
 * Callback that hands one result of type T to its implementer.
 */
package uk.co.syrodex.myschoolapp.app.util;

public interface OnResultCallback<T> {
    void onResult(T _result);
}

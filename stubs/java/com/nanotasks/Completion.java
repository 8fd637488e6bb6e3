// Stand-in for the nanotasks library (not served by Maven Central): only the members the app calls.
package com.nanotasks;

import android.content.Context;

/**
 * Receives, on the main thread, the result of a BackgroundWork or the exception it threw.
 */
public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}

// Stand-in for the nanotasks library (not served by Maven Central): only the members the app calls.
package com.nanotasks;

/**
 * Work run off the main thread by Tasks.executeInBackground.
 */
public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}

/*
 * Callback for the activity's pause, resume and stop lifecycle events.
 */
package com.vallanor.androidbridge;

public interface IActivityCallback {
    void onPause();

    void onResume();

    void onStop();
}

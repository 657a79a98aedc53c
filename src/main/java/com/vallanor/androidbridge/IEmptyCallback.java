/*
 * Callback for work that finishes with no result to report.
 */
package com.vallanor.androidbridge;

public interface IEmptyCallback {
    void onDone();
}

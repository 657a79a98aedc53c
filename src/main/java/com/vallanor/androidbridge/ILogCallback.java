/*
 * Receives a log message together with its Android priority as severity.
 */
package com.vallanor.androidbridge;

public interface ILogCallback {
    void onLog(int severity, String message);
}

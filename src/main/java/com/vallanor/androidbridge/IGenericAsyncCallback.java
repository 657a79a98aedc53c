/*
 * Async answer: a success flag plus the result or error text.
 */
package com.vallanor.androidbridge;

public interface IGenericAsyncCallback {
    void onDone(boolean success, String result);
}

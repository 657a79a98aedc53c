/*
 * Receives a sign-in result code and the data text that goes with it.
 */
package com.vallanor.androidbridge;

public interface IUserSignedInCallback {
    void onSignedIn(int result, String data);
}

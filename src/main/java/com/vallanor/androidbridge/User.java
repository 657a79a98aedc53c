/*
 * Passes sign-in results to the engine's callback on the main thread. Results that arrive before
 * initialize, or while the callback is null, are dropped.
 */
package com.vallanor.androidbridge;

public class User {
    private static User s_Instance;
    private IUserSignedInCallback callback;

    public static User getInstance() {
        if (s_Instance == null) {
            s_Instance = new User();
        }
        return s_Instance;
    }

    public void initialize(IUserSignedInCallback callback) {
        this.callback = callback;
    }

    public void onUserSignedIn(final int result, final String data) {
        // Read once, so the check and the post use the same callback.
        final IUserSignedInCallback signedInCallback = callback;
        if (signedInCallback != null) {
            Main.runOnMainThread(() -> signedInCallback.onSignedIn(result, data));
        }
    }
}

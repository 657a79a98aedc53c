/*
 * setActivity must run before any caller of getActivity; MainActivity calls it in onCreate.
 */
package com.vallanor.androidbridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds what the whole bridge shares: the engine's config, the activity and its lifecycle events.
 */
public class Main {
    public static Config Config;
    public static ActivityEvents ActivityEvents = new ActivityEvents();
    private static Activity s_Activity;

    public static Activity getActivity() {
        return s_Activity;
    }

    public static void setActivity(Activity activity) {
        s_Activity = activity;
    }

    public static void initialize(Config config) {
        Config = config;
    }

    public static void updateConfig(Config config) {
        Config = config;
    }

    /**
     * Always posts, even from the main thread, so the runnable runs only after the current work
     * returns. The bridge's callbacks reach the engine this way, and tests idle the main looper to
     * see them.
     */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

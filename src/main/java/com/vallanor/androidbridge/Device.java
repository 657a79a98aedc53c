/*
 * Answers device questions from android.os.Build and from the activity's screen configuration,
 * through a singleton created on first use.
 */
package com.vallanor.androidbridge;

import android.content.res.Configuration;
import android.os.Build;

public class Device {
    private static Device s_Instance;

    public static Device getInstance() {
        if (s_Instance == null) {
            s_Instance = new Device();
        }
        return s_Instance;
    }

    public String getABI() {
        return Build.SUPPORTED_ABIS[0];
    }

    public int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public String getOSVersion() {
        // A release string without a dot gets ".0" appended, so "11" becomes "11.0" while "8.1.0"
        // is returned unchanged.
        String osVersion = Build.VERSION.RELEASE;
        if (!osVersion.contains(".")) {
            osVersion = osVersion + ".0";
        }
        return osVersion;
    }

    public boolean isTablet() {
        // The mask keeps only the screen-size bucket; large and xlarge count as tablets, while
        // small and normal do not.
        return (Main.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

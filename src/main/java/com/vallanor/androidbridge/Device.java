package com.vallanor.androidbridge;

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
        String streamVersion = Build.VERSION.RELEASE;
        // Adds ".0" when there is no dot: "11" becomes "11.0", while "8.1.0" is left unchanged.
        if (!streamVersion.contains(".")) {
            streamVersion = streamVersion + ".0";
        }
        return streamVersion;
    }

    public boolean isTablet() {
        // Masks the screen-size bits. Values 3 and 4 are large and extra-large.
        return (Main.getActivity().getResources().getConfiguration().screenLayout & 15) >= 3;
    }
}

/*
 * Reports device-wide free memory and this process's used memory, read fresh on each call.
 */
package com.vallanor.androidbridge;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

/**
 * Memory figures in bytes.
 */
public class PerformanceStats {
    public static long getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) Main.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is the system's free memory for all apps, not this process's share.
        return memoryInfo.availMem;
    }

    /**
     * The Java heap in use plus the native heap allocated.
     */
    public static long getUsedMemory() {
        Runtime runtime = Runtime.getRuntime();
        // totalMemory minus freeMemory is the Java heap in use.
        return runtime.totalMemory() - runtime.freeMemory() + Debug.getNativeHeapAllocatedSize();
    }
}

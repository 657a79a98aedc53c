/*
 * Checks that a vibration request reaches the system Vibrator, and that the bridge's memory
 * figures follow ActivityManager and the heap in use.
 */
package com.vallanor.androidbridge;

import static com.vallanor.androidbridge.AndroidBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Vibrator;

import com.vallanor.gwentthronebreaker.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VibrationTest {
    @Test
    public void vibratesOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        _ex_Vibration_Initialize();
        assertTrue(_ex_Vibration_IsSupported());
        VibrationObject vibration = new VibrationObject();
        vibration.duration = 120;
        // -1 is Android's default-amplitude value, so only the 120 ms duration is checked on the
        // vibrator.
        vibration.amplitude = -1;
        _ex_Vibration_Vibrate(vibration);
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void memoryFigures() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 1234567890L;
        // The value set through the shadow is expected back unchanged as the available memory.
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        assertEquals(1234567890L, _ex_PerformanceStats_GetAvailableMemory());
        // 64 << 20 is 64 MiB. Keeping the array in a local holds it live, so used memory must
        // exceed that size.
        byte[] held = new byte[64 << 20];
        assertTrue(_ex_PerformanceStats_GetUsedMemory() > held.length);
    }
}

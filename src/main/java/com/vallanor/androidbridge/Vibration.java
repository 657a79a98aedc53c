/*
 * Vibrates the device with a duration and amplitude from the engine. initialize must run after
 * Main.setActivity and before isSupported or vibrate.
 */
package com.vallanor.androidbridge;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class Vibration {
    private static Vibration s_Instance;
    private Vibrator vibrator;

    public static Vibration getInstance() {
        if (s_Instance == null) {
            s_Instance = new Vibration();
        }
        return s_Instance;
    }

    public void initialize() {
        // Until this runs vibrator is null, so isSupported answers false.
        vibrator = (Vibrator) Main.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public boolean isSupported() {
        return vibrator != null && vibrator.hasVibrator();
    }

    public void vibrate(VibrationObject object) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createOneShot throws IllegalArgumentException unless the duration is positive and
            // the amplitude is 1 to 255 or -1.
            vibrator.vibrate(VibrationEffect.createOneShot(object.duration, object.amplitude));
        } else {
            // Before API 26 the amplitude can't be set.
            vibrator.vibrate(object.duration);
        }
    }
}

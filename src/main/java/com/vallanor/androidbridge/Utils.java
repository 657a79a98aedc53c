package com.vallanor.androidbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class Utils {
    private static Utils s_Instance;

    public static Utils getInstance() {
        if (s_Instance == null) {
            s_Instance = new Utils();
        }
        return s_Instance;
    }

    private static PackageInfo getPackageInfo() {
        Activity activity = Main.getActivity();
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns "" when the app has no string resource of that name.
     */
    public String getString(String name) {
        Activity activity = Main.getActivity();
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return id == 0 ? "" : activity.getString(id);
    }

    public long getVersionCode() {
        PackageInfo info = getPackageInfo();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * The dialog closes itself after displayTimeMs, or earlier when the player dismisses it. The
     * callback runs once it has closed, either way.
     */
    public void showDialog(final String title, final String message, final int displayTimeMs, final IGenericAsyncCallback callback) {
        final Activity activity = Main.getActivity();
        activity.runOnUiThread(() -> {
            final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).create();
            // A dialog that is already closed ignores dismiss(), so the listener runs once.
            dialog.setOnDismissListener(closed -> Main.runOnMainThread(() -> callback.onDone(true, "")));
            dialog.show();
            new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, displayTimeMs);
        });
    }
}

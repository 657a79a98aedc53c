package com.vallanor.androidbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Keeps the URL that the app was last opened with (a link or an app shortcut) and reports each new
 * one to the engine.
 */
public class LaunchController {
    private static LaunchController s_Instance;
    private IMessageCallback callback;
    private String lastUrl = "";

    public static LaunchController getInstance() {
        if (s_Instance == null) {
            s_Instance = new LaunchController();
        }
        return s_Instance;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    /**
     * MainActivity hands in every intent it gets. One without data changes nothing.
     */
    public void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        final String url = data.toString();
        lastUrl = url;
        final IMessageCallback messageCallback = callback;
        if (messageCallback != null) {
            Main.runOnMainThread(() -> messageCallback.onMessage(url));
        }
    }

    public void initialize(IMessageCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs API 25. Each shortcut opens Main's activity with its URL.
     */
    public void setShortcuts(ArrayList<Shortcut> shortcuts) {
        Activity activity = Main.getActivity();
        ArrayList<ShortcutInfo> infos = new ArrayList<>();
        for (Shortcut shortcut : shortcuts) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shortcut.url), activity, activity.getClass());
            infos.add(new ShortcutInfo.Builder(activity, shortcut.id).setShortLabel(shortcut.label).setIntent(intent).build());
        }
        activity.getSystemService(ShortcutManager.class).setDynamicShortcuts(infos);
    }
}

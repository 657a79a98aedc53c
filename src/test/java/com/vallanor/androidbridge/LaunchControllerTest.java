/*
 * Robolectric tests of LaunchController through the bridge. Launch and new intents update the last
 * URL and report new links to the callback. Dynamic shortcuts replace the previous set and reopen
 * MainActivity with their link. Posted messages collect in messages only after the main looper is
 * idled.
 */
package com.vallanor.androidbridge;

import static com.vallanor.androidbridge.AndroidBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;

import com.vallanor.gwentthronebreaker.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LaunchControllerTest {
    private static final String LINK = "com.vallanor.gwentthronebreaker://open/";
    private final List<String> messages = new ArrayList<>();

    /**
     * Package-private so EngineHostExample can build the same shortcuts; the URL is the link plus
     * the id.
     */
    static Shortcut shortcut(String id) {
        Shortcut shortcut = new Shortcut();
        shortcut.id = id;
        shortcut.label = "Open " + id;
        shortcut.url = LINK + id;
        return shortcut;
    }

    private ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Registered after setup, so the launch intent handled in onCreate sets the last URL
        // without a message; only later intents are reported.
        _ex_LaunchController_Initialize(messages::add);
        return controller;
    }

    @Test
    public void launchUrlAndNewIntents() {
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "first")));
        assertEquals(LINK + "first", _ex_LaunchController_GetLastUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "second")));
        // ACTION_MAIN has no data, so handleIntent returns early: no message is sent and the last
        // URL stays.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(LINK + "second"), messages);
        assertEquals(LINK + "second", _ex_LaunchController_GetLastUrl());
    }

    @Test
    public void shortcutsReplaceTheDynamicOnesAndOpenTheirUrl() {
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        _ex_LaunchController_SetShortcuts(new ArrayList<>(List.of(shortcut("old"))));
        // setDynamicShortcuts replaces the whole set, so 'old' is gone.
        _ex_LaunchController_SetShortcuts(new ArrayList<>(Arrays.asList(shortcut("deck"), shortcut("shop"))));
        List<ShortcutInfo> shortcuts = controller.get().getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // Compared as a set so the test does not depend on the order ShortcutManager returns.
        assertEquals(Set.of("deck", "shop"), Set.of(shortcuts.get(0).getId(), shortcuts.get(1).getId()));
        ShortcutInfo shop = shortcuts.get(0).getId().equals("shop") ? shortcuts.get(0) : shortcuts.get(1);
        assertEquals("Open shop", shop.getShortLabel());
        Intent opened = shop.getIntent();
        // setShortcuts targets activity.getClass(), which here is MainActivity.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        controller.newIntent(opened);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(LINK + "shop"), messages);
    }
}

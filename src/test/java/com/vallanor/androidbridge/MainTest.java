/*
 * Checks the bridge's static calls for device facts, configuration and activity lifecycle against
 * a MainActivity that Robolectric builds and sets up at the start of each test, before any bridge
 * call. The lifecycle test attaches a listener to Main.ActivityEvents only after setup, so
 * creation callbacks never reach it, and it removes the listener before a second activity runs.
 */
package com.vallanor.androidbridge;

import static com.vallanor.androidbridge.AndroidBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.vallanor.gwentthronebreaker.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void deviceInfo() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Build.SUPPORTED_ABIS[0], _ex_Device_GetABI());
        assertEquals(35, _ex_Device_GetAPILevel());
        // The default release is expected back with ".0" appended, while a release that already
        // has three parts, such as 8.1.0 set through ShadowBuild, is expected back unchanged.
        assertEquals(Build.VERSION.RELEASE + ".0", _ex_Device_GetOSVersion());
        ShadowBuild.setVersionRelease("8.1.0");
        assertEquals("8.1.0", _ex_Device_GetOSVersion());
        // Without a screen-size qualifier the emulated screen is expected to count as a phone.
        assertFalse(_ex_Device_IsTablet());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsTablet() {
        // The "large" qualifier gives a large screen size, which the bridge is expected to report
        // as a tablet.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(_ex_Device_IsTablet());
    }

    @Test
    public void updatedConfigIsTheOneRead() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        _ex_Main_Initialize(WebViewControllerTest.config("first();"));
        // Opening after UpdateConfig runs the second evaluation script, which shows that an update
        // replaces the config stored by Initialize rather than being ignored.
        _ex_Main_UpdateConfig(WebViewControllerTest.config("second();"));
        _ex_WebView_Open("https://example.com/");
        WebView webView = WebViewControllerTest.webView(activity);
        assertEquals("second();", shadowOf(webView).getLastEvaluatedJavascript());
        _ex_WebView_Close();
        // Idling after the close lets any work it queued on the main thread finish inside this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lifecycleReachesListenersUntilRemoved() {
        final List<String> events = new ArrayList<>();
        IActivityCallback listener = new IActivityCallback() {
            public void onPause() {
                events.add("pause");
            }

            public void onResume() {
                events.add("resume");
            }

            public void onStop() {
                events.add("stop");
            }
        };
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Main.ActivityEvents.addListener(listener);
        // Each controller step reaches the listener in order, giving pause, resume, pause, stop.
        controller.pause().resume().pause().stop();
        Main.ActivityEvents.removeListener(listener);
        // A second activity paused and stopped after removal must add nothing, so the list holds
        // only the first activity's four events.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        assertEquals(Arrays.asList("pause", "resume", "pause", "stop"), events);
    }
}

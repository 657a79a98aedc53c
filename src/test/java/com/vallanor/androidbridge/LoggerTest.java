/*
 * Robolectric tests of the logger's console buffer and callback. They cover filtering by level and
 * start time, the cap on kept lines, and bridge messages reaching the registered callback only
 * after the main looper runs. The buffer is static, so lines from earlier tests may still be in
 * it.
 */
package com.vallanor.androidbridge;

import static com.vallanor.androidbridge.AndroidBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vallanor.gwentthronebreaker.MainActivity;
import com.vallanor.stubs.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Test
    public void consoleMessagesFilteredByLevelAndStartTime() throws InterruptedException {
        _ex_Logger_Log(6, "Early.cs", "before the start");
        // Five ms make start a later millisecond than the early line's time, so the string
        // comparison drops that line.
        Thread.sleep(5);
        String start = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        _ex_Logger_Log(5, "Game.cs", "warned");
        _ex_Logger_Log(3, "Game.cs", "debugged");
        // Level 5 keeps W and up: 'warned' passes, while 'debugged' (D, 3) is dropped.
        List<String> warnings = _ex_Logger_GetLastConsoleMessages(start, 5);
        assertEquals(1, warnings.size());
        assertTrue(warnings.get(0), warnings.get(0).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} W \\[Game.cs\\] warned"));
        // Level 2 keeps every severity, so both lines after start are returned.
        List<String> all = _ex_Logger_GetLastConsoleMessages(start, 2);
        assertEquals(2, all.size());
        assertTrue(all.get(1).endsWith(" D [Game.cs] debugged"));
    }

    @Test
    public void keepsOnlyTheMostRecentMessages() {
        for (int i = 0; i < 1000; i++) {
            _ex_Logger_Log(4, "Loop.cs", "message " + i);
        }
        List<String> kept = _ex_Logger_GetLastConsoleMessages("", 2);
        // The buffer keeps 500 lines and drops the oldest first, so the newest one survives.
        assertTrue(kept.size() < 1000);
        assertTrue(kept.get(kept.size() - 1).endsWith("message 999"));
    }

    @Test
    public void bridgeMessagesReachTheEngineThroughTheMainLooper() {
        AndroidKeyStoreProvider.install();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> got = new ArrayList<>();
        _ex_Logger_Initialize((severity, message) -> got.add(severity + " " + message));
        _ex_Keychain_Initialize("logger", "logger-key");
        // The keychain's log message is posted, not delivered inline.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("3 [Keychain] Successfully initialized keys."), got);
        // Clears the static callback so later tests are not affected.
        _ex_Logger_Initialize(null);
    }
}

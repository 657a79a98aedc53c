/*
 * Checks the bridge's string lookup, version info and timed dialog, with a MainActivity set up
 * before each test. showDialog opens a dialog with a 2000 ms lifetime whose answer is logged as
 * success plus the quoted result. idleFor advances the main looper clock so the timeout can be
 * stepped a millisecond at a time.
 */
package com.vallanor.androidbridge;

import static com.vallanor.androidbridge.AndroidBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.vallanor.gwentthronebreaker.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final List<String> answers = new ArrayList<>();

    private AlertDialog showDialog() {
        _ex_Utils_ShowDialog("Saved", "Your deck was saved.", 2000, (success, result) -> answers.add(success + " '" + result + "'"));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void stringsAndVersion() {
        assertEquals("Vallanor", _ex_Utils_GetString("app_name"));
        // An unknown resource name gives an empty string rather than failing.
        assertEquals("", _ex_Utils_GetString("no_such_string"));
        assertEquals(658, _ex_Utils_GetVersionCode());
        // The version name is expected to equal the version code as text.
        assertEquals("658", _ex_Utils_GetVersionName());
    }

    @Test
    public void dialogClosesItselfAfterItsTime() {
        AlertDialog dialog = showDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Saved", shadowOf(dialog).getTitle());
        assertEquals("Your deck was saved.", shadowOf(dialog).getMessage());
        idleFor(1999);
        assertTrue(dialog.isShowing());
        assertTrue(answers.isEmpty());
        // At 1999 ms the dialog is still open with no answer. The 2000th millisecond closes it and
        // answers once, true with an empty result.
        idleFor(1);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("true ''"), answers);
    }

    @Test
    public void dialogDismissedByThePlayerAnswersOnce() {
        showDialog().dismiss();
        // Dismissing early answers at once, and running well past the 2000 ms timeout adds no
        // second answer.
        idleFor(5000);
        assertEquals(List.of("true ''"), answers);
    }
}

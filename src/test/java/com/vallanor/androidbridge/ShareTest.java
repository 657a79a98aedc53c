/*
 * Checks that the bridge's share calls start a system chooser around a send intent, for text and
 * for files, against a MainActivity built before each test. sharedIntent takes the next started
 * activity, requires it to be a chooser and returns the intent wrapped in its EXTRA_INTENT.
 */
package com.vallanor.androidbridge;

import static com.vallanor.androidbridge.AndroidBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.vallanor.gwentthronebreaker.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity activity;

    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void text() {
        _ex_Share_ShareText("My new deck");
        Intent shared = sharedIntent();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("My new deck", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void filesOfTheAppGoThroughTheFileProvider() throws Exception {
        File screenshot = new File(activity.getFilesDir(), "screenshot.png");
        File replay = new File(activity.getCacheDir(), "replay.txt");
        Files.write(screenshot.toPath(), new byte[] {1, 2, 3});
        Files.write(replay.toPath(), new byte[] {4, 5});
        // Files in both the files folder and the cache folder are accepted, and two paths make a
        // multiple send.
        _ex_Share_ShareFiles(new ArrayList<>(List.of(screenshot.getPath(), replay.getPath())));
        Intent shared = sharedIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        ArrayList<Uri> uris = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Each path becomes a content URI under the app's file provider authority, not a file URI.
        assertEquals("com.vallanor.gwentthronebreaker.fileprovider", uris.get(0).getAuthority());
        // Reading the second URI back through the content resolver gives the replay's bytes, which
        // shows the order of the paths is kept.
        try (InputStream in = activity.getContentResolver().openInputStream(uris.get(1))) {
            assertArrayEquals(new byte[] {4, 5}, in.readAllBytes());
        }
    }

    @Test
    public void pathOutsideTheAppsFoldersSharesNothing() {
        _ex_Share_ShareFiles(new ArrayList<>(List.of("/etc/hostname")));
        // A path outside the app's folders starts no activity at all, rather than an empty share.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

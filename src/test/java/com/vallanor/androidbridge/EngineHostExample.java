/*
 * Drives the bridge end to end the way the engine would, under Robolectric, printing results and
 * callbacks rather than asserting them. It launches MainActivity with a link and then calls each
 * AndroidBridge entry point in turn. Callbacks are posted to the main looper, so runMainLooper
 * follows each group to run them and to advance the simulated clock past timers. Stubs stand in
 * for the key store and the asset pack store, whose folder is set through a system property before
 * the activity starts.
 */
package com.vallanor.androidbridge;

import static com.vallanor.androidbridge.AndroidBridge.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.vallanor.gwentthronebreaker.MainActivity;
import com.vallanor.stubs.AndroidKeyStoreProvider;
import com.vallanor.stubs.LocalAssetPackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's part (README). Not in the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineHostExample {
    private static void print(Object line) {
        System.out.println(line);
    }

    private static void runMainLooper() {
        // idleFor moves the paused main looper's clock forward 3 s and runs everything due by
        // then. Each call adds to the clock, so the 5000 ms download timeout falls due on the
        // second call after the download, where answerOnce drops it if the store has already
        // answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void run() throws Exception {
        AndroidKeyStoreProvider.install();
        File store = Files.createTempDirectory("asset-store").toFile();
        // One 1024-byte asset, maps/forest.bin, for GetAssetPath to look up later.
        Files.write(Files.createDirectories(store.toPath().resolve("maps")).resolve("forest.bin"), new byte[1024]);
        System.setProperty(LocalAssetPackManager.STORE_PROPERTY, store.getPath());
        // The launch intent carries a link, so onCreate stores it as the last URL before the
        // engine registers its launch callback. GetLastUrl returns it, but it is never sent as a
        // message.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("com.vallanor.gwentthronebreaker://open/start"))).setup();
        MainActivity activity = app.get();
        _ex_Main_Initialize(WebViewControllerTest.config("window.engine = true;"));
        IGenericAsyncCallback answer = (success, result) -> print("  answer: " + success + " '" + result + "'");

        print("Device: ABI " + _ex_Device_GetABI() + ", API " + _ex_Device_GetAPILevel() + ", OS " + _ex_Device_GetOSVersion() + ", tablet " + _ex_Device_IsTablet());

        _ex_Logger_Initialize((severity, message) -> print("  log callback: " + severity + " " + message));
        _ex_Logger_Log(4, "Example.cs", "an info message");
        _ex_Logger_Log(6, "Example.cs", "an error message");
        // An empty startTime sorts at or before every line, so no line is cut by time. Level 4
        // keeps info and above, so both messages print.
        print("Console from info up: " + _ex_Logger_GetLastConsoleMessages("", 4));

        KeychainKey token = new KeychainKey();
        token.key = "token";
        // String concatenation runs the calls left to right, so the second get comes after delete
        // and prints ''.
        print("Keychain: initialize " + _ex_Keychain_Initialize("example", "example-key") + ", set " + _ex_Keychain_SetKey(token, "s3cret") + ", get '" + _ex_Keychain_GetKey(token) + "', has " + _ex_Keychain_HasKey(token) + ", delete " + _ex_Keychain_DeleteKey(token) + ", get '" + _ex_Keychain_GetKey(token) + "'");
        runMainLooper();

        _ex_LaunchController_Initialize(message -> print("  launch message: " + message));
        print("Launch URL: " + _ex_LaunchController_GetLastUrl());
        _ex_LaunchController_SetShortcuts(new ArrayList<>(List.of(LaunchControllerTest.shortcut("deck"), LaunchControllerTest.shortcut("shop"))));
        // Replays the first dynamic shortcut's intent as a new intent, as the launcher would, so
        // handleIntent posts its URL to the launch callback.
        app.newIntent(activity.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getIntent());
        runMainLooper();
        print("Last URL: " + _ex_LaunchController_GetLastUrl());

        _ex_WebView_Initialize(() -> print("  page opened"), () -> print("  web view closed"), null);
        _ex_User_Initialize((result, data) -> print("  signed in: " + result + " '" + data + "'"));
        _ex_WebView_Open("https://login.example.com/");
        WebView webView = WebViewControllerTest.webView(activity);
        // Robolectric's WebView loads nothing, so the page-finished event is fired by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://login.example.com/");
        print("Web view loaded: " + shadowOf(webView).getLastLoadedUrl());
        WebViewControllerTest.follow(webView, "com.vallanor.gwentthronebreaker://signin");
        print("Started: " + shadowOf(activity).getNextStartedActivity());
        _ex_WebView_InjectScript("document.title = 'engine';");
        print("Web view loaded: " + shadowOf(webView).getLastLoadedUrl());
        _ex_WebView_ClearCookies("https://login.example.com/");
        _ex_WebView_Close();
        runMainLooper();

        _ex_OnDemandAssetsManager_Initialize((name, status, done, total, error) -> print("  pack " + name + ": status " + status + ", " + done + "/" + total + " bytes, error " + error));
        // The answer comes from the store's Task or from the 5000 ms timeout, whichever is first;
        // progress goes to the status callback.
        _ex_OnDemandAssetsManager_Download(new ArrayList<>(List.of("maps")), 5000, answer);
        runMainLooper();
        print("Pack path: " + _ex_OnDemandAssetsManager_GetAssetPackPath("maps") + ", asset: " + _ex_OnDemandAssetsManager_GetAssetPath("maps", "forest.bin"));
        _ex_OnDemandAssetsManager_Release("maps");
        print("After release: '" + _ex_OnDemandAssetsManager_GetAssetPackPath("maps") + "'");

        // 'missing' names no string resource, so GetString gives ''.
        print("Strings: '" + _ex_Utils_GetString("app_name") + "', '" + _ex_Utils_GetString("missing") + "'; version " + _ex_Utils_GetVersionCode() + " / " + _ex_Utils_GetVersionName());
        _ex_Utils_ShowDialog("Hello", "From the engine", 1000, answer);
        // Within these 3 s the dialog dismisses itself at 1000 ms, which sends (true, '') to
        // answer.
        runMainLooper();

        _ex_Share_ShareText("My deck");
        // The chooser wraps the share intent, which is read back from EXTRA_INTENT.
        print("Started: " + shadowOf(activity).getNextStartedActivity().getExtras().get(Intent.EXTRA_INTENT));
        File deck = new File(activity.getFilesDir(), "deck.txt");
        // The file lies in getFilesDir, inside the FileProvider's roots, so ShareFiles accepts it.
        Files.write(deck.toPath(), new byte[] {1});
        _ex_Share_ShareFiles(new ArrayList<>(List.of(deck.getPath())));
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        print("Started: " + shared + " with " + shared.getExtras().get(Intent.EXTRA_STREAM));

        _ex_Vibration_Initialize();
        VibrationObject vibration = new VibrationObject();
        vibration.duration = 200;
        // 128 lies inside the 1 to 255 range that createOneShot accepts on API 26 and later.
        vibration.amplitude = 128;
        _ex_Vibration_Vibrate(vibration);
        print("Vibration supported " + _ex_Vibration_IsSupported() + "; memory available " + _ex_PerformanceStats_GetAvailableMemory() + ", used " + _ex_PerformanceStats_GetUsedMemory());
    }
}

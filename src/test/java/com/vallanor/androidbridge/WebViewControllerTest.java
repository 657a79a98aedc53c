/*
 * Exercises the bridge's in-app web view: opening, script evaluation and injection, link routing,
 * keyboard reports, page-initiated close and cookie clearing. Before each test MainActivity is
 * built, the bridge is initialized with config and with callbacks that log opened, closed,
 * keyboard and sign-in events, the login page is opened and the main looper is idled. The view is
 * then looked up and the log cleared, so each test sees only its own events. After each test the
 * view is closed and the looper idled again. MainTest also uses config and webView.
 */
package com.vallanor.androidbridge;

import static com.vallanor.androidbridge.AndroidBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.vallanor.gwentthronebreaker.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
    private static final String SCHEME = "com.vallanor.gwentthronebreaker";
    private static final String LOGIN = "https://login.example.com/";
    private final List<String> events = new ArrayList<>();
    private MainActivity activity;
    private WebView webView;

    /**
     * Builds a config whose evaluation script varies per test. The support entry is a bare host,
     * and link routing is expected to match https links to it.
     */
    static Config config(String evaluationScript) {
        Config config = new Config();
        config.scheme = SCHEME;
        config.gogSupportUrl = "support.example.com";
        config.jsEvaluationScript = evaluationScript;
        config.jsInjectionScript = "inject();";
        return config;
    }

    static WebView webView(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The web view is the first child of the last view added to the activity's content, so
        // this lookup breaks if the bridge changes how it wraps the view.
        return (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the page following a link: only the request's URL is read.
     */
    static boolean follow(WebView webView, String url) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    @Before
    public void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        _ex_Main_Initialize(config("window.bridge = 1;"));
        _ex_WebView_Initialize(() -> events.add("opened"), () -> events.add("closed"), (visible, height) -> events.add("keyboard " + visible + " " + height));
        _ex_User_Initialize((result, data) -> events.add("signed in " + result + " '" + data + "'"));
        _ex_WebView_Open(LOGIN);
        idle();
        webView = webView(activity);
        events.clear();
    }

    @After
    public void close() {
        _ex_WebView_Close();
        idle();
    }

    @Test
    public void openInjectAndClose() {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().supportZoom());
        // The evaluation script has already run on open, before the page finishes.
        assertEquals("window.bridge = 1;", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());
        // Finishing the page injects the configured script wrapped as an immediately called arrow
        // function. It is also what logs opened, since the events from Open were cleared.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, LOGIN);
        idle();
        assertEquals("javascript:(()=>{inject();})();", shadowOf(webView).getLastLoadedUrl());
        _ex_WebView_InjectScript("more();");
        assertEquals("javascript:(()=>{more();})();", shadowOf(webView).getLastLoadedUrl());
        _ex_WebView_Close();
        idle();
        // Closing detaches the view from its parent and logs closed.
        assertNull(webView.getParent());
        assertEquals(Arrays.asList("opened", "closed"), events);
    }

    @Test
    public void openAgainKeepsTheViewAndADoubleCloseClosesOnce() throws InterruptedException {
        _ex_WebView_Open(LOGIN + "again");
        assertSame(webView, webView(activity));
        // A second Open reuses the same view and only loads the new URL.
        assertEquals(LOGIN + "again", shadowOf(webView).getLastLoadedUrl());
        // Both closes come from a thread other than the main one. After idling, the view is gone
        // and closed is logged once, so a repeated close is ignored.
        Thread engine = new Thread(() -> {
            _ex_WebView_Close();
            _ex_WebView_Close();
        });
        engine.start();
        engine.join();
        idle();
        assertNull(webView.getParent());
        assertEquals(Arrays.asList("closed"), events);
    }

    @Test
    public void schemeAndSupportLinksGoToTheSystemOthersStay() {
        assertTrue(follow(webView, SCHEME + "://signin?code=1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(SCHEME + "://signin?code=1", started.getDataString());
        idle();
        // The custom scheme link is handed to the system as a view intent. Once the looper runs,
        // it also reports a sign-in with result 0 and empty data.
        assertEquals(Arrays.asList("signed in 0 ''"), events);

        assertTrue(follow(webView, "https://support.example.com/help"));
        // A link to the configured support host also leaves for the system.
        assertEquals("https://support.example.com/help", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(follow(webView, LOGIN + "next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any other link is still taken over (true) but loaded in the same view, with no intent
        // and no new event.
        assertEquals(LOGIN + "next", shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, events.size());
    }

    @Test
    public void keyboardShownAndHidden() {
        // Robolectric's visible frame is the display, so a shorter display plays the keyboard.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(270);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(470);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        // Robolectric's default display is 470 pixels high, so shrinking it to 270 is reported as
        // a 200-pixel keyboard. Restoring it is reported as hidden with height 0.
        assertEquals(Arrays.asList("keyboard true 200", "keyboard false 0"), events);
    }

    @Test
    public void pageClosingItsWindowCallsClosed() {
        shadowOf(webView).getWebChromeClient().onCloseWindow(webView);
        idle();
        // A page closing its own window logs closed, just as Close does.
        assertEquals(Arrays.asList("closed"), events);
    }

    @Test
    public void clearCookiesEmptiesEachValue() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(LOGIN, "session=abc");
        cookies.setCookie(LOGIN, "lang=en");
        _ex_WebView_ClearCookies(LOGIN);
        // Each cookie keeps its name with an emptied value, in the order the cookies were set.
        assertEquals("session=; lang=", cookies.getCookie(LOGIN));
    }
}

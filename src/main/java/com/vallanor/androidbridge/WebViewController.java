/*
 * Shows one full-screen WebView over the host activity and reports its lifecycle to callbacks
 * registered through initialize. open builds or reuses the layout and WebView on the UI thread and
 * loads the URL. It also attaches a global-layout listener that reports the on-screen keyboard
 * height. close tears all of this down on the UI thread and clears the fields, so a later open
 * starts fresh. Each finished page gets the configured script and fires the opened callback, and
 * navigation to a configured scheme or support host is handed to another activity.
 */
package com.vallanor.androidbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebViewController 
{
    /**
     * Creates the controller on the first call and returns that same instance on every later call.
     */
    public static WebViewController getInstance()
    {
        if(s_Instance == null)
            s_Instance = new WebViewController();

        return s_Instance;
    }

    public void clearCookies(String url)
    {
        CookieManager cookieManager = CookieManager.getInstance();

        String cookieString = cookieManager.getCookie(url);

        if(!Helper.isNullOrEmpty(cookieString))
        {
            // A cookie string such as "a=1; b=2" is split into the entries "a=1" and "b=2".
            String[] cookies = cookieString.split("; ");

            for(String cookie: cookies)
            {
                if (!Helper.isNullOrEmpty(cookie))
                {
                    int equalsPos = cookie.indexOf('=');

                    // Entries with no '=' are skipped.
                    if(equalsPos >= 0)
                    {
                        // Keeps the name and the '=' and appends "; ", so "a=1" is written back as
                        // "a=; ", replacing that cookie's value with an empty one for this URL.
                        String cutOffCookieString = cookie.substring(0, equalsPos+1) + "; ";
                        cookieManager.setCookie(url, cutOffCookieString);
                    }
                }
            }

            // Writes the changed cookies to persistent storage.
            cookieManager.flush();
        }
    }

    public void close()
    {
        if(webView != null)
        {
            // Teardown is posted to the UI thread because WebView and view-tree calls belong
            // there. The outer null check only avoids posting when nothing is open.
            Main.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // An earlier queued close may have run.
                    if(webView == null)
                        return;

                    if(globalLayoutListener != null)
                    {
                        Activity activity = Main.getActivity();
                        View rootView = activity.getWindow().getDecorView().getRootView();

                        // Unregistered here so no keyboard listener stays attached to the root
                        // view once the WebView is gone.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                        globalLayoutListener = null;
                    }

                    webView.stopLoading();

                    // The WebView is detached from its parent before destroy, as a WebView must be
                    // out of the view hierarchy when destroyed.
                    webLayout.removeView(webView);
                    webLayout.removeAllViews();
                    webLayout.setVisibility(View.GONE);

                    webView.destroy();
                    // Clearing both fields makes the next open build new views, and it turns
                    // injectScript and the layout listener into no-ops.
                    webView = null;
                    webLayout = null;

                    if(s_ClosedCallback != null)
                    {
                        Main.runOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                s_ClosedCallback.onDone();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Stores the callbacks in static fields that are read when each event fires. Any of them may
     * be null, and that event is then not reported. A second call replaces the earlier callbacks.
     */
    public void initialize(IEmptyCallback openedCallback, IEmptyCallback closedCallback, IKeyboardCallback keyboardCallback)
    {
        s_OpenedCallback = openedCallback;
        s_ClosedCallback = closedCallback;
        s_KeyboardCallback = keyboardCallback;
    }

    public void injectScript(final String jsInjectionScript)
    {
        if(webView != null)
        {
            Main.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(webView != null && jsInjectionScript != null)
                    {
                        // Wraps the script in an arrow function that is called at once, so "f()"
                        // becomes "javascript:(()=>{f()})();" and runs in the current page.
                        webView.loadUrl("javascript:(()=>{" + jsInjectionScript + "})();");
                    }
                }
            });
        }
    }

    public void open(final String url)
    {
        // The view work is posted to the UI thread, but the layout listener below is registered at
        // once on the calling thread. That listener may therefore fire before webView exists, and
        // its null check covers this.
        Main.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Activity activity = Main.getActivity();

                if(webLayout == null)
                    webLayout = new LinearLayout(activity);

                webLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // A webLayout kept from an earlier call is already in the content view.
                if(webLayout.getParent() == null)
                    activity.addContentView(webLayout, layoutParams);

                // A WebView kept from an earlier open is reused, and the clients set below replace
                // the ones it had.
                if(webView == null)
                    webView = new WebView(activity);

                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                webView.setWebChromeClient(new WebChromeClient()
                {
                    @Override
                    public void onCloseWindow(WebView window)
                    {
                        super.onCloseWindow(window);

                        if(s_ClosedCallback != null)
                        {
                            Main.runOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    s_ClosedCallback.onDone();
                                }
                            });
                        }
                    }
                });
                webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        super.onPageFinished(view, url);

                        // The configured script is injected again after every finished page, not
                        // only the first.
                        view.loadUrl("javascript:(()=>{" + Main.Config.jsInjectionScript + "})();");

                        // Fires each time a page finishes loading, so it can run several times for
                        // one open.
                        if(s_OpenedCallback != null)
                        {
                            Main.runOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    s_OpenedCallback.onDone();
                                }
                            });
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                    {
                        Activity activity = Main.getActivity();
                        Uri requestUrl = request.getUrl();

                        // A URL with the configured scheme is not loaded here. It is passed to
                        // whatever activity handles it, and a sign-in is reported to User.
                        if(requestUrl.getScheme().equals(Main.Config.scheme))
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(requestUrl);

                            activity.startActivity(intent);

                            User.getInstance().onUserSignedIn(0, "");

                            return true;
                        }

                        // Support links open in the external browser
                        if(requestUrl.getHost() != null && requestUrl.getHost().equals(Main.Config.gogSupportUrl))
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(requestUrl);

                            activity.startActivity(intent);

                            return true;
                        }

                        // Any other URL loads in this same WebView, and returning true after the
                        // explicit load stops the default handling from loading it a second time.
                        view.loadUrl(requestUrl.toString());

                        return true;
                    }
                });

                // With MATCH_PARENT and a weight of 1, the WebView takes all of the vertical
                // layout's height.
                layoutParams.weight = 1.0f;

                webView.setLayoutParams(layoutParams);

                WebSettings webSettings = webView.getSettings();

                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);

                webSettings.setLoadWithOverviewMode(true);

                webSettings.setUseWideViewPort(true);

                webSettings.setJavaScriptEnabled(true);

                // This setting applies to every WebView in the process. It is on only when the
                // app's debuggable flag is set.
                WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

                webView.setBackgroundColor(Color.WHITE);

                // This runs against the document the WebView holds at this moment, before the
                // loadUrl below replaces it.
                webView.evaluateJavascript(Main.Config.jsEvaluationScript, null);

                webView.loadUrl(url);

                // On a reused WebView the view is already in the layout, so it is added only when
                // it has no parent.
                if(webView.getParent() == null)
                    webLayout.addView(webView);
            }
        });

        final View decorView = Main.getActivity().getWindow().getDecorView();
        final View rootView = decorView.getRootView();

        // An earlier open's listener is replaced.
        if(globalLayoutListener != null)
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);

        // Reports the on-screen keyboard height as the part of the screen hidden below the visible frame
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if(webView != null)
                {
                    DisplayMetrics displayMetrics = Main.getActivity().getResources().getDisplayMetrics();

                    Rect frameRect = new Rect();

                    decorView.getWindowVisibleDisplayFrame(frameRect);

                    // The difference between the screen height and the bottom of the visible frame
                    // is the covered strip. For example, 2400 minus a frame bottom of 1500 reports
                    // 900 pixels with the shown flag true, while 0 reports false.
                    final int keyboardHeightInPixels = displayMetrics.heightPixels - frameRect.bottom;

                    if(s_KeyboardCallback != null)
                    {
                        Main.runOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                s_KeyboardCallback.onChanged(keyboardHeightInPixels > 0, keyboardHeightInPixels);
                            }
                        });
                    }
                }
            }
        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Set lazily by getInstance.
     */
    private static WebViewController s_Instance;

    /**
     * These stay static and are shared by all callers. They are set by initialize and stay null
     * until it runs.
     */
    private static IEmptyCallback s_OpenedCallback;
    private static IEmptyCallback s_ClosedCallback;

    private static IKeyboardCallback s_KeyboardCallback;

    /**
     * Both are non-null only while a view is open. open creates them and close destroys and clears
     * them.
     */
    private WebView webView;
    private LinearLayout webLayout;

    /**
     * The listener currently on the root view's tree observer. open replaces it and close removes
     * it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
}

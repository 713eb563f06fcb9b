/*
 * Shows a web page inside a full-window dialog, using AgentWeb to host a WebView that the Builder
 * creates before the dialog opens. The Builder collects the start URL, an optional finish URL, a
 * control callback and whether to use a JS bridge; showWeb then triggers onCreate, which attaches
 * the WebView and loads the URL. Navigation buttons use a URL history kept by the dialog, not the
 * WebView's own. After each page finishes, a background check adds the page to that history, and
 * the main thread then updates the buttons. The control callback hears about close, back, forward,
 * refresh, errors and the finish URL. useJsBridge must come before registerHandler and showWeb,
 * because it replaces the WebView that those steps use.
 */
package com.ms.sdk.baseview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ms.sdk.base.agentweb.AbsAgentWebSettings;
import com.ms.sdk.base.agentweb.AgentWeb;
import com.ms.sdk.base.agentweb.AgentWebView;
import com.ms.sdk.base.agentweb.IAgentWebSettings;
import com.ms.sdk.base.agentweb.WebChromeClient;
import com.ms.sdk.base.agentweb.WebViewClient;
import com.ms.sdk.base.agentweb.jsbridge.BridgeHandler;
import com.ms.sdk.base.agentweb.jsbridge.BridgeWebView;
import com.ms.sdk.base.agentweb.jsbridge.BridgeWebViewClient;
import com.ms.sdk.base.agentweb.jsbridge.CallBackFunction;
import com.ms.sdk.base.agentweb.jsbridge.DefaultHandler;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.baseview.impl.MsWebControlImpl;
import com.ms.sdk.baseview.impl.MsWebJsBridgeImpl;
import com.ms.sdk.utils.BarUtils;
import com.ms.sdk.utils.ScreenUtils;
import com.ms.sdk.utils.ThreadUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class MsWebDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "MsWebDialog";
    /**
     * Read live on every callback, so mFinishUrl and mImpl changed after showing still apply,
     * while mUrl is read only once, in onCreate.
     */
    private Builder mBuilder;

    /**
     * Created by the Builder before the dialog exists; it becomes null in dismiss.
     */
    private WebView mWebView;
    private Activity mContext;
    /**
     * Set only by useJsBridge; when it is null, every forwarding step to the bridge client is
     * skipped.
     */
    private BridgeWebViewClient mBridgeWebViewClient;

    private FrameLayout mContainer;
    private AgentWeb mAgentWeb;
    private MyWebBackForwardList myWebBackForwardList;

    private ImageView mIvLast;
    private ImageView mIvNext;

    private MsWebDialog(Activity context, Builder builder) {
        // The theme is looked up by name in the host app's package at runtime, so the dialog only
        // gets its transparent style if the app ships a style with that name.
        super(context, context.getResources().getIdentifier("MsTransparentDialogStyle", "style", context.getPackageName()));
        mContext = context;
        mBuilder = builder;
        myWebBackForwardList = new MyWebBackForwardList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_webview_dialog"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Runs before initView, so the WebView has not yet been added to the dialog's layout when
        // its acceleration is checked. Any exception is logged and swallowed, so the dialog still
        // opens.
        processHardwareAccelerated();
        initView();
    }

    private void processHardwareAccelerated() {
        try {
            Window window = getWindow();
            MSLog.i(TAG, "dialog windows : " + window);
            boolean isHardwareAccelerated = mWebView.isHardwareAccelerated();
            MSLog.i(TAG, "is Webview isHardwareAccelerated (dialog): " + isHardwareAccelerated);
            if (!isHardwareAccelerated) {
                // 如果页面没有硬件加速,手动开启webview硬件加速
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            MSLog.d(TAG, "windows exception (dialog): " + e.toString());
        }
    }

    private void initView() {
        // Every view id is resolved by name through ResourceToolsUtils, so the layout must define
        // each of these names.
        mContainer = findViewById(ResourceToolsUtils.getid("content_layout"));

        findViewById(ResourceToolsUtils.getid("iv_close")).setOnClickListener(this);
        mIvLast = findViewById(ResourceToolsUtils.getid("iv_left"));
        mIvLast.setOnClickListener(this);

        mIvNext = findViewById(ResourceToolsUtils.getid("iv_right"));
        mIvNext.setOnClickListener(this);

        findViewById(ResourceToolsUtils.getid("iv_refresh")).setOnClickListener(this);

        // AgentWeb puts the Builder's WebView into the container, applies the settings and both
        // clients, and loads mUrl. If setUrl was never called, that URL is the empty string.
        mAgentWeb = AgentWeb.with(mContext)
                .setAgentWebParent(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.parseColor("#2469F2"), 2)
                .setAgentWebWebSettings(getSettings())
                .setWebViewClient(getWebViewClient())
                .setWebChromeClient(getWebChromeClient())
                .setWebView(mWebView)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(ResourceToolsUtils.getLayout("ms_sdk_webview_error_layout"), -1)
                .createAgentWeb()
                .ready()
                .go(mBuilder.mUrl);
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if(resId == ResourceToolsUtils.getid("iv_close")) {
            if(mBuilder.mImpl != null) {
                mBuilder.mImpl.close();
            }
            dismiss();
        } else if(resId == ResourceToolsUtils.getid("iv_left")) {
            // Back and forward act only when the dialog's own list has a neighbour, and the
            // callback hears of it only after the load has been started. Refresh always reloads,
            // whatever the list holds.
            if(myWebBackForwardList.canGoBack()) {
                myWebBackForwardList.goBack();
                if(mBuilder.mImpl != null) {
                    mBuilder.mImpl.goBack();
                }
            }
        } else if(resId == ResourceToolsUtils.getid("iv_right")) {
            if(myWebBackForwardList.canGoForward()) {
                myWebBackForwardList.goForward();
                if(mBuilder.mImpl != null) {
                    mBuilder.mImpl.goForword();
                }
            }
        } else if(resId == ResourceToolsUtils.getid("iv_refresh")) {
            mWebView.reload();
            if(mBuilder.mImpl != null) {
                mBuilder.mImpl.refresh();
            }
        }
    }

    public static Builder with(Activity activity) {
        if(activity == null) {
            throw new NullPointerException("activity can not be null .");
        }
        return new Builder(activity);
    }

    /**
     * Returns the same instance so the caller can keep a reference for later dismissal.
     */
    public MsWebDialog showWeb() {
        super.show();
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Full screen is the Builder default; the padded layout applies only after
        // setFullScreen(false).
        if(mBuilder.isFullScreen) {
            setFullScreen();
        } else {
            adapterBar();
        }
    }

    /**
     * Keeps the content clear of visible system bars by padding the decor view. For example, with
     * a status bar of 60 px and a navigation bar of 120 px, portrait gives padding (0, 60, 0,
     * 120), and landscape moves the bar to the right edge as (0, 60, 120, 0).
     */
    private void adapterBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        int statusBarHeight = 0;
        int navBar_h = 0;
        int navBar_v = 0;
        if(BarUtils.isStatusBarVisible(mBuilder.mActivity)) {
            statusBarHeight = BarUtils.getStatusBarHeight();
        }
        if(BarUtils.isNavBarVisible(mBuilder.mActivity)) {
            if(ScreenUtils.isPortrait()) {
                navBar_v = BarUtils.getNavBarHeight();
            } else {
                navBar_h = BarUtils.getNavBarHeight();
            }
        }
        getWindow().getDecorView().setPadding(
                0, statusBarHeight, navBar_h, navBar_v);
    }

    private void setFullScreen() {
        final View decorView = getWindow().getDecorView();
        // Both branches hide the status and navigation bars. From KitKat on, IMMERSIVE_STICKY lets
        // a swipe show the bars briefly; older releases fall back to LOW_PROFILE.
        final int finalUiOptions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(finalUiOptions);
        // re-apply the immersive flags whenever the system bars come back
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                MSLog.i(TAG, "onSystemUiVisibilityChange: " );
                decorView.setSystemUiVisibility(finalUiOptions);
            }
        });
    }

    /**
     * Destroys the web content and drops both references. After this, key events and a second show
     * cannot use this instance; a second dismiss does nothing more.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        mAgentWeb = null;
        mWebView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first; only when it does not consume the key does the Dialog's own
        // handling run.
        if( mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 配置WEBVIEW
    public IAgentWebSettings getSettings() {
        // Settings applied to the WebView when AgentWeb is built. The base class's toSetting runs
        // last, and its result is what gets returned.
        return new AbsAgentWebSettings() {
            private AgentWeb mAgentWeb;
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                this.mAgentWeb = agentWeb;
            }
            @Override
            public IAgentWebSettings toSetting(WebView webView) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setDomStorageEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The setter exists only from API 16, hence the version guard; it stops pages
                    // loaded from file URLs from reading other file URLs.
                    webView.getSettings().setAllowFileAccessFromFileURLs(false);
                }
                webView.getSettings().setBlockNetworkImage(false);
                return super.toSetting(webView);
            }
        };
    }

    /**
     * URLs in the order they were first recorded, plus the index of the page now shown. It is kept
     * apart from the WebView's history: back and forward load a neighbour URL, and the index moves
     * only when onPageFinished for that URL calls setCurrentItem.
     */
    class MyWebBackForwardList extends ArrayList<String> {
        private String currentItem;
        private int currentIndex;

        public String getCurrentItem() {
            return currentItem;
        }

        public void setCurrentItem(String currentItem) {
            this.currentItem = currentItem;
            for (int i = 0; i < this.size(); i++) {
                if(currentItem.contains(get(i))) {
                    this.currentIndex = i;
                }
            }
            // a listed address is its own entry, though a later entry may be a part of it
            int listedIndex = lastIndexOf(currentItem);
            if(listedIndex >= 0) {
                this.currentIndex = listedIndex;
            }
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        /**
         * Returns the entry before the current one, or null when the list is empty or the index is
         * 0. getNextItem mirrors this at the end of the list.
         */
        public String getLastItem() {
            String last = null;
            if(this.size() > 0 && currentIndex > 0) {
                last = get(currentIndex - 1);
            }
            return last;
        }

        public String getNextItem() {
            String next = null;
            if(this.size() > 0 && currentIndex < this.size() - 1) {
                next = get(currentIndex +1);
            }
            return next;
        }

        public boolean canGoBack() {
            if(currentIndex > 0) {
                return true;
            }
            return false;
        }

        public boolean canGoForward() {
            // On an empty list, size() - 1 is -1 and the index is at least 0, so this is false.
            if(currentIndex < this.size() - 1) {
                return true;
            }
            return false;
        }

        /**
         * Only starts the load; currentIndex stays the same until that page finishes. A second tap
         * before then loads the same neighbour again.
         */
        public void goBack() {
            if(this.size() > 0 && currentIndex > 0) {
                mWebView.loadUrl(get(currentIndex - 1));
            }
        }

        public void goForward() {
            if(this.size() > 0 && currentIndex < this.size() - 1) {
                mWebView.loadUrl(get(currentIndex + 1));
            }
        }
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Logs the URL first, so every navigation appears in the log, including one that
                // closes the dialog.
                MSLog.d(TAG, "shouldOverrideUrlLoading:" + request.getUrl().toString());
                // The finish URL closes the dialog only when it is set and a control callback is set.
                // Otherwise the URL goes on to the bridge client or the default handling.
                if(!TextUtils.isEmpty(mBuilder.mFinishUrl) && request.getUrl().toString().contains(mBuilder.mFinishUrl)) {
                    if(mBuilder.mImpl != null) {
                        mBuilder.mImpl.autoClose();
                        dismiss();
                        return true;
                    }
                }
                if(mBuilder.isJsBridge && mBridgeWebViewClient != null) {
                    return mBridgeWebViewClient.shouldOverrideUrlLoading(view, request);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MSLog.d(TAG, "shouldOverrideUrlLoading:" + url);
                if(!TextUtils.isEmpty(mBuilder.mFinishUrl) && url.contains(mBuilder.mFinishUrl)) {
                    if(mBuilder.mImpl != null) {
                        mBuilder.mImpl.autoClose();
                        dismiss();
                        return true;
                    }
                }
                if(mBuilder.isJsBridge && mBridgeWebViewClient != null) {
                    return mBridgeWebViewClient.shouldOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                MSLog.d(TAG, "onPageStarted:" + url);
                super.onPageStarted(view, url, favicon);
                // The base client handles the start first; only then is the bridge client told,
                // and only when the bridge is in use.
                if(mBuilder.isJsBridge && mBridgeWebViewClient != null) {
                    mBridgeWebViewClient.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // record the page in the own history unless it is a redirect or an already known neighbour
                final FutureTask<Boolean> task = new FutureTask(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            // A separate connection made only to read the status code; the page
                            // content the WebView shows is not reused.
                            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                            // a redirect is to be seen here, not followed
                            con.setInstanceFollowRedirects(false);
                            int responseCode = con.getResponseCode();
                            con.disconnect();
                            // Only a 301 keeps the URL out of the list; any other code, error
                            // codes included, lets it be added.
                            if(responseCode != 301) {
                                // Duplicates are checked only against the current, previous and
                                // next entries. Reloading a URL further back appends it again:
                                // with [A, B, C] at C, loading A gives [A, B, C, A], and
                                // setCurrentItem(A) then moves to index 3 through lastIndexOf.
                                if(!url.equals(myWebBackForwardList.getCurrentItem())
                                        && !url.equals(myWebBackForwardList.getLastItem())
                                        && !url.equals(myWebBackForwardList.getNextItem())) {
                                    MSLog.d(TAG,"a new item:" + url);
                                    myWebBackForwardList.add(url);
                                }
                            }
                        } catch (IOException e) {
                            // On an IOException the page is not added, but the task still returns
                            // true, so the button update for the page still runs.
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                ThreadUtils.getSinglePool().execute(task);
                super.onPageFinished(view, url);
                // The check reaches the network, so the page load does not wait for it: once the pool
                // thread has done it, the rest runs on the main thread.
                ThreadUtils.getSinglePool().execute(new Runnable() {
                    @Override
                    public void run() {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The pool task is done, so the add() made there is visible before setCurrentItem
                                    // runs. If the task threw, get() throws ExecutionException and the button update
                                    // and bridge forwarding are skipped for this page, as they are once the dialog is
                                    // dismissed.
                                    if(mWebView != null && task.get() != null) {
                                        myWebBackForwardList.setCurrentItem(url);
                                        MSLog.d(TAG, "onPageFinished:" + url);
                                        MSLog.d(TAG, "onPageFinished1:" + mWebView.canGoBack() + mWebView.canGoForward());
                                        MSLog.d(TAG, "onPageFinished2:" + myWebBackForwardList.canGoBack() + myWebBackForwardList.canGoForward());

                                        // The WebView's own history is only logged for comparison;
                                        // it never changes the dialog's list or buttons.
                                        WebBackForwardList list = mWebView.copyBackForwardList();
                                        for (int i = 0; i < list.getSize(); i++) {
                                            MSLog.d(TAG, "sysList:" + list.getItemAtIndex(i).getUrl());
                                        }
                                        for (int i = 0; i < myWebBackForwardList.size(); i++) {
                                            MSLog.d(TAG, "myList:" + myWebBackForwardList.get(i));
                                        }

                                        // The back button shows the enabled image and stays
                                        // clickable only when the dialog's list has an earlier
                                        // entry.
                                        if(myWebBackForwardList.canGoBack()) {
                                            mIvLast.setImageDrawable(getContext().getResources().getDrawable(ResourceToolsUtils.getDrawable("ms_last")));
                                            mIvLast.setClickable(true);
                                        } else {
                                            mIvLast.setImageDrawable(getContext().getResources().getDrawable(ResourceToolsUtils.getDrawable("ms_last_disable")));
                                            mIvLast.setClickable(false);
                                        }

                                        // Same rule for forward: enabled only when an entry
                                        // follows the current index.
                                        if(myWebBackForwardList.canGoForward()) {
                                            mIvNext.setImageDrawable(getContext().getResources().getDrawable(ResourceToolsUtils.getDrawable("ms_next")));
                                            mIvNext.setClickable(true);
                                        } else {
                                            mIvNext.setImageDrawable(getContext().getResources().getDrawable(ResourceToolsUtils.getDrawable("ms_next_disable")));
                                            mIvNext.setClickable(false);
                                        }

                                        // The bridge client is told the page finished only after
                                        // the list and buttons are updated, and only when the
                                        // bridge is in use.
                                        if(mBuilder.isJsBridge && mBridgeWebViewClient != null) {
                                            mBridgeWebViewClient.onPageFinished(view, url);
                                        }
                                    }
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Passed straight to the base client; HTTP error statuses are not reported to the
                // control callback.
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                MSLog.d(TAG, "onReceivedError:" + error.getDescription());
                // only the page itself failing is an error of the dialog, not one of its images or scripts
                if(mBuilder.mImpl != null && request.isForMainFrame()) {
                    mBuilder.mImpl.onError(error.getErrorCode(), error.getDescription().toString());
                }
                super.onReceivedError(view, request, error);
            }

            // From API 23 onward, the request form above reports errors to the callback. This form
            // reports them only on older releases, so each release level has just one path to
            // onError.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MSLog.d(TAG, "onReceivedError:" + description);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if(mBuilder.mImpl != null) {
                        mBuilder.mImpl.onError(errorCode, description);
                    }
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
    }

    private WebChromeClient getWebChromeClient() {
        // Adds logging of load progress and page titles to the base chrome client's behaviour.
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                MSLog.d(TAG, "onProgressChanged:" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MSLog.d(TAG, "onReceivedTitle:" + title);
            }
        };
    }

    public static class Builder {
        private Activity mActivity;
        private MsWebDialog mMsWebDialog;

        /**
         * The empty default for mFinishUrl turns the finish check off, because TextUtils.isEmpty
         * skips the match.
         */
        private String mUrl = "";
        private String mFinishUrl = "";
        private MsWebControlImpl mImpl;
        private boolean isJsBridge = false;
        private boolean isFullScreen = true;

        /**
         * Creates the dialog and a plain AgentWebView at once, so later setters change a dialog
         * that already exists. Nothing is shown until showWeb.
         */
        public Builder(Activity activity) {
            mActivity = activity;
            mMsWebDialog = new MsWebDialog(mActivity, this);
            mMsWebDialog.mWebView = new AgentWebView(mActivity);
        }

        public Builder setFullScreen(boolean is) {
            isFullScreen = is;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setFinishUrl(String url) {
            mFinishUrl = url;
            return this;
        }

        public Builder setControlCallback(MsWebControlImpl impl) {
            mImpl = impl;
            return this;
        }

        /**
         * Replaces the WebView made in the constructor with a bridge-capable one and wraps it in a
         * BridgeWebViewClient. It must come before registerHandler, which casts the view to
         * BridgeWebView, and before showWeb, whose onCreate attaches whichever view is set.
         */
        public Builder useJsBridge() {
            isJsBridge = true;
            mMsWebDialog.mWebView = new BridgeWebView(mActivity);
            mMsWebDialog.mBridgeWebViewClient = new BridgeWebViewClient((BridgeWebView)mMsWebDialog.mWebView);
            ((BridgeWebView)mMsWebDialog.mWebView).setDefaultHandler(new DefaultHandler());
            return this;
        }

        /**
         * Routes a JS call to handlerName into msWebJsBridge, passing the name and data; the
         * result the implementation returns goes back to the page through the bridge callback. If
         * the bridge is not enabled yet, this only logs and registers nothing.
         */
        public Builder registerHandler(final String handlerName, final MsWebJsBridgeImpl msWebJsBridge) {
            if(isJsBridge) {
                ((BridgeWebView)mMsWebDialog.mWebView).registerHandler(handlerName, new BridgeHandler() {
                    @Override
                    public void handler(String data, final CallBackFunction callBackFunction) {
                        msWebJsBridge.handler(handlerName, data, new MsWebJsBridgeImpl.MsWebCallback() {
                            @Override
                            public void onCallBack(String result) {
                                callBackFunction.onCallBack(result);
                            }
                        });
                    }
                });
            } else {
                MSLog.i(TAG, "做啥呢~先调用useJsBridge依儿呀");
            }
            return this;
        }
        /**
         * Shows the dialog, which runs onCreate and loads the URL with the settings collected so
         * far, and returns the dialog.
         */
        public MsWebDialog showWeb() {
            return mMsWebDialog.showWeb();
        }
    }
}

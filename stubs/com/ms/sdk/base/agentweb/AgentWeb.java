/*
 * Stand-in for the publisher SDK's bundled web view library, on android.webkit. It puts the web
 * view into the given parent, applies the settings and clients, shows a progress strip in the
 * indicator colour while a page loads and the main-frame error layout when the page fails (a tap
 * on it reloads), steps back through the page history on the Back key and destroys the view on
 * onDestroy. The security type is accepted and not acted on.
 */
package com.ms.sdk.base.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final Builder builder;
    private final WebView webView;
    private final View indicator;
    private View errorView;

    private AgentWeb(Builder builder) {
        this.builder = builder;
        webView = builder.webView != null ? builder.webView : new AgentWebView(builder.activity);
        builder.parent.addView(webView, builder.layoutParams);
        indicator = new View(builder.activity);
        indicator.setBackgroundColor(builder.indicatorColor);
        indicator.setVisibility(View.GONE);
        builder.parent.addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, builder.indicatorHeight));
        if (builder.settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) builder.settings).bindAgentWebSupport(this);
        }
        if (builder.settings != null) {
            builder.settings.toSetting(webView);
        }
        if (builder.webViewClient != null) {
            builder.webViewClient.agentWeb = this;
            webView.setWebViewClient(builder.webViewClient);
        }
        if (builder.webChromeClient != null) {
            builder.webChromeClient.agentWeb = this;
            webView.setWebChromeClient(builder.webChromeClient);
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Does nothing in this stub, because the constructor has already applied the settings and
     * clients; in the library, ready() is the step that applies the settings to the web view.
     */
    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    void onProgress(int progress) {
        // The strip is only shown while progress is below 100 and hidden at 100, and its width
        // never follows the value, unlike the library's default indicator, which grows with the
        // progress.
        indicator.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    void showMainFrameError() {
        if (builder.errorLayout <= 0) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(builder.activity).inflate(builder.errorLayout, builder.parent, false);
            View clickView = builder.errorClickId > 0 ? errorView.findViewById(builder.errorClickId) : errorView;
            clickView.setOnClickListener(v -> {
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            });
            builder.parent.addView(errorView);
        }
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public class WebLifeCycle {
        public void onDestroy() {
            webView.stopLoading();
            builder.parent.removeView(webView);
            webView.destroy();
        }
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeight;
        private IAgentWebSettings settings;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private WebView webView;
        private int errorLayout = -1;
        private int errorClickId = -1;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder useDefaultIndicator(int color, int height) {
            indicatorColor = color;
            indicatorHeight = height;
            return this;
        }

        public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        public Builder setWebView(WebView view) {
            webView = view;
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder setMainFrameErrorView(int layout, int clickViewId) {
            errorLayout = layout;
            errorClickId = clickViewId;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}

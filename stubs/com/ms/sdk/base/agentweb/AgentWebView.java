/* Stand-in for the web view library's own WebView: a plain android.webkit.WebView. */
package com.ms.sdk.base.agentweb;

import android.content.Context;
import android.webkit.WebView;

public class AgentWebView extends WebView {
    public AgentWebView(Context context) {
        super(context);
    }
}

/* Stand-in for the web view library's settings type. */
package com.ms.sdk.base.agentweb;

import android.webkit.WebView;

public interface IAgentWebSettings {
    IAgentWebSettings toSetting(WebView webView);
}

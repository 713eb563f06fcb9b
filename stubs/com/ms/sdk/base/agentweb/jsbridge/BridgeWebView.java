/*
 * Stand-in for the web view library's JS bridge web view. A page calls a native handler with
 * MsBridge.call(name, data, callback), which the injected script turns into a navigation to
 * msbridge://<name>?callbackId=<id>&data=<data>; BridgeWebViewClient hands it to the handler and
 * the handler's answer goes back to the page's callback through MsBridge._answer.
 */
package com.ms.sdk.base.agentweb.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "msbridge://";
    static final String PAGE_SCRIPT = "window.MsBridge=window.MsBridge||{_n:0,_cb:{},"
            + "call:function(name,data,cb){var id='cb'+(++this._n);this._cb[id]=cb;"
            + "location.href='msbridge://'+name+'?callbackId='+id+'&data='+encodeURIComponent(data);},"
            + "_answer:function(id,data){var cb=this._cb[id];delete this._cb[id];if(cb)cb(data);}};";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context) {
        super(context);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    void handleCall(String name, String data, String callbackId) {
        BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
        handler.handler(data, answer -> evaluateJavascript("MsBridge._answer("
                + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")", null));
    }
}

/* Stand-in for the web view library's JS bridge handler. */
package com.ms.sdk.base.agentweb.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}

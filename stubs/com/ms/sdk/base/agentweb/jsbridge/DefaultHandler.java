/* Stand-in for the web view library's handler of calls to no registered name: answers "". */
package com.ms.sdk.base.agentweb.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack("");
    }
}

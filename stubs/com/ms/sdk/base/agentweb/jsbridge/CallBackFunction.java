/* Stand-in for the web view library's JS bridge answer. */
package com.ms.sdk.base.agentweb.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}

package com.ms.sdk.baseview.impl;

/**
 * WebView 接口
 */
public interface MsWebJsBridgeImpl {
    /**
     * 处理 Webview js 的处理接口， Java 侧具体处理后，调用 callback.onCallBack 进行返回
     */
    void handler(String action, String data, MsWebCallback callback);

    /**
     * Receives the result of one handler call once the Java side has finished processing it.
     */
    interface MsWebCallback {
        /**
         * 回调返回
         *
         * @param data 返回数据
         */
        void onCallBack(String data);
    }
}

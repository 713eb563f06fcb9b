/* Stand-in for the publisher SDK's router callback. */
package com.ms.sdk.base.router.sdk;

public interface SDKRouterCallBack {
    void onSuccess(String msg, Object data);

    void onFail(int code, String msg, Object data);
}

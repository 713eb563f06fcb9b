/* Stand-in for the publisher SDK's request callback. */
package com.ms.sdk.base.net.ms.callback;

public interface MsRequestCallback<T> {
    void onSuccess(int code, String msg, T data);

    void onFailure(int code, String msg, Object data);
}

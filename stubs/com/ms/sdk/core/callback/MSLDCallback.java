/* Stand-in for the publisher SDK's action callback. */
package com.ms.sdk.core.callback;

public interface MSLDCallback<T> {
    void onSuccess(String msg, T data);

    void onFail(int code, String msg, Object errorData);
}

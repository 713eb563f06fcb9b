/* Stand-in for the publisher SDK's payment callback. */
package com.ms.sdk.core.callback;

public interface MSLDPayCallback {
    void onComplete();

    void onCancel();

    void onFail(int code, String msg);
}

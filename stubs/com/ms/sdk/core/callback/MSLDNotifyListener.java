/* Stand-in for the publisher SDK's notice listener. */
package com.ms.sdk.core.callback;

public interface MSLDNotifyListener {
    void notify(int code, String msg, Object data);
}

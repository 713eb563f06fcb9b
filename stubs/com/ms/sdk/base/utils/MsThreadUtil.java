/* Stand-in for the publisher SDK's thread helper. */
package com.ms.sdk.base.utils;

import android.os.Handler;
import android.os.Looper;

public class MsThreadUtil {
    public static void postMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

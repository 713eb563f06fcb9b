/* Stand-in for the publisher SDK's holder of the application context, set by MSLDSDK.App. */
package com.ms.sdk.base.utils;

import android.content.Context;

public class ApplicationCache {
    private static Context context;

    public static Context get() {
        return context;
    }

    public static void set(Context applicationContext) {
        context = applicationContext;
    }
}

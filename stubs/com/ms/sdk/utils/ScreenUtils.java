/* Stand-in for the publisher SDK's screen helper, on the app's display metrics. */
package com.ms.sdk.utils;

import android.content.res.Configuration;

import com.ms.sdk.base.utils.ApplicationCache;

public class ScreenUtils {
    public static int getScreenWidth() {
        return ApplicationCache.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return ApplicationCache.get().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait() {
        return ApplicationCache.get().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}

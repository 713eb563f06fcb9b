/* Stand-in for the publisher SDK's system bar helper, on the framework's dimensions and flags. */
package com.ms.sdk.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;

import com.ms.sdk.base.utils.ApplicationCache;

public class BarUtils {
    private static int dimension(String name) {
        Resources res = ApplicationCache.get().getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isStatusBarVisible(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static int getStatusBarHeight() {
        return dimension("status_bar_height");
    }

    public static boolean isNavBarVisible(Activity activity) {
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    public static int getNavBarHeight() {
        return dimension("navigation_bar_height");
    }
}

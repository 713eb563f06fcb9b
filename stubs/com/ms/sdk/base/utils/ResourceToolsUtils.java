/* Stand-in for the publisher SDK's resource lookup: resources of the app's package, by name. */
package com.ms.sdk.base.utils;

import android.content.Context;

public class ResourceToolsUtils {
    private static int get(String name, String type) {
        Context context = ApplicationCache.get();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getid(String name) {
        return get(name, "id");
    }

    public static int getLayout(String name) {
        return get(name, "layout");
    }

    public static int getStyle(String name) {
        return get(name, "style");
    }

    public static int getDrawable(String name) {
        return get(name, "drawable");
    }

    public static int getStringId(String name) {
        return get(name, "string");
    }

    public static String getString(int id) {
        return ApplicationCache.get().getString(id);
    }
}

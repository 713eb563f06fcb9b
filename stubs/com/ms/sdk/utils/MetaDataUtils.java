/* Stand-in for the publisher SDK's manifest meta-data reader. */
package com.ms.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ms.sdk.base.utils.ApplicationCache;

public class MetaDataUtils {
    /** The value of an application meta-data entry as text, or null when it is absent. */
    public static String getMetaDataInApp(String key) {
        Context context = ApplicationCache.get();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

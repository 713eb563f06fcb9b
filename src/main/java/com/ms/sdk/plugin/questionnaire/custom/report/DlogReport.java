/*
 * Builds a map of up to four values and logs it. Null or empty arguments are left out. The map
 * goes to the router action "dlog/sdkCustomEventFlow" with no callback.
 */
package com.ms.sdk.plugin.questionnaire.custom.report;

import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;

import java.util.HashMap;
import java.util.Map;

public class DlogReport {
    private static final String TAG = "d5g-" + DlogReport.class.getSimpleName();

    public static void report(String eventId, String eventParam, String eventParamValue, String extStr) {
        Map<String, String> pMap = new HashMap<>(4);
        if (!TextUtils.isEmpty(eventId)) {
            pMap.put("EventId", eventId);
        }
        if (!TextUtils.isEmpty(eventParam)) {
            pMap.put("EventParam", eventParam);
        }
        if (!TextUtils.isEmpty(eventParamValue)) {
            pMap.put("EventParamValue", eventParamValue);
        }
        if (!TextUtils.isEmpty(extStr)) {
            // The extra string is sent under the key "extStr1".
            pMap.put("extStr1", extStr);
        }
        MSLog.i(TAG, "report: " + pMap.toString());
        SDKRouter.getInstance().action(ApplicationCache.get(), "dlog/sdkCustomEventFlow", pMap, null);
    }
}

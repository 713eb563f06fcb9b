/* Stand-in for the publisher SDK's event logger: sends the event to the dlog route. */
package com.ms.sdk.base.custom.report.sdklog;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;

import java.util.HashMap;
import java.util.Map;

public class SdkLogUtils {
    public static void info(SdkLogInfo info) {
        Map<String, Object> params = new HashMap<>();
        params.put("EventId", info.eventId);
        params.put("EventParam", info.eventParam);
        params.put("EventParamValue", info.eventParamValue);
        params.put("extStr1", info.extStr);
        SDKRouter.getInstance().action(ApplicationCache.get(), "dlog/sdkCustomEventFlow", params, null);
    }
}

/* Stand-in for the publisher SDK's channel certification request: asks the policy service. */
package com.ms.sdk.plugin.channel.uitls;

import android.content.Context;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CertificationUtils {
    public static void getCertification(Context context, JSONObject request, SDKRouterCallBack back) {
        JSONObject params = request.optJSONObject("params");
        Map<String, Object> query = new HashMap<>();
        query.put("loginType", request.optString("loginType"));
        query.put("appId", request.optString("appId"));
        query.put("uid", params == null ? null : params.optString("uid"));
        query.put("session", params == null ? null : params.optString("session"));
        SDKRouter.getInstance().action(context, "policy/channelCertification", query, back);
    }
}

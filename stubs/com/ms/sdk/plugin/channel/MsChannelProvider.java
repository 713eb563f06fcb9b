/*
 * Stand-in for the publisher SDK's channel plug-in base, the "channelProxy" router group. Each
 * router method answers "not supported" unless the plug-in overrides it, and isSupport tells
 * which ones it overrides. The lifecycle hooks are reached through MSLDSDK.App and MSLDSDK.Act.
 */
package com.ms.sdk.plugin.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.channel.bean.UserEventData;

import java.util.HashMap;
import java.util.Map;

public abstract class MsChannelProvider implements IProvider {
    public static final int CODE_NOT_SUPPORT = -13100;
    private static final Map<String, String> SUPPORT_KEYS = new HashMap<>();

    static {
        SUPPORT_KEYS.put("login", "login");
        SUPPORT_KEYS.put("logout", "logout");
        SUPPORT_KEYS.put("pay", "pay");
        SUPPORT_KEYS.put("exit", "exit");
        SUPPORT_KEYS.put("report", "dataReport");
        SUPPORT_KEYS.put("floatView", "showFloatView");
        SUPPORT_KEYS.put("getCertification", "getCertification");
        SUPPORT_KEYS.put("callCertification", "callCertification");
    }

    @Override
    public void load(Context context) {
    }

    /** True when the plug-in overrides the router method that the key names. */
    public Boolean isSupport(Context context, Uri uri) {
        String method = SUPPORT_KEYS.get(uri.getQueryParameter("key"));
        if (method == null) {
            return false;
        }
        try {
            return getClass().getMethod(method, Context.class, Uri.class, SDKRouterCallBack.class)
                    .getDeclaringClass() != MsChannelProvider.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static void notSupported(String method, SDKRouterCallBack back) {
        back.onFail(CODE_NOT_SUPPORT, "channel does not support " + method, null);
    }

    public void login(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("login", back);
    }

    public void logout(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("logout", back);
    }

    public void pay(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("pay", back);
    }

    public void exit(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("exit", back);
    }

    public void dataReport(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("dataReport", back);
    }

    public void getPaymentParam(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("getPaymentParam", back);
    }

    public void showDashBoard(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("showDashBoard", back);
    }

    public void getCertification(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("getCertification", back);
    }

    public void callCertification(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("callCertification", back);
    }

    public void showFloatView(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("showFloatView", back);
    }

    public void dismissFloatView(Context context, Uri uri, SDKRouterCallBack back) {
        notSupported("dismissFloatView", back);
    }

    public void appOnCreate(Application application) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onDestroy(Activity activity) {
    }

    /** Sends the channel's user event to analytics. */
    public static void userEventDataUpload(UserEventData data) {
        Map<String, Object> params = new HashMap<>();
        params.put("realNameFlag", data.realNameFlag);
        params.put("minors", data.minors);
        params.put("age", data.age);
        SDKRouter.getInstance().action(ApplicationCache.get(), "dlog/userEvent", params, null);
    }
}

/*
 * Stand-in for the publisher SDK's facade. It hands actions to the router and adapts the answers
 * to MSLDCallback or MSLDPayCallback; a channel login's answer becomes an MSLDAccount that is kept
 * for auto login, and a channel payment gets the order number and product list the plug-in reads.
 * App and Act keep the application context and reach the channel plug-ins' lifecycle hooks.
 * deliverNotice hands a service notice to the registered listener.
 */
package com.ms.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.core.SdkSettings;
import com.ms.sdk.core.callback.MSLDCallback;
import com.ms.sdk.core.callback.MSLDNotifyListener;
import com.ms.sdk.core.callback.MSLDPayCallback;
import com.ms.sdk.core.services.SdkServices;
import com.ms.sdk.plugin.channel.MsChannelProvider;
import com.ms.sdk.plugin.login.bean.MSLDAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MSLDSDK {
    private static final String TAG = "MS-SDK:MSLDSDK";
    private static final int CODE_PAY_CANCEL = -15006;
    private static MSLDNotifyListener notifyListener;
    private static List<MsChannelProvider> channels = new ArrayList<>();

    public static void setDebugEnable(boolean enable) {
        MSLog.i(TAG, "debug " + enable);
    }

    /** Fails when no app id is configured. */
    public static void initSDK(Activity activity, MSLDCallback callback) {
        if (SdkSettings.get("appId").isEmpty()) {
            callback.onFail(-10001, "appId missing", null);
        } else {
            callback.onSuccess("init success", null);
        }
    }

    public static void registerNotifyListener(MSLDNotifyListener listener) {
        notifyListener = listener;
    }

    public static void deliverNotice(int code, String msg, Object data) {
        if (notifyListener != null) {
            notifyListener.notify(code, msg, data);
        }
    }

    /** callback: an MSLDCallback, an MSLDPayCallback or null. */
    public static void action(Context context, String path, Map<String, ?> params, Object callback) {
        Map<String, ?> routed = "channelProxy/pay".equals(path) ? channelPayParams(params) : params;
        SDKRouter.getInstance().action(context, path, routed, adapt(context, path, callback));
    }

    public static Object syncAction(Context context, String path, Map<String, ?> params) {
        return SDKRouter.getInstance().syncAction(context, path, params);
    }

    private static Map<String, Object> channelPayParams(Map<String, ?> params) {
        Map<String, Object> routed = new HashMap<>(params);
        routed.put("orderNo", params.get("mchOrderNo"));
        Object productList = params.get("productList");
        if (productList != null) {
            try {
                JSONArray products = new JSONArray(String.valueOf(productList));
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    product.put("channelProductId", product.getString("productId"));
                }
                routed.put("productResponseList", products.toString());
            } catch (JSONException e) {
                routed.put("productResponseList", productList);
            }
        }
        return routed;
    }

    @SuppressWarnings("unchecked")
    private static SDKRouterCallBack adapt(final Context context, final String path, final Object callback) {
        return new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object data) {
                Object result = data;
                if ("channelProxy/login".equals(path)) {
                    JSONObject answer = (JSONObject) data;
                    MSLDAccount account = new MSLDAccount();
                    account.loginType = answer.optString("loginType");
                    account.playerId = answer.optJSONObject("custom").optString("uid");
                    SdkServices.remember(context, account);
                    result = account;
                }
                if (callback instanceof MSLDCallback) {
                    ((MSLDCallback<Object>) callback).onSuccess(msg, result);
                } else if (callback instanceof MSLDPayCallback) {
                    ((MSLDPayCallback) callback).onComplete();
                }
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                if (callback instanceof MSLDCallback) {
                    ((MSLDCallback<Object>) callback).onFail(code, msg, data);
                } else if (callback instanceof MSLDPayCallback) {
                    if (code == CODE_PAY_CANCEL) {
                        ((MSLDPayCallback) callback).onCancel();
                    } else {
                        ((MSLDPayCallback) callback).onFail(code, msg);
                    }
                }
            }
        };
    }

    public static class App {
        public static void attachBaseContext(Application application, Context base) {
            ApplicationCache.set(application);
        }

        public static void onCreate(Application application) {
            ApplicationCache.set(application);
            Collection<IProvider> providers = SDKRouter.getInstance().loadProviders(application);
            channels = new ArrayList<>();
            for (IProvider provider : providers) {
                if (provider instanceof MsChannelProvider) {
                    channels.add((MsChannelProvider) provider);
                    ((MsChannelProvider) provider).appOnCreate(application);
                }
            }
        }

        public static void onLowMemory(Application application) {
        }

        public static void onTrimMemory(Application application, int level) {
        }

        public static void onConfigurationChanged(Application application, Configuration newConfig) {
        }
    }

    public static class Act {
        public static void onCreate(Activity activity, Bundle savedInstanceState) {
            for (MsChannelProvider channel : channels) {
                channel.onCreate(activity, savedInstanceState);
            }
        }

        public static void onDestroy(Activity activity) {
            for (MsChannelProvider channel : channels) {
                channel.onDestroy(activity);
            }
        }

        public static void onRestart(Activity activity) {
        }

        public static void onResume(Activity activity) {
        }

        public static void onPause(Activity activity) {
        }

        public static void onStop(Activity activity) {
        }

        public static void onSaveInstanceState(Activity activity, Bundle outState) {
        }

        public static void onNewIntent(Activity activity, Intent intent) {
        }

        public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}

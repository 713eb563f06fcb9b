/*
 * Plain stand-ins for the publisher SDK's own service modules (core data, online config, sign-in,
 * account deletion, billing, anti-addiction policy, protocols, push and analytics), built into the
 * router. Nothing here talks to a server: settings come from SdkSettings, the signed-in account
 * is kept in the app's preferences, billing answers unpaid unless a test marked the order paid,
 * and analytics writes each event to the log under the tag "MS-DLog".
 */
package com.ms.sdk.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.core.SdkSettings;
import com.ms.sdk.core.bean.MSLDConfig;
import com.ms.sdk.plugin.login.bean.MSLDAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkServices {
    private static final String TAG = "MS-SDK:Services";
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    public static Map<String, IProvider> create() {
        Map<String, IProvider> services = new LinkedHashMap<>();
        services.put("coreData", new CoreData());
        services.put("onlineconfig", new OnlineConfig());
        services.put("directAccount", new DirectAccount());
        services.put("account", new Account());
        services.put("deleteAccount", new DeleteAccount());
        services.put("payment", new Payment());
        services.put("PluginPay", new PluginPay());
        services.put("policy", new Policy());
        services.put("initGreenChannel", new GreenChannel());
        services.put("jpushpush", new Push());
        services.put("dlog", new DLog());
        return services;
    }

    /** Marks an order paid, as the billing server would once the player has paid it. */
    public static void markPaid(String orderNo) {
        paidOrders.add(orderNo);
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("msldsdk_account", Context.MODE_PRIVATE);
    }

    /** Keeps the signed-in account for a later auto login. */
    public static void remember(Context context, MSLDAccount account) {
        try {
            JSONObject json = new JSONObject().put("playerId", account.playerId).put("loginType", account.loginType);
            store(context).edit().putString("account", json.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static MSLDAccount cached(Context context) {
        String text = store(context).getString("account", null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            MSLDAccount account = new MSLDAccount();
            account.playerId = json.getString("playerId");
            account.loginType = json.getString("loginType");
            return account;
        } catch (JSONException e) {
            return null;
        }
    }

    static void signOut(Context context, String reason) {
        store(context).edit().remove("account").commit();
        HashMap<String, Object> data = new HashMap<>();
        data.put("logoutReason", reason);
        MSLDSDK.deliverNotice(2, "logout", data);
    }

    static class Service implements IProvider {
        @Override
        public void load(Context context) {
        }
    }

    public static class CoreData extends Service {
        public Object getConfig(Context context, Uri uri) {
            MSLDConfig config = new MSLDConfig();
            config.channelId = SdkSettings.get("channelId");
            return config;
        }

        public String getMsHost(Context context, Uri uri) {
            return SdkSettings.get("msHost");
        }

        public String getAppID(Context context, Uri uri) {
            return SdkSettings.get("appId");
        }

        public String getWxAppID(Context context, Uri uri) {
            return SdkSettings.get("wxAppId");
        }

        public String getPublicKey(Context context, Uri uri) {
            return SdkSettings.get("publicKey");
        }
    }

    public static class OnlineConfig extends Service {
        public Boolean isQuestionnaire(Context context, Uri uri) {
            return Boolean.valueOf(SdkSettings.get("questionnaire"));
        }
    }

    public static class DirectAccount extends Service {
        public void autoLogin(Context context, Uri uri, SDKRouterCallBack back) {
            MSLDAccount account = cached(context);
            if (account == null) {
                back.onFail(-10010, "no cached account", null);
            } else {
                back.onSuccess("OK", account);
            }
        }

        public void guestLogin(Context context, Uri uri, SDKRouterCallBack back) {
            MSLDAccount account = cached(context);
            if (account == null) {
                account = new MSLDAccount();
                account.playerId = "guest_" + UUID.randomUUID();
                account.loginType = "GUEST";
                remember(context, account);
            }
            back.onSuccess("OK", account);
        }

        public void logout(Context context, Uri uri, SDKRouterCallBack back) {
            back.onSuccess("OK", null);
            signOut(context, "1");
        }
    }

    public static class Account extends Service {
        /** There is no sign-in page here: the account signed in earlier is taken. */
        public void login(Context context, Uri uri, SDKRouterCallBack back) {
            new DirectAccount().autoLogin(context, uri, back);
        }

        public void userCenter(Context context, Uri uri, SDKRouterCallBack back) {
            MSLDAccount account = cached(context);
            if (account == null) {
                back.onFail(-10011, "not logged in", null);
            } else {
                MSLog.i(TAG, "user center of " + account.playerId);
                back.onSuccess("OK", null);
            }
        }
    }

    public static class DeleteAccount extends Service {
        public void show(Context context, Uri uri, SDKRouterCallBack back) {
            back.onSuccess("OK", null);
            signOut(context, "2");
        }
    }

    public static class Payment extends Service {
        public void startOrderPollin(Context context, Uri uri, SDKRouterCallBack back) {
            MSLog.i(TAG, "order polling for " + uri.getQueryParameter("playerId"));
            back.onSuccess("OK", null);
        }

        public void stopOrderPollin(Context context, Uri uri, SDKRouterCallBack back) {
            MSLog.i(TAG, "order polling stopped");
            back.onSuccess("OK", null);
        }

        public void reportComsumed(Context context, Uri uri, SDKRouterCallBack back) {
            String orderNo = uri.getQueryParameter("orderNo");
            if (orderNo != null && paidOrders.contains(orderNo)) {
                back.onSuccess("OK", orderNo);
            } else {
                back.onFail(-15010, "order not paid: " + orderNo, null);
            }
        }
    }

    public static class PluginPay extends Service {
        public void showChargePage(Context context, Uri uri, SDKRouterCallBack back) {
            back.onFail(-15006, "Payment cancelled", null);
        }
    }

    public static class Policy extends Service {
        public void showPrivacySpecificationPermission(Context context, Uri uri, SDKRouterCallBack back) {
            back.onSuccess("permission specification shown", null);
        }

        public void showPrivacySpecificationThirdPartyShare(Context context, Uri uri, SDKRouterCallBack back) {
            back.onSuccess("third party share list shown", null);
        }

        public void showPrivacySpecificationCollection(Context context, Uri uri, SDKRouterCallBack back) {
            back.onSuccess("collection list shown", null);
        }

        /** No identity has been checked here, so the player is not verified. */
        public void realNameInfo(Context context, Uri uri, SDKRouterCallBack back) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("realNameStatus", 0);
            info.put("msg", "not verified");
            info.put("age", 0);
            back.onSuccess("OK", info);
        }

        public void checkTime(Context context, Uri uri, SDKRouterCallBack back) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("remainderPlayTime", -1L);
            info.put("limitStatus", "0");
            info.put("describe", "no limit");
            back.onSuccess("OK", info);
        }

        /** A channel's certification request: nothing verified, answered for the request's uid. */
        public void channelCertification(Context context, Uri uri, SDKRouterCallBack back) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("uid", uri.getQueryParameter("uid"));
            info.put("realNameStatus", 0);
            info.put("age", 0);
            back.onSuccess("OK", info);
        }
    }

    public static class GreenChannel extends Service {
        public void showProtocols(Context context, Uri uri, SDKRouterCallBack back) {
            MSLog.i(TAG, "showProtocols index=" + uri.getQueryParameter("index"));
            back.onSuccess("protocol " + uri.getQueryParameter("index") + " shown", null);
        }

        public void showAgeTips(Context context, Uri uri, SDKRouterCallBack back) {
            MSLog.i(TAG, "showAgeTips");
            back.onSuccess("age tips shown", null);
        }
    }

    public static class Push extends Service {
        private String alias;

        public void setAlias(Context context, Uri uri, SDKRouterCallBack back) {
            alias = uri.getQueryParameter("alias");
            back.onSuccess("OK", null);
        }

        /** The token registered for the alias, as JSON text; null before an alias is set. */
        public String pushToken(Context context, Uri uri) {
            if (alias == null) {
                return null;
            }
            return "{\"platform\":0,\"token\":\"" + Integer.toHexString(alias.hashCode()) + "\"}";
        }
    }

    public static class DLog extends Service {
        private static void log(Uri uri, SDKRouterCallBack back) {
            Map<String, String> fields = new TreeMap<>();
            for (String name : uri.getQueryParameterNames()) {
                fields.put(name, uri.getQueryParameter(name));
            }
            MSLog.i("MS-DLog", uri.getAuthority() + uri.getPath() + " " + fields);
            back.onSuccess("OK", null);
        }

        public void loginEvent(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void logoutEvent(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void roleLevelUpEvent(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void moneyFlow(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void itemFlow(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void itemMoneyFlow(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void playModeEvent(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void activityFlowEvent(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void funnelAnalysisEvent(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void customEventFlow(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void extensionEvent(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void sdkCustomEventFlow(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }

        public void userEvent(Context c, Uri uri, SDKRouterCallBack back) {
            log(uri, back);
        }
    }
}

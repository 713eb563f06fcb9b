/*
 * Bridges the host SDK's router calls to the Xiaomi game center SDK for an online game: it
 * initialises that SDK at application start, then runs login, payment, exit, role reporting,
 * dashboard and real-name certification requests and turns Xiaomi result codes into
 * SDKRouterCallBack success or failure calls. A single lazily created instance holds the app id
 * and key read from meta-data, a main-looper Handler onto which most Xiaomi calls are posted, and
 * the map of the latest role report. A pass-through payment needs reportRoleInfo to have run
 * first, because pay reads role fields from the map that call stores.
 */
package com.ms.sdk.plugin.channel.xiaomi.online;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.channel.MsChannelProvider;
import com.ms.sdk.plugin.channel.bean.UserEventData;
import com.ms.sdk.plugin.channel.product.ProductResponse;
import com.ms.sdk.plugin.channel.uitls.CertificationUtils;
import com.ms.sdk.utils.MetaDataUtils;
import com.ms.sdk.utils.StringUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MsXiaomiOnlineLogic {
    private static final String TAG = "MS-SDK:MsXiaomiOnlineLogic";
    /**
     * Logged once, when the singleton is constructed.
     */
    private static final String SDK_VERSION = "3.2.8B";
    /**
     * Created on the first getInstance call and reused for every later call, so appId, appKey,
     * reportMap and the handler are shared by all router operations.
     */
    private static MsXiaomiOnlineLogic instance;
    /**
     * Filled by initChannelParam from application meta-data; both stay null if reading fails.
     */
    private String appId;
    private String appKey;

    /**
     * Replaced as a whole on each reportRoleInfo call; pay reads role and point fields from it for
     * pass-through orders, and it is null until the first report.
     */
    private HashMap<String, Object> reportMap;

    public static MsXiaomiOnlineLogic getInstance() {
        if (instance == null) {
            instance = new MsXiaomiOnlineLogic();
        }
        return instance;
    }

    private MsXiaomiOnlineLogic() {
        MSLog.i(TAG, "channelSDK_Xiaomi_." + "version ==> " + SDK_VERSION);
    }

    /**
     * Reads the channel parameters before initialising so that realInit passes the loaded appId
     * and appKey to Xiaomi; any exception from either step is logged and swallowed, leaving the
     * channel uninitialised without telling the caller.
     */
    public void setApplication(Application application) {
        try {
            initChannelParam(application);
            realInit(application);
        } catch (Exception e) {
            MSLog.i(TAG, "channelSDK_Xiaomi_init error ");
        }
    }

    /**
     * Runs only in the main process, so helper processes of the same app do not initialise the
     * Xiaomi SDK a second time.
     */
    private void realInit(final Application application) {
        if (!isMainProcess(application)) {
            return;
        }
        MiCommplatform.setNeedCheckPayment(false);
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
        appInfo.setAppType(MiAppType.online);
        // Both init listener callbacks are empty, so neither the init result code nor the splash
        // end is reported anywhere.
        MiCommplatform.Init(application, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> list, int code) {
            }

            @Override
            public void onMiSplashEnd() {
            }
        });

    }

    public Handler mainhandler;

    /**
     * Lazily creates a Handler bound to the main looper; login, pay, exit, reportRoleInfo and
     * onCreate post their Xiaomi calls through it so those calls run on the UI thread whatever
     * thread the router calls from.
     */
    private Handler mainHandler() {

        if (mainhandler == null) {
            mainhandler = new Handler(Looper.getMainLooper());
        }

        return mainhandler;
    }

    private void initChannelParam(Context context) {
        try {
            // The first two characters of each meta-data value are dropped before use; a missing
            // value throws, is caught below, and leaves the field unchanged.
            this.appId = MetaDataUtils.getMetaDataInApp("XiaoMi_AppID").substring(2);
            this.appKey = MetaDataUtils.getMetaDataInApp("XiaoMi_AppKey").substring(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MSLog.d(TAG, "channelParam");


    }

    /**
     * The context must be an Activity because it is cast for miLogin; the uri is not read.
     */
    public void login(final Context context, Uri uri, final SDKRouterCallBack callBack) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                MiCommplatform.getInstance().miLogin((Activity) context, new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int i, MiAccountInfo miAccountInfo) {
                        // Only code 0 counts as success; every other result code, including the
                        // ones listed explicitly, is reported as -13001 with the same message.
                        switch (i) {
                            case 0:
                                String uid = miAccountInfo.getUid();
                                String token = miAccountInfo.getSessionId();

                                // Builds
                                // {"loginType":"XIAOMI_CASUAL","custom":{"uid":…,"session":…}},
                                // passing the Xiaomi session id as the session value.
                                JSONObject jsonObject = new JSONObject();
                                JSONObject custom = new JSONObject();
                                try {
                                    custom.put("uid", uid);
                                    custom.put("session", token);

                                    jsonObject.put("loginType", "XIAOMI_CASUAL");
                                    jsonObject.put("custom", custom);
                                    callBack.onSuccess("OK", jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callBack.onFail(-13001, "Xiaomi Account Login Failed", new Object());
                                }
                                break;
                            case -12:
                                callBack.onFail(-13001, "Xiaomi Account Login Failed", new Object());
                                break;
                            case -18006:
                                callBack.onFail(-13001, "Xiaomi Account Login Failed", new Object());
                                break;
                            case -102:
                                callBack.onFail(-13001, "Xiaomi Account Login Failed", new Object());
                                break;
                            default:
                                callBack.onFail(-13001, "Xiaomi Account Login Failed", new Object());
                                break;

                        }
                    }
                });
            }
        });
    }

    /**
     * Two modes depend on the productResponseList query parameter: without it the amount and role
     * info come from the uri and reportMap, with it the Xiaomi product code comes from the parsed
     * product response; the order number is the CP order id in both.
     */
    public void pay(final Context context, final Uri uri, final SDKRouterCallBack callBack) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MiBuyInfo miBuyinfo = new MiBuyInfo();
                    //跟订单号进行关联

                    String orderNo = StringUtils.getVaildString(uri.getQueryParameter("orderNo"));
                    miBuyinfo.setCpOrderId(orderNo);

                    String productResponseListJson = uri.getQueryParameter("productResponseList");
                    // Pass-through branch: reportMap must already be set by reportRoleInfo,
                    // otherwise reading it throws and the outer catch reports -15008.
                    if (productResponseListJson == null) { //透传
                        String basePrice = StringUtils.getVaildString(uri.getQueryParameter("pay_price"));
                        BigDecimal bigDecimal = new BigDecimal(basePrice);

                        miBuyinfo.setCpUserInfo(orderNo);
                        // intValue truncates toward zero and negatives become 0, so "6.99" gives 6
                        // and "-3" gives 0; a pay_price that is not a number throws and ends in
                        // -15008.
                        miBuyinfo.setAmount(bigDecimal.intValue() > 0 ? bigDecimal.intValue() : 0);

                        // Defaults to 1 when the stored level is missing or not an integer, e.g.
                        // "abc" leaves level 1 while "35" gives 35.
                        int data_role_level = 1;
                        try {
                            String level = StringUtils.getVaildString(reportMap.get("data_role_level"));
                            data_role_level = Integer.parseInt(level);
                        } catch (Exception e) {
                        }

                        String data_role_id = StringUtils.getVaildString(reportMap.get("data_role_id"));
                        String data_role_name = StringUtils.getVaildString(reportMap.get("data_role_name"));
                        String data_server_id = StringUtils.getVaildString(reportMap.get("data_server_id"));
                        String data_server_name = StringUtils.getVaildString(reportMap.get("data_server_name"));
                        String data_point_vip = StringUtils.getVaildString(reportMap.get("data_point_vip"));
                        String data_point_balance = StringUtils.getVaildString(reportMap.get("data_point_balance"));
                        String data_point_party = StringUtils.getVaildString(reportMap.get("data_point_party"));

                        Bundle bundle = new Bundle();
                        bundle.putString("balance", data_point_balance);
                        bundle.putString("vip", data_point_vip);
                        bundle.putString("lv", Integer.toString(data_role_level));
                        bundle.putString("partyName", data_point_party);
                        bundle.putString("roleName", data_role_name);
                        bundle.putString("roleId", data_role_id);
                        bundle.putString("serverName", data_server_name);


                        miBuyinfo.setExtraInfo(bundle);
                    } else { //channel_product_id

                        // A productResponseList that cannot be parsed fails the payment with
                        // -15008 before Xiaomi is called; the return only leaves this Runnable.
                        ProductResponse productResponse;
                        try {
                            productResponse = ProductResponse.createFromString(productResponseListJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onFail(-15008, "pay failed", null);
                            MSLog.e(TAG, "response转换失败");
                            return;
                        }
                        miBuyinfo.setProductCode(productResponse.getChannelProductId());
                        // Product-code purchases always buy exactly one unit.
                        miBuyinfo.setCount(1);
                    }

                    //调起小米SDK支付
                    MiCommplatform.getInstance().miUniPay((Activity) context, miBuyinfo, new OnPayProcessListener() {
                        @Override
                        public void finishPayProcess(int i) {
                            MSLog.d(TAG, "xiaomi pay code: " + i);
                            // Both -18006 and 0 are reported as success with the order number as
                            // data; -18004 maps to -15006 and any other code to -15008.
                            switch (i) {
                                case -18006:
                                    callBack.onSuccess("OK", orderNo);
                                    break;
                                case 0:
                                    // 支付成功。
                                    callBack.onSuccess("OK", orderNo);
                                    break;
                                case -18004:
                                    // 取消支付。
                                    callBack.onFail(-15006, "Payment cancelled", "Payment cancelled");
                                    break;
                                default:
                                    // 支付失败。
                                    callBack.onFail(-15008, "Payment failed", "Payment failed");
                                    break;
                            }
                        }
                    });

                } catch (Exception exception) {
                    MSLog.e(TAG, exception.getMessage());
                    callBack.onFail(-15008, "Payment failed", "Payment failed");
                }
            }
        });

    }

    /**
     * Runs on the caller's thread rather than the main handler and never invokes the callback; the
     * activity is started only when the Xiaomi SDK says the entrance page can be opened.
     */
    public void showDashBoard(final Context context, Uri uri, SDKRouterCallBack callBack) {
        if (MiCommplatform.getInstance().canOpenEntrancePage()) {
            Intent intent = new Intent();
            intent.setAction("com.xiaomi.sdk.window.SHOW_ACTIVITY");
            ((Activity) context).startActivity(intent);
        }
    }


    /**
     * Only code 10001 triggers cb.onSuccess; any other code returns without a callback, so callers
     * get nothing when the user does not choose to exit.
     */
    public void exit(final Context context, final SDKRouterCallBack cb) {
        final Activity activity = (Activity) context;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
                    @Override
                    public void onExit(int code) {

                        switch (code) {
                            case 10001:
                                //用户选择退出
                                cb.onSuccess("OK", new Object());
                                break;

                            default:
                                break;
                        }
                    }
                });
            }

        });
    }

    /**
     * Always succeeds with "XIAOMI_CASUAL"; when no Xiaomi account is available the exception is
     * swallowed and the JSON object is empty.
     */
    public void getPaymentParam(final Context context, final Uri uri, final SDKRouterCallBack back) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid",MiCommplatform.getInstance().getMiAccountInfo().getUid());
        }catch (Exception e){}
        back.onSuccess("XIAOMI_CASUAL", jsonObject);
    }

    public void reportRoleInfo(final Context context, final Uri uri, final SDKRouterCallBack back) {

        // Every query parameter is copied into a fresh map, so pay sees exactly the parameters of
        // the latest report and none from earlier ones.
        final HashMap<String, Object> map = new HashMap<>();
        Set<String> param = uri.getQueryParameterNames();
        if (param != null) {
            for (final String key : param) {
                map.put(key, uri.getQueryParameter(key));
            }
        }
        reportMap = map;

        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                int data_role_level;
                // Both values must parse: a level of "20" with a non-numeric stat type still
                // resets the level to 1, because the second parse throws into the same catch.
                try {
                    String level = StringUtils.getVaildString(uri.getQueryParameter("data_role_level"));
                    String stattype = StringUtils.getVaildString(uri.getQueryParameter("data_stat_type"));
                    data_role_level = Integer.parseInt(level);
                    Integer.parseInt(stattype);
                } catch (Exception e) {
                    data_role_level = 1;
                }

                try {
                    String data_role_name = StringUtils.getVaildString(uri.getQueryParameter("data_role_name"));
                    String data_role_id = StringUtils.getVaildString(uri.getQueryParameter("data_role_id"));
                    String data_server_id = StringUtils.getVaildString(uri.getQueryParameter("data_server_id"));
                    String data_server_name = StringUtils.getVaildString(uri.getQueryParameter("data_server_name"));
                    String data_zone_id = StringUtils.getVaildString(uri.getQueryParameter("data_zone_id"));
                    String data_zone_name = StringUtils.getVaildString(uri.getQueryParameter("data_zone_name"));

                    RoleData gameRoleData = new RoleData();
                    gameRoleData.setLevel(data_role_level + "");
                    gameRoleData.setRoleId(data_role_id);
                    gameRoleData.setRoleName(data_role_name);
                    gameRoleData.setServerId(data_server_id);
                    gameRoleData.setServerName(data_server_name);
                    gameRoleData.setZoneId(data_zone_id);
                    gameRoleData.setZoneName(data_zone_name);

                    // The context is cast to an Activity; a failure here is only logged, so the
                    // caller is not told.
                    MiCommplatform.getInstance().submitRoleData((Activity) context, gameRoleData);
                    MSLog.i(TAG, "Xiaomi.reportRoleInfo " + gameRoleData.toString());
                } catch (Exception e) {
                    MSLog.i(TAG, "Xiaomi.reportRoleInfo " + e.getMessage());

                }
            }
        });
        // Success is reported immediately, before the posted Runnable has submitted the role data,
        // and regardless of its outcome.
        back.onSuccess("OK", new Object());
    }

    /**
     * Posts onUserAgreed to the main thread for each activity created; the catch covers only
     * posting, not the Xiaomi call itself.
     */
    public void onCreate(Activity activity) {
        try {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    MiCommplatform.getInstance().onUserAgreed(activity);
                }
            });
        } catch (Exception e) {
            MSLog.i(TAG, "Xiaomi.onCreate");
        }
    }

    /**
     * Fails with -11001 when no Xiaomi account is logged in; otherwise builds
     * {"loginType":"XIAOMI_ONLINE","params":{"uid","session"},"appId"} and hands it with the
     * callback to CertificationUtils, and any exception while building reports -11001 with empty
     * message and data.
     */
    public void getCertification(Context context, Uri uri, SDKRouterCallBack back) {
        if(MiCommplatform.getInstance().getMiAccountInfo() == null){
            back.onFail(-11001,"未登录","");
            return;
        }
        try {
            String uid = MiCommplatform.getInstance().getMiAccountInfo().getUid();
            String session = MiCommplatform.getInstance().getMiAccountInfo().getSessionId();
            // The app id comes synchronously from the router's coreData/getAppID action and is
            // cast to String.
            String appid =(String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),"coreData/getAppID",null);
            JSONObject object = new JSONObject();
            JSONObject params = new JSONObject();
            params.put("uid",uid);
            params.put("session",session);
            object.put("loginType","XIAOMI_ONLINE");
            object.put("params",params);
            object.put("appId",appid);
            CertificationUtils.getCertification(context,object,back);
        }catch (Exception e){
            back.onFail(-11001,"","");
            MSLog.i(TAG,"Xiaomi.getCertification 异常" + e.getMessage());
        }
    }


    public void onDestroy(Activity activity) {

    }

    private void reportUserEvent(String realNameFlag, String minors, String age) {
        UserEventData data = new UserEventData();
        data.realNameFlag = realNameFlag;
        data.minors = minors;
        data.age = age;
        MsChannelProvider.userEventDataUpload(data);
    }

    private void reportUserEvent() {
        UserEventData data = new UserEventData();
        data.realNameFlag = "1";
        MsChannelProvider.userEventDataUpload(data);
    }

    /**
     * Reads the process command line from /proc/<pid>/cmdline; trim strips the trailing NUL
     * characters because they are below the space character, and any read error returns null.
     */
    public static String getProcessName() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 是否主进程
     *
     * @param context 上下文
     * @return 是否主进程
     */
    public static boolean isMainProcess(Context context) {
        // An unknown process name counts as the main process, so initialisation still runs when
        // /proc cannot be read.
        String procName = getProcessName();
        if (TextUtils.isEmpty(procName)) {
            return true;
        }
        String packageName = context.getPackageName();
        return packageName.equals(procName);
    }
}

/*
 * Connects a Cocos game activity to the MSLDSDK platform SDK and relays results to the script side
 * as JSON events through JsbBridgeMssdk.dispatchEventToScript. onCreate initialises the SDK and
 * registers one notify listener, and the lifecycle overrides forward their calls to MSLDSDK.Act.
 * Script-facing methods store the caller's message id in a field (login, logout, delete-account,
 * pay), and later callbacks or notifications send their reply to that stored id. mIsSdkInitFinish
 * gates the login entry points, and mPlayerId, set on login, gates payment. getCustomChannel()
 * chooses between the SDK's own account and pay flows ("1") and channel-proxy flows, most of which
 * first ask "channelProxy/isSupport".
 */
package com.talvetro.mssdk;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.CocosActivity;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.base.gson.JsonArray;
import com.ms.sdk.base.gson.JsonObject;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.core.bean.MSLDConfig;
import com.ms.sdk.core.callback.MSLDCallback;
import com.ms.sdk.core.callback.MSLDNotifyListener;
import com.ms.sdk.core.callback.MSLDPayCallback;
import com.ms.sdk.plugin.login.bean.MSLDAccount;
import com.ms.sdk.utils.EncryptUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Runs as the game's Cocos activity and hands itself to JsbBridgeMssdk.start, so the bridge's
 * script calls arrive on this instance's public methods.
 */
public class MainActivity extends CocosActivity {
    /**
     * Log tag that printInfo uses for every Log.d line.
     */
    static final String TAG = "MainActivity";
    /**
     * Set to true only by the initSDK success callback, and no shown code sets it back to false.
     * While it is false, autoLogin, guestLogin, accountLogin and showUserCenter reply through
     * loginFail("未初始化") instead of calling the SDK.
     */
    private boolean mIsSdkInitFinish = false;
    /**
     * Filled by loginSuccess from the account's playerId. publicPay and channelPay treat an empty
     * value as "not logged in". The order-polling, push-alias and report calls read it.
     */
    private String mPlayerId = "";
    /**
     * Written by autoLogin and accountLogin before the init check. guestLogin and showChannelLogin
     * do not write it, so their results go to whichever id was stored last.
     */
    private String mLoginMsgID = "";
    /**
     * Written by logout. onLogout sends reason "1" here, and logout uses it directly when the
     * channel reports no logout support.
     */
    private String mLogoutMsgID = "";
    /**
     * Written by deleteAccount. onLogout sends every logoutReason other than "1" to this id.
     */
    private String mDeleteAccountMsgID = "";
    /**
     * Written by pay before routing. The publicPay and channelPay callbacks use it, and
     * onPaySuccess sends one event per decrypted order to it.
     */
    private String mPayMsgID = "";
    /**
     * Assigned as the last step of onCreate. It stays null when onCreate returns early because the
     * activity is not the task root. channel_trackEvent_createRole reads and writes it.
     */
    private SharedPreferences mSharedPreferences = null;

    /**
     * 是否记录Debug日志
     */
    private boolean mIsDebug = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-root instance returns right after super.onCreate and skips SDK create, init,
        // bridge start and preferences. onDestroy uses the same test, so MSLDSDK.Act.onDestroy
        // runs only for an instance that ran MSLDSDK.Act.onCreate.
        if(!isTaskRoot()){return;}
        // The SDK's activity hook runs before initSDK, so the SDK has the activity and its saved
        // state before init starts.
        MSLDSDK.Act.onCreate(this, savedInstanceState);
        initSDK();
        // The bridge starts after initSDK has been called, not after init finishes, so script
        // calls that arrive early find mIsSdkInitFinish still false.
        JsbBridgeMssdk.start(this, mIsDebug);
        DLogXManager.getInstance().init(this, mIsDebug);
        QuestionnaireManager.getInstance().init(this);
        // Preference file "jelly" holds the CreateRolePlayerId key that
        // channel_trackEvent_createRole uses to skip repeat reports.
        mSharedPreferences = this.getSharedPreferences("jelly", Context.MODE_PRIVATE);
    }

    /**
     * 初始化SDK
     */
    private void initSDK() {
        // The listener is registered before MSLDSDK.initSDK is called, so it is in place by the
        // time init begins.
        registerNotifyListener();
        MSLDSDK.initSDK(this, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                printInfo("初始化成功");
                // Only the success path sets the flag. A failure just logs the code and leaves
                // every login entry point answering "未初始化". No shown code retries init.
                mIsSdkInitFinish = true;
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                printInfo("初始化失败, code = " + code);
            }
        });
    }


    /**
     * One listener handles every SDK notification by code. 3 decrypts orders, 2 handles logout or
     * deletion, and 4, 6, 7 and 11 share onPolicyMinors. 5, 8, 9, 14 and 15 each have their own
     * handler. For code 1 the data is cast to MSLDAccount. Any other code is ignored.
     */
    private void registerNotifyListener() {
        MSLDSDK.registerNotifyListener(new MSLDNotifyListener() {
            @Override
            public void notify(int code, String msg, Object data) {
                // 所有登录成功的account都通过这个code通知
                if (code == 1) {
                    // The script receives login results from the login action callbacks through
                    // loginSuccess, not from this notification branch.
                    MSLDAccount account = (MSLDAccount) data;

                    // 充值成功
                } else if (code == 3) {
                    printInfo("<<<<<<<<<<<<<支付成功通知<<<<<<<<<<<<<<<<<<");
                    // data must be the Base64 payload that onPaySuccess decrypts. The order events
                    // it produces go to mPayMsgID.
                    onPaySuccess(data);

                } else if (code == 9) {
                    onCustomizeMessage(data);
                } else if (code == 8) {
                    onUserInfoField(data);
                } else if (code == 2) {
                    onLogout(data);
                } else if (code == 4
                        || code == 6
                        || code == 7
                        || code == 11) {
                    // These four codes share one handler. The code is passed along and becomes the
                    // "type" field, which tells them apart on the script side.
                    onPolicyMinors(data, code);
                } else if (code == 5) {
                    onPolicyNoAuthPlayTimeLimit(data);
                } else if (code == 14) {
                    onPolicyRealPersonPhoneVerification(data);
                } else if (code == 15) {
                    onPolicyMinorsParentalAuthorization(data);
                }

            }
        });
    }


    /**
     * 获取防沉迷类型
     * @param code 强弱限制类型
     * */
    private String getAntiAddictionType(int code) {
        // Maps a policy notification code to a string type: 5→"1", 4→"2", 11→"3", 6→"4", 7→"5".
        // Any other code, for example 14, falls through to "unknown".
        switch (code) {
            //玩法局部未认证时长限制
            case 5:
                return "1";
            //游玩时长限制(与实名认证无关，向用户告知时长)
            case 4:
                return "2";
            //游玩时长限制（5岁-10岁）
            case 11:
                return "3";
            //实名认证后8‐16岁充值限制
            case 6:
                return "4";
            //实名认证16岁以上不能充值
            case 7:
                return "5";
        }

        return "unknown";
    }

    private void checkRealNameStatus(final String limitStatus) {
        // Asks the SDK for real-name info. On success the map must hold Integer values for
        // realNameStatus and age, because the (int) casts unbox them and a missing key throws
        // NullPointerException.
        MSLDSDK.action(this, "policy/realNameInfo", null, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                HashMap<String, Object> info = (HashMap<String, Object>) data;
                int realNameStatus = (int) info.get("realNameStatus");
                String message = (String) info.get("msg");
                int age = (int) info.get("age");
                printInfo("getRealNameInfo status :" + realNameStatus + " message:" + message + " age:" + age);

                // Only limitStatus "1" produces a MSG_POLICY event carrying the real-name status.
                // Any other value is only logged. limitStatus must not be null, since equals is
                // called on it.
                if(limitStatus.equals("1")){
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
                    jsonObject.addProperty("status", realNameStatus);
                    jsonObject.addProperty("limitStatus", limitStatus);
                    JsbBridgeMssdk.dispatchEventToScript(JsbBridgeMssdk.MSG_POLICY, jsonObject);
                }
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                printInfo("getRealNameInfo onFail :" + msg);
            }
        });
    }

    private void onUserInfoField(Object data) {
        HashMap<String, Object> map = (HashMap<String, Object>) data;
        int field = ((Integer) map.get("field")).intValue();
        int isNew = ((Integer) map.get("isNew")).intValue();
        MSLDAccount account = (MSLDAccount) map.get("account");
    }

    private void onLogout(Object data) {
        // A null map, or one without "logoutReason", is logged and returns without sending
        // anything to the script.
        HashMap<String, Object> logOutMap = (HashMap<String, Object>) data;
        if (logOutMap == null || !logOutMap.containsKey("logoutReason")) {
            printInfo("无原因登出");
            return;
        }
        String logoutReason = (String) logOutMap.get("logoutReason");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
        jsonObject.addProperty("logoutReason", logoutReason);

        //退出登录
        if (logoutReason.equals("1")) {
            JsbBridgeMssdk.dispatchEventToScript(mLogoutMsgID, jsonObject);
        } else {
            JsbBridgeMssdk.dispatchEventToScript(mDeleteAccountMsgID, jsonObject);
        }
    }

    //支付成功
    private void onPaySuccess(Object data) {
        // Starts empty and is replaced by the SDK's stored key when coreData/getPublicKey returns
        // a non-null value.
        String publicKey = "";
        //密钥
        Object publicKeyObj =  SDKRouter.getInstance().syncAction(this, "coreData/getPublicKey", null);
        if (publicKeyObj != null) {
            publicKey = (String) publicKeyObj;
        }
        byte[] fileValue = publicKey.getBytes();
        // The notification data is Base64 text wrapping RSA ciphertext. The key string is also
        // Base64 and is decoded inside the decryptRSA call.
        byte[] data_byte = Base64.decode(data.toString(), Base64.NO_WRAP);
        //解密返回结果
        byte[] decodeByteArray = EncryptUtils.decryptRSA(data_byte, Base64.decode(fileValue, Base64.NO_WRAP), true, "RSA/ECB/PKCS1Padding");
        String result = new String(decodeByteArray);

        // Sends one event per order, each to the same mPayMsgID. A response with two orders yields
        // two events, and an empty array yields none.
        JSONArray orderArray = JSONObject.parseObject(result).getJSONArray("response");
        for (int j = 0; j< orderArray.size(); j++){
            String orderNo = ((JSONObject)orderArray.get(j)).getString("orderNo");

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
            jsonObject.addProperty("orderNo", orderNo);
            JsbBridgeMssdk.dispatchEventToScript(mPayMsgID, jsonObject);
        }
    }

    /**
     * 未认证玩法规则
     */
    private void onPolicyNoAuthPlayTimeLimit(Object data) {
        HashMap<String,Object> result = (HashMap<String,Object>) data;
        printInfo("政策回调 result:" + result.toString());

        // Only limitStatus goes to the script. type is fixed at 5, matching the notify code that
        // routes here.
        String status = (String) result.get("limitStatus");
        String describe = (String) result.get("describe");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
        jsonObject.addProperty("type", 5);
        jsonObject.addProperty("status", status);
        JsbBridgeMssdk.dispatchEventToScript(JsbBridgeMssdk.MSG_POLICY, jsonObject);
    }


    /**
     * 政策-防沉迷
     */
    private void onPolicyMinors(Object data, int code) {
        printInfo("政策回调code:" + code);
        // The map must be non-null, because toString is called on it for logging. For example,
        // code 6 with limitStatus "1" sends {"code":OK,"type":6,"status":"1"} to MSG_POLICY.
        HashMap<String,Object> result = (HashMap<String,Object>) data;
        printInfo("政策回调 result:" + result.toString());
        String status = (String) result.get("limitStatus");
        String describe = (String) result.get("describe");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
        jsonObject.addProperty("type", code);
        jsonObject.addProperty("status", status);
        JsbBridgeMssdk.dispatchEventToScript(JsbBridgeMssdk.MSG_POLICY, jsonObject);
    }

    private void onPolicyRealPersonPhoneVerification(Object data) {
        HashMap<String,Object> result = (HashMap<String,Object>) data;
        String limitStatus = (String) result.get("limitStatus");
        if (limitStatus.equals("0")) {
            //显示弹窗，建议游戏做，此处应该不需要
        } else if (limitStatus.equals("1")) {
            //需要做游戏登出处理,此处无合规，应该不需要处理
        }
    }

    private void onPolicyMinorsParentalAuthorization(Object data) {
        HashMap<String,Object> result = (HashMap<String,Object>) data;
        String limitStatus = (String) result.get("limitStatus");
        limitStatus.equals("1");
    }

    /**
     * 处理自定义消息
     */
    private void onCustomizeMessage(Object data) {
        String msg = (String) data;
    }

    // 处理登录
    public void autoLogin(String msgId) {
        // The id is stored before the init check, so the "未初始化" failure is also reported on this
        // id.
        mLoginMsgID = msgId;
        if (mIsSdkInitFinish) {
            // 有缓存的账号时自动登录
            MSLDSDK.action(this, "directAccount/autoLogin",
                    new HashMap<String, Object>(), new MSLDCallback<MSLDAccount>() {
                        @Override
                        public void onSuccess(String msg, MSLDAccount data) {
                            loginSuccess(data);
                        }

                        @Override
                        public void onFail(int code, String msg, Object errorData) {
                            loginFail(msg);
                        }
                    });
        } else {
            loginFail("未初始化");
        }
    }

    public void guestLogin() {
        // Takes no message id, so its success or failure is dispatched to mLoginMsgID as left by
        // the previous autoLogin or accountLogin call.
        if (mIsSdkInitFinish) {
            printInfo("guestLogin");
            MSLDSDK.action(this, "directAccount/guestLogin",
                    new HashMap<String, Object>(), new MSLDCallback<MSLDAccount>() {
                        @Override
                        public void onSuccess(String msg, MSLDAccount data) {
                            printInfo("guest login onSuccess" + " playerId: " + data.playerId);
                            loginSuccess(data);

                        }

                        @Override
                        public void onFail(int code, String msg, Object errorData) {
                            printInfo("guest login onFail " + msg);
                            loginFail(msg);

                        }
                    });
        } else {
            printInfo("未初始化成功!!!!!!");
            loginFail("未初始化");
        }
    }

    /**
     * Runs after any successful login. The script is notified first. Then order polling starts,
     * the push alias and token are handled, the float view is shown and the channel login report
     * is sent.
     */
    private void loginSuccess(MSLDAccount data) {
        printInfo("登录成功");
        // Must be assigned before the maps below are built, because their initializer blocks read
        // mPlayerId when they are constructed.
        mPlayerId = data.playerId;

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
        jsonObject.addProperty("playerId", data.playerId);
        // platform is the constant from getCustomChannel, not the channel id from the SDK config
        // that getChannelID returns.
        jsonObject.addProperty("platform", getCustomChannel());
        jsonObject.addProperty("loginType", data.loginType);
        JsbBridgeMssdk.dispatchEventToScript(mLoginMsgID, jsonObject);

        // 开启订单轮询
        MSLDSDK.action(this, "payment/startOrderPollin",
                new HashMap<String, Object>() {{
                    put("playerId", mPlayerId);
                }}, null);

        // 设置别名
        MSLDSDK.action(this, "jpushpush/setAlias",
                new HashMap<String, Object>() {
                    {
                        put("alias", mPlayerId);
                    }
                }, new MSLDCallback() {
                    @Override
                    public void onSuccess(String s, Object o) {
                        printInfo("jpush set alias success");
                    }

                    @Override
                    public void onFail(int i, String s, Object o) {
                        printInfo("jpush set alias failed code" + i + ", msg:" + s);
                    }
                });

        // 获取pushToken
        String pushTokenJsonStr = (String) MSLDSDK.syncAction(this, "jpushpush/pushToken", null);
        printInfo("pushTokenJsonStr : " + pushTokenJsonStr);
        if (pushTokenJsonStr != null && !pushTokenJsonStr.isEmpty()) {
            try {
                JSONObject pushTokenJson = JSONObject.parseObject(pushTokenJsonStr);
                int platform = pushTokenJson.getIntValue("platform");
                String pushToken = pushTokenJson.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // showFloatView skips itself when the channel explicitly reports no floatView support.
        showFloatView();
        // Also sends the create-role and upgrade-role reports, so one login can produce up to
        // three channel reports.
        channel_trackEvent_login(mPlayerId);
    }

    private void loginFail(String msg) {
        printInfo("登录失败");

        JsonObject jsonObject = new JsonObject();
        // Failures carry MSG_CODE_ERROR and the SDK message, for example "未初始化" when the SDK is
        // not ready.
        jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_ERROR);
        jsonObject.addProperty("msg", msg);
        JsbBridgeMssdk.dispatchEventToScript(mLoginMsgID, jsonObject);
    }


    public void logout(String msgId) {
        // The id is stored first. Only the unsupported-channel branch replies on it directly.
        // Other logout results reach the script only through onLogout.
        mLogoutMsgID = msgId;
        printInfo("logout");
        if(getCustomChannel().equalsIgnoreCase("1")){
            // Channel "1" uses the SDK's own account logout. Its callbacks only log and stop order
            // polling, and send nothing to the script.
            MSLDSDK.action(this, "directAccount/logout",
                    new HashMap<String, Object>(), new MSLDCallback() {
                        @Override
                        public void onSuccess(String msg, Object data) {
                            printInfo("logout onSuccess" + " playerId: " + mPlayerId);
                            // 停止订单轮询
                            MSLDSDK.action(MainActivity.this, "payment/stopOrderPollin", null, null);
                        }

                        @Override
                        public void onFail(int code, String msg, Object errorData) {
                            printInfo("logout onFail : " + msg);
                        }
                    });
        }else {

            HashMap<String, Object> map = new HashMap<>();
            map.put("key", "logout");
            // An explicit false means unsupported. A null result is treated as unknown and falls
            // through to the channel logout below.
            Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", map);

            if (result != null && !((Boolean) result).booleanValue()){
                printInfo("channel logout not support");

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_ERROR);
                jsonObject.addProperty("msg", "channel logout not support");
                // logoutReason "1" is included so the reply has the same shape as onLogout's
                // logout event.
                jsonObject.addProperty("logoutReason", "1");
                JsbBridgeMssdk.dispatchEventToScript(mLogoutMsgID, jsonObject);
                return ;


            }

            // Channel logout mirrors the channel-"1" path: success stops order polling and failure
            // only logs.
            MSLDSDK.action(this, "channelProxy/logout",
                    new HashMap<String, Object>(), new MSLDCallback() {
                        @Override
                        public void onSuccess(String msg, Object data) {
                            printInfo("channel logout onSuccess" + " playerId: " + mPlayerId);
                            // 停止订单轮询
                            MSLDSDK.action(MainActivity.this, "payment/stopOrderPollin", null, null);

                        }

                        @Override
                        public void onFail(int code, String msg, Object errorData) {
                            printInfo("channel logout onFail : " + msg);
                        }
                    });

        }
    }

    public void accountLogin(final String msgId) {
        // Stored before any check, so both "未初始化" and the SDK login result are reported on this
        // id.
        mLoginMsgID = msgId;

        if (mIsSdkInitFinish) {
            // Channel "1" opens the SDK's phone or username login. Other channels go through
            // showChannelLogin, which returns without a reply when the channel reports no login
            // support.
            if(getCustomChannel().equals("1")) {
                MSLDSDK.action(this, "account/login",
                        new HashMap<String, Object>(),
                        new MSLDCallback<MSLDAccount>() {
                            @Override
                            public void onSuccess(String msg, MSLDAccount data) {
                                printInfo("onSuccess: 登录(即手机号/用户名登录)成功");
                                loginSuccess(data);
                            }

                            @Override
                            public void onFail(int code, String msg, Object errorData) {
                                printInfo("onFail: 登录(即手机号/用户名登录)失败\ncode = " + code + "\nmsg = " + msg);
                                loginFail(msg);
                            }
                        });
            }else{
                showChannelLogin();
            }

        } else {
            printInfo("未初始化成功!!!!!!");
            loginFail("未初始化");
        }
    }

    /**
     * 显示用户中心
     */
    public void showUserCenter() {
        // When the SDK is not ready, the error goes out through loginFail and therefore on
        // mLoginMsgID, not on a user-center id.
        if (mIsSdkInitFinish) {
            MSLDSDK.action(this, "account/userCenter",
                    new HashMap<String, Object>(), new MSLDCallback() {
                        @Override
                        public void onSuccess(String msg, Object data) {
                            printInfo("userCenter onSuccess" + " playerId: " + mPlayerId);

                        }

                        @Override
                        public void onFail(int code, String msg, Object errorData) {
                            printInfo("userCenter onFail : " + msg);
                        }
                    });
        } else {
            printInfo("未初始化成功!!!!!!");
            loginFail("未初始化");
        }
    }

    /**
     * 显示隐私权限说明
     */
    public void showPrivacyPermission() {
        // Opens the SDK's permission-explanation screen. Success and failure are only logged.
        MSLDSDK.action(this, "policy/showPrivacySpecificationPermission", null, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
                printInfo("showPrivacyRight onSuccess : " + s);
            }

            @Override
            public void onFail(int i, String s, Object o) {
                printInfo("showPrivacyRight onFail code :" + i + ", msg :" + s);
            }
        });
    }

    /**
     * 显示第三方信息共享清单
     */
    public void showThirdPartShare() {
        // Opens the third-party sharing list. The result is only logged.
        MSLDSDK.action(this, "policy/showPrivacySpecificationThirdPartyShare", null, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
                printInfo("showThirdInfoShareonSuccess : " + s);
            }

            @Override
            public void onFail(int i, String s, Object o) {
                printInfo("showThirdInfoShareonFail code :" + i + ", msg :" + s);
            }
        });
    }

    /**
     * 显示个人信息收集清单
     */
    public void showSpecificationCollection() {
        // Opens the personal-information collection list. The result is only logged.
        MSLDSDK.action(this, "policy/showPrivacySpecificationCollection", null, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
                printInfo("specificationCollectionSuccess : " + s);
            }

            @Override
            public void onFail(int i, String s, Object o) {
                printInfo("specificationCollectionFail code :" + i + ", msg :" + s);
            }
        });
    }

    /**
     * 显示协议
     */
    public void showProtocol(String index){
        // A single-entry map carries the protocol index unchanged as a String. The result is only
        // logged.
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("index", index);
        MSLDSDK.action(this, "initGreenChannel/protocol/showProtocols", params, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                printInfo("showProtocol successs");
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                printInfo("showProtocol fail");
            }
        });
    }

    /**
     * 删除账号
     *      - 账号注销
     */
    public void deleteAccount(final String msgId) {
        // The id is stored before the SDK page opens, because the script's reply comes later from
        // onLogout with a reason other than "1". This callback only logs.
        mDeleteAccountMsgID = msgId;
        MSLDSDK.action(this, "deleteAccount/show", null, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                printInfo("注销账号成功");
            }

            @Override
            public void onFail(int s, String s1, Object o) {
                printInfo("注销账号失败: " + s1);
            }
        });
    }

    public void pay(String msgId, String productId, String orderId, String payUrl){
        // The id is stored before routing, so every reply from either pay path, including the
        // "need login first" guard, uses it.
        mPayMsgID = msgId;
        if(getCustomChannel().equals("1")){
            publicPay(productId,orderId,payUrl);
        }else{
            // Non-"1" channels pay through the channel proxy, with the fixed subject "渠道支付".
            channelPay(productId,orderId,payUrl,"渠道支付");
        }
    }

    /**
     * 普通支付
     */
    public void publicPay(final String productId, final String orderId, String payUrl) {
        // Without a logged-in player the script gets an error on mPayMsgID and no SDK call is
        // made.
        if (TextUtils.isEmpty(mPlayerId)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_ERROR);
            jsonObject.addProperty("msg", "need login first");
            JsbBridgeMssdk.dispatchEventToScript(mPayMsgID, jsonObject);
            return;
        }

        // With no usable network only a toast appears, and nothing is sent to the script for this
        // payment.
        if (!isNetworkEnable()) {
            showToast("当前网络不可用");
            return;
        }

        printInfo("PurchaseProduct => " + productId);
        HashMap<String, Object> payMap = new HashMap<String, Object>();

        // 回调通知支付结果的地址
        payMap.put("noticeUrl", payUrl);
        // playerId
        payMap.put("playerId", mPlayerId);
        // 商家的订单号
        payMap.put("mchOrderNo", orderId);
        // attach repeats the merchant order id, so both fields carry the value the script passed
        // in.
        payMap.put("attach", orderId);


        JsonObject product = new JsonObject();
        product.addProperty("productId", productId);
        product.addProperty("quantity", 1);
        JsonArray productList = new JsonArray();
        productList.add(product);
        // The SDK receives the product list as JSON text. For productId "p1" this is
        // [{"productId":"p1","quantity":1}].
        payMap.put("productList", productList.toString());

        MSLDSDK.action(this, "PluginPay/showChargePage", payMap, new MSLDPayCallback() {
            @Override
            public void onComplete() {
                printInfo("支付完成");
                // Polling restarts with the current player id after the pay page completes.
                // onPaySuccess can later send a further event to the same mPayMsgID for each
                // confirmed order.
                MSLDSDK.action(MainActivity.this, "payment/startOrderPollin",
                        new HashMap<String, Object>() {{
                            put("playerId", mPlayerId);
                        }}, null);

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
                // orderNo here is the merchant order id passed to pay, not a number from the SDK.
                jsonObject.addProperty("orderNo", orderId);
                jsonObject.addProperty("productId", productId);
                JsbBridgeMssdk.dispatchEventToScript(mPayMsgID, jsonObject);
            }

            @Override
            public void onCancel() {
                printInfo("onCancel: 支付取消");

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_ERROR);
                jsonObject.addProperty("msg", "User Cancel");
                jsonObject.addProperty("orderNo", orderId);
                jsonObject.addProperty("productId", productId);
                JsbBridgeMssdk.dispatchEventToScript(mPayMsgID, jsonObject);
                showToast("支付取消");
            }

            @Override
            public void onFail(int code, String msg) {
                printInfo("onCancel: 支付失败\ncode = " + code + "\nmsg = " + msg);

                // 未安装微信时提示用户
                if(code == -15011)
                    showToast("未安装微信");
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_ERROR);
                jsonObject.addProperty("msg", "Exception Failed");
                jsonObject.addProperty("orderNo", orderId);
                jsonObject.addProperty("productId", productId);
                JsbBridgeMssdk.dispatchEventToScript(mPayMsgID, jsonObject);
                showToast("支付失败");



            }
        });
    }

    /**
     * 支付结果通知
     */
    public void payReport(final String orderId) {

        // Reports the order as consumed. The outcome is only logged and nothing is sent to the
        // script.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderNo", orderId);
        MSLDSDK.action(this, "payment/reportComsumed", params, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
                printInfo("onSuccess: 已发货的结果通知成功 s = " + s);
            }

            @Override
            public void onFail(int i, String s, Object o) {
                printInfo("onFail: 已发货的结果通知失败 i = " + i + "; s = " + s);
            }
        });


    }

    public void copyClipBoard(String info){
        // The clip label is null and only the plain text is set. A toast confirms the copy.
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null,info);
        cm.setPrimaryClip(mClipData);

        showToast("复制成功");
    }

    /***返回自定义渠道id*/
    public String getCustomChannel() {
        // Returns the bridge's static channel constant. Branches compare it with "1" (SDK flows)
        // or "2" (channel exit).
        return JsbBridgeMssdk.CHANNEL_ID;
    }

    public String getChannelID(){
        //getConfig
        Object configObj = MSLDSDK.syncAction(this, "coreData/getConfig", null);
        if (configObj != null) {
            MSLDConfig msldConfig = (MSLDConfig) configObj;
            return msldConfig.channelId;
        }
        return "";
    }

    public void getChannelIDMsg(String msgID){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
        // Sends the bridge constant CHANNEL_ID, not the config value from getChannelID, in the
        // "msg" field.
        jsonObject.addProperty("msg", JsbBridgeMssdk.CHANNEL_ID);
        JsbBridgeMssdk.dispatchEventToScript(msgID, jsonObject);
    }

    /***  打印一下日志*/
    private void printInfo(String sInfo) {
        Log.d(TAG, sInfo);
    }

    /**
     * Builds a non-cancelable confirm dialog. The caller supplies the positive action. Cancel
     * closes the dialog and hides the system bars again when checkDeviceHasNavigationBar is true.
     */
    private void PopupAlertDialog(String strTitle, String strMsgContent, DialogInterface.OnClickListener okListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(strTitle);
        builder.setMessage(strMsgContent).setCancelable(false).setPositiveButton("确定", okListener);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if(checkDeviceHasNavigationBar()){
                    hideSystemUi();
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean isNetworkEnable() {
        // A null active network counts as unavailable, so airplane mode or no connection returns
        // false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 显示提示
     *
     * @param text 提示内容
     */
    public void showToast(final String text) {
        // Posts to the UI thread so SDK callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void getPolicyRemindTime() {
        MSLDSDK.action(this, "policy/checkTime", null, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                HashMap<String, Object> result = (HashMap<String, Object>) data;
                // The (long) cast needs a Long in the map. An Integer value would throw
                // ClassCastException and a missing key NullPointerException. The values are only
                // logged.
                long remainderPlayTime = (long) result.get("remainderPlayTime");
                String limitStatus = (String) result.get("limitStatus");
                String describe = (String) result.get("describe");
                printInfo("剩余时长：" + remainderPlayTime + ",强弱限制：" + limitStatus + ",限制原因:" + describe);
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                printInfo("获取游戏剩余时长失败  " + msg);
            }
        });
    }

    public void getRealNameInfo (final String msgID) {
        MSLDSDK.action(this, "policy/realNameInfo", null, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                HashMap<String, Object> info = (HashMap<String, Object>) data;
                // realNameStatus and age must be Integer entries, because the (int) casts unbox
                // them.
                int realNameStatus = (int) info.get("realNameStatus");
                String message = (String) info.get("msg");
                int age = (int) info.get("age");
                printInfo("getRealNameInfo status :" + realNameStatus + " message:" + message + " age:" + age);
                JSONObject jresult = new JSONObject();

                jresult.put("code", JsbBridgeMssdk.MSG_CODE_OK);
                jresult.put("status", realNameStatus);
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                JSONObject jresult = new JSONObject();
                jresult.put("code", JsbBridgeMssdk.MSG_CODE_ERROR);
                jresult.put("msg", msg);
            }
        });

    }

    public void showRealName(final String msgID) {
        // Channel "1" opens the SDK's own verification screen. Other channels use
        // showChannelRealNameUI with the same message id.
        if(getCustomChannel().equals("1")){
            MSLDSDK.action(this, "policy/showAuthentication", null, new MSLDCallback() {
                @Override
                public void onSuccess(String msg, Object data) {
                    Toast.makeText(MainActivity.this, "认证成功！", Toast.LENGTH_LONG).show();

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
                    jsonObject.addProperty("msg", msg);
                    JsbBridgeMssdk.dispatchEventToScript(msgID, jsonObject);

                }

                @Override
                public void onFail(int code, String msg, Object errorData) {
                    // Failure code 111129 adds a longer explanatory toast. Every failure still
                    // sends MSG_CODE_ERROR with the SDK message.
                    if (111129 == code) {
                        Toast.makeText(MainActivity.this, "根据国家相关规定，未实名注册和登录的用户不得进行游戏，请您耐心等待认证结果" + msg, Toast.LENGTH_LONG).show();
                    }

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_ERROR);
                    jsonObject.addProperty("msg", msg);
                    JsbBridgeMssdk.dispatchEventToScript(msgID, jsonObject);
                }
            });

        }else{
            // 渠道形式认证
            showChannelRealNameUI(msgID);
        }

    }

    public void submitRealNameInfo(final String realName, final String idCard, final String msgID) {
        // The parameters are an untyped double-brace HashMap holding the name and the id number
        // under the keys the SDK action reads.
        MSLDSDK.action(this, "policy/authentication", new HashMap() {{
            put("realName", realName);
            put("identificationNumber", idCard);
        }}, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                Toast.makeText(MainActivity.this, "认证成功！", Toast.LENGTH_LONG).show();
                JSONObject jresult = new JSONObject();
                jresult.put("code", JsbBridgeMssdk.MSG_CODE_OK);
                jresult.put("msg", msg);
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                Toast.makeText(MainActivity.this, "认证失败！" + msg, Toast.LENGTH_LONG).show();
                JSONObject jresult = new JSONObject();
                jresult.put("code", JsbBridgeMssdk.MSG_CODE_ERROR);
                jresult.put("msg", msg);
            }
        });
    }

    public void showAgeTips() {
        // Shows the age-tips screen with no parameters and no callback, so nothing is logged or
        // reported.
        MSLDSDK.action(this, "initGreenChannel/protocol/showAgeTips", null, null);
    }

    public boolean isChannelSupport(String key) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("key", key);
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", params);
        // Unlike the inline isSupport checks elsewhere, a null answer counts as unsupported here.
        // channelPay and isSupportExit depend on this stricter rule.
        boolean isSupport = false;
        if (result != null)
            isSupport = ((Boolean) result).booleanValue();
        return isSupport;
    }

    public void showChannelLogin() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "login");
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", map);

        // Only an explicit false stops here, and it returns silently without a login reply. A null
        // answer proceeds to the channel login.
        if (result != null && !((Boolean) result).booleanValue()) {
            return;
        }

        MSLDSDK.action(this, "channelProxy/login",
                new HashMap<String, Object>(),
                new MSLDCallback<MSLDAccount>() {
                    @Override
                    public void onSuccess(String msg, MSLDAccount data) {

                        loginSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String msg, Object errorData) {
                        printInfo(msg);
                        loginFail(msg);
                    }
                });
    }



    /**
     * Same guards as publicPay, in order: a player id, then the network, then
     * isChannelSupport("pay"). The support check treats a null answer as unsupported and shows
     * only a toast.
     */
    public void channelPay(final String productId, final String orderId, final String payUrl,final String subject){
        if (TextUtils.isEmpty(mPlayerId)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_ERROR);
            jsonObject.addProperty("msg", "need login first");
            JsbBridgeMssdk.dispatchEventToScript(mPayMsgID, jsonObject);
            return;
        }

        if (!isNetworkEnable()) {
            showToast("当前网络不可用");
            return;
        }

        printInfo("PurchaseProduct => " + productId);

        if (!isChannelSupport("pay")) {
            showToast("不支持渠道支付");
            return;
        }

        HashMap<String, Object> payMap = new HashMap<String, Object>();
        // 玩家id
        payMap.put("playerId", mPlayerId);
        // 回调通知支付结果的地址
        payMap.put("noticeUrl", payUrl);
        // 商家的订单号
        payMap.put("mchOrderNo", orderId);
        // 订单主题
        payMap.put("subject", subject);
        payMap.put("attach", orderId);


        JsonObject product = new JsonObject();
        product.addProperty("productId", productId);
        product.addProperty("quantity", 1);
        JsonArray productList = new JsonArray();
        productList.add(product);
        payMap.put("productList", productList.toString());

        MSLDSDK.action(this, "channelProxy/pay", payMap, new MSLDPayCallback() {
            @Override
            public void onComplete() {
                printInfo("支付完成");
                // Completion restarts order polling and sends MSG_CODE_OK with the merchant order
                // id. Cancel and failure send MSG_CODE_ERROR with "User Cancel" or "Exception
                // Failed".
                MSLDSDK.action(MainActivity.this, "payment/startOrderPollin",
                        new HashMap<String, Object>() {{
                            put("playerId", mPlayerId);
                        }}, null);

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
                jsonObject.addProperty("orderNo", orderId);
                jsonObject.addProperty("productId", productId);
                JsbBridgeMssdk.dispatchEventToScript(mPayMsgID, jsonObject);
            }

            @Override
            public void onCancel() {
                printInfo("onCancel: 支付取消");

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_ERROR);
                jsonObject.addProperty("msg", "User Cancel");
                jsonObject.addProperty("orderNo", orderId);
                jsonObject.addProperty("productId", productId);
                JsbBridgeMssdk.dispatchEventToScript(mPayMsgID, jsonObject);
                showToast("支付取消");
            }

            @Override
            public void onFail(int code, String msg) {
                printInfo("onCancel: 支付失败\ncode = " + code + "\nmsg = " + msg);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_ERROR);
                jsonObject.addProperty("msg", "Exception Failed");
                jsonObject.addProperty("orderNo", orderId);
                jsonObject.addProperty("productId", productId);
                JsbBridgeMssdk.dispatchEventToScript(mPayMsgID, jsonObject);
                showToast("支付失败");
            }
        });

    }

    public void getChannelRealNameInfo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "getCertification");
        // An explicit false support answer returns with no call. A null answer proceeds.
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", map);
        if (result != null && !((Boolean) result).booleanValue()) {
            return;
        }
        MSLDSDK.action(this, "channelProxy/getCertification", null, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                HashMap<String, Object> info = (HashMap<String, Object>) data;
                int realNameStatus = (int) info.get("realNameStatus");
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                printInfo("getChannelRealNameInfo fail");
            }
        });
    }

    /**
     * 显示渠道实名
     *
     * */
    public void showChannelRealNameUI(final String msgId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "callCertification");
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", map);
        if (result != null && !((Boolean) result).booleanValue()) {
            return;
        }
        // The channel certification call is made on the UI thread, because this method may be
        // reached from the script bridge's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSLDSDK.action(MainActivity.this, "channelProxy/callCertification", null, new MSLDCallback() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        HashMap<String, Object> info = (HashMap<String, Object>) data;
                        int realNameStatus = (int) info.get("realNameStatus");

                        // Success sends the SDK message on the caller's id, and failure sends
                        // MSG_CODE_ERROR with the message on the same id.
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_OK);
                        jsonObject.addProperty("msg", msg);
                        JsbBridgeMssdk.dispatchEventToScript(msgId, jsonObject);
                    }

                    @Override
                    public void onFail(int code, String msg, Object errorData) {
                        printInfo("getChannelRealNameInfo fail code:" + code);

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("code", JsbBridgeMssdk.MSG_CODE_ERROR);
                        jsonObject.addProperty("msg", msg);
                        JsbBridgeMssdk.dispatchEventToScript(msgId, jsonObject);

                    }
                });
            }
        });

    }

    /**
     * 渠道退出
     */
     public void showChannelExit() {
         HashMap<String, Object> map = new HashMap<>();
         map.put("key", "exit");
         // Exits only when the channel has not explicitly refused "exit". The channel exit UI then
         // runs on the UI thread.
         Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", map);
         if (result != null && !((Boolean) result).booleanValue()) {
             return;
         }

         runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 MSLDSDK.action(MainActivity.this, "channelProxy/exit", new HashMap<String, Object>(), new MSLDCallback() {
                     @Override
                     public void onSuccess(String msg, Object data) {
                         // Success finishes the activity, then kills the process two seconds
                         // later. A failed exit does nothing, so the game keeps running.
                         finish();
                         new Handler().postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 System.exit(0);
                             }
                         }, 2000);
                     }

                     @Override
                     public void onFail(int code, String msg, Object errorData) {
                     }
                 });
             }
         });

     }

     /**
      * 渠道显示悬浮窗
      * */
    public void showFloatView() {
        // An explicit false floatView answer skips the call. Otherwise the result is only logged.
        // loginSuccess calls this method.
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "floatView");
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", map);
        if (result != null && !((Boolean) result).booleanValue()) {
            return;
        }
        MSLDSDK.action(this, "channelProxy/showFloatView",
                new HashMap<String, Object>(),
                new MSLDCallback() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        printInfo("显示悬浮窗成功 " + msg);
                    }

                    @Override
                    public void onFail(int code, String msg, Object errorData) {
                        printInfo("显示悬浮窗失败 " + msg);
                    }
                });
    }

    /**
     * Uses the same floatView support check as showFloatView. onPause calls this method so the
     * float view is dismissed whenever the activity pauses.
     */
    public void hideFloatView() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "floatView");
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", map);
        if (result != null && !((Boolean) result).booleanValue()) {
            return;
        }
        MSLDSDK.action(this, "channelProxy/dismissFloatView",
                new HashMap<String, Object>(),
                new MSLDCallback() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        printInfo("关闭悬浮窗成功 "+msg);
                    }

                    @Override
                    public void onFail(int code, String msg, Object errorData) {
                        printInfo("关闭悬浮窗失败 " + msg);
                    }
                });
    }

    public void channel_trackEvent_createRole(String playid){
        // Only the last reported player id is remembered. Logging in as A, then A again, skips the
        // second report. B is then reported and replaces A, so A is reported again afterwards.
        String createRolePlayerId = mSharedPreferences.getString("CreateRolePlayerId","");
        if(createRolePlayerId.equals(playid)){
          return;
        }
        HashMap<String, Object> spmap = new HashMap<>();
        spmap.put("key", "report");
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", spmap);
        // The support check comes before storing the id. An unsupported channel therefore leaves
        // the stored id unchanged.
        if (result != null && !((Boolean) result).booleanValue()) {
            printInfo("不支持 trackEvent_createRole");
            return;
        }

        printInfo(" trackEvent_createRole");

        HashMap<String, Object> map = new HashMap<>();

        // Stat type 1 marks this report. Apart from the role id and the timestamp, every field is
        // a fixed literal.
        map.put("data_stat_type", 1);
        map.put("data_role_id", playid);
        map.put("data_role_level", "1");
        map.put("data_role_name", "role_name_test");
        map.put("data_server_id", "1");
        map.put("data_server_name", "server_name");
        map.put("data_combat_value", "1");
        map.put("data_point_value", "1");
        map.put("data_point_balance", "1");
        map.put("data_point_vip", "0");
        map.put("data_zone_id", "1");
        map.put("data_zone_name", "zone");
        // The timestamp is taken when the report is built, not when the role was created.
        map.put("data_role_create_time", System.currentTimeMillis());

        MSLDSDK.action(this, "channelProxy/dataReport", map, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                printInfo("trackEvent_createRole 渠道上报完成  "+msg);
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                printInfo("trackEvent_createRole 渠道上报失败:" + msg);
            }
        });
        // The id is saved right after the report is sent, whether or not the report succeeds.
        // commit writes the preference synchronously.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("CreateRolePlayerId",playid);
        editor.commit();
    }

    /**
     * Stat type 2 report with the same fixed fields. Unlike createRole it has no stored-id check,
     * so it goes out on every login.
     */
    public void channel_trackEvent_upgradeRole(String playid){
        HashMap<String, Object> spmap = new HashMap<>();
        spmap.put("key", "report");
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", spmap);
        if (result != null && !((Boolean) result).booleanValue()) {
            printInfo("不支持 trackEvent_upgradeRole");
            return;
        }

        printInfo(" trackEvent_upgradeRole");

        HashMap<String, Object> map = new HashMap<>();

        map.put("data_stat_type", 2);
        map.put("data_role_id", playid);
        map.put("data_role_level", "1");
        map.put("data_role_name", "role_name_test");
        map.put("data_server_id", "1");
        map.put("data_server_name", "server_name");
        map.put("data_combat_value", "1");
        map.put("data_point_value", "1");
        map.put("data_point_balance", "1");
        map.put("data_point_vip", "0");
        map.put("data_zone_id", "1");
        map.put("data_zone_name", "zone");
        map.put("data_role_create_time", System.currentTimeMillis());

        MSLDSDK.action(this, "channelProxy/dataReport", map, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                printInfo("trackEvent_upgradeRole 渠道上报完成  "+msg);
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                printInfo("trackEvent_upgradeRole 渠道上报失败:" + msg);
            }
        });
    }

    /**
     * Sends the stat type 0 report, then createRole and upgradeRole. Each of those repeats the
     * support query.
     */
    public void channel_trackEvent_login(String playid) {
        HashMap<String, Object> spmap = new HashMap<>();
        spmap.put("key", "report");
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", spmap);
        if (result != null && !((Boolean) result).booleanValue()) {
            printInfo("不支持 trackEvent_login");
            return;
        }

        printInfo(" trackEvent_login");

        HashMap<String, Object> map = new HashMap<>();

        map.put("data_stat_type", 0);
        map.put("data_role_id", playid);
        map.put("data_role_level", "1");
        map.put("data_role_name", "role_name_test");
        map.put("data_server_id", "1");
        map.put("data_server_name", "server_name");
        map.put("data_combat_value", "1");
        map.put("data_point_value", "1");
        map.put("data_point_balance", "1");
        map.put("data_point_vip", "0");
        map.put("data_zone_id", "1");
        map.put("data_zone_name", "zone");
        map.put("data_role_create_time", System.currentTimeMillis());

        MSLDSDK.action(this, "channelProxy/dataReport", map, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                printInfo("trackEvent_login 渠道上报完成  " + msg);
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                printInfo("trackEvent_login 渠道上报失败:" + msg);
            }
        });


        // Called after the login report has been sent. createRole may skip itself for a repeat
        // player id.
        channel_trackEvent_createRole(playid);
        channel_trackEvent_upgradeRole(playid);

    }

    /**
     * Stat type 3 report, sent from showExit before the app closes. It returns silently when the
     * channel refuses "report".
     */
    public void channel_trackEvent_exit(String playid) {
        HashMap<String, Object> spmap = new HashMap<>();
        spmap.put("key", "report");
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport", spmap);
        if (result != null && !((Boolean) result).booleanValue()) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();

        map.put("data_stat_type", 3);
        map.put("data_role_id", playid);
        map.put("data_role_level", "1");
        map.put("data_role_name", "role_name_test");
        map.put("data_server_id", "1");
        map.put("data_server_name", "server_name");
        map.put("data_combat_value", "1");
        map.put("data_point_value", "1");
        map.put("data_point_balance", "1");
        map.put("data_point_vip", "0");
        map.put("data_zone_id", "1");
        map.put("data_zone_name", "zone");
        map.put("data_role_create_time", System.currentTimeMillis());

        MSLDSDK.action(this, "channelProxy/dataReport", map, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                printInfo("trackEvent_exit 渠道上报完成  " + msg);
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                printInfo("trackEvent_exit 渠道上报失败:" + msg);
            }
        });
    }



    /**
     * 是否支持退出
     *
     * @return true支持 false不支持
     */
    public boolean isSupportExit() {
        // Returns true only on an explicit true, so a null answer makes showExit use the confirm
        // dialog.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("key", "exit");
        Object result = MSLDSDK.syncAction(this, "channelProxy/isSupport",
                params);
        if (result != null) {
            return ((Boolean) result).booleanValue();
        }
        return false;
    }

    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = this.getResources();
        // The framework's config_showNavigationBar boolean sets the starting value when the
        // resource exists (id > 0).
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is read by reflection. "qemu.hw.mainkeys" = "1" forces false and
            // "0" forces true. Any other value, or any exception, keeps the resource value.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception ignored) {
        }
        return hasNavigationBar;
    }

    public  void  hideSystemUi(){
        // Combines stable layout, hidden navigation and fullscreen with sticky immersive mode, so
        // swiped-in bars hide again by themselves.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        printInfo(">>>>>>>>>>" + flag);
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }


    public void showExit(String rectString) {
        // Only channel "2" with explicit exit support uses the channel exit. Channel "1", or "2"
        // without support, gets the confirm dialog.
        if(getCustomChannel().equals("2") && isSupportExit()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MSLDSDK.action(MainActivity.this, "channelProxy/exit", new HashMap<String, Object>(), new MSLDCallback() {
                        @Override
                        public void onSuccess(String msg, Object data) {
                            // The exit report is sent first. finish runs 20 ms later and
                            // System.exit 2000 ms later.
                            channel_trackEvent_exit(mPlayerId);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 20);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                }
                            }, 2000);
                        }

                        @Override
                        public void onFail(int code, String msg, Object errorData) {
                        }
                    });
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // The positive button finishes after 20 ms and exits the process after
                        // 2000 ms. The negative button only closes the dialog.
                        PopupAlertDialog("退出游戏", "您确定要退出游戏吗?",new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 20);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.exit(0);
                                    }
                                }, 2000);
                            }
                        });
                    }
                });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each lifecycle override calls super first and then forwards the same call to
        // MSLDSDK.Act.
        MSLDSDK.Act.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MSLDSDK.Act.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MSLDSDK.Act.onPause(this);
        // After forwarding the pause, the channel float view is dismissed. loginSuccess, not
        // onResume, shows it again.
        hideFloatView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MSLDSDK.Act.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy still runs for a non-root instance. Only the SDK destroy is skipped,
        // matching the skipped SDK create in onCreate.
        if(!isTaskRoot()){return;}
        MSLDSDK.Act.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        MSLDSDK.Act.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MSLDSDK.Act.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MSLDSDK.Act.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MSLDSDK.Act.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to showExit, so the default back handling never
        // finishes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExit("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

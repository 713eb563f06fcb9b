/*
 * Checks whether the questionnaire is enabled, fetches the questionnaire page address from the
 * server, and shows that page. openQuestionnaire first asks the router whether questionnaires are
 * enabled. It then calls transformUrlForServer, which trims the player fields from the incoming
 * Uri and posts them to the host's getUrl endpoint. The returned address is shown in an
 * MsWebDialog on the main thread. The caller's SDKRouterCallBack gets onSuccess when the page
 * reaches the finish address, and onFail on cancel or error. showSuccess and showFail are empty
 * static hooks called at the outcomes; only their @NormalReport annotations tell them apart.
 */
package com.ms.sdk.plugin.questionnaire;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ms.sdk.base.custom.report.sdklog.SdkLogInfo;
import com.ms.sdk.base.custom.report.sdklog.SdkLogUtils;
import com.ms.sdk.base.gson.JsonObject;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.baseview.dialog.MsWebDialog;
import com.ms.sdk.baseview.impl.MsWebControlImpl;
import com.ms.sdk.plugin.questionnaire.custom.report.normal.NormalReport;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no instance fields, so concurrent calls share only the constants and the caller-supplied
 * callbacks.
 */
public class MsQuestionnaireApiLogic {

    private static final String TAG = "d5g-MsQuestionnaireApiLogic";
    private static final String QUESTIONNAIRE_FINISH_URL = "localhost/survey_finish";//调查问卷结束页面标识的地址

    /**
     * Lazy holder idiom: the instance is created when InnerClass is first loaded, and JVM class
     * initialisation makes that thread-safe.
     */
    public static MsQuestionnaireApiLogic getInstance() {
        return InnerClass.instance;
    }

    private static class InnerClass {
        private static final MsQuestionnaireApiLogic instance = new MsQuestionnaireApiLogic();
    }

    /**
     * 是否打开调查问卷
     */
    public boolean isEnable(Context context) {
        // Defaults to false, so a null router result or any exception while asking disables the
        // questionnaire.
        boolean isEnable = false;
        try {
            // A non-Boolean result makes the cast throw ClassCastException, which the empty catch
            // below also turns into false.
            Boolean result = (Boolean) SDKRouter.getInstance().syncAction(context, "onlineconfig/isQuestionnaire", null);
            if (null != result) {
                isEnable = result;
            }
        } catch (Exception e) {
        }
        MSLog.i(TAG, "isEnable :" + isEnable);
        // Logged on every check, including the one openQuestionnaire makes, so each open attempt
        // records one enable entry.
        SdkLogInfo sdkLogInfo = new SdkLogInfo("mssdk_questionnaire","questionnaire_enable",String.valueOf(isEnable),"");
        SdkLogUtils.info(sdkLogInfo);
        return isEnable;
    }

    /**
     * Resolves the resource id from its name at call time and returns that string; used for the
     * tip messages passed to onFail.
     */
    final String getString(String idName){
        return ResourceToolsUtils.getString(ResourceToolsUtils.getStringId(idName));
    }

    /**
     * 打开调查问卷
     */
    public void openQuestionnaire(final Context context, Uri url, final SDKRouterCallBack callBack) {
        //判断该问卷是否允许打开
        if (!isEnable(context)) {
            // Fails with -11001 before any network request; showFail is not called on this path.
            MSLog.i(TAG, "openQuestionnaire -- isEnable: false");
            callBack.onFail(-11001, getString( "ms_sdk_questionnaire_tip_no_enable"), "");
            return;
        }
        transformUrlForServer(context, url, new SDKRouterCallBack() { //此方法会将url转换为服务器指向的地址
            @Override
            public void onSuccess(final String s, final Object o) {
                // The dialog is built inside a main-thread post because it is UI work. If the
                // context is not an Activity, the cast throws and the catch below reports -11001.
                MsThreadUtil.postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // o is the data string from the getUrl response, which
                            // transformUrlForServer passes through unchanged.
                            String tempUrl = (String) o;
                            if (!TextUtils.isEmpty(tempUrl)) {
                                MsWebDialog.with((Activity) context)
                                        .setUrl(tempUrl)
                                        .setFinishUrl(QUESTIONNAIRE_FINISH_URL) //设置   问卷完成页面   这个地址
                                        .setControlCallback(new MsWebControlImpl() {
                                            // The user closing the dialog reaches the caller as a
                                            // failure with the cancel tip and the same -11001 code
                                            // used for other failures.
                                            @NormalReport(
                                                    eventId = "mssdk_questionnaire",
                                                    eventParam = "questionnaire_close"
                                            )
                                            @Override
                                            public void close() {
                                                callBack.onFail(-11001, getString( "ms_sdk_questionnaire_tip_cancel"), "");
                                            }

                                            // The body is empty; only the annotation values mark a
                                            // failed submission.
                                            @NormalReport(
                                                    eventId = "mssdk_questionnaire",
                                                    eventParam = "questionnaire_submit",
                                                    eventParamValue = "submit_fail"
                                            )
                                            @Override
                                            public void onError(int code, String describe) {

                                            }

                                            @Override
                                            public void goForword() {

                                            }

                                            // Reached when the page hits the finish address. The
                                            // caller gets the shown address wrapped as JSON, for
                                            // example {"url":"abc"}, with an empty message.
                                            @NormalReport(
                                                    eventId = "mssdk_questionnaire",
                                                    eventParam = "questionnaire_submit",
                                                    eventParamValue = "submit_success"
                                            )
                                            @Override
                                            public void autoClose() {
                                                // If building the JSON throws, this stays "" and
                                                // onSuccess is still called.
                                                String dataToJson = "";
                                                try {
                                                    JsonObject jsonObject = new JsonObject();
                                                    jsonObject.addProperty("url", tempUrl);
                                                    dataToJson = jsonObject.toString();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                MSLog.i(TAG, "finishSubmit data:" + dataToJson);
                                                callBack.onSuccess("", dataToJson);
                                            }

                                            @Override
                                            public void refresh() {

                                            }

                                            @Override
                                            public void goBack() {

                                            }
                                        })
                                        .showWeb();
                                // Marked as shown right after showWeb, before the user does
                                // anything in the page.
                                showSuccess();
                            } else {
                                // An empty address from the server counts as a show failure and
                                // returns the no-url tip.
                                showFail();
                                callBack.onFail(-11001, context.getString(ResourceToolsUtils.getStringId( "ms_sdk_questionnaire_tip_no_url")), "");
                            }
                        } catch (Exception e) {
                            showFail();
                            callBack.onFail(-11001, "", "");
                            MSLog.i(TAG, "openQuestionnaire e:" + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String message, Object data) {
                callBack.onFail(code, message, data);
            }
        });
    }

    /**
     * Validates the query parameters of url, posts them to the server and passes the server's
     * reply to callBack. Every failure path calls showFail first, so openQuestionnaire's onFail
     * only forwards.
     */
    private void transformUrlForServer(final Context context, Uri url, final SDKRouterCallBack callBack) {
        try {
            // Missing parameters become "" and present ones are trimmed, so whitespace-only values
            // count as empty in the check below.
            String playerId = getVaildString(url.getQueryParameter("playerId"));
            String serverId = getVaildString(url.getQueryParameter("serverId"));
            String roleId = getVaildString(url.getQueryParameter("roleId"));
            String extra = getVaildString(url.getQueryParameter("extra"));
            String level = getVaildString(url.getQueryParameter("level"));
            String accruingAmounts = getVaildString(url.getQueryParameter("accruingAmounts"));
            String consecutiveDays = getVaildString(url.getQueryParameter("consecutiveDays"));
            String questionUrl_ = getVaildString(url.getQueryParameter("url"));
            MSLog.i(TAG, "openQuestionnaire -- playerId: " + playerId + " serverId: " + serverId
                    + " roleId: " + roleId + " extra:" + extra);
            MSLog.i(TAG, "openQuestionnaire -- level: " + level + " accruingAmounts: " + accruingAmounts
                    + " consecutiveDays: " + consecutiveDays+" questionUrl : "+questionUrl_);
            // Six fields are required; extra and url are optional. Example:
            // ?playerId=p1&serverId=s2&roleId=r3&level=10&accruingAmounts=0&consecutiveDays=3
            // passes, while leaving out level fails with -11005.
            if (TextUtils.isEmpty(playerId)
                    || TextUtils.isEmpty(serverId)
                    || TextUtils.isEmpty(roleId)
                    || TextUtils.isEmpty(level)
                    || TextUtils.isEmpty(accruingAmounts)
                    || TextUtils.isEmpty(consecutiveDays)) {
                MSLog.i(TAG, "openQuestionnaire -- param is null");
                showFail();
                callBack.onFail(-11005, context.getString(ResourceToolsUtils.getStringId( "ms_sdk_questionnaire_tip_param_null")), "");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("playerId", playerId);
            params.put("serverId", serverId);
            params.put("roleId", roleId);
            // extra is always sent, as "" when absent, while url is added only when non-empty.
            params.put("extra", extra);
            params.put("level", level);
            params.put("accruingAmounts", accruingAmounts);
            params.put("consecutiveDays", consecutiveDays);
            if (!TextUtils.isEmpty(questionUrl_)) {
                params.put("url", questionUrl_);
            }

            // The endpoint is the router-supplied host plus a fixed path.
            String msHost = (String) SDKRouter.getInstance().syncAction(context, "coreData/getMsHost", null);
            String tempUrl = msHost + "/ms-gift/sdk_/questionaire/getUrl";
            MSLog.i(TAG, "openQuestionnaire -- url: " + tempUrl);
            MsRequest.post(context, tempUrl, params, new MsRequestCallback<String>() {
                @Override
                public void onSuccess(int code, String msg, String data) {
                    MSLog.i(TAG, "onSuccess -- code: " + code + " msg:" + msg + " data:" + data);
                    // msg and data are forwarded as-is; data becomes the dialog address in
                    // openQuestionnaire.
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFailure(int code, String msg, Object data) {
                    MSLog.i(TAG, "onFailure -- code: " + code + " msg:" + msg + " data:" + data);
                    // Network or server failures keep the server's own code and message instead of
                    // -11001.
                    showFail();
                    callBack.onFail(code, msg, data);
                }
            });
        } catch (Exception e) {
            // Any exception raised here, such as one from a null url, ends as -11001 with an empty
            // message.
            showFail();
            callBack.onFail(-11001, "", "");
            MSLog.i(TAG, "openQuestionnaire e:" + e.getMessage());
        }
    }

    /**
     * Null-safe trim applied to every query parameter.
     */
    public static String getVaildString(String srcString) {
        if (srcString == null) {
            return "";
        } else {
            return srcString.trim();
        }
    }

    /**
     * Empty marker called on each failed show path; the annotation carries show_fail.
     */
    @NormalReport(
            eventId = "mssdk_questionnaire",
            eventParam = "questionnaire_show",
            eventParamValue = "show_fail"
    )
    static void showFail(){

    }
    /**
     * Empty marker called once the dialog's showWeb returns; the annotation carries show_success.
     */
    @NormalReport(
            eventId = "mssdk_questionnaire",
            eventParam = "questionnaire_show",
            eventParamValue = "show_success"
    )
    static void showSuccess(){

    }
}

/*
 * Eagerly created singleton that passes questionnaire requests from the script side to MSLDSDK and
 * replies through JsbBridgeMssdk under the caller's msgId. init must be called with the
 * MainActivity before either request method, since both hand that field to the SDK.
 * questionnaireEnabled asks the SDK synchronously and replies at once. openQuestionnaire copies
 * fields from a JSON string into the SDK's parameter map and replies from the SDK callback.
 */
package com.talvetro.mssdk;

import com.alibaba.fastjson.JSONObject;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.base.gson.JsonObject;
import com.ms.sdk.core.callback.MSLDCallback;

import java.util.HashMap;

/***
 *
 * 问卷调查功能管理类
 */
public class QuestionnaireManager {

    private static final String TAG = "QuestionnaireManager";
    /**
     * Set only by init; null until then.
     */
    private MainActivity mContext;

    private static QuestionnaireManager instance = new QuestionnaireManager();

    public static QuestionnaireManager getInstance() {
        return instance;
    }

    public void init(MainActivity context) {
        mContext = context;
    }

    /***
     * 判断问卷调查功能是否可用
     * @param msgId js端需要回调的消息ID
     */
    public void questionnaireEnabled(String msgId) {
        // A null result gets the same error reply as false.
        Object result = MSLDSDK.syncAction(mContext, "questionnaire/isEnable", null);
        if (result != null) {
            // Unboxes a Boolean; a result of any other type throws ClassCastException.
            boolean isEnable = (boolean) result;
            if (isEnable) {
                sendMessage(msgId, JsbBridgeMssdk.MSG_CODE_OK, "问卷调查可用");
            } else {
                sendMessage(msgId, JsbBridgeMssdk.MSG_CODE_ERROR, "问卷调查不可用");
            }
        } else {
            sendMessage(msgId, JsbBridgeMssdk.MSG_CODE_ERROR, "问卷调查不可用");
        }
    }

    /**
     * 打开问卷调查
     *
     * @param msgId js端需要回调的消息ID
     * @param jsonStr 问卷参数的JSON字符串
     */
    public void openQuestionnaire(String  msgId,String jsonStr) {
        // Final so the anonymous map initializer can read it. A key missing from the JSON puts a
        // null value into the map.
        final JSONObject param = JSONObject.parseObject(jsonStr);
        MSLDSDK.action(mContext, "questionnaire/openQuestionnaire", new HashMap<String,Object >() {
             {
                put("playerId",param.get("playId")); //玩家Id
                put("serverId",param.get("serverId")); //服务器Id
                put("roleId",param.get("roleId")); //角色Id
                put("level",param.get("level")); //玩家当前等级
                put("accruingAmounts",param.get("accruingAmounts")); //累计充值
                put("consecutiveDays",param.get("consecutiveDays")); //连续上线天数
                put("extra",param.get("extra")); //预留参数
                put("url",param.get("url")); // 问卷地址
            }
        }, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                //成功回调
                sendMessage(msgId, JsbBridgeMssdk.MSG_CODE_OK, msg);
            }

            @Override
            public void onFail(int code, String msg, Object errorData) {
                //失败回调
                sendMessage(msgId, JsbBridgeMssdk.MSG_CODE_ERROR, msg);
            }
        });
    }

    /**
     * JS Bridge接口通知方式
     *
     * @param msgId js端的消息ID
     * @param code  0 成功；-1 失败
     * @param msg   提示信息
     */
    private void sendMessage(String msgId, final int code, final String msg) {
        // Builds a {code, msg} object and dispatches it to the script side under msgId, for
        // success and failure alike.
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("msg", msg);
        JsbBridgeMssdk.dispatchEventToScript(msgId, object);
    }

}

/*
 * Forwards analytics reports from the game script to the MSLDSDK action API, with one method per
 * event kind. Each report method parses the incoming JSON text with fastjson and copies selected
 * fields into a new map under the key names the SDK action expects. It then calls MSLDSDK.action
 * with a fixed action path and an empty callback, so results and failures are not acted on. The
 * singleton holds the activity and debug flag set by init, and every report uses them, so init is
 * expected to run first. In debug mode the raw input is logged after the call is made, and nested
 * extMap or logMap strings are turned into maps by json2Object.
 */
package com.talvetro.mssdk;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.core.callback.MSLDCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DLogXManager {
    private static final String TAG = "DLogXManager";
    /**
     * Created eagerly at class load, so getInstance never returns null and every caller shares the
     * same context and debug flag.
     */
    private static DLogXManager instance = new DLogXManager();
    /**
     * Activity passed as the context to every MSLDSDK.action call; it stays null until init runs.
     */
    private MainActivity mContext;
    private Date mDate;
    /**
     * Defaults to true, so reports made before init are logged; init overrides it.
     */
    private boolean mIsDebug = true;

    public static DLogXManager getInstance(){
        return instance;
    }

    /**
     * Replaces the stored activity and debug flag; calling it again simply rebinds the singleton
     * to the new values.
     */
    public void init(MainActivity context, boolean isDebug){
        mDate = new Date();
        mIsDebug = isDebug;
        mContext = context;
    }

    public void reportLogin(String jsonStr) {
        // fastjson parses the text into a map-like object; keys that are absent later read as null
        // through getString.
        final JSONObject json = JSONObject.parseObject(jsonStr);
        // The double-brace map is an anonymous HashMap subclass whose initializer reads the final
        // json captured above; the key names here are what the SDK receives, not the script's
        // names.
        MSLDSDK.action(mContext, "dlog/loginEvent", new HashMap<String,Object>() {{
            put("playerId", json.getString("playerId"));
        }}, new MSLDCallback() {
            // Both callback methods are empty, so the outcome of the action is not reported back
            // to the script.
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        // Logging happens right after action returns and does not depend on the callback.
        if (mIsDebug) {
            printInfo(jsonStr);
        }
    }

    public void reportLogout() {
        // Passes null instead of a parameter map, since a logout carries no fields.
        MSLDSDK.action(mContext, "dlog/logoutEvent", null, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        if (mIsDebug) {
            printInfo("上报登出");
        }
    }

    public void reportRoleLevelUp(String jsonStr) {
        final JSONObject json = JSONObject.parseObject(jsonStr);
        MSLDSDK.action(mContext, "dlog/roleLevelUpEvent", new HashMap<String,Object>() {{
            // getIntValue yields 0 for an absent key, so {"afterLevel":5} sends AfterLevel 5 and
            // BeforeLevel 0.
            put("AfterLevel", json.getIntValue("afterLevel"));
            put("BeforeLevel", json.getIntValue("beforeLevel"));
            put("before_exp", json.getIntValue("beforeExp"));
            put("after_exp", json.getIntValue("afterExp"));
            // The script's useDuration is sent under Time as an int, unlike reportPlayMode, which
            // reads it as a long.
            put("Time", json.getIntValue("useDuration"));
            put("Reason", json.getString("reason"));
            // An absent or empty extMap still puts the ext_map key, with a null value.
            put("ext_map", json2Object(json.getString("extMap")));
        }}, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        if (mIsDebug) {
            printInfo(jsonStr);
        }
    }

    public void reportMoneyFlow(String jsonStr) {
        final JSONObject json = JSONObject.parseObject(jsonStr);
        MSLDSDK.action(mContext, "dlog/moneyFlow", new HashMap<String,Object>() {{
            // Field names are renamed: type becomes iMoneyType, changeType becomes AddOrReduce,
            // currencyNum becomes AfterMoney and changeNum becomes iMoney.
            put("iMoneyType", json.getString("type"));
            put("AddOrReduce", json.getIntValue("changeType"));
            put("AfterMoney", json.getIntValue("currencyNum"));
            put("iMoney", json.getIntValue("changeNum"));
            put("Reason", json.getString("reason"));
            put("SubReason", json.getString("subReason"));
        }}, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        if (mIsDebug) {
            printInfo(jsonStr);
        }
    }

    public void reportItemFlow(String jsonStr) {
        final JSONObject json = JSONObject.parseObject(jsonStr);
        MSLDSDK.action(mContext, "dlog/itemFlow", new HashMap<String,Object>() {{
            put("iGoodsType", json.getString("itemType"));
            put("iGoodsId", json.getString("itemId"));
            put("AddOrReduce", json.getIntValue("changeType"));
            // itemNum is the count after the change and changeNum the amount changed, sent as
            // AfterCount and Count.
            put("AfterCount", json.getIntValue("itemNum"));
            put("Count", json.getIntValue("changeNum"));
            put("Reason", json.getString("changeReason"));
            put("SubReason", json.getString("changeSubReason"));
        }}, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        if (mIsDebug) {
            printInfo(jsonStr);
        }
    }

    public void reportItemMoneyFlow(String jsonStr) {
        final JSONObject json = JSONObject.parseObject(jsonStr);
        MSLDSDK.action(mContext, "dlog/itemMoneyFlow", new HashMap<String,Object>() {{
            put("iGoodsType", json.getString("itemType"));
            put("iGoodsId", json.getString("itemId"));
            // Here itemNum is sent as Count, whereas reportItemFlow sends it as AfterCount.
            put("Count", json.getIntValue("itemNum"));
            put("iMoney", json.getIntValue("currencyNum"));
            put("iMoneyType", json.getString("currencyType"));
            put("mall_type", json.getString("mallType"));
            put("shop_id", json.getString("shopId"));
        }}, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        if (mIsDebug) {
            printInfo(jsonStr);
        }
    }

    public void reportPlayMode(String jsonStr) {
        final JSONObject json = JSONObject.parseObject(jsonStr);
        MSLDSDK.action(mContext, "dlog/playModeEvent", new HashMap<String,Object>() {{
            put("playmode_status", json.getString("status"));
            put("playmode_type", json.getString("type"));
            put("playmode_id", json.getString("id"));
            put("playmode_name", json.getString("name"));
            put("main_param", json.getString("mainParam"));
            // Read as a long, so durations beyond the int range are kept; an absent key gives 0.
            put("use_duration", json.getLongValue("useDuration"));
            put("ext_map", json2Object(json.getString("extMap")));
        }}, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        if (mIsDebug) {
            printInfo(jsonStr);
        }
    }

    public void reportActivityFlow(String jsonStr) {
        final JSONObject json = JSONObject.parseObject(jsonStr);
        MSLDSDK.action(mContext, "dlog/activityFlowEvent", new HashMap<String,Object>() {{
            put("activity_type", json.getString("type"));
            put("action_type", json.getString("actionType"));
            put("activity_id", json.getString("id"));
            put("activity_sub_id", json.getString("subId"));
            put("activity_scene_id", json.getString("sceneId"));
            put("ext_map", json2Object(json.getString("extMap")));
        }}, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        if (mIsDebug) {
            printInfo(jsonStr);
        }
    }

    public void reportFunnelAnalysis(String jsonStr) {
        final JSONObject json = JSONObject.parseObject(jsonStr);
        MSLDSDK.action(mContext, "dlog/funnelAnalysisEvent", new HashMap<String,Object>() {{
            put("funnel_type", json.getString("type"));
            put("funnel_main_step_id", json.getString("mainStepId"));
            put("funnel_sub_step_id", json.getString("subStepId"));
            // Unlike the other reports, ext_map is left out of the map entirely when extMap is
            // null or empty, rather than sent as null.
            if (!TextUtils.isEmpty(json.getString("extMap"))) {
                put("ext_map", json2Object(json.getString("extMap")));
            }
        }}, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        if (mIsDebug) {
            printInfo(jsonStr);
        }
    }

    public void reportCustom(String jsonStr) {
        final JSONObject json = JSONObject.parseObject(jsonStr);
        MSLDSDK.action(mContext, "dlog/customEventFlow", new HashMap<String,Object>() {{
            // id, param and paramValue are passed through unchanged as strings under the SDK's key
            // names.
            put("EventId", json.getString("id"));
            put("EventParam", json.getString("param"));
            put("EventParamValue", json.getString("paramValue"));
            put("ext_map", json2Object(json.getString("extMap")));
        }}, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        if (mIsDebug) {
            printInfo(jsonStr);
        }
    }

    /**
     * Returns null for null or empty text; otherwise fastjson parses it into a raw Map, so {"k":1}
     * gives a map with k mapped to 1.
     */
    private Map json2Object(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        return JSON.parseObject(jsonStr, Map.class);
    }

    public void reportExtension(String jsonStr) {
        final JSONObject json = JSONObject.parseObject(jsonStr);
        MSLDSDK.action(mContext, "dlog/extensionEvent", new HashMap<String,Object>() {{
            // The script's id field becomes log_type, and both logMap and extMap go through
            // json2Object, so either may arrive as null.
            put("log_type", json.getString("id"));
            put("log_map", json2Object(json.getString("logMap")));
            put("ext_map", json2Object(json.getString("extMap")));
        }}, new MSLDCallback() {
            @Override
            public void onSuccess(String s, Object o) {
            }

            @Override
            public void onFail(int i, String s, Object o) {
            }
        });

        if (mIsDebug) {
            printInfo(jsonStr);
        }
    }

    /**
     * Logs unconditionally; the report methods check mIsDebug before calling it.
     */
    private void printInfo(String info) {
        Log.d(TAG, info);
    }
}

/*
 * Connects the Cocos script layer to native code through the singleton JsbBridgeWrapper. start
 * registers one listener per message name. Each listener parses its JSON argument with fastjson
 * where needed and hands off to a method on the MainActivity, to QuestionnaireManager, or to a
 * DLogXManager report method. dispatchEventToScript goes the other way, sending a named event with
 * a string payload back to the script. A static debug flag, set by start, controls whether
 * incoming arguments and outgoing payloads are logged.
 */
package com.talvetro.mssdk;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.ms.sdk.base.gson.JsonObject;

public class JsbBridgeMssdk {
	private static final String TAG = "JsbBridgeMssdk";
	/**
	 * Static and false until start sets it, so nothing is logged before then.
	 */
	private static boolean mIsDebug = false;
	public static final String CHANNEL_ID = "2"; // 渠道ID

	public static final int MSG_CODE_OK = 0;
	public static final int MSG_CODE_ERROR = -1; // 错误

	/**
	 * Message names must match the strings the script sends, since each listener is keyed by the
	 * exact string.
	 */
	public static final String MSG_LOGIN = "MSG_LOGIN";
	public static final String MSG_LOGOUT = "MSG_LOGOUT";
	public static final String MSG_DELETE_ACCOUNT = "MSG_DELETE_ACCOUNT";
	public static final String MSG_SHOW_CADPA = "MSG_SHOW_CADPA";
	public static final String MSG_SHOW_SPECIFICATION_THIRDPART_SHARE = "MSG_SHOW_SPECIFICATION_THIRDPART_SHARE";
	public static final String MSG_SHOW_SPECIFICATION_PERMISSION = "MSG_SHOW_SPECIFICATION_PERMISSION";
	public static final String MSG_SHOW_SPECIFICATION_COLLECTION = "MSG_SHOW_SPECIFICATION_COLLECTION";
	public static final String MSG_SHOW_PROTOCOL = "MSG_SHOW_PROTOCOL";
	public static final String MSG_SHOW_REAL_NAME = "MSG_SHOW_REAL_NAME";
	public static final String MSG_COPY_CLIPBOARD = "MSG_COPY_CLIPBOARD";
	public static final String MSG_PAY = "MSG_PAY";
	public static final String MSG_CHANNEL_EXIT = "MSG_CHANNEL_EXIT";
	public static final String MSG_SHIP = "MSG_SHIP";
	public static final String MSG_QUESTIONNAIRE = "MSG_QUESTIONNAIRE";
	public static final String MSG_QUESTIONNAIRE_ENABLED = "MSG_QUESTIONNAIRE_ENABLED";
	public static final String MSG_CHANNEL_LOGIN = "MSG_CHANNEL_LOGIN";
	public static final String MSG_GET_CHANNEL_ID = "MSG_GET_CHANNEL_ID";
	public static final String MSG_CHANNEL_PAY = "MSG_CHANNEL_PAY";
	public static final String MSG_SHOW_USER_CENTER = "MSG_SHOW_USER_CENTER";
	public static final String MSG_POLICY = "MSG_POLICY";

	/**
	 * Each MSG_REPORT_ name below is routed to the matching DLogXManager method.
	 */
	public static final String MSG_REPORT_LOGIN = "MSG_REPORT_LOGIN";
	public static final String MSG_REPORT_LOGOUT = "MSG_REPORT_LOGOUT";
	public static final String MSG_REPORT_LEVEL_UP = "MSG_REPORT_LEVEL_UP";
	public static final String MSG_REPORT_MONEY_FLOW = "MSG_REPORT_MONEY_FLOW";
	public static final String MSG_REPORT_ITEM_FLOW = "MSG_REPORT_ITEM_FLOW";
	public static final String MSG_REPORT_ITEM_MONEY_FLOW = "MSG_REPORT_ITEM_MONEY_FLOW";
	public static final String MSG_REPORT_PLAY_MODE = "MSG_REPORT_PLAY_MODE";
	public static final String MSG_REPORT_ACTIVITY_FLOW = "MSG_REPORT_ACTIVITY_FLOW";
	public static final String MSG_REPORT_FUNNEL_ANALYSIS = "MSG_REPORT_FUNNEL_ANALYSIS";
	public static final String MSG_REPORT_CUSTOM = "MSG_REPORT_CUSTOM";
	public static final String MSG_REPORT_EXTENSION = "MSG_REPORT_EXTENSION";
	public static final String MSG_REMOVE_EVENT = "MSG_REMOVE_EVENT";

	/**
	 * Every listener captures the given activity, so the activity passed here receives all later
	 * script requests.
	 */
	public static void start(MainActivity context, boolean isDebug) {
		mIsDebug = isDebug;

		//单例
		JsbBridgeWrapper jbw = JsbBridgeWrapper.getInstance();

		jbw.addScriptEventListener(MSG_LOGIN, (String arg) -> {
			printInfo(arg);
			JSONObject data = JSON.parseObject(arg);

			// getIntValue gives 0 when type is absent, so {"type":1} leads to accountLogin while
			// {} or {"type":0} leads to autoLogin.
			if (data.getIntValue("type") == 0) {
				context.autoLogin(MSG_LOGIN);
			} else {
				context.accountLogin(MSG_LOGIN);
			}
		});

		jbw.addScriptEventListener(MSG_LOGOUT, (String arg) -> {
			// The argument is ignored here; only the message name is passed on to the activity.
			context.logout(MSG_LOGOUT);
		});

		jbw.addScriptEventListener(MSG_DELETE_ACCOUNT, (String arg) -> {
			context.deleteAccount(MSG_DELETE_ACCOUNT);
		});

		jbw.addScriptEventListener(MSG_SHOW_CADPA, (String arg) -> {
			context.showAgeTips();
		});


		jbw.addScriptEventListener(MSG_SHOW_SPECIFICATION_THIRDPART_SHARE, (String arg) -> {
			context.showThirdPartShare();
		});

		jbw.addScriptEventListener(MSG_SHOW_SPECIFICATION_PERMISSION, (String arg) -> {
			context.showPrivacyPermission();
		});

		jbw.addScriptEventListener(MSG_SHOW_SPECIFICATION_COLLECTION, (String arg) -> {
			context.showSpecificationCollection();
		});

		jbw.addScriptEventListener(MSG_SHOW_PROTOCOL, (String arg) -> {
			JSONObject data = JSON.parseObject(arg);
			// index is read as a string and passed as is; an absent key yields null.
			context.showProtocol(data.getString("index"));
		});

		jbw.addScriptEventListener(MSG_SHOW_USER_CENTER, (String arg) -> {
			context.showUserCenter();
		});

		jbw.addScriptEventListener(MSG_SHOW_REAL_NAME, (String arg) -> {
			context.showRealName(MSG_SHOW_REAL_NAME);
		});

		jbw.addScriptEventListener(MSG_COPY_CLIPBOARD, (String arg) -> {
			JSONObject data = JSON.parseObject(arg);
			context.copyClipBoard(data.getString("info"));
		});

		jbw.addScriptEventListener(MSG_PAY, (String arg) -> {
			printInfo(arg);
			JSONObject data = JSON.parseObject(arg);
			// The three fields are read from the argument, and any that are absent are passed as
			// null.
			context.pay(MSG_PAY, data.getString("productId"), data.getString("orderId"), data.getString("payUrl"));
		});

		jbw.addScriptEventListener(MSG_CHANNEL_EXIT, (String arg) -> {
			printInfo(arg);
			context.showChannelExit();
		});

		jbw.addScriptEventListener(MSG_SHIP, (String arg) -> {
			printInfo(arg);
			JSONObject data = JSON.parseObject(arg);
			// Only orderId is taken from the shipping message.
			context.payReport(data.getString("orderId"));
		});

		jbw.addScriptEventListener(MSG_QUESTIONNAIRE_ENABLED, (String arg) -> {
			printInfo(arg);
			// The questionnaire messages go to the QuestionnaireManager singleton instead of the
			// activity; opening one passes the raw, unparsed argument.
			QuestionnaireManager.getInstance().questionnaireEnabled(MSG_QUESTIONNAIRE_ENABLED);
		});

		jbw.addScriptEventListener(MSG_QUESTIONNAIRE, (String arg) -> {
			printInfo(arg);
			QuestionnaireManager.getInstance().openQuestionnaire(MSG_QUESTIONNAIRE, arg);
		});

		// 获取页游渠道ID
		jbw.addScriptEventListener(MSG_GET_CHANNEL_ID, (String arg) -> {
			printInfo(arg);
			context.getChannelIDMsg(MSG_GET_CHANNEL_ID);
		});

		jbw.addScriptEventListener(MSG_REPORT_CUSTOM, (String arg) -> {
			printInfo(arg);
			// In debug mode the argument is logged here, and if DLogXManager's own flag is set it
			// is logged again after the report is sent.
			DLogXManager.getInstance().reportCustom(arg);
		});

		jbw.addScriptEventListener(MSG_REPORT_EXTENSION, (String arg) -> {
			printInfo(arg);
			DLogXManager.getInstance().reportExtension(arg);
		});

		// 登陆信息上报
		jbw.addScriptEventListener(MSG_REPORT_LOGIN, (String arg) -> {
			printInfo(arg);
			DLogXManager.getInstance().reportLogin(arg);
		});

		// 登出信息上报
		jbw.addScriptEventListener(MSG_REPORT_LOGOUT, (String arg) -> {
			printInfo(arg);
			// The argument is logged but not passed on, since reportLogout takes no data.
			DLogXManager.getInstance().reportLogout();
		});

		// 角色等级上报
		jbw.addScriptEventListener(MSG_REPORT_LEVEL_UP, (String arg) -> {
			printInfo(arg);
			DLogXManager.getInstance().reportRoleLevelUp(arg);
		});

		// 货币流水信息上报
		jbw.addScriptEventListener(MSG_REPORT_MONEY_FLOW, (String arg) -> {
			printInfo(arg);
			DLogXManager.getInstance().reportMoneyFlow(arg);
		});

		// 道具流水信息上报
		jbw.addScriptEventListener(MSG_REPORT_ITEM_FLOW, (String arg) -> {
			printInfo(arg);
			DLogXManager.getInstance().reportItemFlow(arg);
		});

		// 道具系统货币购买流水信息上报
		jbw.addScriptEventListener(MSG_REPORT_ITEM_MONEY_FLOW, (String arg) -> {
			printInfo(arg);
			DLogXManager.getInstance().reportItemMoneyFlow(arg);
		});

		// 游戏玩法信息上报
		jbw.addScriptEventListener(MSG_REPORT_PLAY_MODE, (String arg) -> {
			printInfo(arg);
			DLogXManager.getInstance().reportPlayMode(arg);
		});

		// 活动流水信息上报
		jbw.addScriptEventListener(MSG_REPORT_ACTIVITY_FLOW, (String arg) -> {
			printInfo(arg);
			DLogXManager.getInstance().reportActivityFlow(arg);
		});

		// 漏斗流水信息上报
		jbw.addScriptEventListener(MSG_REPORT_FUNNEL_ANALYSIS, (String arg) -> {
			printInfo(arg);
			DLogXManager.getInstance().reportFunnelAnalysis(arg);
		});

		// 去除事件消息，不做处理
		jbw.addScriptEventListener(MSG_REMOVE_EVENT, (String arg) -> {
		});
	}

	public static void dispatchEventToScript(String eventName, JsonObject data) {
		// The payload is turned into a string with toString, logged in debug mode, then dispatched
		// under eventName.
		String str = data.toString();
		printInfo(str);
		JsbBridgeWrapper jbw = JsbBridgeWrapper.getInstance();
		jbw.dispatchEventToScript(eventName, str);
	}

	private static void printInfo(String str) {
		// Gated on the flag set by start, so calls made before start log nothing.
		if (mIsDebug) {
			Log.d(TAG, str);
		}
	}
}

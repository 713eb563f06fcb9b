/*
 * Tests the Xiaomi channel plug-in through the running app. Script events such as MSG_LOGIN and
 * MSG_PAY go in through send. Replies, log lines and the MiCommplatform log tag show what
 * happened. route calls the plug-in directly through SDKRouter and returns an Answer's text.
 * MiCommplatform.setNextPayResult picks the outcome of the next payment, and back-key tests move
 * the main looper forward in time to reach the delayed finish.
 */
package com.talvetro.mssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.channel.MsChannelProvider;
import com.ms.sdk.plugin.channel.xiaomi.online.MsXiaomiOnlineLogic;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** The Xiaomi channel plug-in. */
public class ChannelTest extends AppTestBase {

    /** A channel plug-in that overrides nothing, so it supports nothing. */
    public static class BareChannel extends MsChannelProvider {
    }

    /** Keeps the last answer of a router action. */
    static class Answer implements SDKRouterCallBack {
        /**
         * Null until a callback arrives; otherwise "ok:msg:data" or "fail:code:msg:data", with the
         * last answer kept.
         */
        String text;

        @Override
        public void onSuccess(String msg, Object data) {
            text = "ok:" + msg + ":" + data;
        }

        @Override
        public void onFail(int code, String msg, Object data) {
            text = "fail:" + code + ":" + msg + ":" + data;
        }
    }

    private String route(String path, String... keyValues) {
        HashMap<String, Object> params = new HashMap<>();
        // keyValues come as key, value pairs, for example "orderNo", "P-1".
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        SDKRouter.getInstance().action(activity, path, params, answer);
        // Idling lets answers posted to the main looper arrive before the text is read.
        idle();
        return answer.text;
    }

    private static List<String> xiaomi(String prefix) {
        return logs("MiCommplatform").stream().filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    private static long count(String tag, String message) {
        // Counts exact message matches, not prefixes.
        return logs(tag).stream().filter(message::equals).count();
    }

    @Test
    public void channelLoginRepliesAndReportsRoles() {
        startGame();
        send("MSG_LOGIN", "{\"type\":1}");
        JSONObject reply = onlyReply("MSG_LOGIN");
        // playerId is the xiaomi.player value set in AppTestBase.
        assertEquals(JSON.parseObject("{\"code\":0,\"playerId\":\"mi_player_1\",\"platform\":\"2\",\"loginType\":\"XIAOMI_CASUAL\"}"), reply);
        assertTrue(logs("MS-SDK:Services").contains("order polling for mi_player_1"));
        // The push token is the hex form of the player id's hashCode.
        assertTrue(logs("MainActivity").contains("pushTokenJsonStr : {\"platform\":0,\"token\":\""
                + Integer.toHexString("mi_player_1".hashCode()) + "\"}"));
        // The first login sends three role reports.
        assertEquals(3, xiaomi("submitRoleData RoleData{level=1, roleId=mi_player_1, roleName=role_name_test, "
                + "serverId=1, serverName=server_name, zoneId=1, zoneName=zone}").size());
        send("MSG_LOGIN", "{\"type\":1}");
        // the create-role report is sent once for a player id
        assertEquals(1, count("MainActivity", " trackEvent_createRole"));
        // The second login adds two more role reports, five in all, while the create-role report
        // stays at one.
        assertEquals(5, xiaomi("submitRoleData").size());
    }

    @Test
    public void channelLoginWithoutPlayerFails() {
        System.clearProperty("xiaomi.player");
        startGame();
        send("MSG_LOGIN", "{\"type\":1}");
        JSONObject reply = onlyReply("MSG_LOGIN");
        // Without the preset player id the login replies with code -1.
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals("Xiaomi Account Login Failed", reply.getString("msg"));
    }

    @Test
    public void realNameIsNotSupportedSoNothingIsReplied() {
        startGame();
        send("MSG_SHOW_REAL_NAME", "{}");
        // An unsupported feature gives no reply at all, not a failure reply.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void payNeedsLoginAndNetworkAndAnswersUnpaidOrPaid() {
        startGame();
        String pay = "{\"productId\":\"gem\",\"orderId\":\"O-1\",\"payUrl\":\"u\"}";
        send("MSG_PAY", pay);
        // Before login, pay replies with an error asking for login.
        assertEquals("need login first", onlyReply("MSG_PAY").getString("msg"));
        send("MSG_LOGIN", "{\"type\":1}");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        replies.clear();
        send("MSG_PAY", pay);
        assertTrue(replies.isEmpty());
        // With no active network, pay replies nothing and shows the no-network toast instead.
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setDefaultNetworkActive(true);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        send("MSG_PAY", pay);
        // The platform's default pay result is a cancel, replied with code -1 and the order and
        // product ids.
        assertEquals(JSON.parseObject("{\"code\":-1,\"msg\":\"User Cancel\",\"orderNo\":\"O-1\",\"productId\":\"gem\"}"), onlyReply("MSG_PAY"));
        // This event gives no price, and the buy info carries amount 0 with the order id and
        // product id.
        assertEquals("miUniPay MiBuyInfo{cpOrderId=O-1, cpUserInfo=null, amount=0, productCode=gem, count=1, extraInfo=null}",
                xiaomi("miUniPay").get(0));
        // A result of 0 makes the next payment succeed.
        MiCommplatform.getInstance().setNextPayResult(0);
        replies.clear();
        send("MSG_PAY", pay);
        assertEquals(JSON.parseObject("{\"code\":0,\"orderNo\":\"O-1\",\"productId\":\"gem\"}"), onlyReply("MSG_PAY"));
        // The polling line now appears twice, once from the login and once after the paid order.
        assertEquals(2, count("MS-SDK:Services", "order polling for mi_player_1"));
    }

    @Test
    public void channelExitFinishesTheActivity() {
        startGame();
        send("MSG_CHANNEL_EXIT", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyRunsTheChannelExitWithItsReport() {
        startGame();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        // The back key runs channel exit and its report is logged, but finishing waits on a delay.
        assertTrue(logs("MainActivity").contains("trackEvent_exit 渠道上报完成  OK"));
        assertFalse(activity.isFinishing());
        // finish is due after 20 ms; the process exit after 2 s must not be reached here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAsksWhenTheChannelHasNoExit() {
        startGame();
        ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // Pointing the meta-data at BareChannel and reloading providers swaps in a channel plug-in
        // with no exit support.
        app.metaData.putString("ms.router.channelProxy", BareChannel.class.getName());
        SDKRouter.getInstance().loadProviders(activity.getApplication());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without a channel exit, the activity asks with its own dialog, whose title is checked.
        assertEquals("退出游戏", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the activity within 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pluginAnswersPaymentParamDashBoardAndCertificationAfterSignIn() {
        startGame();
        // Before sign-in, the payment param is the login type with empty data, the dashboard
        // starts nothing and certification fails with -11001.
        assertEquals("ok:XIAOMI_CASUAL:{}", route("channelProxy/getPaymentParam"));
        route("channelProxy/showDashBoard");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("fail:-11001:未登录:", route("channelProxy/getCertification"));
        send("MSG_LOGIN", "{\"type\":1}");
        assertEquals("ok:XIAOMI_CASUAL:{\"uid\":\"mi_player_1\"}", route("channelProxy/getPaymentParam"));
        route("channelProxy/showDashBoard");
        // After sign-in, the dashboard starts the Xiaomi window activity, and certification gives
        // the uid with realNameStatus and age both 0.
        assertEquals("com.xiaomi.sdk.window.SHOW_ACTIVITY", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("ok:OK:{uid=mi_player_1, realNameStatus=0, age=0}", route("channelProxy/getCertification"));
    }

    @Test
    public void payAmountAndRoleComeFromPriceAndLastReport() {
        startGame();
        // The role id, level and name from the latest dataReport go into the next pay.
        route("channelProxy/dataReport", "data_role_id", "r9", "data_role_level", "7", "data_role_name", "hero");
        assertEquals("ok:OK:P-1", payResult(0, "orderNo", "P-1", "pay_price", "6.99"));
        String buy = xiaomi("miUniPay").get(0);
        // pay_price 6.99 gives amount=6, so the fraction is dropped, not rounded; cpUserInfo
        // carries the order number.
        assertTrue(buy, buy.startsWith("miUniPay MiBuyInfo{cpOrderId=P-1, cpUserInfo=P-1, amount=6, productCode=null"));
        assertTrue(buy, buy.contains("roleId=r9") && buy.contains("lv=7") && buy.contains("roleName=hero"));
        route("channelProxy/dataReport", "data_role_id", "r10", "data_role_level", "high");
        payResult(0, "orderNo", "P-2", "pay_price", "-3");
        buy = xiaomi("miUniPay").get(1);
        // The second report replaces the role; the level high is not a number, so the level falls
        // back to 1, and a price of -3 gives amount 0.
        assertTrue(buy, buy.contains("amount=0") && buy.contains("roleId=r10") && buy.contains("lv=1"));
        // A price that is not a number fails the pay with -15008.
        assertEquals("fail:-15008:Payment failed:Payment failed", payResult(0, "orderNo", "P-3", "pay_price", "six"));
    }

    private String payResult(int code, String... keyValues) {
        MiCommplatform.getInstance().setNextPayResult(code);
        return route("channelProxy/pay", keyValues);
    }

    @Test
    public void payResultCodesAndProductList() {
        startGame();
        String products = "[{\"productId\":\"gem\",\"channelProductId\":\"mi.gem\"}]";
        assertEquals("ok:OK:Q", payResult(0, "orderNo", "Q", "productResponseList", products));
        // productCode is the list entry's channelProductId, mi.gem.
        assertTrue(xiaomi("miUniPay").get(0).contains("productCode=mi.gem, count=1"));
        // -18006 counts as success, with the order number as data.
        assertEquals("ok:OK:Q", payResult(-18006, "orderNo", "Q", "productResponseList", products));
        assertEquals("fail:-15006:Payment cancelled:Payment cancelled",
                payResult(-18004, "orderNo", "Q", "productResponseList", products));
        assertEquals("fail:-15008:Payment failed:Payment failed",
                payResult(-18005, "orderNo", "Q", "productResponseList", products));
        assertEquals("fail:-15008:pay failed:null", payResult(0, "orderNo", "Q", "productResponseList", "not a list"));
        // A product list that cannot be parsed fails before the platform is called, so five pays
        // log only four buy calls.
        assertEquals(4, xiaomi("miUniPay").size());
    }

    @Test
    public void onlyTheProcessNamedAfterThePackageIsMain() {
        startGame();
        // no readable process name counts as the main process
        assertTrue(MsXiaomiOnlineLogic.isMainProcess(activity));
        // With the pid set to the running JVM's own process, the name read is not the package
        // name, so it is not the main process.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        assertFalse(MsXiaomiOnlineLogic.isMainProcess(activity));
        // Restores pid 0 so later tests read no process name.
        ShadowProcess.setPid(0);
    }
}

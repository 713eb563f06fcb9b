/*
 * Checks the script events and SDK notices that go through to the publisher SDK. It reads three
 * things: the replies sent back per event, the log lines under the MS-SDK:Services and
 * MainActivity tags, and the entries recorded per dlog route. Login type 1 is the channel login
 * and type 0 the auto login, which fails without an account kept from an earlier channel login.
 * Notices are injected with MSLDSDK.deliverNotice, and SdkServices.markPaid sets up the paid state
 * ahead of a ship.
 */
package com.talvetro.mssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.core.services.SdkServices;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;

/** Script events that reach the SDK. */
public class SdkEventsTest extends AppTestBase {

    /**
     * Returns a mutable HashMap so a caller can add more keys, as the field notice below does.
     */
    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void autoLoginTakesTheAccountOfAnEarlierLogin() {
        startGame();
        // The channel login keeps its account, so the auto login after it succeeds with the same
        // player id and login type. The first of the two replies belongs to the channel login.
        send("MSG_LOGIN", "{\"type\":1}");
        send("MSG_LOGIN", "{\"type\":0}");
        List<JSONObject> logins = replies("MSG_LOGIN");
        assertEquals(2, logins.size());
        assertEquals(0, logins.get(1).getIntValue("code"));
        assertEquals("mi_player_1", logins.get(1).getString("playerId"));
        assertEquals("XIAOMI_CASUAL", logins.get(1).getString("loginType"));
    }

    @Test
    public void beforeInitLoginAndUserCenterReplyNotInitialised() {
        // An empty app id makes SDK init fail.
        System.setProperty("msldsdk.appId", "");
        startGame();
        send("MSG_LOGIN", "{\"type\":0}");
        send("MSG_LOGIN", "{\"type\":1}");
        // The user center request also answers on MSG_LOGIN, hence three login replies, each -1
        // with "未初始化".
        send("MSG_SHOW_USER_CENTER", "{}");
        List<JSONObject> logins = replies("MSG_LOGIN");
        assertEquals(3, logins.size());
        for (JSONObject reply : logins) {
            assertEquals(-1, reply.getIntValue("code"));
            assertEquals("未初始化", reply.getString("msg"));
        }
    }

    @Test
    public void logoutIsNotSupportedByTheChannel() {
        startGame();
        send("MSG_LOGOUT", "{}");
        JSONObject reply = onlyReply("MSG_LOGOUT");
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals("channel logout not support", reply.getString("msg"));
        // The logout fails with the channel's message yet still carries logoutReason "1".
        assertEquals("1", reply.getString("logoutReason"));
    }

    @Test
    public void deleteAccountRepliesTheSdksLogoutNotice() {
        startGame();
        send("MSG_LOGIN", "{\"type\":1}");
        // Deleting the account answers 0 with logoutReason "2" and drops the kept account. The
        // auto login that follows therefore gets -1, seen as the second MSG_LOGIN reply.
        send("MSG_DELETE_ACCOUNT", "{}");
        JSONObject reply = onlyReply("MSG_DELETE_ACCOUNT");
        assertEquals(0, reply.getIntValue("code"));
        assertEquals("2", reply.getString("logoutReason"));
        send("MSG_LOGIN", "{\"type\":0}");
        assertEquals(-1, replies("MSG_LOGIN").get(1).getIntValue("code"));
    }

    @Test
    public void logoutNoticeGoesToTheIdOfItsReason() {
        startGame();
        // A logout notice with no data, or with data lacking logoutReason, sends no reply on any
        // event.
        MSLDSDK.deliverNotice(2, "logout", null);
        MSLDSDK.deliverNotice(2, "logout", map("other", "1"));
        assertTrue(replies.isEmpty());
        send("MSG_LOGOUT", "{}");
        send("MSG_DELETE_ACCOUNT", "{}");
        // The logout and delete events go out before the notices and their own replies are
        // cleared, so only the replies caused by the notices are checked below.
        replies.clear();
        MSLDSDK.deliverNotice(2, "logout", map("logoutReason", "1"));
        MSLDSDK.deliverNotice(2, "logout", map("logoutReason", "3"));
        // Reason "1" is routed to MSG_LOGOUT as exactly code 0 plus the reason, and reason "3" to
        // MSG_DELETE_ACCOUNT.
        assertEquals(JSON.parseObject("{\"code\":0,\"logoutReason\":\"1\"}"), onlyReply("MSG_LOGOUT"));
        assertEquals("3", onlyReply("MSG_DELETE_ACCOUNT").getString("logoutReason"));
    }

    @Test
    public void policyNoticesAreRepliedByCode() {
        startGame();
        // Each of codes 4, 5, 6, 7 and 11 is replied on MSG_POLICY with code 0, the notice code as
        // type and limitStatus as status. For example, code 5 with "s5" gives "0:5:s5".
        for (int code : new int[]{4, 5, 6, 7, 11}) {
            MSLDSDK.deliverNotice(code, "policy", map("limitStatus", "s" + code));
        }
        // codes handled without a reply
        MSLDSDK.deliverNotice(14, "phone", map("limitStatus", "1"));
        MSLDSDK.deliverNotice(15, "parent", map("limitStatus", "1"));
        MSLDSDK.deliverNotice(9, "custom", "text");
        HashMap<String, Object> field = map("field", 1);
        field.put("isNew", 0);
        MSLDSDK.deliverNotice(8, "field", field);
        List<String> policy = replies("MSG_POLICY").stream()
                .map(r -> r.getIntValue("code") + ":" + r.getIntValue("type") + ":" + r.getString("status"))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("0:4:s4", "0:5:s5", "0:6:s6", "0:7:s7", "0:11:s11"), policy);
        // Five replies in all, so codes 14, 15, 9 and 8 produced none on any event.
        assertEquals(5, replies.size());
    }

    @Test
    public void paidOrderNoticeIsDecryptedAndEachOrderReplied() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        System.setProperty("msldsdk.publicKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The SDK takes its key from msldsdk.publicKey, so the payload is encrypted with the
        // private key and opened with the public one. PKCS1 padding on a 2048-bit key allows at
        // most 245 bytes of input, enough for this JSON.
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        byte[] orders = cipher.doFinal("{\"response\":[{\"orderNo\":\"A-1\"},{\"orderNo\":\"B-2\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        startGame();
        send("MSG_PAY", "{\"productId\":\"gem\",\"orderId\":\"A-1\",\"payUrl\":\"u\"}");
        // The pay request for A-1 comes first and its replies are cleared, leaving only what the
        // paid notice (code 3) causes.
        replies.clear();
        MSLDSDK.deliverNotice(3, "paid", Base64.encodeToString(orders, Base64.NO_WRAP));
        List<String> paid = replies("MSG_PAY").stream()
                .map(r -> r.getIntValue("code") + ":" + r.getString("orderNo")).collect(Collectors.toList());
        // One reply per entry of the decrypted response array, in its order, including B-2, which
        // no MSG_PAY asked for.
        assertEquals(Arrays.asList("0:A-1", "0:B-2"), paid);
    }

    @Test
    public void policyPagesReachTheirRoutes() {
        startGame();
        send("MSG_SHOW_CADPA", "{}");
        send("MSG_SHOW_SPECIFICATION_THIRDPART_SHARE", "{}");
        send("MSG_SHOW_SPECIFICATION_PERMISSION", "{}");
        send("MSG_SHOW_SPECIFICATION_COLLECTION", "{}");
        send("MSG_SHOW_PROTOCOL", "{\"index\":\"1\"}");
        // The age tips and protocol pages log under the services tag, with the index passed
        // through from the argument. The other three pages log their success under MainActivity.
        assertTrue(logs("MS-SDK:Services").containsAll(Arrays.asList("showAgeTips", "showProtocols index=1")));
        assertTrue(logs("MainActivity").containsAll(Arrays.asList(
                "showThirdInfoShareonSuccess : third party share list shown",
                "showPrivacyRight onSuccess : permission specification shown",
                "specificationCollectionSuccess : collection list shown",
                "showProtocol successs")));
    }

    @Test
    public void userCenterOpensForTheSignedInPlayer() {
        startGame();
        // The user center fails before any login and succeeds after a channel login with that
        // account's player id.
        send("MSG_SHOW_USER_CENTER", "{}");
        send("MSG_LOGIN", "{\"type\":1}");
        send("MSG_SHOW_USER_CENTER", "{}");
        assertTrue(logs("MainActivity").containsAll(Arrays.asList(
                "userCenter onFail : not logged in", "userCenter onSuccess playerId: mi_player_1")));
    }

    @Test
    public void shipReportsTheConsumedOrder() {
        startGame();
        // S-1 was never paid, so the ship notice fails with -15010. After markPaid, the same call
        // for S-2 succeeds with "OK".
        send("MSG_SHIP", "{\"orderId\":\"S-1\"}");
        SdkServices.markPaid("S-2");
        send("MSG_SHIP", "{\"orderId\":\"S-2\"}");
        assertTrue(logs("MainActivity").containsAll(Arrays.asList(
                "onFail: 已发货的结果通知失败 i = -15010; s = order not paid: S-1",
                "onSuccess: 已发货的结果通知成功 s = OK")));
    }

    @Test
    public void reportsReachTheirDlogRoutesWithRenamedFields() {
        startGame();
        // Each case holds the event, its argument, then the dlog route and the expected entry. The
        // camelCase keys come out renamed, for example useDuration as Time in a level up but
        // use_duration in a play mode. Entries list keys in character order, capitals first. The
        // extMap and logMap JSON texts become nested maps, an empty extMap adds no ext_map, and
        // 4000000000, beyond int range, keeps its value.
        String[][] cases = {
                {"MSG_REPORT_LOGIN", "{\"playerId\":\"p1\"}", "dlog/loginEvent {playerId=p1}"},
                {"MSG_REPORT_LOGOUT", "{}", "dlog/logoutEvent {}"},
                {"MSG_REPORT_LEVEL_UP", "{\"afterLevel\":3,\"beforeLevel\":2,\"beforeExp\":5,\"afterExp\":6,"
                        + "\"useDuration\":7,\"reason\":\"r\"}",
                        "dlog/roleLevelUpEvent {AfterLevel=3, BeforeLevel=2, Reason=r, Time=7, after_exp=6, before_exp=5}"},
                {"MSG_REPORT_MONEY_FLOW", "{\"type\":\"gold\",\"changeType\":1,\"currencyNum\":90,\"changeNum\":10,"
                        + "\"reason\":\"r\",\"subReason\":\"s\"}",
                        "dlog/moneyFlow {AddOrReduce=1, AfterMoney=90, Reason=r, SubReason=s, iMoney=10, iMoneyType=gold}"},
                {"MSG_REPORT_ITEM_FLOW", "{\"itemType\":\"t\",\"itemId\":\"i\",\"changeType\":0,\"itemNum\":4,"
                        + "\"changeNum\":1,\"changeReason\":\"r\",\"changeSubReason\":\"s\"}",
                        "dlog/itemFlow {AddOrReduce=0, AfterCount=4, Count=1, Reason=r, SubReason=s, iGoodsId=i, iGoodsType=t}"},
                {"MSG_REPORT_ITEM_MONEY_FLOW", "{\"itemType\":\"t\",\"itemId\":\"i\",\"itemNum\":2,\"currencyNum\":30,"
                        + "\"currencyType\":\"c\",\"mallType\":\"m\",\"shopId\":\"s\"}",
                        "dlog/itemMoneyFlow {Count=2, iGoodsId=i, iGoodsType=t, iMoney=30, iMoneyType=c, mall_type=m, shop_id=s}"},
                {"MSG_REPORT_PLAY_MODE", "{\"status\":\"1\",\"type\":\"pvp\",\"id\":\"9\",\"name\":\"n\",\"mainParam\":\"p\","
                        + "\"useDuration\":4000000000,\"extMap\":\"{\\\"k\\\":\\\"v\\\"}\"}",
                        "dlog/playModeEvent {ext_map={k=v}, main_param=p, playmode_id=9, playmode_name=n, "
                                + "playmode_status=1, playmode_type=pvp, use_duration=4000000000}"},
                {"MSG_REPORT_ACTIVITY_FLOW", "{\"type\":\"t\",\"actionType\":\"a\",\"id\":\"1\",\"subId\":\"2\",\"sceneId\":\"3\"}",
                        "dlog/activityFlowEvent {action_type=a, activity_id=1, activity_scene_id=3, activity_sub_id=2, activity_type=t}"},
                {"MSG_REPORT_FUNNEL_ANALYSIS", "{\"type\":\"f\",\"mainStepId\":\"1\",\"subStepId\":\"2\",\"extMap\":\"\"}",
                        "dlog/funnelAnalysisEvent {funnel_main_step_id=1, funnel_sub_step_id=2, funnel_type=f}"},
                {"MSG_REPORT_CUSTOM", "{\"id\":\"e\",\"param\":\"p\",\"paramValue\":\"v\",\"extMap\":\"{\\\"a\\\":1}\"}",
                        "dlog/customEventFlow {EventId=e, EventParam=p, EventParamValue=v, ext_map={a=1}}"},
                {"MSG_REPORT_EXTENSION", "{\"id\":\"x\",\"logMap\":\"{\\\"l\\\":2}\"}",
                        "dlog/extensionEvent {log_map={l=2}, log_type=x}"},
        };
        for (String[] c : cases) {
            send(c[0], c[1]);
            // The route is the text before the first space, for example "dlog/loginEvent". No two
            // cases share a route, so each route holds only its own entry, and the event name
            // labels a failed assertion.
            String route = c[2].substring(0, c[2].indexOf(' '));
            assertEquals(c[0], Arrays.asList(c[2]), dlog(route));
        }
    }
}

/*
 * Drives the questionnaire flow as the game script would. Each test sends MSG_QUESTIONNAIRE over
 * the bridge and then checks three outputs: the web dialog that may open, the reply sent back to
 * the script, and the custom events recorded on the dlog/sdkCustomEventFlow route. The
 * msldsdk.questionnaire system property switches the feature and msldsdk.msHost chooses the
 * server. An empty url in the arguments makes the page come from the test server's /questionnaire
 * path.
 */
package com.talvetro.mssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eltetec.gddmx.mi.R;
import com.ms.sdk.baseview.dialog.MsWebDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The questionnaire from the script, through the woven report aspect. */
public class QuestionnaireTest extends AppTestBase {
    /**
     * Argument template, where %s takes the url. The padded playId " p1 " becomes playerId=p1 in
     * the page address, so values are trimmed and the key is renamed on the way. The empty extra
     * still ends the query as "extra=".
     */
    private static final String PARAMS = "{\"playId\":\" p1 \",\"serverId\":\"1\",\"roleId\":\"r1\",\"level\":\"5\","
            + "\"accruingAmounts\":\"0\",\"consecutiveDays\":\"3\",\"extra\":\"\",\"url\":\"%s\"}";

    /**
     * Counts the report lines whose text ends with the given fields, so these fields must come
     * last in the printed map. With a null value the line has to close right after EventParam, as
     * in "...EventParam=questionnaire_close}".
     */
    private static long reported(String param, String value) {
        String fields = "EventParam=" + param + (value == null ? "}" : ", EventParamValue=" + value + "}");
        return dlog("dlog/sdkCustomEventFlow").stream().filter(m -> m.endsWith(fields)).count();
    }

    /** Sends the questionnaire event and waits for its dialog or its reply. */
    private WebView open(String params) throws InterruptedException {
        send("MSG_QUESTIONNAIRE", params);
        // Either outcome ends the wait: a dialog when the page opens, or a reply when the request
        // fails before any dialog. In the second case open returns null.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null || !replies("MSG_QUESTIONNAIRE").isEmpty());
        MsWebDialog dialog = (MsWebDialog) ShadowDialog.getLatestDialog();
        // The page's WebView is the first child of the dialog's content_layout frame.
        return dialog == null ? null
                : (WebView) ((FrameLayout) dialog.findViewById(R.id.content_layout)).getChildAt(0);
    }

    private String page(String base) {
        // Expected page address: the base plus the query built from PARAMS, in this fixed order,
        // with playerId in place of playId.
        return base + "?playerId=p1&serverId=1&roleId=r1&level=5&accruingAmounts=0&consecutiveDays=3&extra=";
    }

    @Test
    public void enabledFollowsTheOnlineConfig() {
        startGame();
        send("MSG_QUESTIONNAIRE_ENABLED", "{}");
        // The property is set after start-up, so the switch is read per request and the two
        // replies come in the order code 0, then -1.
        System.setProperty("msldsdk.questionnaire", "false");
        send("MSG_QUESTIONNAIRE_ENABLED", "{}");
        assertEquals(JSON.parseArray("[{\"code\":0,\"msg\":\"问卷调查可用\"},{\"code\":-1,\"msg\":\"问卷调查不可用\"}]"),
                JSON.parseArray(JSON.toJSONString(replies("MSG_QUESTIONNAIRE_ENABLED"))));
    }

    @Test
    public void finishedQuestionnaireRepliesSuccessAndReportsOnce() throws Exception {
        startGame();
        WebView webView = open(String.format(PARAMS, ""));
        assertEquals(page(server.url() + "/questionnaire"), shadowOf(webView).getLastLoadedUrl());
        // The client takes over a link ending in survey_finish (it returns true), which ends the
        // questionnaire with code 0 and an empty msg.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/survey_finish"));
        assertEquals(JSON.parseObject("{\"code\":0,\"msg\":\"\"}"), onlyReply("MSG_QUESTIONNAIRE"));
        assertEquals(1, reported("questionnaire_show", "show_success"));
        assertEquals(1, reported("questionnaire_submit", "submit_success"));
        assertEquals(0, reported("questionnaire_close", null));
    }

    @Test
    public void closedQuestionnaireRepliesTheCancelTipAndReportsOnce() throws Exception {
        startGame();
        // A given url opens the dialog without using the test server's page.
        open(String.format(PARAMS, "http://127.0.0.1:9/survey"));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        JSONObject reply = onlyReply("MSG_QUESTIONNAIRE");
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals(activity.getString(R.string.ms_sdk_questionnaire_tip_cancel), reply.getString("msg"));
        assertEquals(1, reported("questionnaire_close", null));
        assertEquals(0, reported("questionnaire_submit", "submit_success"));
    }

    @Test
    public void missingValueRepliesTheParamNullTip() throws Exception {
        startGame();
        // A level of only spaces counts as missing, so no dialog opens and open returns null.
        assertEquals(null, open(String.format(PARAMS, "").replace("\"level\":\"5\",", "\"level\":\"  \",")));
        JSONObject reply = onlyReply("MSG_QUESTIONNAIRE");
        assertEquals(-1, reply.getIntValue("code"));
        assertEquals(activity.getString(R.string.ms_sdk_questionnaire_tip_param_null), reply.getString("msg"));
        assertEquals(1, reported("questionnaire_show", "show_fail"));
    }

    @Test
    public void disabledQuestionnaireRepliesTheNoEnableTip() throws Exception {
        // The feature is switched off before start-up, so no dialog opens.
        System.setProperty("msldsdk.questionnaire", "false");
        startGame();
        assertEquals(null, open(String.format(PARAMS, "")));
        assertEquals(activity.getString(R.string.ms_sdk_questionnaire_tip_no_enable),
                onlyReply("MSG_QUESTIONNAIRE").getString("msg"));
    }

    @Test
    public void givenUrlIsSentTrimmedAndUsedForThePage() throws Exception {
        startGame();
        // The spaces around the url are trimmed before the query is added.
        WebView webView = open(String.format(PARAMS, " http://127.0.0.1:9/survey "));
        assertEquals(page("http://127.0.0.1:9/survey"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void serverFailureIsPassedThrough() throws Exception {
        // The test server answers this path with 404, and that status text is passed on as the
        // reply's msg.
        System.setProperty("msldsdk.msHost", server.url() + "/gone");
        startGame();
        assertEquals(null, open(String.format(PARAMS, "")));
        assertEquals(JSON.parseObject("{\"code\":-1,\"msg\":\"HTTP 404\"}"), onlyReply("MSG_QUESTIONNAIRE"));
        assertEquals(1, reported("questionnaire_show", "show_fail"));
    }
}

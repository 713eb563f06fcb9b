/*
 * Tests QuestionnaireDialog shown over a bare activity. The callback records the success data or
 * the failure code and message in results. reported counts MS-DLog lines for the
 * mssdk_questionnaire event with exactly the given fields, so each outcome can be checked to be
 * reported once. Only the address handed to the WebView is checked; no page is served.
 */
package com.ms.sdk.plugin.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.eltetec.gddmx.mi.R;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The questionnaire dialog, reported to dlog by hand, once per outcome. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireDialogTest {
    /**
     * Loaded as given, and echoed back inside the success data's url field.
     */
    private static final String PAGE = "http://127.0.0.1:9/survey?id=1";
    private final List<String> results = new ArrayList<>();
    private final SDKRouterCallBack callback = new SDKRouterCallBack() {
        @Override
        public void onSuccess(String msg, Object data) {
            results.add("success " + data);
        }

        @Override
        public void onFail(int code, String msg, Object data) {
            results.add("fail " + code + " " + msg);
        }
    };
    private Activity activity;

    @Before
    public void createActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Counts only exact matches of the whole message, so a report with extra fields or a different
     * field order is not counted.
     */
    private static long reported(String fields) {
        return ShadowLog.getLogsForTag("MS-DLog").stream()
                .filter(l -> l.msg.equals("dlog/sdkCustomEventFlow {EventId=mssdk_questionnaire, " + fields + "}")).count();
    }

    private QuestionnaireDialog show() {
        QuestionnaireDialog dialog = new QuestionnaireDialog(activity, PAGE, callback);
        dialog.show();
        return dialog;
    }

    @Test
    public void finishAddressSucceedsWithThePage() {
        QuestionnaireDialog dialog = show();
        WebView webView = (WebView) dialog.findViewById(R.id.ms_sdk_questionnaire_ui_webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // A link other than the finish address stays in the WebView; the finish address is taken
        // over and ends the dialog with success.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:9/next"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/survey_finish"));
        // The success data is JSON holding the questionnaire's own address, not the finish
        // address.
        assertEquals("[success {\"url\":\"" + PAGE + "\"}]", results.toString());
        assertFalse(dialog.isShowing());
        assertEquals(1, reported("EventParam=questionnaire_show, EventParamValue=show_success"));
        // Showing and submitting are each reported exactly once for a completed survey.
        assertEquals(1, reported("EventParam=questionnaire_submit, EventParamValue=submit_success"));
    }

    @Test
    public void closeFailsWithTheCancelTip() {
        QuestionnaireDialog dialog = show();
        dialog.findViewById(R.id.ms_sdk_questionnaire_ui_ib_close).performClick();
        // Closing fails with code -11001 and the cancel tip as message; data is not recorded by
        // this callback.
        assertEquals("[fail -11001 " + activity.getString(R.string.ms_sdk_questionnaire_tip_cancel) + "]", results.toString());
        assertFalse(dialog.isShowing());
        // The close report has no value field, only its event parameter.
        assertEquals(1, reported("EventParam=questionnaire_close"));
    }
}

/*
 * Robolectric tests that drive WXEntryActivity as WeChat's callback would. callbackFromWeChat
 * builds a successful authorisation response, sends it through the open SDK's MMessageActV2 at the
 * entry activity, and takes the resulting intent so a test can launch the activity with it. The
 * bundled entry classes record their calls in static lists, which are emptied before each test.
 * weChatLog reads the SDK's own log lines to see which app id was registered. The app id property
 * set by one test is removed after every test.
 */
package com.eltetec.gddmx.mi.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ms.sdk.plugin.wechat.wxapi.ShareWXEntryActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** WeChat (played here) calls back the entry activity; and crash reporting set up at app start. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void clearCalls() {
        // The recorder lists are static and outlive a test, so without clearing them, earlier
        // calls would shift the indexes the assertions read.
        ShareWXEntryActivity.calls.clear();
        YSDKWXEntryActivity.calls.clear();
    }

    @After
    public void clearSettings() {
        // Removing the property makes later tests fall back to the other app id source, which
        // appIdComesFromYsdkconf... depends on.
        System.clearProperty("msldsdk.wxAppId");
    }

    /** Makes the callback intent as WeChat's side does, with an authorisation response. */
    private static Intent callbackFromWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "auth-code";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target class is the activity under test, so the captured intent is aimed at it.
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=wx";
        // Under Robolectric, the started activity is recorded on the application's shadow rather
        // than launched, and getNextStartedActivity takes it back.
        MMessageActV2.send(app, args);
        // WeChat's side also marks the message with the token that the SDK checks for
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /**
     * Keeps only messages whose tag begins with MicroMsg.SDK, so a test can look for the
     * registered app id among them.
     */
    private static List<String> weChatLog() {
        return ShadowLog.getLogs().stream().filter(l -> l.tag.startsWith("MicroMsg.SDK"))
                .map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void responseReachesTheBundledEntryClassesAndFinishes() {
        // With this property set, its value is the app id the SDK reports.
        System.setProperty("msldsdk.wxAppId", "wx_core_config");
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, callbackFromWeChat()).setup();
        assertTrue(weChatLog().toString(), weChatLog().stream().anyMatch(m -> m.contains("appId = wx_core_config")));
        // The recorder writes the response type and then errCode, so "onResp 1 0" is the SendAuth
        // response with the errCode 0 set in callbackFromWeChat.
        assertEquals(weChatLog().toString(), Arrays.asList("onCreate", "onResp 1 0"), ShareWXEntryActivity.calls);
        assertTrue(controller.get().isFinishing());
        // A later intent with no WeChat payload is still forwarded, and it becomes the third
        // recorded call.
        controller.newIntent(new Intent());
        assertEquals("onNewIntent", ShareWXEntryActivity.calls.get(2));
    }

    @Test
    public void appIdComesFromYsdkconfWithoutCoreConfigAndTargetsLackingAMethodArePassedOver() {
        Robolectric.buildActivity(WXEntryActivity.class, callbackFromWeChat()).setup();
        assertTrue(weChatLog().toString(), weChatLog().stream().anyMatch(m -> m.contains("appId = wx0000000000000000")));
        // The YSDK class gets onCreate but no response, while the share class still receives the
        // response as its second call.
        assertEquals(Arrays.asList("onCreate"), YSDKWXEntryActivity.calls);
        assertEquals("onResp 1 0", ShareWXEntryActivity.calls.get(1));
    }

    @Test
    public void withoutARequestOrResponseTheActivityStillFinishes() {
        // An empty intent carries neither a request nor a response: only onCreate is forwarded,
        // and the activity still finishes.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertEquals(Arrays.asList("onCreate"), ShareWXEntryActivity.calls);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void crashReportingIsInitialisedAtStart() {
        // No activity is started here, so the set app id shows that crash reporting was set up
        // when the application was created.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }
}

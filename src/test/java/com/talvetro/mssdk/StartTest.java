/*
 * Covers start-up and the script events that MainActivity answers itself. These are the channel
 * plug-in's init as logged under MiCommplatform, the toast when the game goes to the background,
 * the clipboard copy, the channel id and an event that does nothing.
 */
package com.talvetro.mssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start-up and the events handled by the activity alone. */
public class StartTest extends AppTestBase {

    @Test
    public void startUpInitialisesSdkPluginsAndBridge() {
        startGame();
        // the activity's lifecycle reaches the plug-in, which tells the Xiaomi SDK the player agreed
        assertTrue(logs("MiCommplatform").contains("onUserAgreed"));
        // The init line shows the configured app id, key and type, with the payment check turned
        // off.
        assertTrue(logs("MiCommplatform").contains(
                "Init MiAppInfo{appId=2882303761500000000, appKey=5000000000000, appType=online}, needCheckPayment=false"));
        send("MSG_LOGIN", "{\"type\":0}");
        // the SDK is initialised: the auto login gets the SDK's answer, not "未初始化"
        assertEquals("no cached account", onlyReply("MSG_LOGIN").getString("msg"));
    }

    @Test
    public void lastStoppedActivityShowsBackgroundToast() {
        startGame();
        // Pausing and then stopping the game's activity brings up the background toast.
        controller.pause().stop();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("仍在后台运行"));
    }

    @Test
    public void copyClipboardKeepsTextAndToasts() {
        startGame();
        // The info text lands on the clipboard, and a "复制成功" toast follows.
        send("MSG_COPY_CLIPBOARD", "{\"info\":\"abc\"}");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelIdIsReplied() {
        startGame();
        send("MSG_GET_CHANNEL_ID", "{}");
        JSONObject reply = onlyReply("MSG_GET_CHANNEL_ID");
        assertEquals(0, reply.getIntValue("code"));
        // The channel id comes back as "2" in the msg field, with code 0.
        assertEquals("2", reply.getString("msg"));
    }

    @Test
    public void removeEventDoesNothing() {
        startGame();
        send("MSG_REMOVE_EVENT", "{}");
        // Neither a reply nor a toast follows this event.
        assertTrue(replies.isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

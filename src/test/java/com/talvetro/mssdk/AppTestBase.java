/*
 * Base for app-level Robolectric tests. One MsSdkServer runs per test class. Before each test,
 * system properties point the SDK at that server and preset a Xiaomi player id, and the
 * JsbBridgeWrapper's script receiver collects every native-to-script event into replies. startGame
 * launches MainActivity, and send dispatches a script event and idles the main looper. The
 * replies, logs and dlog helpers read back what came out, and properties a test set are cleared
 * after it.
 */
package com.talvetro.mssdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.ms.sdk.server.MsSdkServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Starts the app as the host does and plays the game script's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static because it is started once per class in startServer and stopped in stopServer;
     * subclasses build page addresses from its url.
     */
    protected static MsSdkServer server;
    /**
     * Each entry holds the event name and then its argument, in arrival order.
     */
    protected final List<String[]> replies = new ArrayList<>();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MsSdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointSdkAtServer() {
        // Set before startGame, so MainActivity picks them up when it is created; clearing
        // xiaomi.player makes the channel login fail.
        System.setProperty("msldsdk.msHost", server.url());
        System.setProperty("xiaomi.player", "mi_player_1");
        JsbBridgeWrapper.getInstance().setScriptReceiver((event, arg) -> replies.add(new String[]{event, arg}));
    }

    @After
    public void clearSettings() {
        // Clears every property with the msldsdk. prefix, including ones a test added, plus
        // xiaomi.player, so no setting leaks into the next test.
        System.getProperties().stringPropertyNames().stream()
                .filter(name -> name.startsWith("msldsdk.") || name.equals("xiaomi.player"))
                .forEach(System::clearProperty);
    }

    protected MainActivity startGame() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Sends a script event to native code and lets the main looper run. */
    protected void send(String event, String arg) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(event, arg);
        // Idling runs work the handler posted to the main looper, so replies are in place when
        // send returns.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up silently after five seconds, so callers must assert the condition again
        // afterwards.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
    }

    protected List<JSONObject> replies(String event) {
        return replies.stream().filter(r -> r[0].equals(event)).map(r -> JSON.parseObject(r[1])).collect(Collectors.toList());
    }

    protected JSONObject onlyReply(String event) {
        List<JSONObject> list = replies(event);
        // Fails, listing what came, unless exactly one reply arrived for the event.
        org.junit.Assert.assertEquals("replies on " + event + ": " + list, 1, list.size());
        return list.get(0);
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    protected static List<String> dlog(String route) {
        // The route must be followed by a space, so dlog/a does not match a message for dlog/ab.
        return logs("MS-DLog").stream().filter(m -> m.startsWith(route + " ")).collect(Collectors.toList());
    }
}

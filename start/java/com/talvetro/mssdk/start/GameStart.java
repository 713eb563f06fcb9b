/*
 * The start. Robolectric is the host: it creates MainApplication and MainActivity from the
 * manifest, as Android would. This class then plays the game script's part: it reads script
 * events from the file that the system property "events" names, one a line
 * (EVENT_NAME {json argument}; blank lines and lines starting with # are passed over), sends each
 * to native code as the script does, lets the main looper run, and prints each reply, toast and
 * dialog, with the app's log lines. It starts the SDK server replacement on a loopback port and
 * points the SDK at it. At the end the player leaves the game (the activity stops).
 */
package com.talvetro.mssdk.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.cocos.lib.JsbBridgeWrapper;
import com.ms.sdk.server.MsSdkServer;
import com.talvetro.mssdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private int toastsShown;
    private int dialogsShown;

    @Test
    public void run() throws Exception {
        String events = System.getProperty("events");
        if (events == null) {
            throw new IllegalArgumentException("name the events file: -Devents=FILE");
        }
        List<String> lines = Files.readAllLines(Paths.get(events), StandardCharsets.UTF_8);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        MsSdkServer server = MsSdkServer.start();
        System.setProperty("msldsdk.msHost", server.url());
        JsbBridgeWrapper.getInstance().setScriptReceiver(
                (event, arg) -> System.out.println("REPLY " + event + " " + arg));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        runLooper();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String arg = space < 0 ? "{}" : line.substring(space + 1).trim();
            System.out.println("EVENT " + name + " " + arg);
            JsbBridgeWrapper.getInstance().dispatchEventToNative(name, arg);
            runLooper();
        }
        System.out.println("EVENT (the player leaves the game)");
        controller.pause().stop();
        runLooper();
        server.stop();
    }

    /** Runs what is due on the main looper, giving background work half a second to answer. */
    private void runLooper() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text");
            System.out.println("TOAST " + text);
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog dialog = dialogs.get(dialogsShown);
            if (dialog instanceof AlertDialog) {
                System.out.println("DIALOG " + shadowOf((AlertDialog) dialog).getTitle()
                        + ": " + shadowOf((AlertDialog) dialog).getMessage());
            } else {
                System.out.println("DIALOG " + dialog.getClass().getSimpleName() + pages(dialog.getWindow().getDecorView()));
            }
        }
    }

    private static String pages(View view) {
        if (view instanceof WebView) {
            return " " + shadowOf((WebView) view).getLastLoadedUrl();
        }
        StringBuilder pages = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pages.append(pages(((ViewGroup) view).getChildAt(i)));
            }
        }
        return pages.toString();
    }
}

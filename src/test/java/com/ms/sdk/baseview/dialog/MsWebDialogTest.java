/*
 * Tests MsWebDialog shown over a bare activity against pages on the shared test server. show
 * builds the dialog with a recording MsWebControlImpl and idles the main looper. It then takes the
 * WebView out of the content layout and its WebViewClient from the shadow, so tests can fire page
 * events by hand. Each control callback appends its name to calls, which tests compare in order.
 * finishPage mimics a finished load: the dialog checks its history on the SDK's single pool and
 * then updates the arrow images on the main thread.
 */
package com.ms.sdk.baseview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.gddmx.mi.R;
import com.ms.sdk.baseview.impl.MsWebControlImpl;
import com.ms.sdk.utils.ThreadUtils;
import com.sun.net.httpserver.HttpServer;
import com.talvetro.mssdk.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The web dialog, its controls, its own back/forward list and its JS bridge. */
public class MsWebDialogTest extends AppTestBase {
    private static final String FINISH = "localhost/survey_finish";
    private final List<String> calls = new ArrayList<>();
    /**
     * Records each control callback instead of acting on it, keeping onError's code and message,
     * so tests see which controls fired and in what order.
     */
    private final MsWebControlImpl control = new MsWebControlImpl() {
        @Override
        public void close() {
            calls.add("close");
        }

        @Override
        public void refresh() {
            calls.add("refresh");
        }

        @Override
        public void goForword() {
            calls.add("goForword");
        }

        @Override
        public void goBack() {
            calls.add("goBack");
        }

        @Override
        public void autoClose() {
            calls.add("autoClose");
        }

        @Override
        public void onError(int code, String message) {
            calls.add("onError " + code + " " + message);
        }
    };
    private Activity owner;
    private MsWebDialog dialog;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void createActivity() {
        owner = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String page(String name) {
        return server.url() + "/" + name;
    }

    private void show(MsWebDialog.Builder builder) {
        // Idling after showWeb lets the dialog show and start loading page one before its views
        // are looked up.
        dialog = builder.setUrl(page("one")).setControlCallback(control).setFullScreen(true).showWeb();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is the content layout's first child; the error view is added after it, which
        // is why the error test reads the last child.
        webView = (WebView) ((FrameLayout) dialog.findViewById(R.id.content_layout)).getChildAt(0);
        client = shadowOf(webView).getWebViewClient();
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    /** The page has loaded: the dialog checks it on its pool thread, then updates on the main thread. */
    private void finishPage(String url) throws Exception {
        client.onPageFinished(webView, url);
        // Waiting on an empty task works only because the pool is single-threaded: it ends after
        // the check queued before it, and idle then runs the UI update that check posted.
        ThreadUtils.getSinglePool().submit(() -> { }).get();
        idle();
    }

    private int image(int id) {
        // Gives the resource id the arrow's drawable came from, so tests can tell the enabled
        // drawable from the disabled one.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsThePageAndCloseCallsBackAndDismisses() {
        show(MsWebDialog.with(owner));
        assertTrue(dialog.isShowing());
        assertEquals(page("one"), shadowOf(webView).getLastLoadedUrl());
        click(R.id.iv_close);
        assertEquals(Collections.singletonList("close"), calls);
        assertFalse(dialog.isShowing());
        // Closing both reports to the control and destroys the WebView.
        assertTrue(shadowOf(webView).wasDestroyCalled());
        dialog.dismiss();
    }

    @Test
    public void finishAddressAutoClosesAndDismisses() {
        show(MsWebDialog.with(owner).setFinishUrl(FINISH));
        // false leaves the link to the WebView; true means the dialog took it, here by calling
        // autoClose and dismissing itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, page("two")));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://" + FINISH + "?id=3"));
        assertEquals(Collections.singletonList("autoClose"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAFinishAddressLinksStayInTheDialog() {
        show(MsWebDialog.with(owner));
        // With no finish address set, the link is left to the WebView and no control callback
        // fires.
        assertFalse(client.shouldOverrideUrlLoading(webView, page("two")));
        assertTrue(calls.isEmpty());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void ownHistoryDrivesArrowsBackForwardAndRefresh() throws Exception {
        show(MsWebDialog.with(owner));
        finishPage(page("one"));
        // With only page one in the history, both arrows show their disabled drawables.
        assertEquals(R.drawable.ms_last_disable, image(R.id.iv_left));
        assertEquals(R.drawable.ms_next_disable, image(R.id.iv_right));
        finishPage(page("two"));
        // Page two adds a second entry and becomes the current one, so back turns on.
        assertEquals(R.drawable.ms_last, image(R.id.iv_left));
        click(R.id.iv_left);
        // Back loads the previous entry from the dialog's own list; the finished load of page one
        // then makes index 0 current, disabling back and enabling forward.
        assertEquals(page("one"), shadowOf(webView).getLastLoadedUrl());
        finishPage(page("one"));
        assertEquals(R.drawable.ms_last_disable, image(R.id.iv_left));
        assertEquals(R.drawable.ms_next, image(R.id.iv_right));
        click(R.id.iv_right);
        assertEquals(page("two"), shadowOf(webView).getLastLoadedUrl());
        click(R.id.iv_refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // Refresh reloads exactly once, and the three control callbacks come in click order.
        assertEquals(Arrays.asList("goBack", "goForword", "refresh"), calls);
    }

    @Test
    public void pageLoadDoesNotWaitForTheHistoryCheckOnTheNetwork() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The slow server holds every answer until release counts down, for five seconds at most,
        // so answered shows whether the dialog's check of the new address has reached it.
        slow.createContext("/", exchange -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answered.set(true);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slow.start();
        try {
            show(MsWebDialog.with(owner));
            finishPage(page("one"));
            client.onPageFinished(webView, "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow");
            // onPageFinished for the slow address returned while the server is still holding, so
            // the load did not wait for the check.
            assertFalse(answered.get());
            release.countDown();
            // After release, the check finishes on the pool thread, and waitUntil keeps idling the
            // main looper until the posted update enables back.
            waitUntil(() -> image(R.id.iv_left) == R.drawable.ms_last);
            assertEquals(R.drawable.ms_last, image(R.id.iv_left));
        } finally {
            // Stopped in finally with no delay, so a failed assertion does not leave the server
            // running.
            slow.stop(0);
        }
    }

    @Test
    public void mainFrameErrorCallsOnErrorAndShowsTheErrorLayout() {
        show(MsWebDialog.with(owner));
        // A hand-made request marked as main frame, the case in which the dialog reports the error
        // and swaps in its error view.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(page("one"));
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                // -2 is WebViewClient.ERROR_HOST_LOOKUP, passed through unchanged to onError
                // together with the description.
                return -2;
            }

            public CharSequence getDescription() {
                return "host lookup failed";
            }
        };
        client.onReceivedError(webView, request, error);
        assertEquals(Collections.singletonList("onError -2 host lookup failed"), calls);
        FrameLayout content = (FrameLayout) dialog.findViewById(R.id.content_layout);
        // The error view is the last child of the content layout, shown while the WebView is set
        // to GONE.
        TextView errorView = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(owner.getString(R.string.ms_sdk_web_error), errorView.getText().toString());
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void pageCallsARegisteredHandlerAndGetsItsAnswer() {
        // The echo handler answers with action and data joined by a colon.
        show(MsWebDialog.with(owner).setFinishUrl(FINISH).useJsBridge()
                .registerHandler("echo", (action, data, callback) -> callback.onCallBack(action + ":" + data)));
        // A msbridge address is a call: the host names the handler, and callbackId and the
        // URL-decoded data are its inputs. The answer goes back through MsBridge._answer, here
        // with cb1 and echo:hi there, and no control callback fires.
        assertTrue(client.shouldOverrideUrlLoading(webView, "msbridge://echo?callbackId=cb1&data=hi%20there"));
        assertEquals("MsBridge._answer(\"cb1\",\"echo:hi there\")", shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void backForwardListRules() {
        show(MsWebDialog.with(owner));
        // MyWebBackForwardList is an inner class, so it is created through the dialog instance.
        MsWebDialog.MyWebBackForwardList list = dialog.new MyWebBackForwardList();
        assertFalse(list.canGoBack());
        assertFalse(list.canGoForward());
        assertNull(list.getLastItem());
        assertNull(list.getNextItem());
        list.addAll(Arrays.asList("http://h/a", "http://h/b", "http://h/c"));
        // Once entries are added, forward is possible from the start of the list.
        assertTrue(list.canGoForward());
        // the current item is the last entry that the loaded address contains
        list.setCurrentItem("http://h/b?step=2");
        assertEquals(1, list.getCurrentIndex());
        assertEquals("http://h/a", list.getLastItem());
        assertEquals("http://h/c", list.getNextItem());
        list.setCurrentItem("http://h/c");
        assertFalse(list.canGoForward());
        assertNull(list.getNextItem());
        list.setCurrentItem("http://elsewhere/");
        // An address that contains no entry leaves the index where it was, at 2.
        assertEquals(2, list.getCurrentIndex());
        assertTrue(list.canGoBack());
        // a listed address is its own entry, though a later entry is a part of it
        list.add(2, "http://h/c/d");
        list.setCurrentItem("http://h/c/d");
        // After the insert, the list is a, b, c/d, c; c at index 3 is also contained in the
        // address, yet the exact entry at index 2 is chosen.
        assertEquals(2, list.getCurrentIndex());
    }
}

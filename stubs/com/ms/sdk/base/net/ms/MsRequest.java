/*
 * Stand-in for the publisher SDK's HTTP client: a form POST on a worker thread whose JSON answer
 * {"code", "msg", "data"} is handed to the callback on the main thread; code 0 is a success.
 */
package com.ms.sdk.base.net.ms;

import android.content.Context;

import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.utils.MsThreadUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MsRequest {
    public static void post(Context context, String url, Map<String, String> params, MsRequestCallback<String> callback) {
        Thread worker = new Thread(() -> {
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = con.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    MsThreadUtil.postMainThread(() -> callback.onFailure(status, "HTTP " + status, null));
                    return;
                }
                JSONObject answer;
                try (InputStream in = con.getInputStream()) {
                    answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                int code = answer.optInt("code", -1);
                String msg = answer.optString("msg");
                String data = answer.has("data") ? answer.optString("data") : null;
                if (code == 0) {
                    MsThreadUtil.postMainThread(() -> callback.onSuccess(code, msg, data));
                } else {
                    MsThreadUtil.postMainThread(() -> callback.onFailure(code, msg, data));
                }
            } catch (Exception e) {
                MsThreadUtil.postMainThread(() -> callback.onFailure(-1, String.valueOf(e.getMessage()), null));
            }
        }, "ms-request");
        worker.setDaemon(true);
        worker.start();
    }
}

/*
 * Small replacement for the publisher SDK's server, on a loopback port. It answers
 * POST /ms-gift/sdk_/questionaire/getUrl with {"code":0,"msg":"OK","data":<page address>}: the
 * request's url (else this server's /questionnaire page) with the player's values as its query.
 * Any GET is answered with a small HTML page, so the pages it hands out can be opened.
 */
package com.ms.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class MsSdkServer {
    private static final String[] PAGE_VALUES =
            {"playerId", "serverId", "roleId", "level", "accruingAmounts", "consecutiveDays", "extra"};
    private final HttpServer server;

    private MsSdkServer(HttpServer server) {
        this.server = server;
    }

    public static MsSdkServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        MsSdkServer sdkServer = new MsSdkServer(server);
        server.createContext("/", sdkServer::handle);
        server.start();
        return sdkServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/ms-gift/sdk_/questionaire/getUrl")) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String base = form.containsKey("url") ? form.get("url") : url() + "/questionnaire";
            StringBuilder page = new StringBuilder(base).append(base.contains("?") ? '&' : '?');
            for (String name : PAGE_VALUES) {
                page.append(name).append('=').append(URLEncoder.encode(form.getOrDefault(name, ""), "UTF-8")).append('&');
            }
            page.setLength(page.length() - 1);
            String body = "{\"code\":0,\"msg\":\"OK\",\"data\":" + org.json.JSONObject.quote(page.toString()) + "}";
            send(exchange, 200, "application/json", body);
        } else if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html", "<html><body><h1>" + path + "</h1></body></html>");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// Stand-in for the SDK's servers (login re-auth, channel config, real-name, anti-addiction heartbeat,
// game commands, data collector): a plain HTTP server on 127.0.0.1 that lets the SDK's calls run.
package com.quadania.sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkServer {
    /** Every request as "METHOD path", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        exchange.getRequestBody().readAllBytes();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        JSONObject body = new JSONObject();
        try {
            body.put("code", 0);
            if (path.endsWith("/re-auth")) {
                // 渠道账号换成 SDK 账号：openid 为 渠道号-渠道账号，每次登录一个新 token
                String account = query.containsKey("openid") ? query.get("openid") : "";
                body.put("token", UUID.randomUUID().toString());
                body.put("entity", new JSONObject().put("openid", query.get("channel_id") + "-" + account)
                        .put("account", account));
            } else if (path.endsWith("/channel-conf")) {
                body.put("data", new JSONObject().put("realname", 0));
            } else {
                body.put("data", new JSONObject());
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parse(String rawQuery) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}

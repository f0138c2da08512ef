package com.dalsaria.payserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the billing provider's pay server (an outside service). Runs on 127.0.0.1 at an
 * ephemeral port. POST /pay/qrcode with the order as a form; it answers JSON:
 * - appId, orderId or price missing: code 1001 and a message naming the field;
 * - an orderId it already issued: code 1002 (no message);
 * - qrWidth not a positive number: code 0 but no QR url can be made (qrUrl "");
 * - otherwise code 0 and a QR url made from the order.
 * Other paths get 404. Every order it got is kept in {@link #orders}.
 */
public class PayServer {

    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay/qrcode", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String qrApi() {
        return base() + "/pay/qrcode";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = parse(read(ex.getRequestBody()));
        Map<String, Object> answer = new LinkedHashMap<>();
        String missing = null;
        for (String key : new String[] { "appId", "orderId", "price" }) {
            if (missing == null && form.getOrDefault(key, "").isEmpty()) {
                missing = key;
            }
        }
        if (missing != null) {
            answer.put("code", 1001);
            answer.put("message", "missing " + missing);
        } else if (orders.putIfAbsent(form.get("orderId"), form) != null) {
            answer.put("code", 1002);
        } else {
            int width;
            try {
                width = Integer.parseInt(form.getOrDefault("qrWidth", ""));
            } catch (NumberFormatException e) {
                width = 0;
            }
            String qrUrl = width <= 0 ? "" : base() + "/qr?appId=" + enc(form.get("appId")) + "&orderId="
                    + enc(form.get("orderId")) + "&price=" + enc(form.get("price")) + "&w=" + width;
            Map<String, String> data = new LinkedHashMap<>();
            data.put("orderId", form.get("orderId"));
            data.put("qrUrl", qrUrl);
            answer.put("code", 0);
            answer.put("message", "ok");
            answer.put("data", data);
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}

package cn.zendarel.gamehalltv.match.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's match server (an outside host): a small HTTP server on 127.0.0.1 with
 * an ephemeral port. POST /match with handleMethod "querySdkInfo" is answered with the address and
 * md5 of the plug-in file it serves at /plugin (sdkUrl null when it has none); "competitionSdk"
 * reports are recorded in {@link #reports}. With {@link #silentOnQuery} set it closes querySdkInfo
 * requests without an answer.
 */
public class MatchServer {
    public final List<JSONObject> queries = new CopyOnWriteArrayList<>();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    public volatile boolean silentOnQuery;
    private volatile byte[] plugin;
    private volatile String md5;
    private final HttpServer server;

    public MatchServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/match", this::handleMatch);
        server.createContext("/plugin", this::handlePlugin);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/match";
    }

    /** Serves this file as the plug-in; md5 null announces the file's real md5. file null: none. */
    public void offer(byte[] file, String announcedMd5) throws Exception {
        plugin = file;
        md5 = file == null || announcedMd5 != null ? announcedMd5 : hex(MessageDigest.getInstance("MD5").digest(file));
    }

    public void stop() {
        server.stop(0);
    }

    private void handleMatch(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            String method = request.optString("handleMethod");
            JSONObject answer = new JSONObject();
            if ("querySdkInfo".equals(method)) {
                queries.add(request);
                if (silentOnQuery) {
                    exchange.close();
                    return;
                }
                answer.put("sdkUrl", plugin == null ? JSONObject.NULL
                        : "http://127.0.0.1:" + server.getAddress().getPort() + "/plugin");
                answer.put("md5", md5 == null ? "" : md5);
            } else if ("competitionSdk".equals(method)) {
                reports.add(request.getJSONObject("data"));
                answer.put("code", "0");
            } else {
                send(exchange, 404, "unknown handleMethod".getBytes("UTF-8"));
                return;
            }
            send(exchange, 200, answer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private void handlePlugin(HttpExchange exchange) throws IOException {
        byte[] file = plugin;
        if (file == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, file);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

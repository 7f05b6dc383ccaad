// Stand-in for the help center's servers (FAQ and tickets pages, unread notices, file storage), on
// GameServer's 127.0.0.1 server; answers are computed from each request. Endpoints:
//   GET  /help/koa/home, /help/smart, /help/history  the FAQ page (links to /concat, /close, /openFile)
//   GET  /help/tickets, /help/pc/tickets             the player's tickets page (reads the replies)
//   GET  /help/api/notice/new                        signed unread request: the player's unread replies
//   POST /api/storage/put   multipart files, headers signed HMAC-SHA256 (FunUploadApi); stores them
//   GET  /storage/...       a stored file
package com.lorlabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HelpCenterServer {

    /** Upload key pairs, appId (header appId) to the secret that signs the headers. */
    public static final Map<String, String> UPLOAD_SECRETS = new HashMap<>();

    /** Help-center apps, appId (init JSON appId) to its secretKey. */
    public static final Map<String, String> HELP_SECRETS = new HashMap<>();

    static {
        UPLOAD_SECRETS.put("ww2-faq", "ww2-faq-upload-secret");
        HELP_SECRETS.put("ww2-help", "ww2-help-secret");
    }

    /** Per uid, the support replies not yet read: one per upload. */
    private static final Map<String, List<String>> UNREAD = new HashMap<>();

    /** The headers FunUploadApi signs. */
    private static final String[] SIGNED = {"appId", "clientId", "storage", "uid", "gameId", "channel", "fpid",
            "sdk_version", "os", "sid", "lang", "ts"};

    private static Path sStore;

    static void register(HttpServer server) throws IOException {
        sStore = Files.createTempDirectory("ww2-storage");
        synchronized (UNREAD) {
            UNREAD.clear();
        }
        server.createContext("/api/storage/put", HelpCenterServer::storagePut);
        server.createContext("/storage/", HelpCenterServer::storageGet);
        server.createContext("/help/api/notice/new", GameServer.json(HelpCenterServer::newNotice));
        server.createContext("/help/", HelpCenterServer::page);
    }

    /**
     * ?appId&gameid&sid&uid&fpid&lang&scene&ts&sign, sign = md5(the other fields sorted as "key=value" joined by "&"
     * + secretKey): {"code":0,"message":"ok","data":{"unread":N,"messages":[...]}}, else {"code":1,"message"}.
     */
    static JSONObject newNotice(Map<String, String> q) throws Exception {
        String secret = HELP_SECRETS.get(q.get("appId"));
        if (secret == null) {
            return new JSONObject().put("code", 1).put("message", "unknown appId");
        }
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> field : q.entrySet()) {
            if (!field.getKey().equals("sign")) {
                pairs.add(field.getKey() + "=" + field.getValue());
            }
        }
        Collections.sort(pairs);
        if (!GameServer.md5(String.join("&", pairs) + secret).equals(q.get("sign"))) {
            return new JSONObject().put("code", 1).put("message", "bad sign");
        }
        List<String> messages;
        synchronized (UNREAD) {
            messages = new ArrayList<>(UNREAD.getOrDefault(q.get("uid"), Collections.emptyList()));
        }
        JSONObject data = new JSONObject().put("unread", messages.size()).put("messages", new JSONArray(messages));
        return new JSONObject().put("code", 0).put("message", "ok").put("data", data);
    }

    /** The FAQ page (its links as the page would navigate) or the tickets page, for the player in the query. */
    private static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = GameServer.query(exchange);
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String uid = q.getOrDefault("uid", "");
        if (q.containsKey("game_data")) {
            try {
                uid = new JSONObject(q.get("game_data")).optString("uid");
            } catch (org.json.JSONException e) {
                uid = "";
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Help center</title>"
                + "<script>function chooseFinish(j){document.getElementById('state').textContent='choosing '+j.count;}"
                + "function backImgUrl(j){document.getElementById('state').textContent=JSON.stringify(j);}</script></head><body>");
        if (path.endsWith("/tickets")) {
            List<String> replies;
            synchronized (UNREAD) {
                replies = UNREAD.remove(uid);
            }
            html.append("<h1>Your tickets</h1><p>Player ").append(escape(uid)).append("</p><ul>");
            for (String reply : replies == null ? Collections.<String>emptyList() : replies) {
                html.append("<li>").append(escape(reply)).append("</li>");
            }
            html.append("</ul><a href=\"/close\">Close</a>");
        } else if (path.endsWith("/koa/home") || path.endsWith("/smart") || path.endsWith("/history")) {
            String upload = "/openFile?count=2&actionId=" + System.currentTimeMillis() + "&albumType=1&apiKey=ww2-faq"
                    + "&apiSecret=" + UPLOAD_SECRETS.get("ww2-faq") + "&fileUploadUrl=" + host + "&storage=faq";
            html.append("<h1>FAQ</h1><p>Player ").append(escape(uid)).append(", lang ").append(escape(q.getOrDefault("lang", "")))
                    .append("</p><a href=\"/concat?source=faq\">Contact support</a> <a href=\"").append(escape(upload))
                    .append("\">Attach pictures</a> <a href=\"/close\">Close</a><p id=\"state\"></p>");
        } else {
            GameServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        GameServer.send(exchange, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * Checks AUTH = base64(HMAC-SHA256(secret of appId, the sorted "key=value" headers joined by "&")), stores each
     * file part under storage/: {"code":0,"msg":"ok","data":[{"file_name","file_type","url"}]}, else {"code":1,"msg"}.
     */
    private static void storagePut(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = storagePut(exchange, GameServer.body(exchange)).toString();
        } catch (Exception e) {
            answer = "{\"code\":1,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        GameServer.send(exchange, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject storagePut(HttpExchange exchange, byte[] body) throws Exception {
        String secret = UPLOAD_SECRETS.get(exchange.getRequestHeaders().getFirst("appId"));
        if (secret == null) {
            return new JSONObject().put("code", 1).put("msg", "unknown appId");
        }
        List<String> pairs = new ArrayList<>();
        for (String name : SIGNED) {
            pairs.add(name + "=" + exchange.getRequestHeaders().getFirst(name));
        }
        Collections.sort(pairs);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String sign = Base64.getEncoder().encodeToString(mac.doFinal(String.join("&", pairs).getBytes(StandardCharsets.UTF_8)));
        if (!sign.equals(exchange.getRequestHeaders().getFirst("AUTH"))) {
            return new JSONObject().put("code", 1).put("msg", "bad signature");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String storage = exchange.getRequestHeaders().getFirst("storage").replaceAll("[^A-Za-z0-9_-]", "_");
        Path folder = Files.createDirectories(sStore.resolve(storage));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/storage/" + storage + "/";
        JSONArray data = new JSONArray();
        for (Part part : parts(body, boundary)) {
            if (part.fileName == null) {
                continue;
            }
            String stored = UUID.randomUUID().toString().substring(0, 8) + "-" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(folder.resolve(stored), part.content);
            data.put(new JSONObject().put("file_name", part.fileName).put("file_type", part.type).put("url", base + stored));
        }
        if (data.length() == 0) {
            return new JSONObject().put("code", 1).put("msg", "no file");
        }
        synchronized (UNREAD) {
            UNREAD.computeIfAbsent(exchange.getRequestHeaders().getFirst("uid"), k -> new ArrayList<>())
                    .add("Support: we received your " + data.length() + " file(s).");
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static void storageGet(HttpExchange exchange) throws IOException {
        Path file = sStore.resolve(exchange.getRequestURI().getPath().substring("/storage/".length())).normalize();
        if (!file.startsWith(sStore) || !Files.isRegularFile(file)) {
            GameServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file);
        GameServer.send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static final class Part {
        String fileName;
        String type;
        byte[] content;
    }

    /** The parts of a multipart/form-data body: each "--boundary", headers, a blank line, content, CRLF. */
    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:") && line.contains("filename=\"")) {
                    int from = line.indexOf("filename=\"") + "filename=\"".length();
                    part.fileName = line.substring(from, line.indexOf('"', from));
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring("content-type:".length()).split(";")[0].trim();
                }
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, next - headersEnd - 4);
            part.content = content.toByteArray();
            parts.add(part);
            start = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private HelpCenterServer() {
    }
}

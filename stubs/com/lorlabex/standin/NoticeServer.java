// Stand-in for the notice servers (the KG notice and the universal notice), which can't be had here: endpoints
// on the game-server stand-in whose answers are computed from each request and from the notices the example
// puts up with publish(json) ({"game","scene","lang","minLevel","title"}). Endpoints:
//   GET /api/notice/initNotice  ?gameid&lang&fpid: is there a notice for the game and language, is one unread
//   GET /api/notice/page        the KG notice page: the game's notices in the language, now read by fpid
//   POST /sdk/announce          the universal notice's status of a scene (encrypted as the account's requests)
//   GET /                       the universal notice page ?game_project&type&lang&role_level: the scene's notices
package com.lorlabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class NoticeServer {

    private static final List<JSONObject> sNotices = new ArrayList<>();
    /** "fpid title" of each notice a player's page showed. */
    private static final Set<String> sRead = new HashSet<>();

    static void register(HttpServer server) {
        server.createContext("/api/notice/initNotice", GameServer.json(NoticeServer::initNotice));
        server.createContext("/sdk/announce", NoticeServer::announce);
        server.createContext("/api/notice/page", exchange -> page(exchange, kgPage(GameServer.query(exchange))));
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/")) {
                page(exchange, universalPage(GameServer.query(exchange)));
            } else {
                GameServer.send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Puts a notice up: {"game","scene" (universal notice only),"lang","minLevel" (optional),"title"}. */
    public static synchronized void publish(String json) throws Exception {
        sNotices.add(new JSONObject(json));
    }

    /** The notices of GAME in LANG, of SCENE (null: any) for a role of LEVEL. */
    private static synchronized List<JSONObject> notices(String game, String scene, String lang, int level) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : sNotices) {
            if (n.optString("game").equals(game) && n.optString("lang").equals(lang)
                    && (scene == null || n.optString("scene").equals(scene)) && level >= n.optInt("minLevel")) {
                found.add(n);
            }
        }
        return found;
    }

    /** {"errCode":0,"data":{"is_notice","is_dot","path"}}, or {"errCode":1,"errMsg"} without gameid or lang. */
    static JSONObject initNotice(Map<String, String> q) throws Exception {
        if (q.getOrDefault("gameid", "").isEmpty() || q.getOrDefault("lang", "").isEmpty()) {
            return new JSONObject().put("errCode", 1).put("errMsg", "missing gameid or lang");
        }
        List<JSONObject> found = notices(q.get("gameid"), null, q.get("lang"), 0);
        boolean unread = false;
        for (JSONObject n : found) {
            unread |= !isRead(q.get("fpid"), n);
        }
        JSONObject data = new JSONObject().put("is_notice", !found.isEmpty()).put("is_dot", unread)
                .put("path", "/api/notice/page");
        return new JSONObject().put("errCode", 0).put("data", data);
    }

    private static synchronized boolean isRead(String fpid, JSONObject notice) {
        return sRead.contains(fpid + " " + notice.optString("title"));
    }

    /** The KG page: the notices, marked read for the player; its links are the window's page commands. */
    private static String kgPage(Map<String, String> q) {
        StringBuilder items = new StringBuilder();
        for (JSONObject n : notices(q.get("gameid"), null, q.get("lang"), 0)) {
            items.append("<li>").append(n.optString("title")).append("</li>");
            synchronized (NoticeServer.class) {
                sRead.add(q.get("fpid") + " " + n.optString("title"));
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Notice</title></head><body><ul>" + items
                + "</ul><a href=\"/reloadWindow\">Reload</a> <a href=\"/closeWindow\">Close</a></body></html>";
    }

    /**
     * /sdk/announce: the body is the account's encryption of {"game_project","type","lang","role_level",...}
     * (AUTH checked as the account server does); the answer, encrypted the same way:
     * {"code":0,"data":{"open": a notice of the scene for the role, "announce_md5": md5 of their titles}}.
     */
    private static void announce(HttpExchange exchange) throws IOException {
        try {
            String plain = new String(AccountServer.aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(GameServer.body(exchange))),
                    StandardCharsets.UTF_8);
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("AUTH"));
            int status = 200;
            JSONObject answer;
            if (!Base64.getEncoder().encodeToString(AccountServer.hmac(AccountServer.APP_SECRET, plain)).equals(auth)) {
                status = 403;
                answer = new JSONObject().put("code", 403).put("msg", "AUTH does not match the body");
            } else {
                JSONObject q = new JSONObject(plain);
                StringBuilder titles = new StringBuilder();
                List<JSONObject> found = notices(q.optString("game_project"), q.optString("type"), q.optString("lang"), q.optInt("role_level"));
                for (JSONObject n : found) {
                    titles.append(n.optString("title")).append('\n');
                }
                JSONObject data = new JSONObject().put("open", !found.isEmpty())
                        .put("announce_md5", found.isEmpty() ? "" : GameServer.md5(titles.toString()));
                answer = new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
            }
            GameServer.send(exchange, status, "text/plain; charset=UTF-8",
                    Base64.getEncoder().encode(AccountServer.aes(Cipher.ENCRYPT_MODE, answer.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            GameServer.send(exchange, 400, "text/plain", ("cannot read the request: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The universal page: the scene's notices for the role, each with a claim (a call into the game), a link to
     *  the browser, and the page commands: the page is loaded (fp_closeLoading) and close (fp_closeH5View). */
    private static String universalPage(Map<String, String> q) {
        StringBuilder items = new StringBuilder();
        for (JSONObject n : notices(q.get("game_project"), q.getOrDefault("type", ""), q.get("lang"), level(q))) {
            items.append("<li>").append(n.optString("title")).append(" <a href=\"/fp_commonProtocol?fp_func=claim&title=")
                    .append(n.optString("title").replace(' ', '+')).append("\">Claim</a></li>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Notice</title></head><body><ul>"
                + (items.length() == 0 ? "<li>No notice</li>" : items)
                + "</ul><a href=\"/fp_systemBrowser?fp_url=https%3A%2F%2Fexample.com%2Fevent\">Event page</a>"
                + " <a href=\"/fp_closeLoading\">Loaded</a> <a href=\"/fp_closeH5View\">Close</a></body></html>";
    }

    private static int level(Map<String, String> q) {
        String level = q.getOrDefault("role_level", "");
        return level.isEmpty() ? 0 : Integer.parseInt(level);
    }

    private static void page(HttpExchange exchange, String html) throws IOException {
        GameServer.send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private NoticeServer() {
    }
}

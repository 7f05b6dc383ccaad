// Stand-in for the notice servers (the KG notice and the universal notice), which can't be had here: endpoints
// on the game-server stand-in whose answers are computed from each request and from the notices the example
// puts up with publish(json) ({"game","scene","lang","minLevel","title"}). Endpoints:
//   GET /api/notice/initNotice  ?gameid&lang&fpid: is there a notice for the game and language, is one unread
//   GET /api/notice/page        the KG notice page: the game's notices in the language, now read by fpid
package com.lorlabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class NoticeServer {

    private static final List<JSONObject> sNotices = new ArrayList<>();
    /** "fpid title" of each notice a player's page showed. */
    private static final Set<String> sRead = new HashSet<>();

    static void register(HttpServer server) {
        server.createContext("/api/notice/initNotice", GameServer.json(NoticeServer::initNotice));
        server.createContext("/api/notice/page", exchange -> page(exchange, kgPage(GameServer.query(exchange))));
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

    private static void page(HttpExchange exchange, String html) throws IOException {
        GameServer.send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private NoticeServer() {
    }
}

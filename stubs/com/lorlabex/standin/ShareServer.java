// Stand-in for the share page service, on GameServer's 127.0.0.1 server; answers are computed from each request.
// The share's image upload goes to HelpCenterServer's /api/storage/put, with the upload key pair added here. Endpoints:
//   GET /api/share/info?image_url&game_id&lang  makes the share page of an uploaded image:
//       {"code":0,"msg":"ok","data":{"share_url","image_url"}}, else {"code":1,"msg"}
//   GET /share/<id>                            the page: the image, also as og:image
package com.lorlabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ShareServer {

    /** The share's upload app and its secret. */
    public static final String UPLOAD_APP_ID = "ww2-share";

    /** Page id to the image it shows. */
    private static final Map<String, String> PAGES = new HashMap<>();

    static void register(HttpServer server) {
        HelpCenterServer.UPLOAD_SECRETS.put(UPLOAD_APP_ID, "ww2-share-upload-secret");
        server.createContext("/api/share/info", GameServer.json(ShareServer::info));
        server.createContext("/share/", ShareServer::page);
    }

    private static JSONObject info(Map<String, String> q) throws Exception {
        String image = q.get("image_url");
        // only an image this server stores can be shared
        if (image == null || !image.contains("/storage/")) {
            return new JSONObject().put("code", 1).put("msg", "image_url is not an uploaded image");
        }
        String id = GameServer.md5(image + q.get("game_id")).substring(0, 12);
        synchronized (PAGES) {
            PAGES.put(id, image);
        }
        String host = image.substring(0, image.indexOf("/storage/"));
        JSONObject data = new JSONObject().put("share_url", host + "/share/" + id).put("image_url", image);
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static void page(HttpExchange exchange) throws IOException {
        String image;
        synchronized (PAGES) {
            image = PAGES.get(exchange.getRequestURI().getPath().substring("/share/".length()));
        }
        if (image == null) {
            GameServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>WW2</title><meta property=\"og:image\" content=\""
                + image + "\"></head><body><img src=\"" + image + "\"></body></html>";
        GameServer.send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private ShareServer() {
    }
}

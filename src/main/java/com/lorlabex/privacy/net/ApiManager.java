package com.lorlabex.privacy.net;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;

/**
 * The privacy server's requests; each posts a form to BASE_URL + path and answers on the main thread.
 */
public class ApiManager {

    private static void post(String url, KGRequestBody body, Callback callback) {
        new KGRequest()
                .url(url)
                .body(body.add("platform", "android").add("sdk_ver", KGConfig.sdkVersion))
                .post()
                .callback(callback)
                .start();
    }

    /**
     * The global privacy config for the game and player: {"code":0,"ret":{"version","allowed","privacy_type",
     * "privacy":[{key,value,link}],"agree":[...],"pop_title","content",...}}. VERSION is the one last agreed.
     */
    public static void getGlobalPrivacy(String baseUrl, String gameId, String fpid, String lang, String pkgChannel,
                                        String version, Callback callback) {
        post(baseUrl + "/api/privacy/global", new KGRequestBody()
                .add("game_id", gameId)
                .add("fpid", fpid)
                .add("lang", lang)
                .add("pkg_channel", pkgChannel)
                .add("version", version), callback);
    }

    /**
     * The CN privacy config for the config set by updatePrivacy: {"code":0,"ret":{"version","timestamp",
     * "content","sub_content","privacy":[...]}}.
     */
    public static void updateCnPrivacy(Callback callback) {
        KGConfig config = KGPrivacy.getInstance().getConfig();
        post(config.getBaseUrl() + "/api/privacy/cn", new KGRequestBody()
                .add("game_id", config.getGameId())
                .add("fpid", config.getFpid())
                .add("lang", config.getLang())
                .add("pkg_channel", config.getPkgChannel()), callback);
    }

    /**
     * Takes back the player's account deletion: {"code","msg"}.
     */
    public static void cancelUnregister(String baseUrl, String gameId, String fpid, String lang, String token,
                                        Callback callback) {
        post(baseUrl + "/api/cancelUnregister", new KGRequestBody()
                .add("game_id", gameId)
                .add("fpid", fpid)
                .add("lang", lang)
                .add("token", token), callback);
    }
}

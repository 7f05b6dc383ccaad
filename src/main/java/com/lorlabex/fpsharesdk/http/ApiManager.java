/*
 * Builds the share feature's two server calls from the config JSON kept in FPShareSDK's
 * configBean. uploadFile re-initialises the upload SDK singleton with that config's upload fields,
 * then hands it the file paths. getShareInfo asks the share page service for the page of an image
 * URL and reports through OnGetShareListener. A transport failure and a non-zero server code both
 * go to onGetShareFail. A config key that is absent becomes an empty string through optString.
 */
package com.lorlabex.fpsharesdk.http;

import android.net.Uri;

import com.lorlabex.fpsharesdk.FPShareSDK;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;

import java.util.List;

import org.json.JSONObject;

/**
 * The share's server requests, with the settings given to FPShareSDK.init: the image upload
 * (FunUploadSDK) and the share page of an uploaded image.
 */
public final class ApiManager {
    private static final String SHARE_INFO_PATH = "api/share/info";

    public interface OnGetShareListener {
        void onGetShareFail(int code, String msg);

        void onGetShareFinish(JSONObject info);
    }

    /**
     * GET shareUrl + /api/share/info?image_url&game_id&lang: {"code":0,"data":{"share_url",...}} gives
     * the data; another code, or a failed request (code -1), gives a failure with its message.
     */
    public static void getShareInfo(String imageUrl, OnGetShareListener listener) {
        JSONObject config = FPShareSDK.Instance().configBean.getConfig();
        // appendEncodedPath adds the path as written, while appendQueryParameter encodes each
        // value. For example, a shareUrl ending in /x gives
        // …/x/api/share/info?image_url=…&game_id=…&lang=….
        String url = Uri.parse(config.optString("shareUrl")).buildUpon().appendEncodedPath(SHARE_INFO_PATH)
                .appendQueryParameter("image_url", imageUrl)
                .appendQueryParameter("game_id", config.optString("gameId"))
                .appendQueryParameter("lang", config.optString("lang"))
                .build().toString();
        FunLog.i("[ApiManager|getShareInfo] url: {0}", url);
        FunHttpHelper.send(new FunRequest.Builder().url(url).get().toUIThread().timeout(15000).build(), new FunCallback() {
            @Override
            public void onFailure(FunHttpException e) {
                // A failed request has no server code, so it is reported as -1 with the
                // exception's message.
                listener.onGetShareFail(-1, "request failed: " + e.getMessage());
            }

            @Override
            public void onResponse(FunResponse response) {
                JSONObject json = response.bodyJson();
                // A missing code reads as -1, so only an explicit code 0 counts as success. data
                // is null when the answer has no data object.
                if (json != null && json.optInt("code", -1) == 0) {
                    listener.onGetShareFinish(json.optJSONObject("data"));
                } else {
                    // A null body JSON gives -1 with "bad answer". Otherwise the server's own code
                    // and msg are passed on.
                    listener.onGetShareFail(json == null ? -1 : json.optInt("code", -1),
                            json == null ? "bad answer" : json.optString("msg"));
                }
            }
        });
    }

    /** Uploads the files with the share's upload settings, which replace any the upload SDK had. */
    public static void uploadFile(List<String> filePaths, FunUploadListener listener) {
        JSONObject config = FPShareSDK.Instance().configBean.getConfig();
        FunUploadSDK.Builder builder = new FunUploadSDK.Builder()
                .setServerUrl(config.optString("serverUrl"))
                .setAppId(config.optString("appId"))
                .setApiKey(config.optString("apiKey"))
                .setStorage(config.optString("storage"))
                .setUserId(config.optString("userId"))
                .setGameId(config.optString("gameId"))
                .setChannel(config.optString("channel"))
                .setFpId(config.optString("fpId"))
                .setServerId(config.optString("serverId"))
                .setLang(config.optString("lang"));
        // init runs before every upload, so the singleton always gets the share config's fields
        // just before uploadFiles, replacing any settings another caller gave it.
        FunUploadSDK.getInstance().init(FunSdk.getActivity(), builder);
        FunUploadSDK.getInstance().uploadFiles(filePaths, listener);
    }

    private ApiManager() {
    }
}

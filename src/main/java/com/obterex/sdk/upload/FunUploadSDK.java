/*
 * Entry point for uploads. A lazily created single instance holds the Context and Builder passed
 * to init, and each upload call is handed to FunUploadSDKImpl along with one shared FunUploadApi.
 * FunUploadApi reads the server URL, identity fields and signing key back from getBuilder at
 * request time, so init must run before any upload call.
 */
package com.obterex.sdk.upload;

import android.content.Context;
import android.net.Uri;

import com.obterex.sdk.upload.api.FunUploadApi;
import com.obterex.sdk.upload.imp.FunUploadSDKImpl;

import java.util.List;

public class FunUploadSDK {

    /**
     * Sent as the sdk_version header, so it is also part of the signed header string.
     */
    public static final String VERSION = "1.0.0";
    private Context mContext;
    private Builder builder;

    private static FunUploadSDK instance;

    public static FunUploadSDK getInstance() {
        if (instance == null) {
            instance = new FunUploadSDK();
        }
        return instance;
    }

    /**
     * Both collaborators are created once per instance and reused by every upload call.
     */
    private final FunUploadApi api = new FunUploadApi();

    private final FunUploadSDKImpl impl = new FunUploadSDKImpl();

    public Context getContext() {
        return mContext;
    }

    public Builder getBuilder() {
        return builder;
    }

    public void init(Context context, Builder builder) {
        this.mContext = context;
        // The Builder is kept by reference, so setters called on it after init change the headers
        // and key used by later uploads.
        this.builder = builder;
    }

    public void uploadFiles(List<String> filePathsList, FunUploadListener listener) {
        impl.upload(api, filePathsList, listener);
    }

    @Deprecated
    public void uploadUriFiles(List<Uri> uriList, FunUploadListener listener) {
        impl.uploadUri(api, uriList, listener);
    }

    public void uploadFilesByUri(List<String> uriStrList, FunUploadListener listener) {
        impl.uploadUriList(api, uriStrList, listener);
    }

    public static class Builder {

        /**
         * Fields are public and every setter returns this so calls chain, e.g. new
         * Builder().setAppId(a).setUserId(u). Fields that are never set stay null.
         */
        public String mApiKey;
        public String mServerUrl;
        public String mAppId;
        public String mStorage;
        public String mUserId;
        public String mGameId;
        public String mChannel;
        public String mFpId;
        public String mServerId;
        public String mLang;
        /**
         * 最大文件限制
         */
        public long maxSize = 1024 * 1024;

        public Builder() {
        }

        public Builder setApiKey(String apiKey) {
            mApiKey = apiKey;
            return this;
        }

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            mChannel = channel;
            return this;
        }

        public Builder setFpId(String fpId) {
            mFpId = fpId;
            return this;
        }

        public Builder setGameId(String gameId) {
            mGameId = gameId;
            return this;
        }

        public Builder setLang(String lang) {
            mLang = lang;
            return this;
        }

        public Builder setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setServerId(String serverId) {
            mServerId = serverId;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.mServerUrl = serverUrl;
            return this;
        }

        public Builder setStorage(String storage) {
            mStorage = storage;
            return this;
        }

        public Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }
    }
}

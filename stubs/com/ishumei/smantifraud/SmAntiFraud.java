// Stand-in for Shumei's device fingerprint SDK (a vendor AAR no registry serves). create() computes the
// device token from the device itself (ANDROID_ID, build fingerprint and model, with the organization and app
// id) instead of asking Shumei's servers, and hands it to the registered server-id callback on the main thread.
// getDeviceId answers the same token; before create() it throws, as the SDK is not set up.
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SmAntiFraud {

    private static IServerSmidCallback sServerCallback;
    private static String sDeviceToken;

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        sServerCallback = callback;
    }

    public static void create(Context context, SmOption option) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sDeviceToken = "B" + sha256(androidId + "|" + Build.FINGERPRINT + "|" + Build.MODEL + "|"
                + option.organization + "|" + option.appId);
        final IServerSmidCallback callback = sServerCallback;
        final String token = sDeviceToken;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token));
        }
    }

    public static void getDeviceId(IDeviceIdCallback callback) {
        if (sDeviceToken == null) {
            throw new IllegalStateException("SmAntiFraud.create was not called");
        }
        callback.onResult(sDeviceToken);
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public interface IServerSmidCallback {
        void onSuccess(String deviceToken);

        void onError(int code);
    }

    public interface IDeviceIdCallback {
        void onResult(String deviceId);
    }

    /** Who the device profile is for; the public key and the Shumei hosts are unused here. */
    public static class SmOption {
        String organization, appId;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
        }

        public void setUrl(String url) {
        }

        public void setConfUrl(String confUrl) {
        }
    }
}

/*
 * Drives login through the legacy VK SDK. vkHelperInit registers this object as the SDK's activity
 * callback and initialises VK once. vkLogin clears any earlier VK session, stores the handler and
 * launches the VK login with a fixed scope list. The login result comes back through
 * onActivityResult, which passes it to VK. For a valid token, a users.get request fetches the
 * profile and keeps the entry whose id matches the token's user id. All other lifecycle hooks do
 * nothing.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.StrUtil;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton for the legacy VK SDK login. vkLogin starts the login, and onActivityResult finishes
 * it. Results go to socialAuthHandler as JSON: errorCode 0 on success, 43001 when VK reports a
 * login failure or VK is not initialised, and 43002 for an invalid token or a failed users.get call.
 */
public class KGVKHelper implements IActivityCallback {

    private static final String LOG_TAG = KGVKHelper.class.getSimpleName();
    /**
     * Set only after VK.initialize returns; it blocks repeat init and is checked by vkLogin and
     * onActivityResult before they touch VK.
     */
    private boolean isVKHelperInit = false;
    /**
     * Written only by vkLogin after its init check passes; every VK callback below reports through
     * it and skips reporting when it is null.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler = null;

    private static KGVKHelper instance = null;

    private KGVKHelper() {
    }

    /**
     * Lazily creates the single instance on first use and returns the same instance afterwards.
     */
    public static KGVKHelper getInstance() {
        if (instance == null)
            instance = new KGVKHelper();
        return instance;
    }

    public void vkHelperInit(Activity activity) {
        if (isVKHelperInit)
            return;
        try {
            // Registered before VK.initialize, so if initialize throws the callback is still
            // registered, but onActivityResult returns early because the flag stays false.
            KGSDK.getInstance().setActivityCallback(this);
            VK.initialize(activity);
            isVKHelperInit = true;
            KGLog.d("[sdk-log]", "[KGVKHelper|vkHelperInit]==> vk init");
        } catch (Throwable e) {
            KGLog.e(LOG_TAG, "[KGVKHelper|vkHelperInit] vk init failed", e);
        }
    }

    public void vkLogin(KGSDK.SocialAuthHandler handler) {
        KGLog.i(LOG_TAG, "[KGVKHelper]: vkLogin");
        // Without init this reports a login failure to the handler and returns.
        if (!isVKHelperInit) {
            Log.e(LOG_TAG, "[KGVKHelper]: VKSDK not been init !");
            if (handler != null) {
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "errorCode", 43001);
                JsonUtil.put(jsonObject, "errorMessage", "VK auth error: VKSDK not been init");
                // The failure goes straight to the passed handler and socialAuthHandler is left
                // unchanged.
                handler.socialAuthFinish(StrUtil.toString(jsonObject));
            }
            return;
        }
        // Clears any earlier VK session before starting a new login.
        VK.logout();
        // Stored only after the init check, so a call that fails init leaves the previous handler
        // in place.
        this.socialAuthHandler = handler;
        // Scopes requested in the VK login: friends, wall, email, phone and offline access.
        List<VKScope> scopeList = Arrays.asList(
                VKScope.FRIENDS, VKScope.WALL,
                VKScope.EMAIL, VKScope.PHONE, VKScope.OFFLINE);
        // Starts login from the SDK context; the outcome returns later through onActivityResult.
        VK.login(KGSDK.getInstance().getContext(),
                scopeList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before init are dropped without notifying any handler.
        if (!isVKHelperInit) {
            KGLog.w(LOG_TAG, "[KGVKHelper|onActivityResult]==> vk not been init");
            return;
        }
        try {
            KGLog.d("[sdk-log]", "[KGVKHelper|onActivityResult]");

            // Hands the activity result to VK together with a callback that turns the login
            // outcome into handler JSON.
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(VKAccessToken vkAccessToken) {
                    if (vkAccessToken.isValid()) {
                        // Email, token and user id are captured as finals so the asynchronous
                        // users.get callbacks below can use them.
                        final String email = vkAccessToken.getEmail();
                        final String accessToken = vkAccessToken.getAccessToken();
                        final int uid = vkAccessToken.getUserId();
                        // picks the entry of the logged-in user out of the users.get response
                        final VKApiResponseParser<JSONObject> responseParser = response -> {
                            final JSONObject jsonObject = JsonUtil.buildJSONObject(response);
                            final JSONArray jsonArray = jsonObject.optJSONArray("response");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Scans every entry and returns the first whose id equals uid; for
                                // example, with response [{"id":5},{"id":7}] and uid 7 it returns
                                // the second entry.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject user = jsonArray.optJSONObject(i);
                                    if (user != null && user.optInt("id") == uid) {
                                        return user;
                                    }
                                }
                            }
                            // A missing, empty or non-matching response gives an empty object, so
                            // success still fires but without a socialName.
                            return new JSONObject();
                        };
                        VK.execute(new ApiCommand<JSONObject>() {
                                       @Override
                                       protected JSONObject onExecute(VKApiManager manager)
                                               throws InterruptedException, IOException, VKApiException {

                                           // users.get is called without a user list, using the
                                           // API version from the manager's config.
                                           final VKMethodCall call = new VKMethodCall.Builder()
                                                   .method("users.get")
                                                   .version(manager.getConfig().getVersion())
                                                   .build();

                                           // The raw response is turned into the single matching
                                           // user object by responseParser.
                                           return manager.execute(call, responseParser);
                                       }
                                   }, new VKApiCallback<JSONObject>() {

                                    @Override
                                    public void fail(Exception e) {
                                        KGLog.w("[sdk-log]", "[KGVKHelper|onActivityResult|fail]==> "
                                                + e.toString(), e);
                                        // Network or API failures of users.get are reported as
                                        // 43002 with the exception text as the message.
                                        JSONObject jsonObject = new JSONObject();
                                        JsonUtil.put(jsonObject, "errorCode", 43002);
                                        JsonUtil.put(jsonObject, "errorMessage", e.toString());

                                        if (socialAuthHandler != null) {
                                            socialAuthHandler.socialAuthFinish(StrUtil.toString(jsonObject));
                                        }
                                    }

                                    @Override
                                    public void success(JSONObject json) {
                                        KGLog.i("[sdk-log]", "[KGVKHelper|onActivityResult|success]==> "
                                                + "json: " + StrUtil.toString(json));
                                        // optString returns an empty string for missing keys, so
                                        // an empty user object yields no name parts.
                                        final String vkFirstName = json.optString("first_name");
                                        final String vkLastName = json.optString("last_name");
                                        JSONObject jsonObject = new JSONObject();
                                        JsonUtil.put(jsonObject, "errorCode", 0);
                                        // socialId comes from the access token's user id, not from
                                        // the users.get response.
                                        JsonUtil.put(jsonObject, "socialId", uid);
                                        JsonUtil.put(jsonObject, "socialEmail", email);
                                        JsonUtil.put(jsonObject, "socialToken", accessToken);
                                        // The name is added only when at least one part is
                                        // non-empty; first "Ann" and last "" gives "Ann " trimmed
                                        // to "Ann".
                                        if (!TextUtils.isEmpty(vkFirstName) || !TextUtils.isEmpty(vkLastName)) {
                                            JsonUtil.put(jsonObject, "socialName", (vkFirstName + " " + vkLastName).trim());
                                        }

                                        if (socialAuthHandler != null) {
                                            socialAuthHandler.socialAuthFinish(StrUtil.toString(jsonObject));
                                        }
                                    }
                                });
                    } else {
                        KGLog.w("[sdk-log]", "[KGVKHelper|onActivityResult|onLogin]==> vkAccessToken is invalid: "
                                + vkAccessToken.toString());
                        // A token VK reports as invalid is answered with 43002 without calling
                        // users.get.
                        JSONObject jsonObject = new JSONObject();
                        JsonUtil.put(jsonObject, "errorCode", 43002);
                        JsonUtil.put(jsonObject, "errorMessage", "VK auth error: login failed");

                        if (socialAuthHandler != null) {
                            socialAuthHandler.socialAuthFinish(StrUtil.toString(jsonObject));
                        }
                    }
                }

                @Override
                public void onLoginFailed(VKAuthException authException) {
                    // The VK auth error is only logged; the handler gets a fixed message.
                    KGLog.w("[sdk-log]", "[KGVKHelper|onLoginFailed]==> errorCode = " + authException.getAuthError());
                    JSONObject jsonObject = new JSONObject();
                    // 43001 is used when VK itself reports the login as failed, or VK is not initialised.
                    JsonUtil.put(jsonObject, "errorCode", 43001);
                    JsonUtil.put(jsonObject, "errorMessage", "VK auth error: vkAccessToken invalid");

                    if (socialAuthHandler != null) {
                        socialAuthHandler.socialAuthFinish(StrUtil.toString(jsonObject));
                    }

                }
            });
        } catch (Throwable throwable) {
            // Any Throwable raised while handing the result to VK is swallowed with a debug log,
            // and no handler is called.
            KGLog.d(LOG_TAG, "onActivityResult: no support old vk");
        }
    }

    /**
     * The remaining lifecycle hooks are empty; only onActivityResult matters for this helper.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}

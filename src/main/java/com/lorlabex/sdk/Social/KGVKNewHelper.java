/*
 * Drives login through the VK ID SDK as a singleton that is also its own LifecycleOwner. The
 * private constructor checks that VK ID is present, initialises it with the current activity and
 * registers as the SDK's activity callback. If any of those steps throws, vkid stays null and
 * vkLogin returns false without calling the handler. The SDK's activity lifecycle calls are
 * forwarded into lifecycleRegistry, the lifecycle of the owner that vkid.authorize is given. On
 * success the handler gets errorCode 0 with user id, email, a Base64 token wrapper and an optional
 * name; on failure it gets errorCode 43001.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGLogger;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.vk.id.AccessToken;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthFail;
import com.vk.id.auth.AuthCodeData;
import com.vk.id.auth.VKIDAuthCallback;
import com.vk.id.auth.VKIDAuthParams;

import org.json.JSONObject;

public class KGVKNewHelper implements IActivityCallback, LifecycleOwner {

    private static final String LOG_TAG = KGVKNewHelper.class.getSimpleName();

    /**
     * Null when VK ID is absent or any constructor step threw; vkLogin uses that to report no
     * support.
     */
    private VKID vkid = null;

    /**
     * Created as the last step of the constructor and replaced after each ON_DESTROY.
     */
    private LifecycleRegistry lifecycleRegistry;

    private static KGVKNewHelper instance = null;

    public static KGVKNewHelper getInstance() {
        if (instance == null)
            instance = new KGVKNewHelper();
        return instance;
    }

    private KGVKNewHelper() {
        // VK ID SDK is optional; vkid stays null when it is not bundled
        try{
            // Throws when VK ID is not on the classpath, which skips every step below and leaves
            // vkid null.
            Class.forName("com.vk.id.VKID");
            VKID.Companion.init(KGTools.getActivity());
            vkid = VKID.Companion.getInstance();
            KGSDK.getInstance().setActivityCallback(this);
            lifecycleRegistry = new LifecycleRegistry(this);
        }catch (Throwable ignored){

        }
    }

    /**
     * Returns true once authorization has started; the result arrives later only through the
     * handler's callbacks.
     */
    public boolean vkLogin(KGSDK.SocialAuthHandler handler) {
        KGLogger.i(LOG_TAG, "[KGVKNewHelper]: vkNewLogin");
        if(vkid==null){
            KGLogger.i(LOG_TAG, "[KGVKNewHelper]: 不支持");
            return false;
        }
        // Authorization uses default parameters; no builder options are set.
        VKIDAuthParams.Builder builder = new VKIDAuthParams.Builder();
        // VK ID logging follows the SDK's debug-log setting.
        VKID.Companion.setLogsEnabled(KGLog.isLogD());
        vkid.authorize(this, new VKIDAuthCallback() {
            @Override
            public void onAuth(AccessToken vkAccessToken) {
                KGLog.i("[sdk-log]", "[KGVKNewHelper|onActivityResult|success]==> "
                        + "json: " + vkAccessToken);
                final String vkFirstName = vkAccessToken.getUserData().getFirstName();
                final String vkLastName = vkAccessToken.getUserData().getLastName();
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "errorCode", 0);
                // socialId and socialEmail come straight from the token and its user data.
                JsonUtil.put(jsonObject, "socialId",vkAccessToken.getUserID());
                JsonUtil.put(jsonObject, "socialEmail", vkAccessToken.getUserData().getEmail());
                // socialToken is not the raw token but the Base64 wrapper built by getAccessToken,
                // or an empty string if that failed.
                JsonUtil.put(jsonObject, "socialToken", getAccessToken(vkAccessToken.getToken()));

                // The name is added only when at least one part is non-empty; first "" and last
                // "Ivanov" gives " Ivanov" trimmed to "Ivanov".
                if (!TextUtils.isEmpty(vkFirstName) || !TextUtils.isEmpty(vkLastName)) {
                    JsonUtil.put(jsonObject, "socialName", (vkFirstName + " " + vkLastName).trim());
                }

                if (handler != null) {
                    handler.socialAuthFinish(StrUtil.toString(jsonObject));
                }
            }

            @Override
            public void onFail(VKIDAuthFail vkidAuthFail) {
                KGLog.w("[sdk-log]", "[KGVKNewHelper|onLoginFailed]==> errorCode = " + vkidAuthFail);
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "errorCode", 43001);
                // The message appends VK ID's failure description to a fixed prefix.
                JsonUtil.put(jsonObject, "errorMessage", "VK auth error: vkAccessToken "+vkidAuthFail.getDescription());

                if (handler != null) {
                    handler.socialAuthFinish(StrUtil.toString(jsonObject));
                }
            }

            // Auth-code results are ignored; only onAuth and onFail report to the handler.
            @Override
            public void onAuthCode(AuthCodeData authCodeData, boolean b) {
            }
        }, builder.build());
        return true;
    }

    // wraps the token with the client id as Base64 JSON
    private String getAccessToken(String token) {
        // Returns an empty string when building the wrapper throws.
        String accessToken = "";
        try {
            // The client id is read from the app manifest's meta-data under this key.
            String clientId = getAndroidAppMetadataValue("ObteRex_VKIDClientID");
            JSONObject jsonObject = new JSONObject();
            JsonUtil.put(jsonObject, "client_id", clientId);
            JsonUtil.put(jsonObject, "version", "2");
            JsonUtil.put(jsonObject, "access_token", token);
            // Encodes {"client_id":...,"version":"2","access_token":...} as single-line Base64 of
            // the JSON bytes in the platform default charset.
            accessToken = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
        } catch (Throwable throwable) {
            KGLog.e(LOG_TAG, "getAccessToken error:"+throwable.getMessage());
        }
        return accessToken;
    }
    /**
     * Only logs; VK ID setup happens once, in the constructor.
     */
    public void vkHelperInit(Activity activity) {
        KGLog.d("[sdk-log]", "[KGVKNewHelper|vkNewHelperInit]==> vk init");
    }

    public String getAndroidAppMetadataValue(String key) {
        try {
            Activity activity = KGTools.getActivity();
            String packageName = activity.getPackageName();
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Returns null when the key is missing; when the app has no meta-data at all, the
            // exception is caught below and "" is returned.
            return applicationInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate() {
        // Each forwarded lifecycle call moves the registry so the authorize owner sees the
        // activity's state.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // A fresh registry after ON_DESTROY lets a later activity drive a new lifecycle from the
        // initial state; observers of the old registry are not carried over.
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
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

    @Override
    public Lifecycle getLifecycle() {
        // Returns whichever registry is current, so callers after a destroy see the replacement.
        return lifecycleRegistry;
    }
}

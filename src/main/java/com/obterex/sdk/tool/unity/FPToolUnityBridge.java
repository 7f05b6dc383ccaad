/*
 * Connects Unity game code to the screenshot and picture features, reaching Unity's player class
 * only by reflection. Results go back as JSON strings through UnitySendMessage to the game object
 * named in setGameObject. setGameObject should be called first, because it also hands the
 * activity's application and context to FPTool. The activity and the reflected send method are
 * cached in static fields once they are found.
 */
package com.obterex.sdk.tool.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.callback.Callback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.tool.screenshot.ScreenShotHelper;
import com.obterex.sdk.tool.util.FPTool;
import com.obterex.sdk.tool.util.FunJson;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class FPToolUnityBridge {

    private static Activity currentActivity;
    private static String GAME_OBJECT_NAME;

    private static Method sendMessageMethod;

    private static Activity getUnityActivity() {
        try {
            if (currentActivity == null) {
                // The activity is read once from UnityPlayer's static currentActivity field and
                // then kept. A failed lookup is logged and leaves the cache null, so the next call
                // tries again.
                currentActivity = (Activity) Class.forName("com.unity3d.player.UnityPlayer")
                        .getField("currentActivity")
                        .get(null);
            }
        } catch (Throwable e) {
            FunLog.w("[FPTools.UnityBridge] send msg to unity failed", e);
        }
        return currentActivity;
    }

    public static void registerScreenShotListener() {
        final Activity activity = getUnityActivity();
        if (activity != null) {
            // The screenshot helper is set up on the activity's UI thread. With no activity
            // nothing is registered, and no callback is ever sent.
            activity.runOnUiThread(() ->
                    ScreenShotHelper.getInstance().init(activity, new Callback<String>() {
                        @Override
                        public void callback(String imagePath) {
                            JSONObject json = FunJson.put(null, "code", 0);
                            FunJson.put(json, "imagePath", imagePath);
                            sendMsgToUnity("FPSDKScreenShotCallback", json.toString());
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            JSONObject json = FunJson.put(null, "code", code);
                            FunJson.put(json, "msg", msg);
                            sendMsgToUnity("FPSDKScreenShotCallback", json.toString());
                        }
                    }));
        }
    }

    public static void savePicture(String albumName, byte[] fileData, int width) {
        FPPictureSelector.savePicture(getUnityActivity(), albumName, fileData, width, new Callback<String>() {
            @Override
            public void callback(String result) {
                // The success result is forwarded unchanged, while a failure is wrapped as JSON
                // with code and message keys.
                sendMsgToUnity("FPSDKToolCallback", result);
            }

            @Override
            public void onFail(int code, String msg) {
                JSONObject json = FunJson.put(null, "code", code);
                FunJson.put(json, "message", msg);
                sendMsgToUnity("FPSDKToolCallback", json.toString());
            }
        });
    }

    public static void selectPicture(int sourceType, int outputX, int outputY, int hasCropConfig) {
        // Without a crop config the output size is zeroed, whatever the caller passed.
        if (hasCropConfig == 0) {
            outputX = 0;
            outputY = 0;
        }
        Callback callback = new Callback<String>() {
            @Override
            public void callback(String imagePath) {
                JSONObject json = FunJson.put(null, "authStatus", 1);
                FunJson.put(json, "imagePath", imagePath);
                sendMsgToUnity("FPSDKToolCallback", json.toString());
            }

            @Override
            public void onFail(int code, String message) {
                // Only code -3 reports authStatus 0; any other failure still reports 1. Both cases
                // send an empty imagePath, so -3 sends authStatus 0 with imagePath "".
                int authStatus = (code == -3 ? 0 : 1);
                JSONObject json = FunJson.put(null, "authStatus", authStatus);
                FunJson.put(json, "imagePath", "");
                sendMsgToUnity("FPSDKToolCallback", json.toString());
            }
        };
        // Source 0 calls FPPictureSelector.selectPicture and 1 calls its camera method. Any other
        // value starts nothing, so no callback reaches Unity.
        switch (sourceType) {
            case 0:
                FPPictureSelector.selectPicture(getUnityActivity(), outputX, outputY, callback);
                break;
            case 1:
                FPPictureSelector.camera(getUnityActivity(), outputX, outputY, callback);
                break;
        }
    }

    private static void sendMsgToUnity(String methodName, String msg) {
        // An empty method name sends nothing. The reflected method is looked up once and reused,
        // and it is invoked statically with the game object name, which stays null until
        // setGameObject runs. Any failure is only logged.
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        try {
            if (sendMessageMethod == null) {
                sendMessageMethod = Class.forName("com.unity3d.player.UnityPlayer")
                        .getMethod("UnitySendMessage", String.class, String.class, String.class);
            }
            if (sendMessageMethod != null) {
                sendMessageMethod.invoke(null, GAME_OBJECT_NAME, methodName, msg);
            }
        } catch (Throwable e) {
            FunLog.w("[FPTools.UnityBridge] send msg to unity failed", e);
        }
    }

    public static void setGameObject(String gameObject) {
        GAME_OBJECT_NAME = gameObject;
        Activity activity = getUnityActivity();
        if (activity != null) {
            FPTool.setApplication(activity.getApplication());
            FPTool.setContext(activity);
        }
    }
}

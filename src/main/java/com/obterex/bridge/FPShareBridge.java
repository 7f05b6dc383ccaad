/*
 * Forwards share requests from Unity to FPShareSDK. init runs on the caller's thread and registers
 * a listener that sends each SDK response, as a string, to the GameObject named by setGameObject
 * through "FPSDKShareCallback". shareToSocial passes its parsed JSON to shareImage on the UI
 * thread. setGameObject must run before any response arrives.
 */
package com.obterex.bridge;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.lorlabex.fpsharesdk.FPShareSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class FPShareBridge {
    private static String sGameObjectName;

    /**
     * 系统分享图片相关参数
     */
    public static void shareToSocial(String jsonStr) {
        FunLog.i("[FPShareBridge|from] shareToSocial: {0}", jsonStr);

        ThreadUtil.runOnUI(() -> {
            FPShareSDK.Instance().shareImage(FunJson.toJObject(jsonStr));
        });
    }

    public static void init(String jsonStr) {
        FunLog.i("[FPShareBridge|from] init: {0}", jsonStr);
        FPShareSDK.Instance().init(FunJson.toJObject(jsonStr), response -> {
            String respStr = response.toString();
            FunLog.i("[FPShareBridge|to] msg: {0}", respStr);
            // The whole response object is converted to a string and sent to Unity unchanged.
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKShareCallback", respStr);
        });
    }

    public static void setGameObject(String gameObjectName) {
        FunLog.i("[FPShareBridge|from] gameObjectName: {0}", gameObjectName);
        sGameObjectName = gameObjectName;
    }
}

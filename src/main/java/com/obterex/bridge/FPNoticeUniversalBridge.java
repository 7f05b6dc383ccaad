/*
 * Static entry points that take JSON strings from Unity and forward notice-board calls to
 * FPNoticeSDK. Each call reads its fields with defaults and, except for init and setGameObject,
 * works on the UI thread. Results return asynchronously through UnitySendMessage to the GameObject
 * stored by setGameObject, always to the method FPSDKNoticeUniversalCallback. Every payload is
 * built by buildJson as {code, type, message, data}, and Unity tells the replies apart by "type"
 * ("open", "close", "isNewData", "isShow"). setGameObject has to run before any reply, and init
 * before open or the queries.
 */
package com.obterex.bridge;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.notice.FPNoticeCallback;
import com.obterex.sdk.notice.FPNoticeSDK;
import com.obterex.sdk.notice.OnIsShowCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FPNoticeUniversalBridge {
    /**
     * Unity GameObject that receives every reply. It stays null until setGameObject is called.
     */
    private static String sGameObjectName;

    /**
     * 初始化通用公告
     */
    public static void init(String jsonStr) {
        FunLog.i("[FPNoticeUniversalBridge|from] init: {0}", jsonStr);
        JSONObject obj = FunJson.toJObject(jsonStr);
        String apiUrl = FunJson.optString(obj, "apiUrl", "");
        // apiUrl is passed as both the base URL and the server URL. appId goes in as the server
        // secret, channel as game and subChannel as platform.
        String serverUrl = apiUrl;
        String serverSecret = FunJson.optString(obj, "appId", "");
        String game = FunJson.optString(obj, "channel", "");
        String platform = FunJson.optString(obj, "subChannel", "");
        String beforeJsonStr = FunJson.optString(obj, "jsonData", "");
        // The nested "jsonData" string becomes the device-info map that is passed to the SDK.
        HashMap<String, Object> devInfo = getStringObjectHashMap(beforeJsonStr);
        // Runs on the calling thread, unlike the other entry points, and needs FunSdk to already
        // hold an activity.
        FPNoticeSDK.getInstance().initWithBaseUrl(FunSdk.getActivity(), apiUrl, serverUrl, serverSecret, game, platform, devInfo);
    }
    /**
     * Copies each top-level key of the JSON string into a HashMap, and nested objects or arrays
     * stay as their org.json objects. An empty object gives an empty map. If reading a key throws,
     * the keys copied so far are returned.
     */
    private static HashMap<String, Object> getStringObjectHashMap(String beforeJsonStr) {
        JSONObject beforeObj = FunJson.toJObject(beforeJsonStr);
        HashMap<String, Object> beforeMap = new HashMap<>();
        if (beforeObj.length() > 0) {
            try {
                Iterator<String> it = beforeObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value;
                    value = beforeObj.get(key);

                    beforeMap.put(key, value);
                }
            } catch (JSONException e) {
                FunLog.w("[FPNoticeUniversalBridge|from] JsonUtil|toMap: {0}", "sonObject to map failed: " + e);
            }
        }
        return beforeMap;
    }

    /**
     * 显示通用公告界面
     */
    @SuppressWarnings("unused")
    public static void open(String jsonStr) {
        FunLog.i("[FPNoticeUniversalBridge|from] open: {0}", jsonStr);

        ThreadUtil.runOnUI(() -> {


            //解析数据
            JSONObject paramObj = FunJson.toJObject(jsonStr);
            String type = FunJson.optString(paramObj, "scene", "");
            String language = FunJson.optString(paramObj, "lang", "");
            String uid = FunJson.optString(paramObj, "accountId", "");
            String serverId = FunJson.optString(paramObj, "serverId", "");
            String roleId = FunJson.optString(paramObj, "roleId", "");
            // optBool returns a Boolean, and Boolean.TRUE.equals below turns null into false.
            Boolean isOpenOnce = FunJson.optBool(paramObj, "isOpenOnce");
            String roleLevel = FunJson.optString(paramObj, "roleLevel");

            int min = 1;
            int max = 1000;
            // nextInt(1000) returns 0 to 999, so random is 1 to 1000. For example,
            // currentTimeMillis 5000 and nextInt 41 give time "5042".
            int random = min + new Random().nextInt(max);
            String time = String.valueOf(System.currentTimeMillis() + random);

            // onClosed sends the "close" reply with null data when the notice SDK reports that its
            // view closed. The JavaScript callback is ignored.
            FPNoticeCallback callback = new FPNoticeCallback() {

                @Override
                public void onJavaScriptCallback(String s, Map<String, String> map) {

                }

                @Override
                public void onClosed() {
                    FunLog.i("[FPNoticeUniversalBridge|to] ,onClosed");

                    //构建data  data 参数
                    JSONObject jsonData = null;
                    //调用回调  构建当前回调的json
                    JSONObject jObj = buildJson(RET_CODE_SUCCESS, "close", "", jsonData);
                    String jstring = jObj.toString();
                    //发送消息给unity
                    UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKNoticeUniversalCallback", jstring);

                }
            };
            FPNoticeSDK.getInstance().open(type, uid, serverId, roleId, time, Boolean.TRUE.equals(isOpenOnce), language, roleLevel, callback);


            //调用回调  构建当前回调的json
            JSONObject jObj = buildJson(RET_CODE_SUCCESS, "open", "", null);
            String jstring = jObj.toString();

            //发送消息给unity
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKNoticeUniversalCallback", jstring);
        });

    }

    /**
     * Every reply this class sends uses this code.
     */
    private final static int RET_CODE_SUCCESS = 0;

    /**
     * 构建json
     */
    @SuppressWarnings("SameParameterValue")
    private static JSONObject buildJson(int code, String type, String message, JSONObject data) {
        JSONObject jObj = new JSONObject();
        FunJson.put(jObj, "code", code);
        FunJson.put(jObj, "type", type);
        FunJson.put(jObj, "message", message);
        FunJson.put(jObj, "data", data);
        return jObj;
    }

    /**
     * 判断是当前新公告 是否阅读
     */
    @SuppressWarnings("unused")
    public static void isNewData(String jsonStr) {
        FunLog.i("isNewData [FPNoticeUniversalBridge|from] isShow: {0}", jsonStr);

        ThreadUtil.runOnUI(() -> {
            //解析数据
            JSONObject paramObj = FunJson.toJObject(jsonStr);
            String type = FunJson.optString(paramObj, "scene", "");
            String language = FunJson.optString(paramObj, "lang", "");
            String uid = FunJson.optString(paramObj, "accountId", "");
            String serverId = FunJson.optString(paramObj, "serverId", "");
            String roleId = FunJson.optString(paramObj, "roleId", "");
            String roleLevel = FunJson.optString(paramObj, "roleLevel");
            // Asks the SDK whether there is unread notice data for this scene, language, account,
            // server, role and level. The answer is relayed when the SDK calls back.
            FPNoticeSDK.getInstance().noticeIsNetData(type, language, uid, serverId, roleId,roleLevel, new OnIsShowCallback() {
                @Override
                public void callback(boolean isNewData) {
                    FunLog.i("isNewData [FPNoticeUniversalBridge|to] ,callback isShow", isNewData);
                    JSONObject data = new JSONObject();
                    // Sent as 1 or 0, while the isShow reply sends a JSON boolean.
                    FunJson.put(data, "isNewData", isNewData ? 1 : 0);
                    //调用回调  构建当前回调的json
                    JSONObject jObj = buildJson(RET_CODE_SUCCESS, "isNewData", "ok", data);
                    String jstring = jObj.toString();
                    //发送消息给unity
                    UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKNoticeUniversalCallback", jstring);
                }
            });
        });
    }

    /**
     * 关闭当前通用公告用
     */
    @SuppressWarnings("unused")
    public static void close() {
        FunLog.i("[FPNoticeUniversalBridge|from] close");
        ThreadUtil.runOnUI(() -> {
            // Only asks the SDK to close its view. This method sends no reply to Unity.
            FPNoticeSDK.getInstance().close();
        });

    }

    @SuppressWarnings("unused")
    public static void isShow(String jsonStr) {
        FunLog.i("[FPNoticeUniversalBridge|from] isShow: {0}", jsonStr);

        ThreadUtil.runOnUI(() -> {
            //解析数据
            JSONObject paramObj = FunJson.toJObject(jsonStr);
            String type = FunJson.optString(paramObj, "scene", "");
            String language = FunJson.optString(paramObj, "lang", "");
            String uid = FunJson.optString(paramObj, "accountId", "");
            String serverId = FunJson.optString(paramObj, "serverId", "");
            String roleId = FunJson.optString(paramObj, "roleId", "");
            String roleLevel = FunJson.optString(paramObj, "roleLevel");
            // Same parameters as isNewData, but asks whether the notice for this scene should be
            // shown. The result goes back under type "isShow" with an empty message.
            FPNoticeSDK.getInstance().noticeIsShowWithType(type, language, uid, serverId, roleId,roleLevel, new OnIsShowCallback() {
                @Override
                public void callback(boolean isShow) {
                    FunLog.i("[FPNoticeUniversalBridge|to] ,callback isShow", isShow);
                    JSONObject data = new JSONObject();
                    FunJson.put(data, "isShow", isShow);
                    //调用回调  构建当前回调的json
                    JSONObject jObj = buildJson(RET_CODE_SUCCESS, "isShow", "", data);
                    String jstring = jObj.toString();

                    //发送消息给unity
                    UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKNoticeUniversalCallback", jstring);
                }
            });
        });

    }

    @SuppressWarnings("unused")
    public static void setGameObject(String gameObjectName) {
        FunLog.i("[FPNoticeUniversalBridge|from] gameObjectName: {0}", gameObjectName);
        // The name is only stored. Replies sent before this call target a null name.
        sGameObjectName = gameObjectName;
    }
}

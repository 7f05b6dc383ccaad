/*
 * Static entry points that Unity calls, each forwarding to a tools helper and, for asynchronous
 * work, replying through UnityPlayer.UnitySendMessage. Calendar methods reply to the game object
 * and method passed with each call. Permission, picture, notify and fold-screen replies go to
 * sGoName, so setGameObject has to run before those. Picture-save replies are JSON
 * {"code","message"} with 0 for saved, 1 for no permission and 2 for a failed save.
 */
package com.lorlabex.tools.unity;

import android.content.Intent;

import com.lorlabex.tools.AppStoreUtil;
import com.lorlabex.tools.AppUtil;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.FoldUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.bi_helper.BiHelper;
import com.lorlabex.tools.device_level.DeviceLevel;
import com.lorlabex.tools.image_picker.ImageImportActivity;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.system_calendar.SystemCalendarUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unity calls these members by name, so many have no Java callers here.
 */
@SuppressWarnings("unused")
public final class UnityBridge {

    private static final int REQUEST_CODE = 1005;

    /**
     * Default target game object for replies; null until setGameObject is called.
     */
    public static String sGoName;

    /**
     * Capitalised alias that delegates unchanged to getCalendarSynStatus.
     */
    public static void GetCalendarSynStatus(String param, String go, String func) {
        getCalendarSynStatus(param, go, func);
    }

    /**
     * Maps the save outcome to code 0 "success" or code 2 "save fail".
     */
    private static void callbackSavePictureResult(boolean isSaveSuccess) {

        if (isSaveSuccess) {
            UnityPlayer.UnitySendMessage(sGoName, "nativeKGToolsSavePictureCallback", getCallback(0, "success"));
        } else {
            UnityPlayer.UnitySendMessage(sGoName, "nativeKGToolsSavePictureCallback", getCallback(2, "save fail"));
        }
    }

    public static void deleteCalendarById(String data, String go, String func) {
        KGLog.i_F("[sdk-log-tools]", "[deleteCalendar|from-unity] data={0}, goName={1}, funcName={2} ", data, go, func);
        // The callback's JSONObject is sent as a string to the go.func pair that Unity supplied.
        SystemCalendarUtil.deleteCalendarById(data, object -> UnityPlayer.UnitySendMessage(go, func, object.toString()));
    }

    public static void deleteCalendarByTime(String data, String go, String func) {
        KGLog.i_F("[sdk-log-tools]", "[deleteCalendar|from-unity] data={0}, goName={1}, funcName={2} ", data, go, func);
        SystemCalendarUtil.deleteCalendarByTime(data, object -> UnityPlayer.UnitySendMessage(go, func, object.toString()));
    }

    public static void exitApp() {
        AppUtil.exitApp();
    }

    /**
     * A delay of zero or less, for example 0 or -5, falls back to exiting immediately.
     */
    public static void exitApp(long delay) {
        if (delay > 0) AppUtil.exitApp(delay);
        else AppUtil.exitApp();
    }

    public static String findImplClassPath(String key) {
        return UIUtil.getString(KGTools.getActivity(), key);
    }

    public static void getCalendarSynStatus(String data, String go, String func) {
        KGLog.i_F("[sdk-log-tools]", "[getCalendarSynStatus|from-unity] data={0}, goName={1}, funcName={2} ", data, go, func);
        SystemCalendarUtil.getSynchronizationStatus(data, object -> UnityPlayer.UnitySendMessage(go, func, object.toString()));
    }

    /**
     * Builds {"code": code, "message": msg}, for example {"code":1,"message":"no permission"}.
     */
    private static String getCallback(int code, String msg) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", Integer.valueOf(code));
        JsonUtil.put(json, "message", msg);
        return json.toString();
    }

    public static String getDeviceLevelConfig() {
        return DeviceLevel.deviceLevelConfig();
    }

    public static boolean hasDeviceLevelConfig() {
        return DeviceLevel.hasConfig();
    }

    /**
     * Converts a JSON array of permission ids into an int array; "[1,3]" becomes {1,3}, and
     * non-numeric entries become 0 through optInt.
     */
    public static boolean hasDevicePermission(final String permissionJson) {
        final JSONArray array        = JsonUtil.buildJSONArray(permissionJson);
        int[]           permissionIds = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            permissionIds[i] = array.optInt(i);
        }
        return PermissionUtil.hasPermissions(permissionIds);
    }

    public static void insertCalendar(String data, String go, String func) {
        KGLog.i_F("[sdk-log-tools]", "[insertCalendar|from-unity] data={0}, goName={1}, funcName={2} ", data, go, func);
        SystemCalendarUtil.insertEvents(data, object -> UnityPlayer.UnitySendMessage(go, func, object.toString()));
    }

    /**
     * True while KGWindowManager counts any native window.
     */
    public static boolean isCoverNativeView() {
        return KGWindowManager.getNativeWindowCount() != 0;
    }

    public static boolean isSupportedInAppReview() {
        return AppStoreUtil.isSupportedInAppReview();
    }

    /**
     * General messages and update-data messages both go to sGoName, each under its own fixed Unity
     * method name.
     */
    public static void notifyUnity(final String message) {
        KGLog.i("[sdk-log-tools]", "[notifyUnity|to-unity] msg: ", message);
        sendMsgToUnity(sGoName, "nativeKGToolsCallback", message);
    }

    public static void notifyUnityUpdateData(final String message) {
        KGLog.i("[sdk-log-tools]", "[notifyUnityUpdateData|to-unity] data: ", message);
        sendMsgToUnity(sGoName, "nativeKGToolsUpdateDataCallback", message);
    }

    public static void openAppForDeepLink(final String deepLink, final String packageStr, boolean installIt) {
        AppStoreUtil.openAppForDeepLink(deepLink, packageStr, installIt);
    }

    public static void openAppStore() {
        KGLog.i("[sdk-log]", "[KGTools.UnityBridge] openAppStore");
        AppStoreUtil.openAppStore();
    }

    public static void openInAppReview() {
        KGLog.i("[sdk-log]", "[KGTools.UnityBridge] openInAppReview");
        AppStoreUtil.openInAppReview();
    }

    public static void registerFoldScreenListener(String funcName) {
        // Registers under this class's name as the listener key and forwards each fold-screen
        // payload to funcName on sGoName.
        FoldUtil.get().register(UnityBridge.class.getName(), data -> KGUnityHelper.sendToUnity(sGoName, funcName, data));
    }

    /**
     * The permission result string is passed to Unity unchanged.
     */
    public static void requestDevicePermission(final String permissionJson) {
        KGLog.d("[sdk-log-tools]", "[requestDevicePermission] paramJson: " + permissionJson);
        PermissionUtil.requestPermissions(permissionJson, new PermissionCallback() {
            @Override
            public void onPermission(String permissionResult) {
                KGLog.d("[sdk-log-tools]", "requestDevicePermission==> onPermission = " + permissionResult);
                UnityPlayer.UnitySendMessage(sGoName, "nativeKGToolsPermissionsResult", permissionResult);
            }
        });
    }

    public static void restart() {
        // The restart is posted to the UI thread.
        ThreadUtil.runOnUI(AppUtil::restart);
    }

    /**
     * Requests storage permission first and saves the file only if every returned result is
     * granted.
     */
    public static void savePicture2Album(String picturePath) {

        PermissionUtil.requestPermissions(KGTools.getActivity(), new PermissionParam(PermissionType.PERMISSION_STORAGE), new PermissionCallback() {
            @Override
            public void onPermission(Map<PermissionType, Integer> resultMap) {

                boolean isGranted = false;

                // a missing result map counts as denied; every result must be 1 (granted)
                if (resultMap != null) {
                    isGranted = true;
                    for (Integer result : resultMap.values()) {
                        if (result.intValue() != 1) {
                            isGranted = false;
                            break;
                        }
                    }
                }

                if (isGranted) {
                    final File pictureFile = new File(picturePath);
                    boolean    isSaveOk    = FileUtil.saveImageToSystemAlbum(pictureFile);
                    callbackSavePictureResult(isSaveOk);
                } else {
                    // Denial is reported through sendMsgToUnity, which logs send failures instead
                    // of throwing.
                    sendMsgToUnity(sGoName, "nativeKGToolsSavePictureCallback", getCallback(1, "no permission"));
                }
            }
        });
    }

    /**
     * Starts ImageImportActivity with the source type and output size as extras; nothing is
     * returned from this method.
     */
    public static void selectPicture(final int fromType, final int width, final int height) {
        KGLog.i_F("[sdk-log-tools]", "[selectPicture|from-unity] type={0}, width={1}, height={2}", fromType, width, height);
        final Intent intent = new Intent(KGTools.getActivity(), ImageImportActivity.class);
        intent.putExtra("image_from_type", fromType);
        intent.putExtra("output_width", width);
        intent.putExtra("output_height", height);
        KGTools.getActivity().startActivity(intent);
    }

    public static void sendBi(String param) {
        BiHelper.sendBi(JsonUtil.buildJSONObject(param));
    }

    public static boolean sendEmail(String userEmail, String subject, String message) {
        KGLog.i_F("[sdk-log-tools]", "[sendEmail|from-unity] addresses={0}, title={1}, content={2} ", userEmail, subject, message);
        return KGTools.sendEmail(userEmail, subject, message);
    }

    /**
     * Any Throwable raised while sending is logged and not propagated.
     */
    public static void sendMsgToUnity(String go, String func, String msg) {
        try {
            UnityPlayer.UnitySendMessage(go, func, msg);
        } catch (Throwable t) {
            KGLog.w("[sdk-log]", "[KGTools.UnityBridge] send msg to unity failed", t);
        }
    }

    public static void setAppsflyerAppId(final String appId) {
        KGLog.i("[sdk-log]", "setAppsflyerAppId = " + appId);
    }

    public static void setBiCallback(String go, String func) {
        BiHelper.setBiSender(go, func);
    }

    /**
     * Sets the default reply target used by notifyUnity, permission, picture and fold-screen
     * replies.
     */
    public static void setGameObject(String obj) {
        sGoName = obj;
    }

    public static void setUpdateNativeDataHandler(String key) {
        KGLog.i("[sdk-log-tools]", "[setUpdateNativeDataHandler|from-unity]");
        // Posted to the UI thread so registering a listener and delivering data touch
        // KGUnityHelper's maps on one thread.
        ThreadUtil.runOnUI(() -> KGUnityHelper.setUpdateNativeDataHandler(key));
    }

    public static void syncRemoteDeviceLevelData(final String deviceLevelData) {
        DeviceLevel.syncRemoteConfig(deviceLevelData);
    }

    /**
     * Forwards to SystemCalendarUtil.updateEvent and returns its JSON result to go.func.
     */
    public static void updateCalendar(String data, String go, String func) {
        KGLog.i_F("[sdk-log-tools]", "[updateCalendar|from-unity] data={0}, goName={1}, funcName={2} ", data, go, func);
        SystemCalendarUtil.updateEvent(data, object -> UnityPlayer.UnitySendMessage(go, func, object.toString()));
    }
}

/*
 * Checks and requests runtime permissions, showing the request page through FPPermissionActivity.
 * requestPermissions checks each requested type and answers at once if all are granted. Otherwise
 * it stores a wrapping callback in a static map keyed by the param's hashCode() and calls
 * startRequest. startRequest runs on the UI thread and launches the page for one pending entry,
 * retrying every 500 ms while an earlier page is still open. callbackPermissions, given the code
 * passed as the PermissionCode extra, removes that entry and runs it. The wrapper forwards the
 * result and may offer to open the app settings.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.interfaces.IKeyCommonCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.permissions.FPPermissionActivity;
import com.milavia.sdk.base.permissions.FPPermissionParam;
import com.milavia.sdk.base.permissions.FPermissionType;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class FunPermissionsUtil {

    private FunPermissionsUtil() {
    }

    /**
     * Values stored per permission in the result maps; only PERMISSION_STATE_GO_SETTING makes the
     * request callback offer the settings dialog.
     */
    public static final int PERMISSION_STATE_NEED_REQUEST = 0;
    public static final int PERMISSION_STATE_HAS = 1;
    public static final int PERMISSION_STATE_GO_SETTING = -1;

    /**
     * Pending requests keyed by FPPermissionParam.hashCode(). An entry stays here until
     * callbackPermissions removes it, and registering another param with the same hash code
     * overwrites the pending entry.
     */
    private static final Map<Integer, IKeyCommonCallback<FPPermissionParam, Map<FPermissionType, Integer>>> iCommonCallback = new ConcurrentHashMap<>();

    public static void callbackPermissions(int permissionCode, Map<FPermissionType, Integer> permissions) {
        // remove() ensures each stored callback runs at most once; an unknown or already handled
        // code does nothing.
        ICommonCallback<Map<FPermissionType, Integer>> callback = iCommonCallback.remove(permissionCode);
        if (callback != null) {
            callback.callback(permissions);
        }
    }

    public static int checkPermission(FPermissionType types) {
        // A null type is reported as needing the settings page rather than as granted.
        if (types == null) {
            return PERMISSION_STATE_GO_SETTING;
        }
        Activity activity = FunSdk.getActivity();
        // For NOTIFICATION, enabled app notifications count as granted; when they are disabled the
        // type's own check still decides.
        if (types == FPermissionType.NOTIFICATION) {
            // 单独校验一次即可
            boolean notificationEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            if (notificationEnabled) {
                return PERMISSION_STATE_HAS;
            }
        }
        return types.checkPermission();
    }

    public static void openAppSetting() {
        try {
            // All errors, including a missing activity, are caught and logged, so a failure to
            // open settings never reaches the caller.
            Activity activity = FunSdk.getActivity();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Throwable e) {
            FunLog.e("openAppSetting error", e);
        }
    }

    public static void requestPermissions(final FPPermissionParam param, final ICommonCallback<Map<FPermissionType, Integer>> callback) {
        // A null param or an empty permission map produces callback(null) instead of a map, and no
        // page is launched.
        if (param == null || param.getPermissions().isEmpty()) {
            if (callback != null) {
                callback.callback(null);
            }
            return;
        }
        FPermissionType[] types = param.getFPermissionTypes();
        boolean need = false;
        // Every type is checked. Granted ones are recorded as HAS in the param, so the map handed
        // back also reports them, and need becomes true if any type is not granted.
        for (FPermissionType permissionType : types) {
            int state = permissionType.checkPermission();
            if (state != PERMISSION_STATE_HAS) {
                need = true;
            } else {
                // 已获取权限，直接返回获取状态
                param.updatePermissionState(permissionType, PERMISSION_STATE_HAS);
            }
        }
        if (!need) {
            if (callback != null) {
                callback.callback(param.getPermissions());
            }
            return;
        }
        iCommonCallback.put(param.hashCode(), new IKeyCommonCallback<FPPermissionParam, Map<FPermissionType, Integer>>() {
            @Override
            public FPPermissionParam getKey() {
                return param;
            }

            @Override
            public void callback(Map<FPermissionType, Integer> countDown) {
                // The caller always gets the result first. The dialog follows only when the map is
                // non-empty, the param has content text and at least one value equals GO_SETTING.
                if (callback != null) {
                    callback.callback(countDown);
                }
                if (countDown == null || countDown.isEmpty() || TextUtils.isEmpty(param.getContent())) {
                    return;
                }
                boolean containGoSetting = false;
                for (Integer value : countDown.values()) {
                    if (Objects.equals(value, PERMISSION_STATE_GO_SETTING)) {
                        containGoSetting = true;
                        break;
                    }
                }
                if (!containGoSetting) {
                    return;
                }
                // The activity is read when the result arrives, not when the request was made.
                new AlertDialog.Builder(FunSdk.getActivity())
                        .setTitle(param.getTitle())
                        .setMessage(param.getContent())
                        .setNegativeButton(param.getCancel(), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(param.getGo(), (dialog, which) -> {
                            dialog.dismiss();
                            openAppSetting();
                        })
                        .show();
            }
        });
        // 处理权限弹框，会唤起新的页面，不可同时处理多个权限
        startRequest();
    }

    private static void startRequest() {
        ThreadUtil.runOnUI(() -> {
            // While a permission page is still open, this reschedules itself after 500 ms, so
            // requests queue instead of opening overlapping pages.
            if (!FPPermissionActivity.isFinish()) {
                ThreadUtil.runOnUI(FunPermissionsUtil::startRequest, 500L);
                return;
            }
            Collection<IKeyCommonCallback<FPPermissionParam, Map<FPermissionType, Integer>>> values = iCommonCallback.values();
            if (!values.isEmpty()) {
                // Only the first entry in the ConcurrentHashMap's iteration order is launched,
                // which need not be the oldest request. setFinish(false) marks the page as busy so
                // later startRequest calls wait.
                for (IKeyCommonCallback<FPPermissionParam, Map<FPermissionType, Integer>> value : values) {
                    Intent intent = new Intent(FunSdk.getActivity(), FPPermissionActivity.class);
                    FPPermissionParam permissionParam = value.getKey();
                    intent.putExtra("PermissionParam", permissionParam);
                    intent.putExtra("PermissionCode", permissionParam.hashCode());
                    FunSdk.getActivity().startActivity(intent);
                    FPPermissionActivity.setFinish(false);
                    // 一次只唤起一个权限页面，其余请求等待当前页面关闭后再处理
                    break;
                }
            }
        });
    }
}

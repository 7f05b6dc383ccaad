/*
 * Holds the static state and helpers behind the chat permission and notification calls. The
 * activity given to setActivity, or Unity's current activity when none was set, backs
 * initNotification and the permission check. getPermissions maps the UNITY_* request types to
 * Android permission names for the running SDK level. isNeedRequestPermissions checks those names
 * and, when any is missing and it is asked to, starts PermissionsActivity. getId supplies the
 * request codes that PermissionsActivity matches against its results, and setFullScreen is used
 * for both that activity and its dialog.
 */
package com.obterex.sdk.chat.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obterex.sdk.chat.activity.PermissionsActivity;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicInteger;

public class ChatUtil {
    /**
     * Explicitly set activity; it stays null until setActivity receives a non-null value and is
     * never cleared here.
     */
    private static Activity activity;

    /**
     * Request types accepted by getPermissions; any other value yields null.
     */
    public static final int UNITY_AUDIO = 1;
    public static final int UNITY_CAMERA = 2;
    public static final int UNITY_IMAGE_READ = 3;
    public static final int UNITY_IMAGE_WRITE = 4;


    /**
     * Notification channel id used on Android O and above
     */
    public static final String KEY_CHANNEL_ID = "fp_chat_channel_id";

    /**
     * On Android 9 and above, lets content extend into the display cutout area; then hides the
     * bars, using sticky immersive mode on API 19 and above.
     */
    public static void setFullScreen(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        View decorView = window.getDecorView();
        int option = decorView.getSystemUiVisibility();
        // On API 12 to 18 the existing flags are replaced by hide-navigation alone; at API 11 or
        // below the current flags are set back unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else if (Build.VERSION.SDK_INT >= 19) {
            option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        int finalOption = option;
        // Any system UI change, such as bars reappearing after a swipe, re-applies the same flags;
        // the lambda needs an effectively final copy of option.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> decorView.setSystemUiVisibility(finalOption));

        decorView.setSystemUiVisibility(option);
    }

    /**
     * Returns a new array on each call. Example: UNITY_IMAGE_WRITE on API 32 gives
     * WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE, while on API 33 and above both image types
     * give the three READ_MEDIA permissions.
     */
    public static String[] getPermissions(int type) {
        switch (type) {
            case UNITY_AUDIO:
                return new String[]{
                        "android.permission.RECORD_AUDIO"
                };
            case UNITY_CAMERA:
                return new String[]{
                        "android.permission.CAMERA"
                };
            case UNITY_IMAGE_READ:
                if (Build.VERSION.SDK_INT >= 33) {
                    return new String[]{
                            "android.permission.READ_MEDIA_IMAGES",
                            "android.permission.READ_MEDIA_AUDIO",
                            "android.permission.READ_MEDIA_VIDEO"
                    };
                } else {
                    return new String[]{
                            "android.permission.READ_EXTERNAL_STORAGE"
                    };
                }
            case UNITY_IMAGE_WRITE:
                if (Build.VERSION.SDK_INT >= 33) {
                    return new String[]{
                            "android.permission.READ_MEDIA_IMAGES",
                            "android.permission.READ_MEDIA_AUDIO",
                            "android.permission.READ_MEDIA_VIDEO"
                    };
                } else {
                    return new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"
                    };
                }
            // Unknown types return null, which isNeedRequestPermissions treats as invalid input
            // and answers with true.
            default:
                return null;
        }
    }

    /**
     * Does nothing when no activity is available or when running below Android 8.0.
     */
    public static void initNotification() {
        if (getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat nm = NotificationManagerCompat.from(activity);
            NotificationChannel channel = nm.getNotificationChannel(KEY_CHANNEL_ID);
            // An existing channel is not recreated; instead the notification whose tag is the
            // channel id and whose id is 0 is cancelled.
            if (channel != null) {
                nm.cancel(channel.getId(), 0);
            } else {
                // New channel with high importance, vibration, lights, no badge and public
                // lock-screen visibility.
                NotificationChannel nc = new NotificationChannel(KEY_CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_HIGH);
                nc.setDescription("Chat");
                nc.setShowBadge(false);
                nc.enableVibration(true);
                nc.enableLights(true);
                nc.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                nm.createNotificationChannel(nc);
            }
        }
    }


    /**
     * Fallback counter created only below API 17, where View.generateViewId is unavailable; getId
     * reads it only on those levels.
     */
    private static AtomicInteger sNextGeneratedId;
    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sNextGeneratedId = new AtomicInteger(1);
        }
    }

    public static int getId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            int result, newValue;
            // Compare-and-set loop so that concurrent callers each get a distinct value: read the
            // value, compute the next one, and retry if another thread changed it first. Example:
            // when result is 0x00FFFFFF, the next stored value wraps to 1.
            do {
                result = sNextGeneratedId.get();
                newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                }
            } while (!sNextGeneratedId.compareAndSet(result, newValue));
            return result;
        }
    }

    /**
     * Permission authorization method
     *
     * @param activity       Current Activity
     * @param permissionList Request Authorization
     * @param msg            The hint information of the prompt box at the failure of authorization. If it is empty, there is no prompt
     * @param alwaysShow     Whether to start the permission request screen when a permission is missing
     * @return true if the permission request screen was started or the arguments are invalid, otherwise false
     */
    public static boolean isNeedRequestPermissions(Activity activity, String[] permissionList, String msg, String okMsg, String cancelMsg, boolean alwaysShow) {
        // A null activity or a null or empty list answers true, the same answer as a started
        // request.
        if (activity == null || permissionList == null || permissionList.length == 0) {
            return true;
        }
        // The permissions of android below 6.0 do not need to be applied
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below 6.0, permissions are granted at install time, so nothing can be missing.
            return false;
        }

        boolean isNeed = false;
        // Stops at the first permission that is not granted.
        for (String p : permissionList) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                isNeed = true;
                break;
            }
        }

        // A missing permission with alwaysShow false returns false, the same as when all are
        // granted.
        if (isNeed && alwaysShow) {
            Intent intent = new Intent(activity, PermissionsActivity.class);
            intent.putExtra(PermissionsActivity.PERMISSIONS_LIST, permissionList);
            intent.putExtra(PermissionsActivity.PERMISSIONS_MSG, msg);
            intent.putExtra(PermissionsActivity.PERMISSIONS_OK_MSG, okMsg);
            intent.putExtra(PermissionsActivity.PERMISSIONS_CANCEL_MSG, cancelMsg);
            // Returns true right after starting the activity; the grant outcome is not reported
            // back here.
            activity.startActivity(intent);
            return true;
        }

        return false;
    }


    /**
     * Get the current app Activity. If not, get it from Unity
     *
     * @return return activity
     */
    public static Activity getActivity() {
        // The explicit activity wins; otherwise Unity's static currentActivity is returned, which
        // may itself be null.
        if (activity == null) {
            try {
                return UnityPlayer.currentActivity;
            } catch (Exception ignored) {

            }
        }
        return activity;
    }

    /**
     * Set Activity
     *
     * @param activity Currently usable activities
     */
    public static void setActivity(Activity activity) {
        // Null is ignored, so a previously set activity is kept.
        if (activity != null) {
            ChatUtil.activity = activity;
        }
    }
}

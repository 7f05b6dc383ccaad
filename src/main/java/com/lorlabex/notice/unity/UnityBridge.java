/*
 * Static entry points called from Unity. Window cleanup and sendMessage are posted to the UI
 * thread, while init runs on the caller's thread. Each callback message is forwarded to the method
 * nativeNoticeCallback on the GameObject named by sGoName.
 */
package com.lorlabex.notice.unity;

import com.lorlabex.notice.KGNotice;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
    private static String sGoName;

    public static void cleanAllNoticeWindow() {
        KGLog.d(KGNotice.TAG, "[cleanAllNoticeWindow|fromUnity]");
        ThreadUtil.runOnUI(() -> KGNotice.get().cleanAllNoticeWindow()
        );
    }

    public static void init(String config) {
        KGLog.d(KGNotice.TAG, "[init|fromUnity] config: " + config);
        KGNotice.get().initWithConfig(config, msg -> {
            KGLog.i(KGNotice.TAG, "[to-unity] msg: ", msg);
            UnityPlayer.UnitySendMessage(sGoName, "nativeNoticeCallback", msg);
        });
    }

    public static void sendMessage(String json) {
        KGLog.d(KGNotice.TAG, "[sendMessage|fromUnity] msg: " + json);
        ThreadUtil.runOnUI(() -> KGNotice.get().sendMessage(json)
        );
    }

    /**
     * Call this before init's request completes, because the callback reads sGoName each time a
     * message is sent.
     */
    public static void setGameObject(String goName) {
        sGoName = goName;
    }
}

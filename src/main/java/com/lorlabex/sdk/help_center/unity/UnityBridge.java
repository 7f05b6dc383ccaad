/*
 * Static entry points Unity calls to drive the help center. They record the receiving game
 * object's name and forward init data and messages to the KGHelpCenter singleton. Each help-center
 * callback is turned into a string with toString and relayed to that object's
 * nativeHelpCenterCallback method.
 */
package com.lorlabex.sdk.help_center.unity;

import com.lorlabex.sdk.help_center.KGHelpCenter;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;

public final class UnityBridge {

    /**
     * Set only by setGameObjectName and read each time a callback fires, so it must be set before
     * initWithConfig results arrive.
     */
    private static String GAME_OBJECT;

    public static void cleanAllHelpCenterWindow() {
        KGWindowManager.closeWindowsByGroup(KGHelpCenter.GROUP_VIEW_ID);
    }

    public static void initWithConfig(String initData) {
        KGLog.i("[sdk-log-help]", "[from-unity|initWithConfig]==> ", initData);
        KGHelpCenter.Instance().initWithConfig(initData, (object) -> {
            String msg = object.toString();
            KGLog.i("[sdk-log-help]", "[to-unity|onCallback]==> msg: ", msg);
            KGUnityHelper.sendToUnity(GAME_OBJECT, "nativeHelpCenterCallback", msg);
        });
    }

    public static void sendMessageToSdk(String msg) {
        KGLog.i("[sdk-log-help]", "[from-unity|sendMessageToSdk]==> ", msg);
        ThreadUtil.runOnUI(()-> KGHelpCenter.Instance().sendMessageToSdk(msg));
    }

    public static void setGameObjectName(String name) {
        KGLog.i("[sdk-log-help]", "[from-unity|setGameObjectName]==> ", name);
        GAME_OBJECT = name;
    }
}

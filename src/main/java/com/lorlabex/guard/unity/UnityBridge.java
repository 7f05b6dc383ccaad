package com.lorlabex.guard.unity;

import com.lorlabex.guard.KGGuard;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.netease.nis.captcha.Captcha;

/**
 * Unity bridge. 供 Unity 通过 JNI 调用的类
 */
public final class UnityBridge {
    /**
     * Unity C# 的 gameObject 的名称。用于 Native callback 到 unity 的 C# 环境
     */
    private static String GAME_OBJECT_NAME;

    /**
     * 供 Unity 通过 JNI 调用的清理所有 Native 的 window
     */
    @SuppressWarnings("unused")
    public static void cleanAllNativeWindow() {
        KGLog.i("[sdk-log-guard]", "UnityBridge.cleanAllNativeWindow");
        try {
            KGWindowManager.closeWindowsByGroup(KGGuard.V_GROUP_ID);
        } catch (Throwable t) {
            KGLog.w("[sdk-log-guard]", "cleanAllNativeWindow fail", t);
        }

        try {
            Captcha.getInstance().destroy();
        } catch (Throwable t) {
            KGLog.w("[sdk-log-guard]", "cleanAllNativeWindow:Captcha.destroy fail", t);
        }
    }

    /**
     * 供 Unity 通过 JNI 调用的 SDK 初始化
     *
     * @param config 初始化配置参数
     */
    public static void initWithConfig(String config) {
        KGLog.i("[sdk-log-guard]", "[initWithConfig|from-unity]==> ", config);
        KGGuard.Instance().initWithConfig(config, resp -> {
            String respStr = resp.toString();
            KGUnityHelper.sendToUnity(GAME_OBJECT_NAME, "nativeKGGuardCallback", respStr);
        });
    }

    /**
     * 供 Unity 通过 JNI 调用的发送消息给 SDK
     *
     * @param msg 前端消息内容
     */
    public static void sendMessageToSdk(String msg) {
        KGLog.i("[sdk-log-guard]", "[sendMessageToSdk|from-unity]==> ", msg);

        // 确保在主线程执行
        ThreadUtil.runOnUI(() -> KGGuard.Instance().sendMessageToSdk(msg));
    }

    /**
     * 供 Unity 通过 JNI 调用的设置 Unity C# 的 gameObject 的名称。
     * Native callback 到 unity 的 C# 环境时需要使用
     *
     * @param goName Unity C# 的 gameObject 的名称
     */
    public static void setGameObjectName(String goName) {
        GAME_OBJECT_NAME = goName;
    }
}

/*
 * Exposes the user-center account features to Unity as static methods and sends their results back
 * to a Unity GameObject. Calls that open or change account UI are posted to the UI thread through
 * ThreadUtil. findCurrentSessionKey, initFPAccount and setGameObjectName run on the calling thread
 * instead. Results from the callback registered in initFPAccount are each forwarded to a fixed C#
 * method name on the object named by setGameObjectName. setGameObjectName should therefore run
 * before any result is expected.
 */
package com.lorlabex.obterex.usercenter.unity;

import com.lorlabex.obterex.usercenter.KGUserCenterCallback;
import com.lorlabex.obterex.usercenter.KGUserCenterHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;

public class UnityBridge {

    /**
     * The receiver name shared by all outgoing messages; it is null until setGameObjectName runs,
     * and each later call replaces it.
     */
    private static String toUnity;

    // 给Unity调用获取当前会话key
    public static String findCurrentSessionKey() {
        return KGUserCenterHelper.get().findCurrentSessionKey();
    }

    // 初始化FPAccount
    public static void initFPAccount(String configJsonStr) {
        KGLog.i("sdk-log-KGUserCenterHelper", "[initFPAccount|from-unity]==> configJsonStr= " + configJsonStr);
        // One callback object serves all later account operations, each result type mapped to its
        // own C# method, so auth, bind, verify and switch all report through what is registered
        // here.
        KGUserCenterHelper.get().initFPAccount(configJsonStr, new KGUserCenterCallback() {

            @Override
            public void onInitResult(String result) {
                UnityBridge.sendToUnity("nativeFPInitAccountCallback", result);
            }

            @Override
            public void onAuthResult(String result) {
                UnityBridge.sendToUnity("nativeFPAccountAuthCallback", result);
            }

            @Override
            public void onVerifyResult(String result) {
                UnityBridge.sendToUnity("nativeFPVerifyAccountCallback", result);
            }

            @Override
            public void onVerifyCurrentAccountResult(String result) {
                UnityBridge.sendToUnity("nativeFPVerifyCurrentAccountCallback", result);
            }

            @Override
            public void onSwitchResult(String result) {
                UnityBridge.sendToUnity("nativeFPSwitchAccountCallback", result);
            }

            @Override
            public void onBindResult(String result) {
                UnityBridge.sendToUnity("nativeFPBindAccountCallback", result);
            }
        });
    }

    // 执行Auth
    public static void auth() {
        KGLog.i("sdk-log-KGUserCenterHelper", "[auth|from-unity]==> auth");
        // Account UI must be touched on the main thread, so the call is queued and returns to
        // Unity right away; results come back later through sendToUnity.
        ThreadUtil.runOnUI(() -> KGUserCenterHelper.get().auth());
    }

    // 账号绑定
    public static void bindAccount(String nikeName, String avatar) {
        KGLog.i("sdk-log-KGUserCenterHelper", "[bind|from-unity]==> nikeName= " + nikeName + "\tavatar=" + avatar);
        ThreadUtil.runOnUI(() -> KGUserCenterHelper.get().bind(nikeName, avatar));
    }

    // 资源释放
    public static void cleanAllAccountUI() {
        ThreadUtil.runOnUI(() -> KGUserCenterHelper.get().cleanAllAccountUI());
    }

    // 设置接受回调的gameobject
    public static void setGameObjectName(String goName) {
        KGLog.i("sdk-log-KGUserCenterHelper", "[setGameObject|from-unity]==> gameObject: ", goName);
        // Only stores the name; messages already sent are not re-delivered to the new object.
        toUnity = goName;
    }

    // 执行账号校验
    public static void verifyAccount(String fpUid) {
        KGLog.i("sdk-log-KGUserCenterHelper", "[verifyAccount|from-unity] fpUid =" + fpUid);
        ThreadUtil.runOnUI(() -> KGUserCenterHelper.get().verifyAccount(fpUid));
    }

    // 校验当前账号
    public static void verifyCurrentAccount(String fpUid) {
        KGLog.i("sdk-log-KGUserCenterHelper","[verifyCurrentAccount|from-unity] fpUid: ", fpUid);
        ThreadUtil.runOnUI(() -> KGUserCenterHelper.get().verifyCurrentAccount(fpUid));
    }

    // 切换账号
    public static void switchAccount() {
        KGLog.i("sdk-log-KGUserCenterHelper", "[switchAccount|from-unity]");
        ThreadUtil.runOnUI(() -> KGUserCenterHelper.get().switchAccount());
    }

    // 打开账号中心
    public static void openUserCenter(String fpUid, String fpid) {
        KGLog.i("sdk-log-KGUserCenterHelper", "[openUserCenter|from-unity] fpUid =" + fpUid + "\tfpid" + fpid);
        ThreadUtil.runOnUI(() -> KGUserCenterHelper.get().openUserCenter(fpUid, fpid));
    }



    // 执行C#回调
    public static void sendToUnity(String method, String paramJson) {
        KGLog.i("sdk-log-KGUserCenterHelper", "[sendToUnity|to-unity] method" + method + "\tparamJson=" + paramJson);
        // Uses whatever toUnity holds when the result arrives, so a result that comes before
        // setGameObjectName passes a null receiver.
        KGUnityHelper.sendToUnity(toUnity, method, paramJson);
    }

}

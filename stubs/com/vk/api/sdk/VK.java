// Stand-in for the VK SDK (com.vk:androidsdk), which no registry here serves: the called members only, no VK sign-in.
// Without a VK app or account here, login opens nothing and no result ever arrives.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.Collection;

public class VK {
    private static VKApiManager apiManager;

    public static void initialize(Context context) {
        apiManager = new VKApiManager();
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
    }

    public static void logout() {
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        return false;
    }

    public static <T> void execute(ApiCommand<T> command, VKApiCallback<T> callback) {
        try {
            callback.success(command.execute(apiManager));
        } catch (Exception e) {
            callback.fail(e);
        }
    }
}

// Stand-in for VK ID (com.vk.id:vkid), which no registry here serves: the called members only, no VK sign-in.
// Without VK here, every authorization fails at once.
package com.vk.id;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.vk.id.auth.VKIDAuthCallback;
import com.vk.id.auth.VKIDAuthParams;

public class VKID {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private VKID instance;

        public void init(Context context) {
            instance = new VKID();
        }

        public VKID getInstance() {
            return instance;
        }

        public void setLogsEnabled(boolean enabled) {
        }
    }

    public void authorize(LifecycleOwner owner, VKIDAuthCallback callback, VKIDAuthParams params) {
        callback.onFail(new VKIDAuthFail("VK ID is not available"));
    }
}

// Stand-in for VK ID (com.vk.id:vkid), which no registry here serves: the called members only, no VK sign-in.
package com.vk.id.auth;

import com.vk.id.AccessToken;
import com.vk.id.VKIDAuthFail;

public interface VKIDAuthCallback {
    void onAuth(AccessToken accessToken);

    void onFail(VKIDAuthFail fail);

    void onAuthCode(AuthCodeData data, boolean isCompletion);
}

// Stand-in for VK ID (com.vk.id:vkid), which no registry here serves: the called members only, no VK sign-in.
package com.vk.id.auth;

public class VKIDAuthParams {
    public static class Builder {
        public VKIDAuthParams build() {
            return new VKIDAuthParams();
        }
    }
}

// Stand-in for the VK SDK (com.vk:androidsdk), which no registry here serves: the called members only, no VK sign-in.
// With no VK server here, every call fails.
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiException;

public class VKApiManager {
    public static class Config {
        public String getVersion() {
            return "5.131";
        }
    }

    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    public <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser) throws VKApiException {
        throw new VKApiException("VK API is not available: " + call.method);
    }
}

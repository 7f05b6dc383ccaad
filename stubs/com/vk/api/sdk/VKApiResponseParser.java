// Stand-in for the VK SDK (com.vk:androidsdk), which no registry here serves: the called members only, no VK sign-in.
package com.vk.api.sdk;

public interface VKApiResponseParser<T> {
    T parse(String response);
}

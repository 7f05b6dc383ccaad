// Stand-in for VK ID (com.vk.id:vkid), which no registry here serves: the called members only, no VK sign-in.
package com.vk.id;

public class VKIDAuthFail {
    private final String description;

    public VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}

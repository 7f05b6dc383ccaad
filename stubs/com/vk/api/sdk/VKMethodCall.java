// Stand-in for the VK SDK (com.vk:androidsdk), which no registry here serves: the called members only, no VK sign-in.
package com.vk.api.sdk;

public class VKMethodCall {
    public final String method;
    public final String version;

    private VKMethodCall(String method, String version) {
        this.method = method;
        this.version = version;
    }

    public static class Builder {
        private String method;
        private String version;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public VKMethodCall build() {
            return new VKMethodCall(method, version);
        }
    }
}

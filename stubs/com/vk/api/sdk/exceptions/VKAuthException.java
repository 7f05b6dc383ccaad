// Stand-in for the VK SDK (com.vk:androidsdk), which no registry here serves: the called members only, no VK sign-in.
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {
    private final int authError;

    public VKAuthException(int authError, String message) {
        super(message);
        this.authError = authError;
    }

    public int getAuthError() {
        return authError;
    }
}

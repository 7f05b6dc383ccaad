package com.obterex.sdk.plugin.social;

import org.json.JSONObject;

/**
 * A social login plug-in, found by SocialFactory as com.obterex.sdk.account.social.impl.NameHelper.
 */
public interface ISocialLogin {
    void auth(AuthResultListener listener);

    void init(JSONObject config);

    int loginType();

    void logout();

    /** Closes the plug-in's own page, if it shows one; most have none. */
    default void closeView() {
    }
}

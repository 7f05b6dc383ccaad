/*
 * Opens links in whatever app handles them on the device. The privacy and user agreement addresses
 * come from ConfigManager's config, and a null context or an empty address is only logged.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.impl.ConfigManager;

public class FPHelper {
    /**
     * Any failure, such as no app handling the URI or a null url, is caught and printed. The
     * caller gets no signal either way.
     */
    public static void openBrowser(Context context,String url){
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    public static void openPrivacyAgreement(Context context) {
        // The config is read before the context check, so it is accessed even when the call then
        // returns early.
        String url = ConfigManager.getInstance().getConfig().privacyAgreement;

        if (context == null) {
            FunLog.d("openPrivacyAgreement fail:context == null");
            return;
        }
        if (url == null || url.isEmpty()) {

            FunLog.d("openPrivacyAgreement fail:url == null || url is empty");
            return;
        }

        openBrowser(context, url);
    }

    /**
     * Applies the same checks and fallback as openPrivacyAgreement, using the userAgreement
     * setting.
     */
    public static void openUserAgreement(Context context) {
        String url = ConfigManager.getInstance().getConfig().userAgreement;
        if (context == null) {
            FunLog.d("openUserAgreement fail:context == null");
            return;
        }
        if (url == null || url.isEmpty()) {
            FunLog.d("openUserAgreement fail:url == null || url is empty");
            return;
        }
        openBrowser(context, url);
    }
}

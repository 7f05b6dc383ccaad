package com.lorlabex.privacy.util;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlabex.privacy.view.KGDeleteAccountWebView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

public class PrivacyWebUtils {

    /**
     * Opens URL in the privacy web window (a web page with a close button, in the KGPrivacy group),
     * over the privacy popups. An empty link only logs.
     */
    public static void showPrivacyWeb(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            KGLog.e("[sdk-log-privacy]", "showPrivacyWeb ==> no activity or url: " + url);
            return;
        }
        KGTools.showKGView(new KGDeleteAccountWebView(activity, url));
    }
}

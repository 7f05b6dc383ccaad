package com.lorlabex.fpsharesdk.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.util.Map;

/**
 * Shares the page through the system share sheet: a text with the content and the page link, the
 * title as subject. Code 1 once the sheet is opened, 0 when it can't be.
 */
public class FPSystemShareHelper extends FPBaseShare {
    public static final String TYPE = "system";

    @Override
    public void share(Map<String, String> shareParams, OnShareResult result) {
        Activity activity = FunSdk.getActivity();
        String url = shareParams.get("share_url");
        String content = shareParams.get("share_content");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, shareParams.get("share_title"));
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? url : content + "\n" + url);
        try {
            activity.startActivity(Intent.createChooser(send, shareParams.get("share_title")));
            result.onResult(TYPE, 1);
        } catch (Exception e) {
            FunLog.w("[FPSystemShareHelper|share] open share sheet failed", e);
            result.onResult(TYPE, 0);
        }
    }
}

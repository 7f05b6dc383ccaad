/*
 * Runs the local consent flow for the privacy policy. openLocalPrivacy compares the policy config
 * cached in shared preferences with the version and time of the last agreement, then shows a
 * first-time dialog, shows an update dialog, or reports consent at once. updatePrivacy fetches
 * that config from the server and caches it under privacy_config, so it must have run before any
 * update dialog can appear. Refusing in either dialog leads to a second confirmation, and only
 * declining there reports code -1; agreeing at either step stores the agreed version and a
 * timestamp in seconds.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.INativeWindow;

import org.json.JSONArray;
import org.json.JSONObject;

public class KGCNPrivacyInternal {

    /**
     * Reports consent (code 0) first, then stores the agreed version and the agreement time, which
     * openLocalPrivacy reads back to decide whether to ask again. A null callback only skips the
     * report; both values are still stored.
     */
    private static void agreePrivacy(Activity activity, long privacyVersion, PrivacyCallback privacyCallback){
        if(privacyCallback != null) {
            privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
        }
        SPUtil.putSync(activity, "last_privacy_version", privacyVersion);    // 记录本次同意隐私政策的版本
        // Divided by 1000 so the value is in seconds; openLocalPrivacy compares the cached
        // config's timestamp against it directly.
        SPUtil.putSync(activity, "last_agree_timestamp", System.currentTimeMillis() / 1000);  // 记录本次同意隐私政策的时间戳
    }

    /**
     * Builds the default second-confirmation text from a string resource and turns four bracketed
     * document titles into clickable links in the same blue. The first-time flow passes it
     * explicitly, and openSecondConfirm falls back to it when it gets no text.
     */
    private static CharSequence getDefSecondConfirm(Activity activity){
        String secondConfirm = UIUtil.getString(activity, "kg_privacy_policy_cn_second_content");
        SpannableString secondConfirmSpanString = new SpannableString(secondConfirm);
        SpanUtil.appendSpan(secondConfirmSpanString, "《SDK第三方服务商目录》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                // The activity is looked up at click time rather than captured, so the page opens
                // over whichever activity KGTools reports at that moment.
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getThirdSdkUrl());
            }
        });
        SpanUtil.appendSpan(secondConfirmSpanString, "《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getUserAgreementUrl());
            }
        });
        // Each title gets a colour span in addition to its click span; for the third-party
        // directory the colour is added last, after the other titles.
        SpanUtil.appendSpan(secondConfirmSpanString,"《用户协议》",new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(secondConfirmSpanString, "《隐私条款》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getPrivacyPolicyUrl());
            }
        });
        SpanUtil.appendSpan(secondConfirmSpanString,"《隐私条款》",new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(secondConfirmSpanString, "《儿童隐私保护指引》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getChildProtectionUrl());
            }
        });
        SpanUtil.appendSpan(secondConfirmSpanString,"《儿童隐私保护指引》",new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(secondConfirmSpanString, "《SDK第三方服务商目录》", new ForegroundColorSpan(Color.parseColor("#4081cc")));

        return secondConfirmSpanString;
    }

    /**
     * Example: getResult(0, "allowed!") gives a JSON string with code 0 and message allowed!; this
     * class uses 0 for proceed and -1 for a user who declined.
     */
    private static String getResult(int code,String message){
        JSONObject messageObj = JsonUtil.put("code",code);
        JsonUtil.put(messageObj, "message", message);

        return messageObj.toString();
    }

    /**
     * Shown when no agreement has been stored. It passes version 1, so agreeing stores
     * last_privacy_version = 1 and later calls no longer take the first-time branch.
     */
    private static void openFirstPrivacy(PrivacyCallback privacyCallback){
        Activity activity = KGTools.getActivity();
        String title = UIUtil.getString(activity, "kg_privacy_policy_cn_title_new");
        String content = UIUtil.getString(activity, "kg_privacy_policy_cn_content_new");
        String refuseBtnText = UIUtil.getString(activity, "kg_privacy_policy_cn_refuse");
        String okBtnText = UIUtil.getString(activity, "kg_privacy_policy_cn_agree");

        SpannableString firstConfirmSpanString = new SpannableString(content);

        // The body lists the same four titles as the default second text, each linked to the same
        // page.
        SpanUtil.appendSpan(firstConfirmSpanString, "《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getUserAgreementUrl());
            }
        });
        SpanUtil.appendSpan(firstConfirmSpanString,"《用户协议》",new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(firstConfirmSpanString, "《隐私条款》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getPrivacyPolicyUrl());
            }
        });
        SpanUtil.appendSpan(firstConfirmSpanString,"《隐私条款》",new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(firstConfirmSpanString, "《儿童隐私保护指引》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getChildProtectionUrl());
            }
        });
        SpanUtil.appendSpan(firstConfirmSpanString,"《儿童隐私保护指引》",new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(firstConfirmSpanString, "《SDK第三方服务商目录》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getThirdSdkUrl());
            }
        });
        SpanUtil.appendSpan(firstConfirmSpanString,"《SDK第三方服务商目录》",new ForegroundColorSpan(Color.parseColor("#4081cc")));

        showPrivacyView(title, firstConfirmSpanString, refuseBtnText, okBtnText, 1, getDefSecondConfirm(activity), privacyCallback);        // 首次
    }

    /**
     * Example: the user last agreed to version 3 at time 900. A cached config with version 4 and
     * timestamp 1000 opens the update dialog, while timestamp 800, or version 3, reports consent
     * with no dialog. With nothing cached, both config values stay -1, so only the first-time
     * branch can show a dialog.
     */
    public static void openLocalPrivacy(final PrivacyCallback privacyCallback) {  // 本地显示隐私政策
        Activity activity = KGTools.getActivity();
        String curPrivacy = SPUtil.getStr(activity, "privacy_config");
        long privacyVersion = -1L; // 当前隐私政策版本
        long timestamp = -1L;
        if(!TextUtils.isEmpty(curPrivacy)) {
            JSONObject config = JsonUtil.buildJSONObject(curPrivacy);
            // Read with optInt, so the version is limited to the int range before it is widened to
            // long.
            privacyVersion = config.optInt("version", -1);
            timestamp = config.optLong("timestamp" , -1L);
        }
        long lastPrivacyVersion = SPUtil.getLong(activity, "last_privacy_version", -1);            // 上一次记录的版本
        long lastAgreeTimestamp = SPUtil.getLong(activity, "last_agree_timestamp", -1);         // 上次同意隐私政策的时间戳

        // A stored version of 0 or less, including the -1 default when nothing was ever agreed,
        // means first-time consent.
        if(lastPrivacyVersion <= 0) {
            openFirstPrivacy(privacyCallback);
        }else if(privacyVersion > lastPrivacyVersion && timestamp > lastAgreeTimestamp) {          // 更新
            openUpdatePrivacy(curPrivacy, privacyCallback);
        }else {
            // The callback is called directly here, so this path needs a non-null callback.
            privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
        }
    }

    /**
     * Second step after a refusal. Cancelling reports code -1 and stores nothing, while confirming
     * counts as agreement to privacyVersion, the same as the main dialog's agree button.
     */
    private static void openSecondConfirm(final long privacyVersion,
                                          CharSequence secondConfirmContent,
                                          final PrivacyCallback privacyCallback) {      // 弹出二次确认框
        final Activity activity = KGTools.getActivity();
        // Null or empty text falls back to the default four-link text; this happens when the
        // update config has no sub_content.
        if(TextUtils.isEmpty(secondConfirmContent)) {
            secondConfirmContent = getDefSecondConfirm(activity);
        }
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(UIUtil.getString(activity, "kg_privacy_policy_cn_tip"))
                .setMessage(secondConfirmContent)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_policy_cn_cancel"))
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_policy_cn_ok"))
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                        privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener() {
                    @Override
                    public void onClick(INativeWindow iNativeWindow, View view) {
                        iNativeWindow.closeCurrentWindow();
                        agreePrivacy(activity, privacyVersion, privacyCallback);
                    }
                }).show();
    }

    /**
     * Builds the update dialog from the cached config. content is the body, each entry of the
     * privacy array gives a value (the text to link) and a link (the page to open), and
     * sub_content, if present, becomes the second-confirmation text with the same links.
     */
    private static void openUpdatePrivacy(String curPrivacy, final PrivacyCallback privacyCallback) { // 显示更新隐私政策
        try{
            final Activity activity = KGTools.getActivity();
            JSONObject config = JsonUtil.buildJSONObject(curPrivacy);
            long privacyVersion = config.optLong("version", -1);
            // getString throws when content is missing, which sends control to the catch block and
            // reports consent without showing a dialog.
            String content = config.getString("content");

            SpannableString spannableString = new SpannableString(content);
            // Without a privacy array, the body and second text stay plain, with no links.
            final JSONArray array = config.optJSONArray("privacy");
            if(array != null) {
                for(int i = 0; i < array.length(); i ++) {
                    final PrivacyBean privacyBean = new PrivacyBean(array.optJSONObject(i));
                    // Entries with an empty value are skipped, since they have no text to mark.
                    if(!TextUtils.isEmpty(privacyBean.getValue())) {
                        SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                            }
                        });
                        SpanUtil.appendSpan(spannableString,privacyBean.getValue(),new ForegroundColorSpan(Color.parseColor("#4081cc")));
                    }
                }
            }

            // The title and button texts come from resources, not from the config.
            String title = UIUtil.getString(activity, "kg_privacy_policy_update_cn_title_new");
            String refuseBtnText = UIUtil.getString(activity, "kg_privacy_policy_cn_refuse");
            String okBtnText = UIUtil.getString(activity, "kg_privacy_policy_cn_agree");

            // optString returns an empty string when sub_content is absent, so
            // secondConfirmSpanString stays null and openSecondConfirm uses the default text.
            String secondConfirm = config.optString("sub_content");
            SpannableString secondConfirmSpanString = null;
            if(!TextUtils.isEmpty(secondConfirm)) {
                secondConfirmSpanString = new SpannableString(secondConfirm);
                if(array != null && array.length() > 0) {
                    for(int i = 0; i < array.length(); i ++) {
                        final PrivacyBean privacyBean = new PrivacyBean(array.optJSONObject(i));
                        if(!TextUtils.isEmpty(privacyBean.getValue())) {
                            SpanUtil.appendSpan(secondConfirmSpanString, privacyBean.getValue(), new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                                }
                            });
                            SpanUtil.appendSpan(secondConfirmSpanString,privacyBean.getValue(),new ForegroundColorSpan(Color.parseColor("#4081cc")));
                        }
                    }
                }
            }

            showPrivacyView(title, spannableString, refuseBtnText, okBtnText, privacyVersion, secondConfirmSpanString, privacyCallback);    // 更新用户
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "openUpdatePrivacy：" + e.toString());
            // Any failure while reading the config reports code 0 and stores no version, so the
            // same update check will try this dialog again on the next call.
            privacyCallback.onPrivacyCallback(getResult(0, "allow!"));
        }
    }

    /**
     * Shared by the first-time and update flows. Refuse moves on to openSecondConfirm with the
     * same version and second text, and agree stores that version through agreePrivacy.
     */
    private static void showPrivacyView(String title,
                                        CharSequence message,
                                        String refuseBtnText,
                                        String okBtnText,
                                        final long privacyVersion,
                                        final CharSequence secondConfirmContent,
                                        final PrivacyCallback privacyCallback) { // 隐私政策显示
        // Captured once here and reused by the agree handler for the preference writes.
        final Activity activity = KGTools.getActivity();
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(refuseBtnText)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(okBtnText)
                .setMessage(message)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                        openSecondConfirm(privacyVersion, secondConfirmContent, privacyCallback);
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                        agreePrivacy(activity, privacyVersion, privacyCallback);
                    }
                }).show();
    }

    /**
     * Fetches the latest privacy config and caches its ret object under privacy_config for
     * openLocalPrivacy; it shows nothing itself. Errors and non-zero codes are only logged, so any
     * earlier cached config stays in place.
     */
    public static void updatePrivacy(String pkgChannel){
        // Taken when the request starts and used for the preference write once the response
        // arrives.
        final Activity activity = KGTools.getActivity();
        ApiManager.updateCnPrivacy(new Callback() {
            @Override
            public void onError(KGResponse kgResponse) {
                KGLog.d("[sdk-log-privacy]", "updateCnPrivacy|onError:" + kgResponse.toString());
            }

            @Override
            public void onResponse(KGResponse kgResponse) {
                try {
                    KGLog.d("[sdk-log-privacy]", "updateCnPrivacy onResponse:" + kgResponse.toString());
                    JSONObject allJson = kgResponse.toJSONObject();
                    // A missing code counts as -1, so only an explicit code 0 replaces the cached
                    // config.
                    if(allJson.optInt("code", -1) == 0) {
                        JSONObject dataJson = allJson.getJSONObject("ret");
                        SPUtil.putSync(activity, "privacy_config", dataJson.toString());
                    }
                } catch (Exception e) {
                    KGLog.d("[sdk-log-privacy]", "updateCnPrivacy|exception:" + e.toString());
                }
            }
        });
    }
}

/*
 * Singleton entry point for the privacy module. It holds the shared KGConfig, the caller's
 * PrivacyCallback and an orientation-lock flag, and forwards the global, CN and account-deletion
 * flows to their internal helpers. Results reach the caller as JSON strings built by getResult.
 * handlePrivacyCallback is the common exit of the global flow and also releases the orientation
 * lock taken before a popup is shown. openLocalPrivacy is a self-contained consent popup whose
 * acceptance is kept in SPUtil.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGScreenLock;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;

import kg.sdk.privacy.Version;

import org.json.JSONObject;

public class KGPrivacy {

    public static final  String TAG = "[sdk-log-privacy]";

    /**
     * Created on first use by getInstance; the constructor prints the SDK version once for each
     * instance it creates.
     */
    private static KGPrivacy instance;
    /**
     * Public, and replaced by openGlobalPrivacy and updatePrivacy; getConfig creates an empty
     * config when none was set.
     */
    public  KGConfig          mConfig;
    /**
     * Set by initCallback; handlePrivacyCallback skips reporting while it is null.
     */
    private PrivacyCallback  privacyCallback;
    /**
     * Keeps lock and unlock paired, so repeated calls to either one reach KGScreenLock only when
     * the state actually changes.
     */
    private boolean          mScreenOrientationLocked;

    private KGPrivacy() {
        Version.print();
    }

    public static KGPrivacy getInstance() {
        if (instance == null) {
            instance = new KGPrivacy();
        }
        return instance;
    }

    public void initCallback(PrivacyCallback privacyCallback) {
        this.privacyCallback = privacyCallback;
    }

    public PrivacyCallback getPrivacyCallback() {
        return privacyCallback;
    }

    public KGConfig getConfig(){
        if(mConfig==null){
            mConfig = new KGConfig();
        }
        return mConfig;
    }

    public void requestPermission(String param) {

    }

    public void lockScreenOrientation(){
        if(!mScreenOrientationLocked){
            mScreenOrientationLocked = true;
            KGScreenLock.lockScreenOrientation(KGTools.getActivity());
        }
    }

    public void unlockScreenOrientation(){
        if(mScreenOrientationLocked){
            mScreenOrientationLocked = false;
            KGScreenLock.unlockScreenOrientation();
        }
    }

    /**
     * Reports 1 at once when SP_CN_PRIVACY_STATES is true. Otherwise it shows the popup, and only
     * the agree button stores true, so after a disagree the popup appears again on the next call.
     * Results go through privacyCallback directly rather than handlePrivacyCallback, so the
     * orientation lock is not touched.
     */
    public void openLocalPrivacy() {
        final Activity activity = KGTools.getActivity();
        boolean isAgreed = SPUtil.getBool(activity, "SP_CN_PRIVACY_STATES", false);
        if (isAgreed) {
            privacyCallback.onPrivacyCallback(getResult(1, "already allowed!"));
        } else {
            // Fixed link ranges inside the localized message
            SpannableString spannable = new SpannableString(UIUtil.getString(activity, "kg_privacy_police_cn_message"));
            // Each of the three ranges gets its own click span, all opening the same fixed page,
            // plus a matching color span below. End offsets are exclusive, so the message must be
            // at least 141 characters long or setSpan throws.
            spannable.setSpan(getClickSpan(), 119, 125, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(getClickSpan(), 126, 132, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(getClickSpan(), 133, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(getForSpan(), 119, 125, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(getForSpan(), 126, 132, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(getForSpan(), 133, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            new KGLocalPrivacyPopView()
                    .setWindowGroupId(KGPrivacy.class.getName())
                    .setWindowId(KGLocalPrivacyPopView.class.getName())
                    .setTitleText(UIUtil.getString(activity, "kg_privacy_police_cn_title"))
                    .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                    .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_disagree"))
                    .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                    .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_agree"))
                    .setMessage(spannable)
                    .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView popView, View v) {
                            popView.closeCurrentWindow();
                            privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                        }
                    })
                    .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView popView, View v) {
                            popView.closeCurrentWindow();
                            privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
                            SPUtil.putBool(activity, "SP_CN_PRIVACY_STATES", true);
                        }
                    })
                    .show();
        }
    }

    /**
     * A new instance is made for each range because setting one span object a second time moves it
     * instead of adding another.
     */
    private ClickableSpan getClickSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(),
                        "http://cdn.example/regist-rules_files/regist-rule.html");
            }
        };
    }

    private ForegroundColorSpan getForSpan() {
        return new ForegroundColorSpan(Color.parseColor("#4081cc"));
    }

    public void openGlobalPrivacy(String param){
        KGGlobalPrivacyInternal.openGlobalPrivacy(param);
    }

    public void openCNLocalPrivacy(){
        KGCNPrivacyInternal.openLocalPrivacy(privacyCallback);
    }

    /**
     * Looks up a bean that the global flow merged into the config; a missing bean or an empty link
     * is logged and nothing opens.
     */
    public void openPrivacyWeb(final String key) {
        PrivacyBean privacyBean = getConfig().getPrivacyBean(key);
        if (privacyBean == null || TextUtils.isEmpty(privacyBean.getLink())) {
            KGLog.e(TAG, "openPrivacyWeb ==> privacyBean为空");
            return;
        }
        String url = privacyBean.getLink();
        PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), url);
    }

    /**
     * Unlocks the orientation before notifying, even when no callback is registered.
     */
    public void handlePrivacyCallback(int code, String message) {
        KGPrivacy.getInstance().unlockScreenOrientation();
        if(privacyCallback!=null){
            privacyCallback.onPrivacyCallback(getResult(code, message));
        }
    }

    /**
     * Example: code 0 with "allowed!" gives {"code":0,"type":"action","message":"allowed!"}.
     */
    private String getResult(int code, String message) {
        JSONObject jsonObject = JsonUtil.put("code", code);

        JsonUtil.put(jsonObject, "type", "action");
        JsonUtil.put(jsonObject, "message", message);

        return jsonObject.toString();
    }

    /**
     * baseUrl, gameId and fpid are read with getString, which throws when any of them is missing.
     * In that case the exception is only logged, mConfig keeps its previous value and
     * KGCNPrivacyInternal.updatePrivacy is not called. The new config always uses the language
     * "cn".
     */
    public void updatePrivacy(String param) {
        try {
            JSONObject jsonObject = JsonUtil.buildJSONObject(param);
            String baseUrl            = jsonObject.getString("baseUrl");
            String gameId             = jsonObject.getString("gameId");
            String fpid               = jsonObject.getString("fpid");
            String pkgChannel         = jsonObject.optString("pkg_channel");
            int uiMode                = jsonObject.optInt("uiMode", 0);

            mConfig = new KGConfig(baseUrl, gameId, fpid, "cn");
            mConfig.setPkgChannel(pkgChannel);
            mConfig.setUiMode(uiMode);

            KGCNPrivacyInternal.updatePrivacy(param);
        } catch (Exception e) {
            KGLog.e(TAG, "[updatePrivacy|Exception] ==> ", e);
        }
    }

    public void openAccountDelete(String param, String baseUrl, AccountCallback callback){
        KGAccountDeleteInternal.openDeleteAccountWeb(baseUrl, param, callback);
    }

    public void restoreAccount(String param, String baseUrl, AccountCallback callback){
        KGAccountDeleteInternal.restoreAccount(baseUrl, param, callback);
    }

    private void showLoading(){
        KGLoadingView kgLoadingView = (KGLoadingView) KGWindowManager.getNativeWindow(KGLoadingView.class);
        if(kgLoadingView!=null){
            return;
        }
        kgLoadingView = KGLoadingView.create(0f);
        kgLoadingView.setCancelable(false);
        kgLoadingView.setWindowIdentifier(KGLoadingView.class.getName());
        kgLoadingView.setWindowGroup(KGPrivacy.class.getName());
        KGTools.showKGView(kgLoadingView);
    }

    private void hideLoading(){
        KGWindowManager.closeWindow(KGPrivacy.class.getName(), KGLoadingView.class.getName());
    }
}

/*
 * Fetches the privacy record from the server and decides whether the user must see a consent
 * popup. openGlobalPrivacy(String) parses the caller's JSON and puts a fresh KGConfig on the
 * KGPrivacy singleton. It then asks ApiManager for the record, sending the last accepted version
 * kept in SPUtil. The reply is copied into a Data object, and one of three popups is chosen:
 * Japanese, Korean (when an agree list is present) or the generic one. Final outcomes (agree,
 * disagree, already allowed, error) are reported through KGPrivacy.handlePrivacyCallback, and
 * BiUtil's static Version, Area and PopType are set before its reporting calls read them.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.Data;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KR_PrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.privacy.util.PopWindowUtil;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.privacy.view.JP_PrivacyPopView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A holder of static steps only; all shared state lives in the KGPrivacy singleton, in SPUtil
 * storage and in BiUtil's static fields.
 */
public class KGGlobalPrivacyInternal {
    /**
     * param is a JSON string; missing string keys become empty strings through optString, and
     * uiMode defaults to 0. The method returns as soon as the request has started, and the result
     * arrives later through the callback.
     */
    public static void openGlobalPrivacy(String param) {
        try {
            JSONObject jsonObject = JsonUtil.buildJSONObject(param);
            String gameId      = jsonObject.optString("gameId"    );
            String baseUrl     = jsonObject.optString("baseUrl"   );
            String fpid        = jsonObject.optString("fpid"      );
            String lang        = jsonObject.optString("language"  );
            // The key "language" wins; "lang" is read only when "language" is absent or empty.
            if(TextUtils.isEmpty(lang)){
                lang = jsonObject.optString("lang");
            }
            int uiMode         = jsonObject.optInt   ("uiMode", 0);
            String pkgChannel  = jsonObject.optString("pkg_channel");

            // The config is replaced before the request is sent, so the callbacks below read this
            // call's language from it.
            KGPrivacy.getInstance().mConfig = new KGConfig(baseUrl, gameId, fpid, lang);
            KGPrivacy.getInstance().mConfig.setPkgChannel(pkgChannel);
            KGPrivacy.getInstance().mConfig.setUiMode(uiMode);

            // This is the last accepted version, or 0 when nothing has been stored. It is also
            // sent to the server as a string.
            final long oldVersion = SPUtil.getLong(KGTools.getActivity(), "last_global_privacy_version", 0L);
            BiUtil.Version = oldVersion;
            BiUtil.checkVersionStart(lang);
            ApiManager.getGlobalPrivacy(baseUrl, gameId, fpid, lang, pkgChannel, String.valueOf(oldVersion), new Callback() {
                @Override
                public void onError(KGResponse response) {
                    // A network-level failure is reported to BiUtil with status 3 and to the
                    // caller with code 2.
                    KGLog.e(KGPrivacy.TAG, "[openPrivacy|getUserPrivacy|onError]==>" + response.toString());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.Version = -1;
                    BiUtil.checkVersionResult(lang, 3, response.toString());
                    KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                }

                @Override
                public void onResponse(KGResponse response) {
                    try {
                        KGLog.i(KGPrivacy.TAG, "[ApiManager|getUserPrivacy|onResponse]==> ", response.string());
                        JSONObject jsonObject = response.toJSONObject();
                        // A missing code defaults to -1, so a body without one takes the error
                        // branch.
                        int code = jsonObject.optInt("code", -1);
                        if (0 == code) {
                            // getJSONObject throws when "ret" is missing, and that ends in the
                            // catch below with status 2.
                            JSONObject object = jsonObject.getJSONObject("ret");
                            JSONArray jsonArray = object.optJSONArray("privacy");
                            List<PrivacyBean> privacyBeans = new ArrayList<>();
                            // A null or empty privacy array leaves the list empty, so the popups
                            // get no link spans.
                            if (null != jsonArray && jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject tObject = jsonArray.optJSONObject(i);
                                    PrivacyBean privacyBean = new PrivacyBean(tObject);
                                    privacyBeans.add(privacyBean);
                                }
                            }
                            // A missing privacy_type becomes -1, which is never the Japanese case.
                            // A missing version becomes 0, and then the newer-version test below
                            // fails for any stored value of 0 or more.
                            final int privacy_type = object.optInt("privacy_type", -1);
                            final long version = object.optLong("version");
                            final boolean allowed = object.optBoolean("allowed");
                            BiUtil.Version = version;
                            String lang = KGPrivacy.getInstance().mConfig.getLang();
                            BiUtil.checkVersionResult(lang, 0, "success");
                            KGConfig config = KGPrivacy.getInstance().getConfig();
                            JSONArray jpJsonArray = object.optJSONArray("payment_privacy");
                            // Both the privacy array and payment_privacy are merged into the
                            // config before the TERMS_OF_USE and PRIVACY_POLICY lookups, so those
                            // keys may come from either array.
                            config.updatePrivacyBean(jsonArray);
                            config.updatePrivacyBean(jpJsonArray);

                            Data data = new Data();
                            data.lang                      = lang;
                            data.version                   = version;
                            data.title                     = object.optString("pop_title");
                            data.content                   = object.optString("content");
                            data.agreeThenConfirm          = object.optString("agree_then_confirm");
                            data.btnAgreeText              = object.optString("pop_agree");
                            data.btnDisagreeText           = object.optString("pop_disagree");
                            data.btnAllAgreeText           = object.optString("pop_agree_all");
                            data.privacyBeanList           = privacyBeans;
                            data.agreeArray                = object.optJSONArray("agree");
                            data.confirmContent            = object.optString("confirm_content");
                            data.confirmDo                 = object.optString("confirm_do");
                            data.confirmCancel             = object.optString("confirm_cancel");
                            data.jpPrivacyArray            = jsonArray;
                            data.jpTipMessage              = object.optString("tip_message");
                            data.jpUseTerms                = config.getPrivacyBean("TERMS_OF_USE");
                            data.jpPrivacyPolicy           = config.getPrivacyBean("PRIVACY_POLICY");

                            // A popup is needed only when the server version is newer than the
                            // stored one and not yet allowed. Example: stored 0, server 3, allowed
                            // false gives a popup with PopType "normal"; stored 2 gives "update";
                            // stored 3, or allowed true, takes the pass branch. The orientation
                            // lock taken here is released by handlePrivacyCallback on the final
                            // result.
                            if (version > oldVersion  && !allowed) {
                                KGPrivacy.getInstance().lockScreenOrientation();
                                BiUtil.PopType = 0 == oldVersion ? "normal" : "update";
                                // privacy_type 2 selects the Japanese popup
                                if (2 == privacy_type){
                                    handleJpPrivacy(data);
                                } else if (null != data.agreeArray && data.agreeArray.length() > 0) {
                                    handleKrPrivacy(data);
                                } else {
                                    handleGlobalPrivacy(data);
                                }
                            } else {
                                // Only an allowed record updates the stored version. A record that
                                // is neither newer nor allowed still reports code 1 but stores
                                // nothing.
                                if(allowed){
                                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
                                }
                                // The area is decided with the same precedence as the popup choice
                                // above, here only for reporting.
                                if (2 == privacy_type){
                                    BiUtil.Area = "jp";
                                } else if (null != data.agreeArray && data.agreeArray.length() > 0) {
                                    BiUtil.Area = "kr";
                                } else {
                                    BiUtil.Area = "global";
                                }
                                BiUtil.PopType = "pass";
                                BiUtil.showPopup(lang);
                                KGPrivacy.getInstance().handlePrivacyCallback(1, "already allowed!");
                            }
                        } else {
                            // For a non-zero code, BiUtil gets status 1 and the caller's message
                            // has the raw body appended.
                            String lang = KGPrivacy.getInstance().mConfig.getLang();
                            String message = response.string();
                            BiUtil.Version = -1;
                            BiUtil.checkVersionResult(lang, 1, message);
                            KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!" + message);
                        }

                    } catch (Exception e) {
                        // Any parse failure ends here with status 2, including a missing ret
                        // object or an error while building a bean.
                        KGLog.e(KGPrivacy.TAG, "[ApiManager|getUserPrivacy|onResponse|Exception] ==> ", e);
                        String lang = KGPrivacy.getInstance().mConfig.getLang();
                        BiUtil.Version = -1;
                        BiUtil.checkVersionResult(lang, 2, response.string());
                        KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions from parsing param or starting the request reach this catch; the
            // callbacks handle their own.
            KGLog.e(KGPrivacy.TAG, "[openPrivacy] ==> param error!" + param, e);
            BiUtil.Version = -1;
            KGConfig config = KGPrivacy.getInstance().mConfig;
            // mConfig may still be null if parsing failed before the config was installed, so the
            // device locale supplies the language.
            String lang = config == null ? Locale.getDefault().getLanguage() : config.getLang();
            BiUtil.checkVersionResult(lang, 4, e.toString());
            KGPrivacy.getInstance().handlePrivacyCallback(2, "param error!");
        }
    }

    /**
     * Refusing does not close the privacy popup; it opens an exit confirmation instead. Cancel
     * closes only that confirmation and leaves the privacy popup up. Confirm closes every window
     * in the KGPrivacy group and reports -1. Agree reports 0 and stores data.version, so a later
     * call with the same version takes the pass branch.
     */
    private static void handleGlobalPrivacy(Data data){
        BiUtil.Area = "global";
        BiUtil.showPopup(data.lang);
        openGlobalPrivacy(data, (privacyPopView, v) -> {
            BiUtil.click("refuse", data.lang);
            // The exit view asks for centered layout; openGlobalPrivacy set this flag to false for
            // the main popup.
            data.isCenter = true;
            PopWindowUtil.showGlobalExitAppView(data, (exitPopView, exitView) -> {
                BiUtil.click("cancel", data.lang);
                exitPopView.closeCurrentWindow();
            }, (exitPopView, exitView) -> {
                BiUtil.click("confirm", data.lang);
                exitPopView.closeCurrentWindow();
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
            }, null);
        }, (privacyPopView, v) -> {
            BiUtil.click("agree", data.lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
            privacyPopView.closeCurrentWindow();
            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
        });
    }

    /**
     * Refuse and confirm both close the popup and report -1; only agree stores the version.
     */
    private static void handleJpPrivacy(Data data) {
        BiUtil.Area = "jp";
        BiUtil.showPopup(data.lang);
        openJpPrivacy(data, (privacyPopView, v) -> {
            BiUtil.click("refuse", data.lang);
            privacyPopView.closeCurrentWindow();
            KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
        }, (privacyPopView, v) -> {
            BiUtil.click("agree", data.lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
            privacyPopView.closeCurrentWindow();
            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
        }, (privacyPopView, v) -> {
            BiUtil.click("confirm", data.lang);
            privacyPopView.closeCurrentWindow();
            KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
        });
    }

    /**
     * The listeners are passed in the order agree, agree-all, refuse. Agree succeeds only when
     * checkAllAgree() is true. Otherwise the server's agree_then_confirm text is shown as a toast,
     * and the popup stays open with nothing reported.
     */
    private static void handleKrPrivacy(Data data) {
        BiUtil.Area = "kr";
        BiUtil.showPopup(data.lang);
        openKrPrivacy(data, (privacyPopView, v) -> {
            KR_PrivacyPopView view = (KR_PrivacyPopView) privacyPopView;
            if (view.checkAllAgree()) {
                BiUtil.click("agree", data.lang);
                KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                view.closeCurrentWindow();
                SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
            } else {
                Toast.makeText(KGTools.getActivity(), data.agreeThenConfirm, Toast.LENGTH_LONG).show();
            }
        }, (privacyPopView, v) -> {
            BiUtil.click("agree_all", data.lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
            privacyPopView.closeCurrentWindow();
            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
        }, (privacyPopView, v) -> {
            BiUtil.click("refuse", data.lang);
            data.isCenter = true;
            // The exit view takes confirm first and then two cancel listeners, and each cancel
            // closes only the exit view.
            PopWindowUtil.showKrExitAppView(data, (exitPopView, exitView) -> {
                BiUtil.click("confirm", data.lang);
                exitPopView.closeCurrentWindow();
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
            }, (exitPopView, exitView) -> {
                BiUtil.click("cancel", data.lang);
                exitPopView.closeCurrentWindow();
            }, (exitPopView, exitView) -> {
                BiUtil.click("cancel", data.lang);
                exitPopView.closeCurrentWindow();
            });
        });
    }

    /**
     * Builds data.contentSpan from data.content by attaching a clickable span and a color span for
     * each PrivacyBean's value, then shows the generic popup.
     */
    private static void openGlobalPrivacy(Data data, OnKGClickListener<KGHintView> refuseListener, OnKGClickListener<KGHintView> agreeListener){
        SpannableString span = new SpannableString(data.content);
        int color;
        Resources resources = KGTools.getAppContext().getResources();

        try {
            UIUtil.findColorId(KGTools.getAppContext(), "kg_privacy_link_text_color");
            // The link color comes from the host app's kg_privacy_link_text_color resource when it
            // exists. A zero id or any lookup exception falls back to the fixed hex color.
            int colorId = resources.getIdentifier("kg_privacy_link_text_color", "color", KGTools.pkgName);
            if (colorId > 0) {
                color = resources.getColor(colorId);
            } else {
                color = Color.parseColor("#4081cc");
            }
        } catch (Exception e) {
            color = Color.parseColor("#4081cc");
        }

        for (int i = 0; i < data.privacyBeanList.size(); i++) {
            PrivacyBean privacyBean = data.privacyBeanList.get(i);

            // privacyBean is a new local on each pass, so each span opens its own bean's link and
            // logs its own key.
            SpanUtil.appendSpan(span, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                    // Clearing the highlight color first keeps the TextView from tinting the
                    // tapped link.
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacyBean.getKey(), lang);
                }
            });
            SpanUtil.appendSpan(span, privacyBean.getValue(), new ForegroundColorSpan(color));
        }

        data.contentSpan = span;
        data.isCenter = false;
        PopWindowUtil.showGlobalView(data, refuseListener, agreeListener);
    }

    /**
     * Builds the spans the same way as openGlobalPrivacy, then passes the result to showKrView
     * with the three listeners in the order they were received.
     */
    private static void openKrPrivacy(Data data,
                               OnKGClickListener<KGHintView> agreeListener,
                               OnKGClickListener<KGHintView> allAgreeListener,
                               OnKGClickListener<KGHintView> refuseListener) {
        int color;
        Resources resources = KGTools.getAppContext().getResources();

        try {
            int colorId = resources.getIdentifier("kg_privacy_link_text_color", "color", KGTools.pkgName);
            if (colorId > 0) {
                color = resources.getColor(colorId);
            } else {
                color = Color.parseColor("#4081cc");
            }
        } catch (Exception e) {
            color = Color.parseColor("#4081cc");
        }

        SpannableString span = new SpannableString(data.content);
        for (int i = 0; i < data.privacyBeanList.size(); i++) {
            PrivacyBean privacyBean = data.privacyBeanList.get(i);

            SpanUtil.appendSpan(span, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacyBean.getKey(), lang);
                }
            });
            SpanUtil.appendSpan(span, privacyBean.getValue(), new ForegroundColorSpan(color));
        }

        data.isCenter = false;
        data.contentSpan = span;
        PopWindowUtil.showKrView(data, agreeListener, allAgreeListener, refuseListener);
    }

    /**
     * No spans are built here. The title is replaced by the local string resource, which overrides
     * the server's pop_title, and link taps arrive through the last lambda together with the
     * tapped PrivacyBean.
     */
    private static void openJpPrivacy(Data data,
                               OnKGClickListener<JP_PrivacyPopView> refuseListener,
                               OnKGClickListener<JP_PrivacyPopView> agreeListener,
                               OnKGClickListener<JP_PrivacyPopView> confirmListener) {
        Activity activity = KGTools.getActivity();
        data.title = UIUtil.getString(activity, "kg_privacy_police_jp_privacy_title");
        PopWindowUtil.showJpView(data, refuseListener, agreeListener, confirmListener, (popView, privacyBean) -> {
            PrivacyWebUtils.showPrivacyWeb(activity, privacyBean.getLink());
            String lang = KGPrivacy.getInstance().mConfig.getLang();
            BiUtil.click(privacyBean.getKey(), lang);
        });
    }
}

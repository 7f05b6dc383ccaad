/*
 * Acts as a lazily created singleton that opens help-center pages, FAQ or tickets, either in
 * in-app web views or in an external browser, and reports analytics events to the host through one
 * callback. initWithConfig must run before sendMessageToSdk, because sendMessageToSdk returns
 * early while the config is null. Otherwise sendMessageToSdk parses a JSON command, copies its
 * parameters into the shared config, opens or reloads a view, and emits "bi" events wrapped by
 * buildJson. Open in-app views are tracked in currentWeb. Screen orientation is locked when an
 * in-app view opens and unlocked once that list empties or closeAllView runs.
 */
package com.lorlabex.sdk.help_center;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGScreenLock;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kg.sdk.help_center.Version;

import org.json.JSONObject;

public final class KGHelpCenter {

    public static final String GROUP_VIEW_ID = KGHelpCenter.class.getName();
    public static final String _TAG = "[sdk-log-help]";

    /**
     * Name of an optional boolean resource in the app package; when it exists and is true, pages
     * open outside the app instead of in an in-app view.
     */
    private static final String USE_SYSTEM_BROWSER = "kg_help_center__use_system_browser";

    /**
     * Fires an ACTION_VIEW intent from the current activity. Any failure, such as no activity able
     * to handle the URI, is logged and swallowed, so callers never see an exception.
     */
    public static void openSystemBrowser(String url) {
        KGLog.i(_TAG, "[KGHelpCenter|openSystemBrowser] openUrl:", url);
        try {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable e) {
            Log.w(_TAG, "[KGHelpCenter.openSystemBrowser] open browser fail", e);
        }
    }

    private static KGHelpCenter INSTANCE;

    /**
     * Fixed once at construction from the resource. sendMessageToSdk uses it to choose between the
     * browser path and the in-app view path.
     */
    public final boolean isUseSystemBrowser;
    /**
     * Guards lock and unlock so that KGScreenLock is called once per lock and once per unlock,
     * however many views open or close.
     */
    private boolean mScreenOrientationLocked;
    private KGConfig mConfig;
    private OnKGHelpCenterCallback mCallback;

    /**
     * Open in-app views in opening order. closeAllView walks it from the end, so the newest view
     * closes first, and an empty list triggers the unlock and the close notification.
     */
    public List<KGFAQView> currentWeb = new ArrayList<>();

    /**
     * getIdentifier returns 0 when the resource is absent, so the flag then stays false. Needs
     * KGTools.getActivity() to be available when Instance() first runs.
     */
    private KGHelpCenter() {
        Version.print();
        Resources resources = KGTools.getActivity().getResources();
        int id = resources.getIdentifier(USE_SYSTEM_BROWSER, "bool", KGTools.pkgName);
        boolean bUseSystemBrowser = false;
        if (id > 0) {
            bUseSystemBrowser = resources.getBoolean(id);
        }
        isUseSystemBrowser = bUseSystemBrowser;
        KGLog.i(_TAG, "[KGHelpCenter] isUseSystemBrowser:", bUseSystemBrowser);
    }

    /**
     * window 0 marks the FAQ view and window 1 the tickets view. action 0 becomes "open" and any
     * other value "close", so (1, 1, "") reports the tickets window closing. Does nothing until a
     * callback is set, and it reads mConfig, so it assumes initWithConfig has run.
     */
    private void BiWindowReport(int window, int action, String url) {
        if (mCallback != null) {
            JSONObject innerJson = new JSONObject();
            JsonUtil.put(innerJson, "sdkEvent", "window");
            JsonUtil.put(innerJson, "window", window);
            JsonUtil.put(innerJson, "action", action == 0 ? "open" : "close");
            JsonUtil.put(innerJson, "origin", "");
            JsonUtil.put(innerJson, "url", url);
            JsonUtil.put(innerJson, "biTrackKey", mConfig.biTrackKey);
            mCallback.onCallback(buildJson(0, "bi", "ok", innerJson));
        }
    }

    /**
     * Same envelope for file-upload events: action 0 reports "loading" and any other value
     * "turnback", and result is passed through unchanged.
     */
    public void BiFileUploadReport(int action, int result) {
        if (mCallback != null) {
            JSONObject innerJson = new JSONObject();
            JsonUtil.put(innerJson, "sdkEvent", "upload_file");
            JsonUtil.put(innerJson, "action", action == 0 ? "loading" : "turnback");
            JsonUtil.put(innerJson, "origin", "");
            JsonUtil.put(innerJson, "biTrackKey", mConfig.biTrackKey);
            JsonUtil.put(innerJson, "result", result);
            mCallback.onCallback(buildJson(0, "bi", "ok", innerJson));
        }
    }

    /**
     * Message-request counterpart; sendMessageToSdk sends it with (0, 0) just before fetching
     * unread notices.
     */
    public void BiMsgReport(int action, int result) {
        if (mCallback != null) {
            JSONObject innerJson = new JSONObject();
            JsonUtil.put(innerJson, "sdkEvent", "newmsg_request");
            JsonUtil.put(innerJson, "action", action == 0 ? "loading" : "turnback");
            JsonUtil.put(innerJson, "origin", "");
            JsonUtil.put(innerJson, "biTrackKey", mConfig.biTrackKey);
            JsonUtil.put(innerJson, "result", result);
            mCallback.onCallback(buildJson(0, "bi", "ok", innerJson));
        }
    }

    /**
     * Builds the instance on the first call, so the constructor's resource lookup runs at that
     * moment and not at class load.
     */
    public static KGHelpCenter Instance() {
        @SuppressWarnings("ConstantConditions")
        KGHelpCenter instance = INSTANCE != null ? INSTANCE : (INSTANCE = new KGHelpCenter());
        return instance;
    }

    /**
     * Common envelope with the keys code, type, message and data, used for every message this
     * class sends through the callback.
     */
    public static JSONObject buildJson(int code, String type, String message, JSONObject data) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", code);
        JsonUtil.put(json, "type", type);
        JsonUtil.put(json, "message", message);
        JsonUtil.put(json, "data", data);
        return json;
    }

    /**
     * Pushes an extra FAQ view onto the list without locking orientation, passing false where
     * sendMessageToSdk passes true.
     */
    public void addFaqView(String url) {
        KGLog.i(_TAG, "KGHelpCenter.addFaqView: ", url);
        KGFAQViewImpl faqView = new KGFAQViewImpl(KGTools.getActivity(), url, false);
        KGTools.showKGView(faqView);
        currentWeb.add(faqView);
    }

    /**
     * Reports the close with the window id that matches the view type, then removes the view. Only
     * when the last view is gone does it unlock orientation and notify the host with a closeView
     * event.
     */
    public void closeView(KGFAQView kgfaqView) {
        if (kgfaqView instanceof KGCommonViewImpl) {
            BiWindowReport(1, 1, "");
        } else {
            BiWindowReport(0, 1, "");
        }
        currentWeb.remove(kgfaqView);
        if (currentWeb.isEmpty()) {
            unlockScreenOrientation();
            notifyCloseCurrentView();
        }
    }

    /**
     * Closes views from newest to oldest, then replaces the list with an empty one so no entries
     * remain. The unlock runs even when the list was already empty; the host is notified only when
     * asked.
     */
    public void closeAllView(boolean needNotifyCloseBtnEvent) {
        for (int i = currentWeb.size() - 1; i >= 0; i--) {
            KGFAQView faqView = currentWeb.get(i);
            faqView.closeCurrentWindow();
        }
        currentWeb = new ArrayList<>();
        unlockScreenOrientation();
        if (needNotifyCloseBtnEvent) {
            notifyCloseCurrentView();
        }
    }

    private void lockScreenOrientation() {
        if (!mScreenOrientationLocked) {
            mScreenOrientationLocked = true;
            // 只锁定Activity的方向
            KGScreenLock.lockScreenOrientation(KGTools.getActivity());
        }
    }

    /**
     * Sends a "closeView" action event through the callback taken from the singleton.
     */
    private void notifyCloseCurrentView() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "sdkEvent", "closeView");
        KGHelpCenter.Instance().getCallback().onCallback(buildJson(0, "action", "ok", json));
    }

    /**
     * Exceptions thrown synchronously while starting the request are logged and not rethrown.
     */
    public void getNoticeMsg(ApiManager.OnGetNewNoticeListener listener) {
        try {
            ApiManager.getNewNotice(listener);
        } catch (Throwable e) {
            KGLog.w(_TAG, "getNoticeMsg error: " + e.getMessage());
        }
    }

    /**
     * Stores the callback and replaces the config with a fresh one parsed from the JSON string.
     * Calling it again discards any values that earlier commands wrote into the config.
     */
    public void initWithConfig(String configJson, OnKGHelpCenterCallback kgHelpCenterCallback) {
        KGLog.i(_TAG, "[KGHelpCenter|initWithConfig] configJson:", configJson);
        mCallback = kgHelpCenterCallback;
        mConfig = new KGConfigImpl();
        mConfig.parseConfig(JsonUtil.buildJSONObject(configJson));
    }

    public KGConfig getConfig() {
        return mConfig;
    }

    public OnKGHelpCenterCallback getCallback() {
        return mCallback;
    }

    /**
     * Expects a JSON command of the form {"method": ..., "parameters": {...}}. Methods other than
     * openFAQ, openTickets and requestUnreadMessage fall through and do nothing.
     */
    public void sendMessageToSdk(String params) {
        if (mConfig == null) {
            KGLog.e(_TAG, "plz init set config");
            return;
        }
        JSONObject json = JsonUtil.buildJSONObject(params);
        String method = json.optString("method");
        if ("openFAQ".equals(method)) {
            //#region 打开FAQ页面
            JSONObject parameters = json.optJSONObject("parameters");
            // Keys present in parameters overwrite the shared config, and missing keys reset
            // fields to defaults: no is_redirect gives false, and no json_data gives "{}". A
            // missing parameters object leaves the previous values in place.
            if (parameters != null) {
                mConfig.biTrackKey = parameters.optString("biTrackKey", "");
                mConfig.avatar = parameters.optString("avatar", "");
                mConfig.portrait = parameters.optString("portrait", "");
                mConfig.serverTime = parameters.optString("serverTime", "");
                extractedLogin(parameters);
                if (parameters.has("is_redirect")) {
                    mConfig.isRedirect = parameters.optInt("is_redirect") == 1;
                } else {
                    mConfig.isRedirect = false;
                }
                if (parameters.has("json_data")) {
                    mConfig.jsonData = parameters.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
            }
            // The URL is built after the config update, so it reflects the parameters just copied
            // in.
            String url = mConfig.getEncodeFAQUrl();

            if (isUseSystemBrowser) {
                //#region true
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openFAQ.isUseSystemBrowser: true");
                // A successful hand-off to the web-game bridge takes the place of opening the
                // browser.
                boolean webgames = sendWebGameMsg(url);
                if (!webgames) {
                    openSystemBrowser(url);
                }
                //#endregion
            } else {
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openFAQ.isUseSystemBrowser: false");
                //#region false
                lockScreenOrientation();
                // An FAQ window that is already shown is reused by loading the new URL into it,
                // instead of stacking a second one.
                KGFAQView faqView = KGWindowManager.getNativeWindow(KGFAQView.class);
                if (faqView == null) {
                    KGFAQViewImpl faqViewImpl = new KGFAQViewImpl(KGTools.getActivity(), url, true);
                    KGTools.showKGView(faqViewImpl);
                    currentWeb.add(faqViewImpl);
                } else {
                    faqView.loadUrl(url, mConfig.isFaqV2);
                }
                //#endregion
            }
            // Both url keys carry the same encoded URL.
            JSONObject _jsonObject = new JSONObject();
            JsonUtil.put(_jsonObject, "sdkEvent", "sdk_helpCenter_faq_entry");
            JsonUtil.put(_jsonObject, "url_encode", url);
            JsonUtil.put(_jsonObject, "url", url);
            JsonUtil.put(_jsonObject, "biTrackKey", mConfig.biTrackKey);
            mCallback.onCallback(buildJson(0, "bi", "ok", _jsonObject));
            BiWindowReport(0, 0, url);
            //#endregion
        } else if ("openTickets".equals(method)) {
            //#region 打开提单页面
            JSONObject parameters = json.optJSONObject("parameters");
            if (parameters != null) {
                mConfig.biTrackKey = parameters.optString("biTrackKey", "");
                mConfig.scene = parameters.optInt("scene", 1);
                mConfig.payAmount = parameters.optInt("pay_amount");
                extractedLogin(parameters);
                if (parameters.has("json_data")) {
                    mConfig.jsonData = parameters.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
            }
            // Unlike the openFAQ branch, this branch reads the tickets URL from the config each
            // time it needs it, instead of holding it once.
            if (isUseSystemBrowser) {
                //#region true
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openTickets.isUseSystemBrowser: true");
                String url = mConfig.getTicketsUrl();
                boolean webgames = sendWebGameMsg(url);
                if (!webgames) {
                    openSystemBrowser(url);
                }
                //#endregion
            } else {
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openTickets.isUseSystemBrowser: false");
                //#region false
                lockScreenOrientation();
                KGCommonViewImpl faqView = KGWindowManager.getNativeWindow(KGCommonViewImpl.class);
                // An empty tickets URL opens nothing in-app, but the open event below is still
                // reported.
                if (!TextUtils.isEmpty(mConfig.getTicketsUrl())) {
                    if (faqView == null) {
                        faqView = new KGCommonViewImpl(KGTools.getActivity(), mConfig.getTicketsUrl(), true);
                        KGTools.showKGView(faqView);
                        currentWeb.add(faqView);
                    } else {
                        faqView.loadUrl(mConfig.getTicketsUrl(), mConfig.isFaqV2);
                    }
                }
                //#endregion
            }
            BiWindowReport(1, 0, mConfig.getTicketsUrl());
            //#endregion
        } else if (TextUtils.equals("requestUnreadMessage", method)) {
            //#region 请求未读消息
            JSONObject parameters = json.optJSONObject("parameters");
            // Without a parameters object, no request is made and no event is sent.
            if (parameters != null) {
                mConfig.scene = parameters.optInt("scene", 1);
                extractedLogin(parameters);
                if (parameters.has("json_data")) {
                    mConfig.jsonData = parameters.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
                BiMsgReport(0, 0);
                // The listener's code, message and data are forwarded unchanged as an "unread"
                // message.
                getNoticeMsg((code, message, data) -> {
                    KGLog.w(KGHelpCenter._TAG, "[KGHelpCenter|getNoticeMsg]==> code: " + code);
                    mCallback.onCallback(buildJson(code, "unread", message, data));
                });
            }
            //#endregion
        }
    }

    /**
     * Copies only the login keys that are present, so a command without uid keeps the uid from an
     * earlier command. name goes into a config field; the other keys go into userInfo.
     */
    private void extractedLogin(JSONObject json) {
        if (json.has("fpid"))
            JsonUtil.put(mConfig.userInfo, "fpid", json.optString("fpid", "-1"));
        if (json.has("uid"))
            JsonUtil.put(mConfig.userInfo, "uid", json.optString("uid", "-1"));
        if (json.has("gameToken"))
            JsonUtil.put(mConfig.userInfo, "gameToken", json.optString("gameToken", ""));
        if (json.has("name"))
            mConfig.name = json.optString("name", "");
    }

    /**
     * Finds the bridge class by reflection and invokes its static fromUnityMsg with
     * {"cmd":"open_in_browser","url":...}. Any failure, including a missing class or method or an
     * exception from the call, returns false, and the caller then falls back to the system
     * browser.
     */
    private boolean sendWebGameMsg(String params) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "cmd", "open_in_browser");
        JsonUtil.put(json, "url", params);
        String msg = json.toString();
        try {
            Class<?> context = Class.forName("com.lorlabex.sdk.webgame.WebGameUnityBridge");
            Method method = context.getMethod("fromUnityMsg", String.class);
            method.invoke(context, msg);
            KGLog.i(_TAG, "[KGHelpCenter|sendWebGameMsg] webgame: true");
            return true;
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGHelpCenter.sendWebGameMsg] Exception: " + msg, e);
        }
        return false;
    }

    private void unlockScreenOrientation() {
        if (mScreenOrientationLocked) {
            mScreenOrientationLocked = false;
            // 只释放的Activity的方向
            KGScreenLock.unlockScreenOrientation();
        }
    }
}

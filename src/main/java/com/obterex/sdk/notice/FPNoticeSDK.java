/*
 * Shows a server-driven announcement page in an H5 view and decides whether it should appear.
 * initWithBaseUrl stores the endpoints, ids and context in the singleton, and FPNoticeApi also
 * reads them, so it must run first. The two network checks store the announce_md5 the server
 * returns, keyed by type "1" (login) or any other type (game). open builds the page URL, shows the
 * view and then saves that md5 to storage. canOpenNoticeWithType later compares the stored md5
 * with the latest one to suppress a page the user has already seen.
 */
package com.obterex.sdk.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.notice.api.FPNoticeApi;
import com.obterex.sdk.notice.view.FPH5View;
import com.obterex.sdk.notice.view.FPLoadingView;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通告弹窗
 */
public final class FPNoticeSDK {
    public static final String VERSION = "1.0.0";
    private static final String TAG = "FPNoticeSDK";
    private static final String ANNOUNCE_MD5_LOGIN = "announce_md5_login";
    private static final String ANNOUNCE_MD5_GAME = "announce_md5_game";
    /**
     * Created lazily on first getInstance call and reused afterwards; initWithBaseUrl fills its
     * public fields.
     */
    private static FPNoticeSDK instance;
    public Context mContext;
    public String apiUrl;
    public String channel;
    public String subChannel;
    public Map<String, Object> parameter;
    public String appId;
    public String noticeUrl;
    /**
     * Latest md5 per type from the network checks. They start empty, so calling open before any
     * check saves an empty string.
     */
    public String announceMd5Login = "";
    public String announceMd5Game = "";

    /**
     * 获取通告实例
     *
     * @return 通告单例
     */
    public static FPNoticeSDK getInstance() {
        if (instance == null) instance = new FPNoticeSDK();
        return instance;
    }

    public void initWithBaseUrl(Context context, String apiUrl, String url, String appId, String channel, String subChannel, Map<String, Object> parameter) {
        mContext = context;
        this.apiUrl = apiUrl;
        this.noticeUrl = url;
        this.appId = appId;
        this.channel = channel;
        this.subChannel = subChannel;
        this.parameter = parameter;
        FunLog.d(TAG, "start init " + " version:" + VERSION);
        FunH5SDK.getInstance().init(context);
    }

    // 当前公告 md5 与上次打开时保存的不同时才可打开
    private boolean canOpenNoticeWithType(String type) {
        String tempAnnounceMd5Login = FunSPref.getStr(FunSdk.getActivity(), ANNOUNCE_MD5_LOGIN, "-1");
        String tempAnnounceMd5Game = FunSPref.getStr(FunSdk.getActivity(), ANNOUNCE_MD5_GAME, "-1");
        if (type.equals("1")) {
            return !announceMd5Login.equals(tempAnnounceMd5Login);
        } else {
            return !announceMd5Game.equals(tempAnnounceMd5Game);
        }
    }

    public void noticeIsShowWithType(String type, String lang, OnIsShowCallback callback) {
        noticeIsShowWithType(type, lang, "", "", "", callback);
    }

    public void noticeIsShowWithType(String type, String lang, String accountId, String serverId, String roleId, OnIsShowCallback callback) {
        noticeIsShowWithType(type, lang, accountId, serverId, roleId, "", callback);
    }

    public void noticeIsShowWithType(String type, String lang, String accountId, String serverId, String roleId, String level, OnIsShowCallback callback) {
        // This uses the server's "open" flag as the answer and records the md5 either way. A code
        // other than 0 or a missing "data" object yields false. optString turns a missing md5 into
        // "".
        new FPNoticeApi().isShowWhitType(type, accountId, serverId, roleId, lang, level, data -> {
            if (data.optInt("code", -1) == 0) {
                JSONObject dataJson = data.optJSONObject("data");
                if (dataJson != null) {
                    boolean isShow = dataJson.optBoolean("open");
                    String md5 = dataJson.optString("announce_md5");
                    if (type.equals("1")) {
                        announceMd5Login = md5;
                    } else {
                        announceMd5Game = md5;
                    }
                    if (callback != null) callback.callback(isShow);
                } else if (callback != null) {
                    callback.callback(false);
                }
            } else {
                if (callback != null) callback.callback(false);
            }
        });
    }

    /**
     * Unlike noticeIsShowWithType, this ignores the "open" flag. After recording the md5, it
     * answers with canOpenNoticeWithType, so the result depends only on whether the md5 differs
     * from the saved one.
     */
    public void noticeIsNetData(String type, String lang, String accountId, String serverId, String roleId, String level, OnIsShowCallback callback) {
        new FPNoticeApi().isShowWhitType(type, accountId, serverId, roleId, lang, level, data -> {
            if (data.optInt("code", -1) == 0) {
                JSONObject dataJson = data.optJSONObject("data");
                if (dataJson != null) {
                    String md5 = dataJson.optString("announce_md5");
                    if (type.equals("1")) {
                        announceMd5Login = md5;
                    } else {
                        announceMd5Game = md5;
                    }
                    if (callback != null) callback.callback(canOpenNoticeWithType(type));
                } else if (callback != null) {
                    callback.callback(false);
                }
            } else {
                if (callback != null) callback.callback(false);
            }
        });
    }

    /**
     * The overloads below fill defaults in turn: empty ids, no md5 check, null lang (which falls
     * back to the locale language) and an empty role level.
     */
    public void open(String type, String trackKey, FPNoticeCallback callback) {
        open(type, "", "", "", trackKey, callback);
    }

    public void open(String type, String accountId, String serverId, String roleId, String trackKey, FPNoticeCallback callback) {
        open(type, accountId, serverId, roleId, trackKey, false, callback);
    }

    public void open(String type, String accountId, String serverId, String roleId, String trackKey, boolean isOpenNoticeWithType, FPNoticeCallback callback) {
        open(type, accountId, serverId, roleId, trackKey, isOpenNoticeWithType, null, callback);
    }

    public void open(String type, String accountId, String serverId, String roleId, String trackKey, boolean isOpenNoticeWithType, String lang, FPNoticeCallback callback) {
        open(type, accountId, serverId, roleId, trackKey, isOpenNoticeWithType, lang, "", callback);
    }

    public void open(String type, String accountId, String serverId, String roleId, String trackKey, boolean isOpenNoticeWithType, String lang, String roleLevel, FPNoticeCallback callback) {
        // The md5 check runs on the calling thread before anything is posted, and a suppressed
        // page is reported through onClosed.
        if (isOpenNoticeWithType && !canOpenNoticeWithType(type)) {
            if (callback != null) callback.onClosed();
            return;
        }
        ThreadUtil.runOnUI(() -> {
            // noticeUrl is set only by initWithBaseUrl, so calling open without init fails here.
            // An empty URL closes at once without showing anything.
            String url = noticeUrl;
            if (url.isEmpty()) {
                if (callback != null) callback.onClosed();
                return;
            }
            url += "?game_project=" + appId;
            url += "&os=android";
            url += "&channel=" + channel;
            url += "&sub_channel=" + subChannel;
            url += "&country=" + Locale.getDefault().getCountry();
            // An empty or null lang falls back to the device locale language.
            url += "&lang=" + (TextUtils.isEmpty(lang) ? FunLanguageUtils.getLocaleLang() : lang);
            url += "&topSafe=0";
            url += "&bottomSafe=0";
            url += "&track_key=" + trackKey;
            url += "&account_id=" + accountId;
            url += "&server_id=" + serverId;
            url += "&role_id=" + roleId;
            url += "&role_level=" + roleLevel;
            url += "&version=" + AppUtils.getVersionName(mContext);
            url += "&type=" + type;
            // The screen size comes from the context given at init.
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            url += "&screen_width=" + metrics.widthPixels;
            url += "&screen_height=" + metrics.heightPixels;
            //显示通告页面
            FunViewManager.showView(FPH5View.create(mContext, url, callback)
                    .setGroupAndViewId("fp-notice", "notice-h5")
                    .setCancelable(true));
            FPLoadingView.showView();
            // The md5 is saved when the page is shown, not when it is closed. A later open with
            // isOpenNoticeWithType true therefore skips the same announcement even if the user
            // dismissed it immediately.
            if (type.equals("1")) {
                FunSPref.putStr(FunSdk.getActivity(), ANNOUNCE_MD5_LOGIN, announceMd5Login);
            } else {
                FunSPref.putStr(FunSdk.getActivity(), ANNOUNCE_MD5_GAME, announceMd5Game);
            }
        });
    }

    public void close() {
        // This closes every view in the "fp-notice" group that open assigns to the page.
        FunViewManager.closeAllView("fp-notice");
    }

}

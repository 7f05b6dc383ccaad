/*
 * Singleton that drives the in-game notice. initWithConfig stores the callback and the config,
 * then askNoticeInfo requests the notice state and reports it back as a JSON string. Later,
 * sendMessage opens the notice web view when an openNoticeUI message arrives and a notice path is
 * known. The methods share mConfig, which a successful initWithConfig must set before
 * askNoticeInfo or sendMessage runs, since both dereference it.
 */
package com.lorlabex.notice;

import android.text.TextUtils;

import com.lorlabex.notice.util.FixUtil;
import com.lorlabex.notice.view.KGNoticeView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

public final class KGNotice {
    public static final String TAG = "[sdk-log-notice]";
    private static final KGNotice sInstance = new KGNotice();
    private NoticeCallback  mCallback;
    private Config mConfig;

    private KGNotice() {
    }

    /**
     * Wraps the flags as {code:0, message:"No error", data:{type:"initNotice", isNotice, isDot}}.
     * The outer code is 0 even when the request failed, so only the flags tell the caller whether
     * a notice exists.
     */
    private void backInitNoticeData(boolean is_notice, boolean is_dot) {
        if (mCallback != null) {
            JSONObject o = new JSONObject();
            JsonUtil.put(o, "type", "initNotice");
            JsonUtil.put(o, "isNotice", is_notice);
            JsonUtil.put(o, "isDot", is_dot);
            JSONObject res = new JSONObject();
            JsonUtil.put(res, "code", 0);
            JsonUtil.put(res, "message", "No error");
            JsonUtil.put(res, "data", o);
            mCallback.onNoticeCallback(res.toString());
        }
    }

    public static KGNotice get() {
        return sInstance;
    }

    public void askNoticeInfo() {
        // An empty baseUrl ends here without invoking the callback, so the caller receives no
        // initNotice message at all.
        if (TextUtils.isEmpty(mConfig.baseUrl)) {
            return;
        }

        new KGRequest().url(mConfig.askNoticeApi()).get().callback(new Callback() {
            @Override
            public void onError(KGResponse response) {
                backInitNoticeData(false, false);
                KGLog.d(TAG, "[KGNotice|initNotice|onError] " + response.toString());
            }

            @Override
            public void onResponse(KGResponse response) {
                KGLog.d(TAG, "[KGNotice|initNotice|onResponse] " + response.toString());
                JSONObject o = response.toJSONObject();
                // A missing errCode counts as -1, so only an explicit 0 stores data and reports
                // the real flags.
                int code = o.optInt("errCode", -1);

                if (code == 0) {
                    mConfig.data = new Config.Data(FixUtil.fixNull(o.optJSONObject("data")));
                    backInitNoticeData(mConfig.data.isNotice, mConfig.data.isDot);
                } else {
                    KGLog.d(TAG, "[KGNotice|initNotice|onResponse] code: " + code);
                    backInitNoticeData(false, false);
                }
            }
        }).start();
    }

    public NoticeCallback callback() {
        return this.mCallback;
    }

    public void cleanAllNoticeWindow() {
        KGWindowManager.closeWindowsByGroup(KGNotice.class.getName());
    }

    public Config config() {
        return this.mConfig;
    }

    public void initWithConfig(String config, NoticeCallback callback) {
        this.mCallback = callback;

        try {
            JSONObject o = JsonUtil.buildJSONObject(config);
            this.mConfig = new Config(o);
            // If anything here throws, the exception is only logged. mConfig keeps its previous
            // value (null on the first call), and no request may have been sent.
            askNoticeInfo();
        } catch (Exception e) {
            KGLog.e(TAG, "[init|Exception]==> " + e.getMessage(), e);
        }
    }

    public void sendMessage(String json) {
        JSONObject O = JsonUtil.buildJSONObject(json);
        String method = O.optString("method");
        JSONObject parameters = O.optJSONObject("parameters");

        // Expects {"method":"openNoticeUI","parameters":{...}}. Any other method, or missing
        // parameters, is ignored.
        if ("openNoticeUI".equals(method) && parameters != null) {
            this.mConfig.action = parameters.optString("action");
            this.mConfig.trackKey = parameters.optString("bi_track_key");

            // Without loaded data or a non-empty path nothing opens, although action and trackKey
            // have already been recorded.
            if (mConfig.data != null && !TextUtils.isEmpty(mConfig.data.path)) {
                int is_opened_voice = parameters.optInt("is_opened_voice");
                String url = mConfig.getNoticeWebUrl(mConfig.data.path, is_opened_voice);
                KGNoticeView v = new KGNoticeView(KGTools.getActivity(), url);
                KGTools.showKGView(v);
            }
        }
    }
}

/*
 * Shares an image as a web page link through the system share sheet, using one lazily created
 * instance. init stores a ConfigBean and a callback. shareImage applies extra params and then
 * either reuses a page URL cached in shared preferences under the image path, or uploads the
 * image, asks the API for a page URL, caches it, and shares it. Every path that reaches a callback
 * reports one JSON envelope whose code identifies the failing stage: 1002 upload, 1003 page URL,
 * 2001 share sheet, or 0 success. Calling shareImage before init does nothing.
 */
package com.lorlabex.fpsharesdk;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.bean.FPUploadFile;
import com.lorlabex.fpsharesdk.base.FPBaseShare;
import com.lorlabex.fpsharesdk.base.FPSystemShareHelper;
import com.lorlabex.fpsharesdk.bean.ConfigBean;
import com.lorlabex.fpsharesdk.http.ApiManager;
import com.lorlabex.fpsharesdk.interfaces.OnFunShareCallback;
import com.lorlabex.fpsharesdk.utils.ClickDelayUtil;
import com.lorlabex.fpsharesdk.view.FPLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FPShareSDK {

    //正确回调code
    private static final int SUCCESS_CODE = 0;
    //权限错误code
    private static final int PERMISSION_ERROR_CODE = 1001;
    //分享图片转CDN错误code
    private static final int CDN_IMAGE_ERROR_CODE = 1002;
    //获取html页面链接错误code
    private static final int GET_PAGE_ERROR_CODE = 1003;
    //系统分享唤醒错误code
    private static final int OPEN_SYSTEM_SHARE_ERROR_CODE = 2001;

    //分享类型--share
    private static final String SHARE_TYPE = "share";
    //分享配置数据实体bean
    public ConfigBean configBean;
    //导出回调对象
    private OnFunShareCallback onFunShareCallback;
    //FPShareSDK 单例实例
    private static FPShareSDK INSTANCE;

    public static final String _TAG = "[sdk-log-share]";

    /**
     * FPShareSDK单例模式
     */
    public static FPShareSDK Instance() {
        if (INSTANCE == null) INSTANCE = new FPShareSDK();
        return INSTANCE;
    }

    /**
     * This is the envelope for every callback: a numeric code, the type (always "share" here), a
     * message, and an optional data object.
     */
    private JSONObject buildJson(int code, String type, String message, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        FunJson.put(jsonObject, "code", code);
        FunJson.put(jsonObject, "type", type);
        FunJson.put(jsonObject, "message", message);
        FunJson.put(jsonObject, "data", data);
        return jsonObject;
    }

    /**
     * 获取http页面访问链接
     *
     * @param imageUrl cdn图片地址链接
     */
    private void getHtmlPageUrl(String imageUrl, final String imagePath) {
        ApiManager.getShareInfo(imageUrl, new ApiManager.OnGetShareListener() {

            @Override
            public void onGetShareFail(int code, String msg) {
                // Each failure path closes the loading view before reporting, and so does each
                // success path.
                FPLoadingView.dismissView();
                FunLog.i(_TAG, "[from-unity|getHtmlPageUrl]  onGetShareFail==> ", "code：" + code + "，msg：" + msg);
                if (onFunShareCallback != null){
                    // This reports GET_PAGE_ERROR_CODE with the server's message and no data.
                    onFunShareCallback.onFunShareCallback(buildJson(GET_PAGE_ERROR_CODE, SHARE_TYPE, msg, null));
                }
            }

            @Override
            public void onGetShareFinish(JSONObject info) {
                FPLoadingView.dismissView();
                // The cache key is the image path this request was started for. An empty or
                // missing share_url goes to the failure path with code -1.
                if (info != null && !TextUtils.isEmpty(info.optString("share_url"))) {
                    String sharePageUrl = info.optString("share_url");
                    // The title and description come from the stored config, not from the page
                    // info.
                    shareHtml(sharePageUrl, configBean.getTitle(), configBean.getDescription());
                    FunSPref.putStr(FunSdk.getActivity(), imagePath, sharePageUrl);
                } else {
                    onGetShareFail(-1, "page info is null");
                }
            }

        });
    }

    /**
     * 系统分享
     *
     * @param htmlUrl 页面链接地址
     * @param title   分享标题
     * @param desc    分享描述
     */
    private void shareHtml(final String htmlUrl, final String title, final String desc) {
        // The share helper is created on first use and reused on later shares.
        if (fpBaseShare == null) {
            fpBaseShare = new FPSystemShareHelper();
        }
        Map<String, String> shareParams = new HashMap<>();
        shareParams.put("share_url", htmlUrl);
        shareParams.put("share_title", title);
        shareParams.put("share_content", desc);
        fpBaseShare.share(shareParams, (type, code) -> {
            FPLoadingView.dismissView();
            if (onFunShareCallback != null) {
                JSONObject data = new JSONObject();
                FunJson.put(data,"platform",  type);
                FunJson.put(data, "code", code);
                // Only a helper code of 1 maps to SUCCESS_CODE; every other value maps to 2001.
                // For example, code 0 gives 2001 with the message "code:0", and data holds the
                // platform and the raw code.
                onFunShareCallback.onFunShareCallback(buildJson(code == 1 ? SUCCESS_CODE : OPEN_SYSTEM_SHARE_ERROR_CODE, SHARE_TYPE, "code:" + code, data));
            }
        });
    }

    private FPBaseShare fpBaseShare;

    private void shareImage2Link() {
        // A call that ClickDelayUtil reports as a fast click is dropped without any callback.
        if (ClickDelayUtil.isFastClick()) {
            return;
        }
        // The loader closes itself after 15 * 1000 = 15000 ms, even if no callback ever dismisses
        // it.
        FPLoadingView.showViewAutoClose(15 * 1000);
        String imagePath = configBean.getImageUrl();
        // A cache hit skips both the upload and the page request. The key is the image URL held in
        // the config after forJsonShare.
        if (FunSPref.contains(FunSdk.getActivity(), imagePath)) {
            String html = FunSPref.getStr(FunSdk.getActivity(), imagePath);
            shareHtml(html, configBean.getTitle(), configBean.getDescription());
        } else {
            uploadToImageForShare(imagePath);
        }
    }

    /**
     * 图片上传至CDN
     *
     * @param imagePath 图片路径
     */
    private void uploadToImageForShare(final String imagePath) {
        // 创建待上传的文件列表
        List<String> fileList = new ArrayList<>();
        // Only this one image is uploaded.
        fileList.add(imagePath);
        // 调用上传接口
        ApiManager.uploadFile(fileList, new FunUploadListener() {
            //上传进度
            @Override
            public void process(double progress) {
            }

            // 上传失败回调
            @Override
            public void onFail(String errMsg) {
                FPLoadingView.dismissView();
                FunLog.i(_TAG, "[from-unity|uploadFile]  onFail==> ", errMsg);
                if (onFunShareCallback != null){
                    onFunShareCallback.onFunShareCallback(buildJson(CDN_IMAGE_ERROR_CODE, SHARE_TYPE, errMsg, null));
                }
            }

            // 上传成功回调,取第一个文件在CDN上的地址
            @Override
            public void onComplete(List<FPUploadFile> fileList) {
                // Only the first uploaded file's URL is used. A null or empty result goes through
                // onFail, which already dismisses the loader and reports CDN_IMAGE_ERROR_CODE.
                if (fileList != null && fileList.size() > 0) {
                    String imageUrl = fileList.get(0).getUrl();
                    getHtmlPageUrl(imageUrl, imagePath);
                } else {
                    onFail("cdn data is null");
                    FPLoadingView.dismissView();
                }
            }
        });
    }


    /**
     * @param config           分享配置数据
     * @param onFunShareCallback 分享回调函数
     */
    public void init(JSONObject config, OnFunShareCallback onFunShareCallback) {
        // Each call replaces the config and the callback used by later shares.
        this.configBean = new ConfigBean(config);
        this.onFunShareCallback = onFunShareCallback;
    }

    /**
     * 分享图片--先上传cdn，再获取页面链接进行分享
     *
     * @param shareParams 分享参数
     */
    public void shareImage(JSONObject shareParams) {
        // Before init, the call returns without showing the loader or invoking any callback.
        if (configBean == null) return;
        configBean.forJsonShare(shareParams);
        shareImage2Link();
    }


}

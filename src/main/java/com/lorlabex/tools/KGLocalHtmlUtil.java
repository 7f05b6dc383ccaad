package com.lorlabex.tools;

import android.text.TextUtils;
import android.webkit.WebView;

import com.lorlabex.tools.http.KGHttp;

/**
 * 本地Html工具类
 */
public final class KGLocalHtmlUtil {

    // 默认刷新地址
    public static final String defErrorRefreshUrl = "local://sdk.default.html/error/refresh";

    /**
     * 默认错误页面
     *
     * @param w {@link #defErrorHtmlPath(WebView, String, boolean, String)}
     */
    @Deprecated
    public static String defErrorHtmlPath(WebView w) {
        // Same as passing cn = false and an empty error code.
        return defErrorHtmlPath(w, false, "");
    }

    /**
     * {@code defErrorHtmlPath(w, false, errorCode)}
     */
    public static String defErrorHtmlPath(WebView w, String errorCode) {
        return defErrorHtmlPath(w, false, errorCode);
    }

    /**
     * 默认错误页面路径：<br>
     * 添加一些参数（如：是否中文等）进入此页面
     *
     * @param w                   webview宽度(只存在于自定义错误的页面中)
     * @param customErrorHtmlPath 自定义错误页路径，为空时使用默认错误页
     * @param cn                  是否中文字符(true：中文，false：显示本地英文提示)
     * @param errorCode           错误码
     */
    public static String defErrorHtmlPath(WebView w, String customErrorHtmlPath, boolean cn, String errorCode) {
        // A '?' is appended directly after the path, so a custom path must not already carry a
        // query string.
        if (TextUtils.isEmpty(customErrorHtmlPath)) {
            customErrorHtmlPath = "file:///android_asset/kg_local_html/def_error.html";
        }
        // clientWidth is 0 when the WebView is not yet laid out. The timestamp makes every
        // returned URL distinct.
        StringBuilder sb = new StringBuilder().append(customErrorHtmlPath)
                .append("?clientWidth=").append(w.getWidth())
                .append("&cn=").append(cn ? 1 : 0)
                .append("&errorCode=")/* 错误码 */.append(KGHttp.encode(errorCode))
                .append("&timestamp=").append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * 使用默认错误页面路径
     *
     * @param w         webview
     * @param cn        是否中文字符
     * @param errorCode 错误码
     */
    public static String defErrorHtmlPath(WebView w, boolean cn, String errorCode) {
        // A null custom path selects the bundled def_error.html.
        return defErrorHtmlPath(w, null, cn, errorCode);
    }

}

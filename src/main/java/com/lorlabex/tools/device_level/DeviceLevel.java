/*
 * Supplies the device-level configuration text, preferring a copy in the SDK cache directory and
 * falling back to the copy bundled in assets. syncRemoteConfig fetches a fresh copy with a signed
 * GET request, at most once per minimum interval. On a valid reply it overwrites the cache and
 * records the time in shared preferences. Cache reads and writes are static synchronized methods,
 * so they share the class lock and a read never overlaps a write.
 */
package com.lorlabex.tools.device_level;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 机型分层 配置化
 */
public class DeviceLevel {

    private static final String TAG                     = "[sdk-log]";
    private static final String FILE_NAME               = "Android_DeviceLevelConfig.json";
    private static final String K_DEVICE_LEVEL_UPDATE_TIME = "device_level_update_time";

    /**
     * Remembers the result of the assets lookup in hasConfig; null means it has not been checked
     * yet.
     */
    private static Boolean hasConfig;

    /**
     * 本地机型分级配置的缓存文件
     *
     * @return File
     */
    private static File cacheFile() {
        return FileUtil.sdkCacheFile(KGTools.getAppContext(), FILE_NAME);
    }

    /**
     * 机型分级配置
     *
     * @return 配置文本
     */
    public static String deviceLevelConfig() {
        // fromCacheFile gives null when no file exists and an empty string when the file cannot be
        // opened, and readAllText gives null on a read error; isEmpty treats all three alike, so
        // each falls back to assets.
        String config = fromCacheFile();
        KGLog.d_F(TAG, "DeviceLevel.cache: {0}", config);
        if (TextUtils.isEmpty(config)) {
            config = fromAssetFile();
        }

        return config;
    }

    /**
     * 从 Assets 读取文件
     *
     * @return 文件文本
     */
    private static String fromAssetFile() {
        Context ctx = KGTools.getAppContext();

        try {
            // The bundled copy sits in the kg_tools assets folder, the same folder hasConfig
            // lists.
            return readAllText(new InputStreamReader(ctx.getAssets().open("kg_tools/" + FILE_NAME)));
        }
        catch (Exception e) {
            Log.w(TAG, "DeviceLevel.fromAssetFile: error", e);
            return "";
        }
    }

    /**
     * 从 缓存目录读取文件
     *
     * @return 文件文本
     */
    private static synchronized String fromCacheFile() {
        File file = cacheFile();
        if (!file.exists()) {
            return null;
        }

        try {
            return readAllText(new FileReader(file));
        }
        catch (Exception e) {
            Log.w(TAG, "DeviceLevel.fromCacheFile: error", e);
            return "";
        }
    }

    /**
     * 是否存在来自 Assets 目录的文件.
     *
     * @return <code>true</code>存在，<code>false</code>不存在
     */
    public static boolean hasConfig() {
        // Looks only at the bundled assets, not the cache file. A completed listing, or false
        // after an IOException, is remembered for later calls.
        if (hasConfig != null) {
            return hasConfig;
        }

        try {
            Context ctx = KGTools.getAppContext();
            String[] list = ctx.getAssets().list("kg_tools");
            hasConfig = false;
            if (list != null) {
                for (String it : list) {
                    if (FILE_NAME.equals(it)) {
                        hasConfig = true;
                        return true;
                    }
                }
            }
        }
        catch (IOException e) {
            hasConfig = false;
        }
        catch (Throwable t) {
            return false;
        }

        return false;
    }

    /**
     * 读取所有文本内容
     *
     * @param reader 读取器
     * @return 文本内容
     */
    private static String readAllText(Reader reader) {
        BufferedReader bufferedReader = null;
        try {
            StringBuilder builder = new StringBuilder();
            bufferedReader = new BufferedReader(reader);
            String line;
            // readLine strips line breaks, so the lines are joined with no separator between them.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            String text = builder.toString();
            KGLog.d_F(TAG, "DeviceLevel.readAllText: {0}", text);
            return text;
        }
        catch (Exception e) {
            Log.w(TAG, "DeviceLevel.readAllText: error", e);
            return null;
        }
        finally {
            KGTools.closeIO(bufferedReader);
        }
    }

    /**
     * 更新缓存配置
     */
    public static void syncRemoteConfig(String jsonStr) {
        KGLog.d_F(TAG, "DeviceLevel.syncRemoteConfig: {0}", jsonStr);

        JSONObject data = JsonUtil.buildJSONObject(jsonStr);

        // 最短更新间隔, 单位分钟
        long minInterval = JsonUtil.optLong(data, "minInterval", -1);
        // A missing or negative minInterval becomes 1440 minutes, one day.
        if (minInterval < 0) {
            minInterval = 24 * 60;
        }
        // 最短更新间隔内不需要更新
        long cur = System.currentTimeMillis();
        long pre = SPUtil.getLong(KGTools.getAppContext(), K_DEVICE_LEVEL_UPDATE_TIME);
        // Converts minutes to milliseconds: a minInterval of 30 gives 30 * 60 * 1000 = 1,800,000
        // ms, so a call within half an hour of the last stored update returns without a request.
        if ((cur - pre) < minInterval * 60 * 1000L) {
            KGLog.d_F(TAG, "DeviceLevel.syncRemoteConfig: ignore, cur:{0} | pre:{1}", cur, pre);
            return;
        }

        Activity activity = KGTools.getActivity();
        String baseUrl = JsonUtil.optStr(data, "baseUrl");
        String game = JsonUtil.optStr(data, "game");
        String gameId = JsonUtil.optStr(data, "gameId");
        String key = UIUtil.getString(activity, "sdk_tools__device_level__key");
        String channelId = JsonUtil.optStr(data, "pkgChannel");
        String version = "1.0.0";
        String os = "android";
        // MD5 of game, gameId, channel id, os, version and the string-resource key, concatenated
        // in that order with no separators. All of these except the key are also sent in the query
        // string below.
        String signature = KGTools.md5(game + gameId + channelId + os + version + key);

        StringBuilder uri = new StringBuilder();
        uri.append(KGHttp.apiServer(baseUrl, "sdkapi/config")); // 路径
        uri.append('?').append("game=").append(game); // 游戏简称
        uri.append('&').append("app_id=").append(gameId); // 游戏 id
        uri.append('&').append("package_id=").append(channelId); // 渠道 id
        uri.append('&').append("os=").append(os); // 操作系统
        uri.append('&').append("version=").append(version); // 程序版本
        uri.append('&').append("signature=").append(signature); // 签名

        // The reply is checked in order: code must be 0, data must be a non-empty object, and
        // data.rule must be a non-empty array. Any failure only logs and leaves both the cache and
        // the timestamp untouched.
        new KGRequest().url(uri.toString()).get().timeout(10000).callback(new Callback() {

            @Override
            public void onError(KGResponse resp) {
                KGLog.w(TAG, "DeviceLevel.syncRemoteConfig.onError: " + resp);
            }

            @Override
            public void onResponse(KGResponse resp) {
                KGLog.i(TAG, "DeviceLevel.syncRemoteConfig.success: ", resp);
                JSONObject json = resp.toJSONObject();
                if (JsonUtil.optInt(json, "code", -1) != 0) {
                    KGLog.w(TAG, "DeviceLevel.syncRemoteConfig fail");
                    return;
                }

                JSONObject obj = JsonUtil.optJObject(json, "data");
                if (obj == null || obj.length() == 0) {
                    KGLog.w(TAG, "DeviceLevel.syncRemoteConfig: not found data");
                    return;
                }

                JSONArray arr = JsonUtil.optJArray(obj, "rule");
                if (arr == null || arr.length() == 0) {
                    KGLog.w(TAG, "DeviceLevel.syncRemoteConfig: not found rule");
                    return;
                }

                // Only the data object is cached, not the whole reply. The timestamp is saved only
                // after a successful write, so a failed write lets the next call try again without
                // waiting out the interval.
                if (writeTo(cacheFile(), obj.toString())) {
                    SPUtil.putLong(activity, K_DEVICE_LEVEL_UPDATE_TIME, System.currentTimeMillis());
                }
            }
        }).backOnThread().start();
    }

    /**
     * 写到目标文件
     *
     * @param target 目标文件
     * @param data   写入的文本
     * @return <code>true</code>成功，<code>false</code>失败
     */
    private static synchronized boolean writeTo(File target, String data) {
        // FileWriter replaces any earlier content. On an exception the writer is still closed and
        // the method returns false.
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(target));
            bufferedWriter.write(data);
            bufferedWriter.flush();
            return true;
        }
        catch (Exception e) {
            Log.w(TAG, "DeviceLevel.writeTo: error", e);
        }
        finally {
            KGTools.closeIO(bufferedWriter);
        }
        return false;
    }
}

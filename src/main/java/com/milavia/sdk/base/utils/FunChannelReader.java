/*
 * Finds the app's distribution sub-channel code by trying several channel readers in turn and
 * caches the first usable answer in static fields. getSubChannelCode tries WalleChannelReader,
 * then getTTChannelCode, then getTencentChannelCode, both reached by reflection through
 * FunReflect, and stores "" when none yields a value.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.walle.WalleChannelReader;

public class FunChannelReader {

    /**
     * Static caches: once set to a non-null value, including "", they are returned without asking
     * the readers again.
     */
    private static String subChannelCode = null;
    private static String ttChannelCode = null;

    /**
     * 从所有途径读取subChannel
     * 依次是：walle渠道码、字节跳动的渠道码、腾讯渠道码
     */
    public static String getSubChannelCode() {
        if (subChannelCode == null) {

            // walle渠道投放
            subChannelCode = getWallChannelCode();

            // 字节跳动渠道投放
            if (subChannelCode == null) {
                // Reached only when the walle reader returned null; getTTChannelCode never returns
                // null, so a miss here is "", which the emptiness check below catches.
                subChannelCode = getTTChannelCode();
            }

            // tx渠道投放
            if (TextUtils.isEmpty(subChannelCode)) {
                subChannelCode = getTencentChannelCode();
            }
        }

        // Caching "" means a failed lookup is not retried on later calls.
        if (subChannelCode == null) {
            subChannelCode = "";
        }

        return subChannelCode;
    }

    private static String getTencentChannelCode() {
        Object channel = FunReflect.callStatic("com.tencent.vasdolly.helper.ChannelReaderUtil", "getChannel", new Class[]{Context.class}, new Object[]{FunSdk.getAppContext()});
        // Any non-String result, null included, is treated as no channel.
        return channel instanceof String ? channel.toString() : null;
    }

    /**
     * 获取字节跳动的渠道码
     */
    @Deprecated
    public static String getTTChannelCode() {
        if (ttChannelCode == null) {
            Class chanelSDK = null;
            try {
                // A missing class only logs a warning and leaves ttChannelCode null, which becomes
                // "" below.
                chanelSDK = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            } catch (ClassNotFoundException e) {
                FunLog.w("[FunChannelReader|getTTChannelCode] not found HumeSDK", e);
            }
            if (chanelSDK != null) {
                ttChannelCode = (String) FunReflect.callStatic("com.bytedance.hume.readapk.HumeSDK", "getChannel", new Class<?>[]{Context.class}, new Object[]{FunSdk.getAppContext()});
            }

        }

        if (ttChannelCode == null) {
            ttChannelCode = "";
        }
        return ttChannelCode;
    }

    /**
     * 获取walle的渠道码
     */
    private static String getWallChannelCode() {
        return WalleChannelReader.getChannel(FunSdk.getAppContext());
    }

}

package com.milavia.sdk.base.walle;

import android.content.Context;

import com.milavia.sdk.base.utils.FunJson;

import java.io.File;

/**
 * Reads the channel that the packer wrote into the APK Signing Block: a JSON object under the
 * block id 0x71777777, its "channel" field being the code.
 */
public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    private WalleChannelReader() {
    }

    /**
     * Null when there is no context, no block or no channel in it.
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        String json = PayloadReader.getString(new File(context.getApplicationInfo().sourceDir), CHANNEL_BLOCK_ID);
        if (json == null) {
            return null;
        }
        return FunJson.optString(FunJson.toJObject(json), "channel", null);
    }
}

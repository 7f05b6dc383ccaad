/*
 * Reports the primary shared storage, only while it is mounted, together with its free bytes.
 */
package com.lorlabex.sdk.Utils;

import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * The mounted shared storage and its free space.
 */
public class KGSDCardHelper {

    public static List<SDCardInfo> getSDCardInfo() {
        List<SDCardInfo> infos = new ArrayList<>();
        // When storage is not mounted, the list is empty, not null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            infos.add(new SDCardInfo(Environment.getExternalStorageDirectory().getPath()));
        }
        return infos;
    }

    public static class SDCardInfo {
        private final String path;

        public SDCardInfo(String path) {
            this.path = path;
        }

        /** Free bytes. */
        public long getAvailableSize() {
            // The free space is read again from StatFs on each call.
            return new StatFs(path).getAvailableBytes();
        }
    }
}

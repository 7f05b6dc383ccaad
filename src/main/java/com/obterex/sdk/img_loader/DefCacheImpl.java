/*
 * Default cache: its disk directory is what FunFileUtil.getFilesCacheDir returns for
 * "fp_sdk_image", and its version comes from a string resource, or "1.0.0" when that resource is
 * empty.
 */
package com.obterex.sdk.img_loader;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunFileUtil;
import com.milavia.sdk.base.utils.FunResUtil;

import java.io.File;

public final class DefCacheImpl extends BaseCache {

    @Override
    public String getDiskCacheVersion() {
        String version = FunResUtil.getString("fp_sdk__def_img_disk_cache_version");
        return TextUtils.isEmpty(version) ? "1.0.0" : version;
    }

    @Override
    public File initDiskCacheDir() {
        return FunFileUtil.getFilesCacheDir(FunSdk.getAppContext(), "fp_sdk_image");
    }

}

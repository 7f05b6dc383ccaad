package com.lorlabex.tools.imgloader;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGTools;

import java.io.File;

/** The loader's default cache: files under the app's cache folder "kg_img_cache". */
final class DefCacheImpl extends BaseCache {

    @Override
    public File getDiskCacheDir() {
        return FileUtil.getAppCacheDir(KGTools.getAppContext(), "kg_img_cache");
    }
}

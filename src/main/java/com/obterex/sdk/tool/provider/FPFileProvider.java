package com.obterex.sdk.tool.provider;

import androidx.core.content.FileProvider;

import com.obterex.sdk.tool.util.FPTool;

/**
 * The tool's own FileProvider (authority "&lt;package&gt;.fp.tool.fileprovider"), so that the camera
 * and the crop can write into the picture cache without clashing with a provider of the game.
 */
public class FPFileProvider extends FileProvider {

    public static String getAuthority() {
        return FPTool.getContext().getPackageName() + ".fp.tool.fileprovider";
    }
}

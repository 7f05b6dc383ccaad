package com.obterex.sdk.img_loader.interfaces;

import java.io.File;

/** Receives the image file of an asFile() request (null when it could not be had) and its source path. */
public interface IFileReady {

    void onReady(File file, String path);
}

package com.obterex.sdk.upload;

import com.obterex.sdk.upload.bean.FPUploadFile;

import java.util.List;

/**
 * Result of one upload call: the stored files, or the reason it failed.
 */
public interface FunUploadListener {

    void process(double percentage);

    void onComplete(List<FPUploadFile> fileList);

    void onFail(String errMsg);
}

/*
 * Downloads a request's file; downloadFileComplete takes the finished file with the SimpleTarget
 * given to download.
 */
package com.lorlabex.tools.imgloader.interfaces;

import com.lorlabex.tools.imgloader.Request;

import java.io.File;

public interface IDownloader {

    void download(Request request, SimpleTarget<File> simpleTarget);

    void downloadFileComplete(Request request, File file, SimpleTarget<File> simpleTarget);
}

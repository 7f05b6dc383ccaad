/*
 * Resolves a request to a local file on ImgLoader's download limiter, first looking in the
 * request's disk cache under its source key and otherwise asking that cache to fetch it from the
 * network. Both paths end in downloadFileComplete. If a retry flag is pending, it re-queues the
 * whole download instead of delivering. Otherwise it logs a failure for a valid source and hands
 * the file, which may be null, to the target.
 */
package com.lorlabex.tools.imgloader;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.imgloader.interfaces.IDownloader;
import com.lorlabex.tools.imgloader.interfaces.OnDownloadComplete;
import com.lorlabex.tools.imgloader.interfaces.SimpleTarget;

import java.io.File;

public class Downloader implements IDownloader {

    @Override
    public void download(final Request request, final SimpleTarget<File> simpleTarget) {
        ImgLoader.startDownload(new Runnable() {
            @Override
            public void run() {
                String sourceKey = request.sourceKey();
                // A disk hit under the source key skips the network entirely and completes right
                // away on this worker thread.
                File file = request.cache().findFileFromDisk(sourceKey);
                if (file == null) {
                    // The completion callback is attached to the request, and the request is
                    // passed on with the same source key. The network result therefore re-enters
                    // downloadFileComplete with the target captured here.
                    request.cache().loadFileFromNet(request.setOnDownloadComplete(new OnDownloadComplete() {
                        @Override
                        public void complete(Request request, File file) {
                            downloadFileComplete(request, file, simpleTarget);
                        }
                    }), sourceKey);
                } else {
                    downloadFileComplete(request, file, simpleTarget);
                }
            }
        });
    }

    @Override
    public void downloadFileComplete(final Request request, final File file, final SimpleTarget<File> simpleTarget) {

        // The retry check runs before logging and delivery. A failed attempt that schedules a
        // retry notifies nobody, so only the last attempt reaches the target.
        if (checkIsNeedRetry(request, simpleTarget)) return;

        if (file == null && request.isValidSource()) {
            KGLog.w("[sdk-log]", "[Downloader|downloadFileComplete]==> download file failed: " + request.mImgPath);
        }

        if (simpleTarget != null) {
            // On failure the target still gets called, with a null file, so it can show an error
            // state.
            simpleTarget.onReady(file, request.mImgPath);
        }
    }

    /**
     * Clears the flag before re-downloading; otherwise every completion would loop forever.
     * Another retry happens only if Request.setRetryIfAllow sets the flag again, which spends one
     * of its remaining retries.
     */
    private boolean checkIsNeedRetry(Request request, SimpleTarget<File> simpleTarget) {
        if (request.mNeedRetry) {
            request.mNeedRetry = false;
            // retry
            ImgLoader.getDownloader().download(request, simpleTarget);
            return true;
        }
        return false;
    }

}

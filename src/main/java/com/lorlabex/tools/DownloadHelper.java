/*
 * Downloads one URL to a file on a background task, configured by chained setters and then run
 * with start(). start() requires both url and output, reports an existing output file as an
 * immediate success, runs the optional before hook on the calling thread, then streams the body
 * into a uniquely named temp file and renames it onto output. The done listener hears the outcome
 * of each start unless cancel() came first; cancelling only silences that callback and never stops
 * the transfer.
 */
package com.lorlabex.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {

    private DownloadDoneListener listener;
    private String srcUrl;
    private File output;
    private Runnable threadBefore;
    /**
     * One-element array shared with the worker's Runnable; each start() installs a new one, so
     * cancel() reaches only the latest start.
     */
    private boolean[] cancelSwitch;

    public interface DownloadDoneListener {
        /**
         * success is false on any failure; output is the target path in both cases.
         */
        void onThreadDownloadDone(boolean success, File output);
    }

    public DownloadHelper() {

    }

    public DownloadHelper url(String srcUrl) {
        this.srcUrl = srcUrl;
        return this;
    }

    public DownloadHelper output(File output) {
        this.output = output;
        return this;
    }

    public DownloadHelper before(Runnable threadBefore) {
        this.threadBefore = threadBefore;
        return this;
    }


    /**
     * Before any start() the switch is null and this does nothing; afterwards it only suppresses
     * the listener call, while the download, rename and cleanup still go ahead.
     */
    public void cancel() {
        if (cancelSwitch != null) {
            cancelSwitch[0] = true;
        }
    }

    public DownloadHelper doneListener(DownloadDoneListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (srcUrl == null) {
            throw new NullPointerException("srcUrl == null");
        }
        if (output == null) {
            throw new NullPointerException("output == null");
        }
        // A local array lets the anonymous Runnable read the flag; a later start() replaces the
        // field but not this array, so an earlier download keeps its own flag.
        final boolean[] canceled = new boolean[]{false};
        this.cancelSwitch = canceled;

        // An existing file is reported as success synchronously on the caller's thread, with no
        // download and without running the before hook.
        if (FileUtil.isExistsFile(this.output)) {
            KGLog.d("[sdk-log-tools]", "[DownloadHelper | start] ==> already existing this image file");
            if (listener != null && !canceled[0]) {
                listener.onThreadDownloadDone(true, this.output);
            }
            return;
        }
        if (threadBefore != null) {
            // Runs before ThreadUtil.start is called, so its work is done before the worker is
            // even submitted.
            threadBefore.run();
        }
        ThreadUtil.start(new Runnable() {
            @Override
            public void run() {
                // Example: output /data/a.png becomes /data/a.png.123456789.tmp; the nanoTime
                // suffix keeps overlapping downloads of the same target from sharing a temp file.
                File tmp = new File(output.getPath() + "." + System.nanoTime() + ".tmp");
                FileUtil.createFile(tmp);
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(srcUrl).openConnection();
                    // The connect phase and each read are bounded, to 5000 ms.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    inputStream = conn.getInputStream();
                    outputStream = new FileOutputStream(tmp);
                    byte[] buffer = new byte[1024];
                    int i;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((i = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, i);
                    }
                    // Closed before the rename so all bytes are written to tmp first; the finally
                    // block passes it to closeIO again.
                    outputStream.close();
                    // renameTo signals failure by returning false rather than throwing, so it is
                    // turned into an exception to reach the failure path and delete tmp.
                    if (!tmp.renameTo(output)) {
                        throw new java.io.IOException("rename failed: " + output);
                    }
                    KGLog.d("[sdk-log-tools]", "[DownloadHelper | start] ==> Image download success");
                    if (listener != null && !canceled[0]) {
                        listener.onThreadDownloadDone(true, output);
                    }
                } catch (Exception e) {
                    KGLog.w("[sdk-log-tools]", "[DownloadHelper | start] ==> Image download failed", e);
                    // drop the incomplete file so it does not linger next to the output
                    tmp.delete();
                    if (listener != null && !canceled[0]) {
                        // The listener gets the output path even though no file was written
                        // there.
                        listener.onThreadDownloadDone(false, output);
                    }
                } finally {
                    // Runs on success and failure alike, releasing streams and the connection
                    // after the listener has already been called.
                    KGTools.closeIO(inputStream, outputStream);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}

/*
 * Holds one lazily created, process-wide set of image-loading collaborators: a worker, a default
 * disk cache, a decoder and a downloader. It also holds two TaskLimiter queues, one for load tasks
 * and one for download tasks. Callers start with load, which builds a Request. Package code
 * reaches the collaborators and the queues through static methods. Each of them calls instance(),
 * so the first call from any of them creates everything.
 */
package com.lorlabex.tools.imgloader;

import android.net.Uri;

import com.lorlabex.tools.imgloader.interfaces.ICache;
import com.lorlabex.tools.imgloader.interfaces.IDecoder;
import com.lorlabex.tools.imgloader.interfaces.IDownloader;
import com.lorlabex.tools.imgloader.interfaces.IWorker;
import com.lorlabex.tools.limiter.TaskLimiter;

public class ImgLoader {

    /**
     * volatile is required by the double-checked locking in instance(). It lets another thread
     * that skips the lock still see a fully constructed object.
     */
    private static volatile ImgLoader INSTANCE;

    private IWorker mWorker;
    private ICache mCache;
    private IDecoder mDecoder;
    private IDownloader mDownloader;

    private TaskLimiter mTaskLimiter = new TaskLimiter(3);

    /**
     * Downloads go through their own limiter, separate from the load limiter, so network tasks and
     * load tasks queue independently.
     */
    private TaskLimiter mDownloadTaskLimiter = new TaskLimiter(3);

    public static ICache getCache(){
        return instance().mCache;
    }

    public static IDecoder getDecoder(){
        return instance().mDecoder;
    }

    static IDownloader getDownloader(){
        return instance().mDownloader;
    }

    static IWorker getWorker(){
        return instance().mWorker;
    }

    private static ImgLoader instance(){
        if(INSTANCE == null){
            synchronized (ImgLoader.class){
                if(INSTANCE == null){
                    INSTANCE = new ImgLoader();
                }
            }
        }
        return INSTANCE;
    }

    public static Request load(int resId) {
        return new Request(resId);
    }

    public static Request load(String imgPath) {
        if(imgPath != null && imgPath.startsWith("content://")){
            return new Request(Uri.parse(imgPath));
        }

        return new Request(imgPath);
    }

    static void startDownload(Runnable runnable){
        instance().mDownloadTaskLimiter.execute(runnable);
    }

    static void startLoad(Runnable runnable){
        instance().mTaskLimiter.execute(runnable);
    }

    /**
     * The collaborators are fixed defaults created once here; no setter exists to swap them.
     */
    private ImgLoader(){

        mWorker     = new Worker();
        mCache      = new DefCacheImpl();
        mDecoder    = new Decoder();
        mDownloader = new Downloader();
    }
}

/*
 * Contract for loading a request's image: starting the work, loading the source on a thread, and
 * two hooks that receive the resulting bitmap.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

public interface IWorker {

    void startWork(Request request);

    void loadBitmapComplete(Request request, Bitmap bitmap);

    void loadSrcImageComplete(Request request, Bitmap bitmap);

    void loadSrcImageOnThread(Request request);
}

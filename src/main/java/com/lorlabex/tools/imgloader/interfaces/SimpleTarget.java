package com.lorlabex.tools.imgloader.interfaces;

/** Receives a loaded image (or null on failure) and its source path. */
public interface SimpleTarget<T> {

    void onReady(T resource, String path);
}

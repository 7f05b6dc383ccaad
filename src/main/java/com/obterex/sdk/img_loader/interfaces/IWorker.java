/*
 * Runs one image Request; FPWorker implements it with caches and threads.
 */
package com.obterex.sdk.img_loader.interfaces;

import com.obterex.sdk.img_loader.Request;

public interface IWorker {

    void startWork(Request request);
}

/*
 * Asynchronous call reports to a FunCallback; callSync returns the response; initClient supplies
 * the executor.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;

import java.util.concurrent.ExecutorService;

public interface IFunHttpClient {
    void call(FunRequest request, FunCallback callback);

    FunResponse callSync(FunRequest request);

    void initClient(ExecutorService executor);
}

/*
 * Runs wrapped GET and POST requests; sendResponseToUIThread hands a raw response wrapper to the
 * UI thread.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.impl.RequestWrapper;
import com.milavia.sdk.base.http.impl.ResponseWrapper;

public interface IFunRequestWorker {
    void doGet(RequestWrapper reqWrapper);

    void doPost(RequestWrapper reqWrapper);

    void sendResponseToUIThread(ResponseWrapper rawResponse);
}

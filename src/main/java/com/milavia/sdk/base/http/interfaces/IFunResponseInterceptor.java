package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunResponse;

/**
 * Runs on the request thread before the response is delivered; it may return a replacement.
 */
public interface IFunResponseInterceptor {
    FunResponse handleResponse(FunResponse response);
}

package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;

/**
 * onResponse gets only HTTP 200; everything else, network errors included, goes to onFailure.
 */
public interface FunCallback {
    void onFailure(FunHttpException e);

    void onResponse(FunResponse response);
}

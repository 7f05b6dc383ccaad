package com.lorlabex.tools.http;

/** Result of a KGRequest: onResponse for HTTP 200, onError for anything else once retries are spent. */
public interface Callback {

    void onResponse(KGResponse response);

    void onError(KGResponse response);
}

/*
 * Builds encrypted, signed POST requests and decrypts their responses. The JSON body is AES-CBC
 * encrypted with the API key and IV from FPAccountSDK's shared info object, and an HMAC-SHA256 of
 * the plaintext goes in the AUTH header. A response interceptor rebuilds each reply so its body is
 * Base64-decoded and AES-decrypted with the same key and IV the first time it is read. The SDK
 * info must be set before either step runs, because both read it on every call.
 */
package com.obterex.sdk.account.api;

import android.util.Base64;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.account.FPAccountSDK;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public final class FPRequestHelper {

    /**
     * Returns a builder, not a sent request, so callers can add more settings before building. The
     * signature covers the plaintext JSON rather than the ciphertext, so the receiver has to
     * decrypt first and then check AUTH.
     */
    public static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject body) {
        final String paramsText = body.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
        // Key and IV are read once per call here. The interceptor reads them again when the
        // response body is first read, so changing them in between would break decryption.
        final String bodyText = FunEncrypt.aesCBCEncrypt(
                FPAccountSDK.getInstance().getFpInfo().ApiKey,
                FPAccountSDK.getInstance().getFpInfo().ApiIV,
                paramsText);
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] bodyText:[{0}]", bodyText);
        FunRequestBody requestBody = FunRequestBody.createTextBody(bodyText);
        return new FunRequest.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(FPAccountSDK.getInstance().getFpInfo().AppSecret, paramsText))
                .addHeader("Sec-Tag", FPAccountSDK.getInstance().getFpInfo().AppId + "-" + FPAccountSDK.getInstance().getFpInfo().ApiVersion)
                .addHeader("fp_device_token", FunDevice.getFpDeviceToken())
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }

    /**
     * Each call makes a new interceptor, so no decrypted body is shared between requests.
     */
    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {
        return new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(final FunResponse response) {
                // Request, HTTP code and message are copied over unchanged; only the body is
                // replaced.
                final FunResponse.Builder builder = new FunResponse.Builder()
                        .request(response.request())
                        .httpCode(response.httpCode())
                        .msg(response.msg());
                // When the code is -1 the rebuilt response has no body at all, so the decrypting
                // body below is never made.
                if(response.httpCode() == -1) {
                    return builder.build();
                }
                return builder.body(new IFunResponseBody() {
                    // Holds the decrypted bytes after the first read; it stays null until bytes()
                    // is called.
                    private byte[] bytes;

                    @Override
                    public String contentType() {
                        return response.bodyContentType();
                    }

                    @Override
                    public long contentLength() {
                        return response.bodyContentLength();
                    }

                    @Override
                    public byte[] bytes() {
                        // Decrypts only once, so string() and byteStream() can be called many
                        // times without decoding again.
                        if(bytes == null) {
                            try {
                                final byte[] securtyBytes = Base64.decode(response.bodyBytes(), Base64.NO_WRAP);
                                bytes = FunEncrypt.aesCBCDecryptToBytes(
                                        FPAccountSDK.getInstance().getFpInfo().ApiKey,
                                        FPAccountSDK.getInstance().getFpInfo().ApiIV,
                                        securtyBytes);
                            } catch (Exception e) {
                                FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                // Any decode or decrypt failure leaves an empty array in the
                                // cache. Later calls return it without retrying, and string() then
                                // gives "".
                                bytes = new byte[0];
                            }
                        }
                        return bytes;
                    }

                    @Override
                    public String string() {
                        final byte[] bs = bytes();
                        return new String(bs, FunIOUtil.UTF8_CHARSET);
                    }

                    @Override
                    public InputStream byteStream() {
                        // Each call returns a new stream over the same cached array.
                        return new ByteArrayInputStream(bytes());
                    }

                    @Override
                    public void close() {

                    }
                }).build();
            }
        };
    }

}

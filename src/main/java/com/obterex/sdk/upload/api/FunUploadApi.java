/*
 * Sends files to the storage endpoint and reports the outcome to a FunUploadListener. Both public
 * methods check that FunUploadSDK has a Builder and that the list is non-empty, then build a
 * FunRequestBody and pass it to the private upload. That method assembles identity headers from
 * the Builder, signs them with HMAC-SHA256 using the API key, and posts the request. The response
 * callback sends a zero code with a non-empty data array to onComplete as FPUploadFile entries,
 * and every other outcome to onFail.
 */
package com.obterex.sdk.upload.api;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.walle.IFileInfo;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.bean.FPUploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunUploadApi {

    /**
     * Builds the string that gets signed. Each entry becomes "key=value", the pairs are sorted as
     * whole strings and joined with "&", so {ts:"9", appId:"a"} gives "appId=a&ts=9". Every value
     * must be a String, and a null value is written as "null".
     */
    private String getURLParamSign(Map<String, Object> paramMap) {
        StringBuilder sb = new StringBuilder();
        List<String> listData = new ArrayList<>();
        for (String key : paramMap.keySet()) {
            String signStr = key + "=" + (String) paramMap.get(key);
            listData.add(signStr);
        }
        Collections.sort(listData);

        for (int i = 0; i < listData.size(); i++) {
            String temp = listData.get(i);
            if (i > 0) {
                sb.append("&");
            }
            sb.append(temp);
        }
        FunLog.d("getURLParamSign:" + sb.toString());
        return sb.toString();
    }

    /**
     * 上传
     *
     * @param requestBody 请求body
     */
    private void upload(FunUploadListener listener, FunRequestBody requestBody) {

        String url = FunUploadSDK.getInstance().getBuilder().mServerUrl + "/api/storage/put";

        Map<String, Object> header = new HashMap<>();
        header.put("appId", FunUploadSDK.getInstance().getBuilder().mAppId);
        header.put("clientId", "1");
        header.put("storage", FunUploadSDK.getInstance().getBuilder().mStorage);
        header.put("uid", FunUploadSDK.getInstance().getBuilder().mUserId);
        header.put("gameId", FunUploadSDK.getInstance().getBuilder().mGameId);
        header.put("channel", FunUploadSDK.getInstance().getBuilder().mChannel);
        header.put("fpid", FunUploadSDK.getInstance().getBuilder().mFpId);
        header.put("sdk_version", FunUploadSDK.VERSION);
        header.put("os", "android");
        header.put("sid", FunUploadSDK.getInstance().getBuilder().mServerId);
        header.put("lang", FunUploadSDK.getInstance().getBuilder().mLang);
        // ts changes on every call, so the signature differs per request even when the builder
        // values are identical.
        header.put("ts", String.valueOf(System.currentTimeMillis()));

        // The request timeout is 4 * 60 * 1000 = 240000.
        FunRequest.Builder builder = new FunRequest.Builder().url(url)
                .post(requestBody)
                .toUIThread()
                .timeout(4 * 60 * 1000);

        for (String key : header.keySet()) {
            builder.addHeader(key, (String) header.get(key));
        }
        // The signature covers only the header map above. AUTH and Sec-Tag are added afterwards
        // and are not in the signed string. Map iteration order does not matter because
        // getURLParamSign sorts the pairs.
        String sign = FunEncrypt.hmacSHA256Encrypt(FunUploadSDK.getInstance().getBuilder().mApiKey, getURLParamSign(header));
        builder.addHeader("AUTH", sign);
        builder.addHeader("Sec-Tag", FunUploadSDK.getInstance().getBuilder().mAppId);

        FunHttpHelper.send(builder.build(), new FunCallback() {
            @Override
            public void onFailure(FunHttpException exception) {
                exception.printStackTrace();
                FunLog.e("[FunUploadApi|upload] onFailure:" + exception.getMessage());
                // The listener is optional; when it is null, the outcome is only logged.
                if (null != listener)
                    listener.onFail(exception.getMessage());
            }

            @Override
            public void onResponse(FunResponse response) {
                JSONObject object = response.bodyJson();
                FunLog.e("[FunUploadApi|upload] onResponse:" + object);
                //返回结果处理
                int code = object.optInt("code");
                String msg = object.optString("msg");
                if (code == 0) {
                    JSONArray jsonArray = object.optJSONArray("data");

                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<FPUploadFile> fileList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject fileObject = jsonArray.optJSONObject(i);
                            try {
                                // An entry missing file_name, file_type or url throws
                                // JSONException and is left out. onComplete can therefore receive
                                // fewer files than the server listed, or none at all.
                                String fileName = fileObject.getString("file_name");
                                String fileType = fileObject.getString("file_type");
                                String fileUrl = fileObject.getString("url");
                                fileList.add(new FPUploadFile(
                                        fileName,
                                        fileType,
                                        fileUrl
                                ));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != listener)
                            listener.onComplete(fileList);
                    } else {
                        if (null != listener)
                            listener.onFail("upload error:return null");
                    }
                } else {
                    if (null != listener)
                        listener.onFail(msg);
                }
            }
        });
    }

    /**
     * 上传文件列表
     */
    public void upload(List<File> filePaths, FunUploadListener listener) {
        FunLog.d("[FunUploadApi|upload] filePath：" + filePaths);
        // Without init, this returns early and never calls the listener, so a caller waiting for a
        // callback gets none. The same holds for a null or empty list.
        if (FunUploadSDK.getInstance().getBuilder() == null) {
            FunLog.d("[FunUploadApi|upload] plz init builder");
            return;
        }
        if (filePaths == null || filePaths.isEmpty()) {
            FunLog.d("[FunUploadApi|upload] filePaths is null  or size == 0");
            return;
        }

        FunRequestBody requestBody = FunRequestBody.createFileBody(filePaths);
        upload(listener, requestBody);
    }

    public void uploadByFileInfo(List<IFileInfo> uriList, FunUploadListener listener) {
        FunLog.d("[FunUploadApi|uploadByFileInfo] UriPath：" + uriList);
        if (FunUploadSDK.getInstance().getBuilder() == null) {
            FunLog.d("[FunUploadApi|uploadByFileInfo] plz init builder");
            return;
        }
        if (uriList == null || uriList.isEmpty()) {
            FunLog.d("[FunUploadApi|uploadByFileInfo] uriList is null  or empty");
            return;
        }

        // Follows the same flow as upload, except the body is built from IFileInfo entries instead
        // of File objects.
        FunRequestBody requestBody = FunRequestBody.createFileInfoBody(uriList);
        upload(listener, requestBody);
    }
}

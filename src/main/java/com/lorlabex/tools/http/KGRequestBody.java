/*
 * Holds a request body as form pairs, file or Uri parts, or a JSON string, and build() chooses the
 * content type from which of these is present.
 */
package com.lorlabex.tools.http;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.io.File;
import java.util.ArrayList;

public class KGRequestBody {
    protected ArrayList<String> params;
    ArrayList<Object> fileParams;
    String contentType;
    String json;


    /**
     * Pairs are stored flat as name, value; a null name or value is logged and dropped, though the
     * list is still created.
     */
    public KGRequestBody add(String name, String value) {
        if (params == null) {
            params = new ArrayList<>();
        }

        if (name == null || value == null) {
            KGLog.w("[sdk-log-http]", "[KGRequestBody|add]==> key and value must cannot null: " + name + "=" + value);
            return this;
        }

        params.add(name);
        params.add(value);
        return this;
    }

    public KGRequestBody json(String json) {
        this.json = json;
        return this;
    }

    public KGRequestBody addFile(String name, File filePath) {
        if (fileParams == null) {
            fileParams = new ArrayList<>();
        }
        fileParams.add(name);
        fileParams.add(filePath);
        return this;
    }

    /**
     * fileParams mixes entry types: each String name is followed by either a File or a Uri.
     */
    public KGRequestBody addUri(String name, Uri uri) {
        if (fileParams == null) {
            fileParams = new ArrayList<>();
        }
        fileParams.add(name);
        fileParams.add(uri);
        return this;
    }

    /**
     * JSON wins over files, and files win over form pairs: a body with json("{}") and a file gets
     * the JSON type, while an empty string counts as no JSON.
     */
    protected void build() {
        if (!TextUtils.isEmpty(json)) {
            contentType = KGRequest.TYPE_JSON_UTF8;
        } else if (fileParams != null && !fileParams.isEmpty()) {
            contentType = KGRequest.TYPE_FORM_AND_FILES;
        } else {
            contentType = KGRequest.TYPE_KEY_VALUE;
        }
    }
}

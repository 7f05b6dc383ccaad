package com.obterex.sdk.upload.bean;

/**
 * One stored file as the upload server answers it: file_name, file_type and url.
 */
public class FPUploadFile {
    private final String name;
    private final String type;
    private final String url;

    public FPUploadFile(String name, String type, String url) {
        this.name = name;
        this.type = type;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "FPUploadFile{name=" + name + ", type=" + type + ", url=" + url + '}';
    }
}

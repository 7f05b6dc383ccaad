package com.lorlabex.notice.util;

import org.json.JSONObject;

public final class FixUtil {

    /** 在 json 不为 null 时, 原样返回, 否则返回一个空的 JSONObject
     * @param json 要检查的对象
     * @return json 或 {}
     * */
    public static JSONObject fixNull(JSONObject json) {
        return (json == null) ? new JSONObject() : json;
    }
}

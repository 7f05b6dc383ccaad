package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;

import java.util.List;

import org.json.JSONObject;

/**
 * How a known fp_uid can log in: the bind type offered first and the account's bindings (their
 * masked names are shown on the code forms).
 */
public class FPLoginInfo {
    public int defaultBindType;
    public List<FPUser.BindInfo> bindInfo;

    public FPLoginInfo parseFromResponseBodyData(JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        defaultBindType = data.optInt("default_bind_type");
        bindInfo = FPUser.BindInfo.parseJsonArray(FunJson.optJArray(data, "bind_info"));
        return this;
    }

    /**
     * The masked account of this bind type, or "".
     */
    public String displayName(int bindType) {
        for (FPUser.BindInfo info : bindInfo) {
            if (info.bindType == bindType) {
                return info.displayName;
            }
        }
        return "";
    }
}

/*
 * Static entry points for WeChat's callback activity, forwarding its lifecycle events and SDK
 * callbacks to the shared WeChatHelper. onCreate and onNewIntent both feed the intent to
 * handleIntent, whose handler then calls onReq or onResp here. Those two log the transaction or
 * error code and delegate to the helper.
 */
package com.obterex.sdk.account.social.impl;

import android.content.Intent;

import com.milavia.sdk.base.log.FunLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatStrategy {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        WeChatHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onCreate(Intent intent, IWXAPIEventHandler iWXAPIEventHandler) {
        WeChatHelper.getInstance().handleIntent(intent, iWXAPIEventHandler);
    }

    public static void onNewIntent(Intent intent, IWXAPIEventHandler iWXAPIEventHandler) {
        WeChatHelper.getInstance().handleIntent(intent, iWXAPIEventHandler);
    }

    public static void onReq(BaseReq req) {
        FunLog.i("WeChatStrategy onReq transaction:"+req.transaction);
        WeChatHelper.getInstance().onReq(req);
    }

    public static void onResp(BaseResp resp) {
        FunLog.i("WeChatStrategy onResp err:"+resp.errCode);
        WeChatHelper.getInstance().onResp(resp);
    }
}

/*
 * Receives callbacks from the WeChat SDK and hands each intent, activity result, request and
 * response to the WeChatHelper singleton. Incoming intents go to handleIntent with this activity
 * passed as the event handler. The activity finishes as soon as onReq or onResp has been
 * forwarded.
 */
package com.obterex.sdk.plugin.social.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.social.impl.WeChatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WeChatHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatHelper.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch into an existing instance arrives here instead of onCreate, so its intent is
        // forwarded the same way.
        WeChatHelper.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        FunLog.i("WeChatHelper onReq transaction:" + req.transaction);
        WeChatHelper.getInstance().onReq(req);
        // Finishing right after forwarding keeps the activity from lingering once the exchange is
        // done.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        FunLog.i("WeChatHelper onResp err:" + resp.errCode);
        WeChatHelper.getInstance().onResp(resp);
        finish();
    }
}

package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen that WeChat opens with the result of a login or share request: it hands WeChat's
 * intent to the OpenSDK, passes the request or response on to the subclass, then closes. A
 * response also goes, as a broadcast inside the app, to the platform that asked (PlatformWeixin's
 * WeixinReceiver: errCode, transation, authCode of a sign-in).
 */
public abstract class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {

    protected IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        onRequestReceived(req);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent reply = new Intent("com.renvozo.libmtsns.Weixin.MessageFilter").setPackage(getPackageName());
        reply.putExtra("package", getPackageName());
        reply.putExtra("errCode", resp.errCode);
        reply.putExtra("transation", resp.transaction);
        if (resp instanceof SendAuth.Resp) {
            reply.putExtra("authCode", ((SendAuth.Resp) resp).code);
        }
        sendBroadcast(reply);
        onResponseReceived(resp);
        finish();
    }

    protected abstract void onRequestReceived(BaseReq req);

    protected abstract void onResponseReceived(BaseResp resp);
}

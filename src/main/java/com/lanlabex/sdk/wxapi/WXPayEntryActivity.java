/*
 * Receives WeChat's reply to a payment request and relays it two ways. The callback stored by
 * Utils.startWeChatAppPay gets true or false. An optional PendingIntent in the launching intent
 * gets the raw error code. Both onCreate and onNewIntent pass the intent to the shared API handle,
 * which calls back into onResp.
 */
package com.lanlabex.sdk.wxapi;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no payment was started in this process, the handle is null and the reply is dropped.
        if (Utils.getMsgApi() != null) {
            Utils.getMsgApi().handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored and leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d("quickgame.WXonRes", "onPayFinish,errCode=" + resp.errCode);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Utils.getmCallback().onResult(true);
            } else {
                Utils.getmCallback().onResult(false);
            }

            // Supplied by whoever launched this activity; when absent, only the stored callback
            // learns the outcome.
            PendingIntent intent = getIntent().getParcelableExtra("callback_intent");
            if (intent != null) {
                try {
                    Intent result = new Intent();
                    result.putExtra("pay_result", resp.errCode);
                    intent.send(this, 0, result);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }

            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in onResp read this intent's callback_intent extra rather than
        // the first one.
        setIntent(intent);
        if (Utils.getMsgApi() != null) {
            Utils.getMsgApi().handleIntent(intent, this);
        }
    }
}

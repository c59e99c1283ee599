/*
 * Starts a payment from JSON parameters in the payParams extra by passing them to
 * Utils.startWeChatAppPay. When the outcome arrives, it sets its own result and launches
 * GamePayActivityV3 in the package named by the packages extra, passing a boolean pay_result. It
 * then closes. The outcome arrives at once on a parse failure, or later through
 * WXPayEntryActivity. The remaining lifecycle overrides only log.
 */
package com.lanlabex.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This local handle is registered but not kept; the pay request goes through the handle
        // held by Utils.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER",true);
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");

        // Without payParams no payment starts and the activity stays open.
        if (getIntent().hasExtra("payParams")) {
            String payParamsStr = getIntent().getStringExtra("payParams");
            String packageStr = getIntent().getStringExtra("packages");
            Log.d("quickgame.plugin", "onCreate: " + payParamsStr);
            Utils.startWeChatAppPay(WeChatPayActivity.this,
                                   payParamsStr, new CallBack() {
                        @Override
                        public void onResult(boolean result) {
                            Log.d("quickgame.plugin", "onResult: " + result);
                            if (result) {
                                // The result code reaches a caller only if it started this
                                // activity with startActivityForResult.
                                WeChatPayActivity.this.setResult(Activity.RESULT_OK);
                            } else {
                                WeChatPayActivity.this.setResult(Activity.RESULT_CANCELED);
                            }
                            Intent intent = new Intent();
                            intent.setClassName(packageStr,"com.valrevia.activity.GamePayActivityV3");
                            // Starts the target in a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("pay_result", result);
                            startActivity(intent);
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("quickgame.plugin", "onDestroy: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("quickgame.plugin", "onRestart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("quickgame.plugin", "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("quickgame.plugin", "onPause: ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("quickgame.plugin", "onActivityResult" + requestCode + "   " + resultCode);
    }
}

/*
 * Holds the process-wide WeChat API handle and the pending payment callback, and turns a JSON
 * string of payment fields into a pay request sent to WeChat. startWeChatAppPay must run first,
 * because it fills both static fields. WXPayEntryActivity later reads those fields to deliver the
 * payment outcome. If parsing or sending fails, the callback gets false at once.
 */
package com.lanlabex.sdk.wxapi;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class Utils {

    /**
     * Created once, on the first call, without an app id; registerApp below supplies the id for
     * each payment.
     */
    private static IWXAPI msgApi;
    /**
     * Overwritten on every call, so only the most recent payment's callback receives the reply.
     */
    public static CallBack mCallback;

    public static void startWeChatAppPay(Activity activity, String payInfoStr, CallBack wechatCallback) {
        if (msgApi == null) {
            msgApi = WXAPIFactory.createWXAPI(activity, null);
        }

        mCallback = wechatCallback;
        try {
            JSONObject json = new JSONObject(payInfoStr);

            String appId = json.getString("appid");
            String partnerId = json.getString("partnerid");
            String timeStamp = json.getString("timestamp");
            String nonceStr = json.getString("noncestr");
            String packageValue = json.getString("package");
            String sign = json.getString("paySign");
            String prepayId = json.getString("prepayid");

            msgApi.registerApp(appId); // 注册APPID

            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.packageValue = packageValue;
            request.nonceStr = nonceStr;
            request.signType = "MD5";
            request.timeStamp = timeStamp;
            request.sign = sign;
            msgApi.sendReq(request);
        } catch (Exception e) {
            Log.e("quickgame.plugin", "exception: " + e.toString());
            e.printStackTrace();
            wechatCallback.onResult(false);
        }
    }

    public static IWXAPI getMsgApi() {
        return msgApi;
    }

    public static CallBack getmCallback() {
        return mCallback;
    }
}

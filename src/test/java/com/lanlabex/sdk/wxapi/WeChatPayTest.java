/*
 * Tests WeChatPayActivity under Robolectric across the whole payment round trip. An order JSON and
 * a game package go in as intent extras, the outgoing PayReq is read back from the next started
 * activity, and WeChatApp answers it with a PayResp that starts WXPayEntryActivity. Each test then
 * checks which activities were started next and the pay activity's result code. Started intents
 * come off one shared queue in order, so receive() must run before answer().
 */
package com.lanlabex.sdk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import wechat.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    /**
     * Removing paySign in the last test leaves the other tests unaffected, because JUnit builds a
     * new test instance for each test method.
     */
    private final JSONObject order = new JSONObject(Map.of("appid", "wx1", "partnerid", "1900",
            "prepayid", "wx27", "noncestr", "5K82", "timestamp", "1412000000", "package", "Sign=WXPay",
            "paySign", "C380"));

    @Before
    public void installWeChat() throws Exception {
        // Also resets errCode to ERR_USER_CANCEL, so any test that doesn't set it gets an unpaid
        // answer.
        WeChatApp.install();
    }

    private WeChatPayActivity pay() {
        // The packages value "com.game" becomes the package of the game component that the first
        // test expects.
        Intent intent = new Intent().putExtra("payParams", order.toString()).putExtra("packages", "com.game");
        return Robolectric.buildActivity(WeChatPayActivity.class, intent).setup().get();
    }

    private static Intent nextStarted() {
        // Returns null once no started activity is left, which the last test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void paidOrderReachesWeChatAndTheGame() throws Exception {
        WeChatApp.errCode = BaseResp.ErrCode.ERR_OK;
        WeChatPayActivity pay = pay();
        PayReq req = WeChatApp.receive();
        // The order has no signType, so the expected "MD5" must come from the pay activity.
        assertEquals(List.of("wx1", "1900", "wx27", "5K82", "1412000000", "Sign=WXPay", "C380", "MD5"),
                List.of(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue,
                        req.sign, req.signType));

        Activity entry = WeChatApp.answer(new Bundle());
        Intent game = nextStarted();
        assertEquals(new ComponentName("com.game", "com.valrevia.activity.GamePayActivityV3"), game.getComponent());
        assertTrue(game.getBooleanExtra("pay_result", false));
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void unpaidAnswerReachesTheGameAndTheCallbackIntent() throws Exception {
        WeChatPayActivity pay = pay();
        WeChatApp.receive();
        Bundle extras = new Bundle();
        extras.putParcelable("callback_intent", PendingIntent.getActivity(pay, 0, new Intent("callback"),
                PendingIntent.FLAG_MUTABLE));
        WeChatApp.answer(extras);

        // The callback intent is started before the game's intent, so the order of these
        // nextStarted() calls matters.
        Intent callback = nextStarted();
        assertEquals("callback", callback.getAction());
        // The callback carries the raw int error code, while the game gets only a boolean.
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, callback.getIntExtra("pay_result", 0));
        assertFalse(nextStarted().getBooleanExtra("pay_result", true));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void orderMissingAFieldFailsAndAnAnswerNotFromWeChatReportsNothing() {
        // An entry intent carrying only a command type, not sent through the SDK's message
        // channel, must start nothing.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 5)).setup();
        assertNull(nextStarted());

        order.remove("paySign");
        WeChatPayActivity pay = pay();
        assertFalse(nextStarted().getBooleanExtra("pay_result", true));
        // The incomplete order never reaches WeChat, yet the game is still told the payment
        // failed.
        assertNull(WeChatApp.receive());
        assertTrue(pay.isFinishing());
    }
}

/*
 * Stand-in for the WeChat app, for the tests alone: not WeChat. It installs a package that the open SDK
 * accepts as WeChat, takes the pay request and answers it in the SDK's own message format, unpaid unless
 * a test sets errCode.
 */
package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public final class WeChatApp {

    private static final String WECHAT = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
    private static final String PAY_SCREEN = WECHAT + ".PayScreen";

    public static int errCode;
    private static Intent request;
    private static PayReq received;

    public static void install() throws ReflectiveOperationException {
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        wechat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_SCREEN);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    }

    /** The pay request that the app sent last, or null when none reached WeChat. */
    public static PayReq receive() {
        request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (request == null || !PAY_SCREEN.equals(request.getComponent().getClassName())) {
            return null;
        }
        received = new PayReq();
        received.fromBundle(request.getExtras());
        return received;
    }

    /** Answers the request, with these extras too, and starts the activity it is addressed to. */
    public static Activity answer(Bundle extras) throws ClassNotFoundException {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = received.prepayId;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = extras;
        resp.toBundle(extras);
        extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.targetPkgName = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        Class<?> entry = Class.forName(answer.getComponent().getClassName());
        return Robolectric.buildActivity(entry.asSubclass(Activity.class), answer).setup().get();
    }
}

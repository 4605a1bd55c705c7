// Stand-in for the WeChat app, which is not on this machine: it installs the package
// com.tencent.mm in Robolectric's package manager and answers as WeChat does, through the real
// OpenSDK, by starting WXEntryActivity; it also sends WeChat's refresh broadcast.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import cn.norrovia.module.sdk.WXEntryActivity;
import cn.norrovia.utils.ULTool;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WeChatApp {
    public static final String REFRESH_ACTION = "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP";
    private static final String TOKEN = "com.tencent.mm.openapi.token";

    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Not WeChat's signature: the OpenSDK's signature check fails, as BUILD-NOTES expects.
        info.signatures = new Signature[] {new Signature(new byte[] {1})};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The user's answer to an auth request: an ErrCode, and the auth code when it is ERR_OK. */
    public static void answerAuth(Application app, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        answer(app, resp);
    }

    public static WXEntryActivity answer(Application app, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.token = TOKEN;
        args.content = "weixin://sendresp?appid="
                + ULTool.getMergeJsonConfigString("s_sdk_wechat_net_earned_appid", "");
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", TOKEN);
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, intent);
        return controller.setup().get();
    }

    public static void refresh(Application app) {
        app.sendBroadcast(new Intent(REFRESH_ACTION));
    }
}

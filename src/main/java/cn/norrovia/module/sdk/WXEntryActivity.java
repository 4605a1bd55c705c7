/*
 * Receives WeChat Open SDK callbacks when WeChat returns to the app and forwards sign-in
 * (SendAuth) results as an Android Message to the handler from ULWechatNetEarned.getHandler(). It
 * reuses the IWXAPI instance held by ULWechatNetEarned rather than creating its own. The activity
 * finishes after each request or response, so it stays open only briefly.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.norrovia.base.ULLog;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";

    /**
     * Assigned in onCreate; onNewIntent uses it without a null check, so it depends on onCreate
     * having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ULLog.i(TAG, "onCreate");
        api = ULWechatNetEarned.getWxApi();
        try {
            // handleIntent dispatches the intent to onReq or onResp on this activity; an exception
            // is only printed, so a bad intent leaves the activity open instead of crashing it.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ULLog.i(TAG, "onNewIntent");
        // Keeps getIntent() pointing at the newest launch when this instance is reused rather than
        // recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        ULLog.i(TAG, "onReq: type" + req.getType());
        // Requests coming from WeChat are only logged, then the activity closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        ULLog.i(TAG, "onResp: 返回结果:code=" + resp.errCode + ";msg=" + resp.errStr);
        // Only auth responses are forwarded; every other response type goes straight to finish().
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                // Collects error details; its toString() becomes the err_msg string, for a cancel
                // just "{client_err_code=<code>}".
                Map<String, String> data = new HashMap<>();
                data.put("client_err_code", String.valueOf(authResp.errCode));
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                // OK and cancel each get their own message kind; denied, unsupported and any other
                // code all map to fail, and only these fail cases add client_err_str.
                switch (authResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        msg.what = Constant.MSG_AUTH_RESULT_OK;
                        ULLog.i(TAG, "auth code received");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        msg.what = Constant.MSG_AUTH_RESULT_CANCEL;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        msg.what = Constant.MSG_AUTH_RESULT_FAIL;
                        data.put("client_err_str", "发送被拒绝");
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        msg.what = Constant.MSG_AUTH_RESULT_FAIL;
                        data.put("client_err_str", "不支持错误");
                        break;
                    default:
                        msg.what = Constant.MSG_AUTH_RESULT_FAIL;
                        data.put("client_err_str", "未知错误");
                        break;
                }
                // auth_code is set for every outcome, so receivers should check msg.what before
                // using it.
                bundle.putString("auth_code", authResp.code);
                bundle.putString("err_msg", data.toString());
                msg.setData(bundle);
                // Sending to the target handler queues the message on that handler's thread rather
                // than handling it inside this callback.
                msg.setTarget(ULWechatNetEarned.getHandler());
                msg.sendToTarget();

                break;
            default:
                break;
        }
        finish();
    }

}

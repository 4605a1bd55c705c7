/*
 * One ad placement whose show either fails at once, when the module has not passed a true init
 * state, or asks the mediation SDK to show the config's unitId. Each outcome is turned by
 * onShowAdvResult into a single JsonRpcCall that carries the caller's userData back to the game.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ULTool;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.eclipsesource.json.JsonObject;

/**
 * An ad placement of ULAdvMToutiao, of any type; the config gives its type, param and ad unit.
 * The outcome of each show reaches the game as "/c/showAdvResult".
 */
public class ULAdvMToutiaoObject extends ULAdvObjectBase {
    private boolean initState;

    @Override
    public void receiveMainClassInitState(boolean state) {
        initState = state;
    }

    @Override
    public void showAdv(JsonObject param) {
        final String userData = ULTool.GetJsonVal(param, "userData", "");
        // initState starts false, so any show before receiveMainClassInitState(true) fails with
        // code 0 and never reaches the SDK.
        if (!initState) {
            onShowAdvResult(0, "广告sdk未初始化", userData);
            return;
        }
        GMMediationAdSdk.showAd(NorroViaManager.getGameActivity(), ULTool.GetJsonVal(config, "unitId", ""),
                new GMMediationAdSdk.ShowListener() {
                    @Override
                    public void onAdClosed() {
                        onShowAdvResult(1, "广告展示完成", userData);
                    }

                    @Override
                    public void onAdShowFail(AdError error) {
                        onShowAdvResult(0, ULAdvMToutiao.getErrMsg(error), userData);
                    }
                });
    }

    private void onShowAdvResult(int code, String msg, String userData) {
        String type = ULTool.GetJsonVal(config, "type", "");
        JsonObject data = new JsonObject();
        data.set("code", code);
        data.set("msg", msg);
        data.set("userData", userData);
        // A type starting with "Native", such as NativeBanner, reports the native advertiser; any
        // other type, such as Video, reports the normal one.
        data.set("advertiser", type.startsWith("Native")
                ? ULAdvMToutiao.NATIVE_ADVERTISER : ULAdvMToutiao.NORMAL_ADVERTISER);
        data.set("type", type);
        // type and param echo this placement's config so the game can tell which placement
        // answered.
        data.set("param", ULTool.GetJsonVal(config, "param", ""));
        NorroViaManager.JsonRpcCall("/c/showAdvResult", data);
    }
}

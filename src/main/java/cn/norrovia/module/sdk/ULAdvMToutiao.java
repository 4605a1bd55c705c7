/*
 * Connects the ad module to the mediation ad SDK. onInitModule registers one show-ad event
 * listener per ad type, creates the shared native manager, initializes the SDK from merged config
 * values, and then passes the init state to every ad object registered under this class's simple
 * name. A show event's "param" value picks the ad object: the listener builds a key from the class
 * name, the type and the param, then calls showAdv on the matching object. The native manager is
 * static, so other code reaches it through getNativeManager once init has run.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;

public class ULAdvMToutiao extends ULAdvBase {
    private static final String TAG = "ULAdvMToutiao";

    public static final String NORMAL_ADVERTISER = "ULMToutiaoAdv";

    public static final String NATIVE_ADVERTISER = "ULMToutiaoNativeAdv";
    @Override
    public void addListener() {
        // Each name becomes the event "eventShowMToutiao<type>Adv", so "Inter" listens for
        // "eventShowMToutiaoInterAdv".
        final String[] srcADVTypeArr = new String[]{"Inter", "Video", "Banner", "Banner300_250", "Banner300_150", "InterVideo","InterFull","NativeInter","NativeBanner","NativeEmbed"};
        for (final String type : srcADVTypeArr) {
            ULEventDispatcher.getInstance().addEventListener("eventShowMToutiao" + type + "Adv",
                    -1, new ULEvent.EventCallBack() {
                        @Override
                        public void callEvent(ULEvent event) {
                            event.stopImmediatePropagation();
                            JsonObject obj = (JsonObject) event.data;
                            String param = ULTool.GetJsonVal(obj, "param", "");
                            // The key must match the one the ad object was registered with: type
                            // "Video" and param "1" give "ULAdvMToutiaoVideo_1", and a missing
                            // param gives "ULAdvMToutiaoVideo_".
                            String key = ULAdvMToutiao.class.getSimpleName() + type + "_" + param;
                            ULAdvObjectBase advObjectBase =
                                    ULAdvManager.getAdvObjectByAdvKey(key);
                            // With no object under that key, the user sees a toast and nothing is
                            // shown.
                            if (advObjectBase == null) {
                                ULTool.showToast(NorroViaManager.getGameActivity(),
                                        "该参数无对应的广告对象，请检查是否与cop配置的参数一致相响应模板是否有正常使用");
                                return;
                            }
                            advObjectBase.showAdv(obj);
                        }
                    });
        }
    }

    @Override
    public void notifyInitState(boolean state) {
        // Objects are grouped under the simple class name "ULAdvMToutiao", and a null list means
        // there is nothing to notify.
        ArrayList<ULAdvObjectBase> advObjectList = ULAdvManager.mainName_2_advObjectList.get(ULAdvMToutiao.class.getSimpleName());
        if (advObjectList == null)
            return;
        for (ULAdvObjectBase advObjectBase : advObjectList) {
            advObjectBase.receiveMainClassInitState(state);
        }
    }

    @Override
    public void onDisposeModule() {


    }

    @Override
    public void onInitModule() {

        ULLog.i(TAG, "onInitModule!");
        // Listeners and the native manager are set up before the SDK starts. The state is then
        // passed as true right after initialize returns, without waiting for any SDK callback.
        addListener();
        bindNativeManager();
        // Both values fall back to empty strings when the config lacks them.
        String sdkAppId = ULTool.getMergeJsonConfigString("s_sdk_adv_toutiao_appid", "");
        String appName = ULTool.getMergeJsonConfigString("app_name", "");
        GMMediationAdSdk.initialize(ULApplication.getMApplication(),  buildConfig(sdkAppId,appName,false));
        notifyInitState(true);
        ULLog.i(TAG, "onInitModule:当前穿山甲聚合sdk版本号为：" + GMMediationAdSdk.getSdkVersion());

        ULLog.i(TAG, "onInitModule:当前穿山甲sdk版本号为：" + TTAdSdk.getAdManager().getSDKVersion());
    }
    /**
     * 构造SDK aggr .
     */
    private static GMAdConfig buildConfig(String appId, String appName, boolean isDebug) {
        return new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(appName)
                .setDebug(isDebug)
                .build();
    }
    /**
     * Stays null until bindNativeManager runs in onInitModule, and each init replaces it with a
     * new instance.
     */
    private static ULAdvNativeManager nativeManager;
    private void bindNativeManager() {
        nativeManager = new ULAdvNativeManager();
    }

    public static ULAdvNativeManager getNativeManager() {
        return nativeManager;
    }


    /**
     * A null error yields the fixed unknown-error text instead of throwing.
     */
    public static String getErrMsg(AdError error){
        return  error!=null?error.toString():"未知错误";
    }
    @Override
    public String onJsonAPI(String method) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonParam) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject playInfo) {
        return null;
    }
}

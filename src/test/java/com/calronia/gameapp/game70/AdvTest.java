/*
 * Drives ad shows the way the game would, by dispatching a show event with a param and userData,
 * and checks the /c/showAdvResult the game receives. Success carries the userData and the
 * advertiser that matches the type, a false init state gives code 0, and a param with no placement
 * only shows a toast.
 */
package com.calronia.gameapp.game70;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULAdvMToutiao;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdvTest extends GameTestBase {
    private static final String RESULT = "/c/showAdvResult";

    private void show(String type, String param) {
        // For type Video and param 1 this dispatches eventShowMToutiaoVideoAdv with
        // {"param":"1","userData":"u1"}.
        ULEventDispatcher.getInstance().dispatchEvent("eventShowMToutiao" + type + "Adv",
                JsonObject.readFrom("{\"param\":\"" + param + "\",\"userData\":\"u1\"}"));
    }

    @Test
    public void showReachesTheGameWithItsAdvertiser() throws Exception {
        start();
        show("Video", "1");
        JsonObject video = await(RESULT);
        assertEquals(1, video.getInt("code", 0));
        assertEquals("u1", video.getString("userData", ""));
        assertEquals(ULAdvMToutiao.NORMAL_ADVERTISER, video.getString("advertiser", ""));
        show("NativeBanner", "1");
        assertEquals(ULAdvMToutiao.NATIVE_ADVERTISER, await(RESULT).getString("advertiser", ""));
    }

    @Test
    public void showBeforeTheInitStateIsTrueFails() throws Exception {
        start();
        // Overrides the state that init handed to this placement, so its next show takes the
        // not-initialized branch.
        ULAdvManager.getAdvObjectByAdvKey("ULAdvMToutiaoInter_1").receiveMainClassInitState(false);
        show("Inter", "1");
        assertEquals(0, await(RESULT).getInt("code", -1));
    }

    @Test
    public void showWithAnUnknownParamOnlyToasts() {
        start();
        show("Video", "9");
        idle();
        assertTrue(calls.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该参数无对应的广告对象"));
    }
}

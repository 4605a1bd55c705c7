/*
 * Checks start-up end to end: the configured modules start, and a login stored in
 * SharedPreferences is answered without a new auth. It also checks that the refresh receiver lives
 * and dies with the activity, that JsonAPI drops unparseable or unknown calls, and that the
 * dispatcher orders listeners by priority and honours stopImmediatePropagation.
 */
package com.calronia.gameapp.game70;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULAdvMToutiao;
import cn.norrovia.utils.ULSharedInfo;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.WeChatApp;

public class StartTest extends GameTestBase {
    private static final Intent REFRESH = new Intent(WeChatApp.REFRESH_ACTION);

    /**
     * Counts the log entries Robolectric captured under that tag; the test compares the count
     * before and after one refresh broadcast.
     */
    private int registerAttempts() {
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").size();
    }

    @Test
    public void startInitsTheConfiguredModulesAndRestoresTheStoredLogin() throws Exception {
        WeChatApp.install(RuntimeEnvironment.getApplication());
        ULSharedInfo shared = ULSharedInfo.getInstance();
        // Seeding openId, sign and nickName under ULWechatNetEarned before start lets the login
        // below succeed from storage, so the result must carry Nick.
        shared.putString(RuntimeEnvironment.getApplication(), "ULWechatNetEarned", "openId", "o1");
        shared.putString(RuntimeEnvironment.getApplication(), "ULWechatNetEarned", "sign", "s1");
        shared.putString(RuntimeEnvironment.getApplication(), "ULWechatNetEarned", "nickName", "Nick");
        // Read before start so that assertNotSame can show that starting binds a new native
        // manager.
        ULAdvNativeManager before = ULAdvMToutiao.getNativeManager();
        start();
        assertNotSame(before, ULAdvMToutiao.getNativeManager());
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.PaySdk.WXFactory").get(0).msg.contains("wx70a1b2c3d4e5f607"));

        NorroViaManager.JsonAPI("{\"cmd\":\"/c/netEarnedWechatLogin\",\"data\":{\"userData\":\"u\"}}");
        JsonObject login = await("/c/netEarnedWechatLoginResult");
        assertEquals(1, login.getInt("code", 0));
        assertEquals("Nick", login.getString("nickName", ""));

        // Exactly one receiver is registered for the refresh action while the activity lives.
        assertEquals(1, shadowOf(app).getReceiversForIntent(REFRESH).size());
        int attempts = registerAttempts();
        WeChatApp.refresh(app);
        idle();
        // One broadcast must add exactly one entry under the tag.
        assertEquals(attempts + 1, registerAttempts());

        game.destroy();
        // Nulling game keeps the @After stop from destroying the activity a second time.
        game = null;
        assertEquals(0, shadowOf(app).getReceiversForIntent(REFRESH).size());
    }

    @Test
    public void badJsonAndUnknownCmdAreDropped() {
        start();
        // Both calls return null because no module answers bad JSON or an unknown cmd; nothing
        // reaches the game and no toast appears.
        assertNull(NorroViaManager.JsonAPI("not json"));
        assertNull(NorroViaManager.JsonAPI("{\"cmd\":\"/c/unknown\",\"data\":{}}"));
        idle();
        assertTrue(calls.isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void dispatcherCallsHigherPriorityFirstAndStopsWhenAsked() {
        List<String> order = new ArrayList<>();
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        // Added as -1, 5, -1, -2, the listeners run as 5, -1 first, -1 second, and -2 is never
        // called because the second -1 stops propagation.
        dispatcher.addEventListener("e", -1, event -> order.add("-1 first"));
        dispatcher.addEventListener("e", 5, event -> order.add("5"));
        dispatcher.addEventListener("e", -1, event -> {
            order.add("-1 second");
            event.stopImmediatePropagation();
        });
        dispatcher.addEventListener("e", -2, event -> order.add("-2"));
        dispatcher.dispatchEvent("e", null);
        assertEquals(List.of("5", "-1 first", "-1 second"), order);
        // Clears the shared singleton so these listeners don't leak into other tests.
        dispatcher.removeAllEventListeners();
    }
}

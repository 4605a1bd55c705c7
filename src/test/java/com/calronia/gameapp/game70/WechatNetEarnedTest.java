/*
 * Runs the net-earned flows with StubServer started before the game: login through a simulated
 * auth answer, recharge, balance query and cash. It also covers the failure answers for cancel,
 * denial, a missing app and a missing login. Every call goes in through NorroViaManager.JsonAPI as
 * {"cmd":..,"data":..}, and each result is read back with await by its cmd.
 */
package com.calronia.gameapp.game70;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULSharedInfo;

import com.eclipsesource.json.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;
import stub.WeChatApp;

public class WechatNetEarnedTest extends GameTestBase {
    private static final String LOGIN_RESULT = "/c/netEarnedWechatLoginResult";

    @Before
    public void startServerAndGame() throws Exception {
        StubServer.start();
        start();
    }

    private void call(String cmd, String data) {
        // The request is built by concatenation, so data must already be JSON text, such as an
        // object literal, and not a bare string.
        NorroViaManager.JsonAPI("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}");
    }

    /**
     * Installs the app, sends the login, then feeds an auth answer with the given errCode and
     * code, and returns the login result's data.
     */
    private JsonObject login(int errCode, String code) throws Exception {
        WeChatApp.install(app);
        call("/c/netEarnedWechatLogin", "{\"userData\":\"login\"}");
        WeChatApp.answerAuth(app, errCode, code);
        return await(LOGIN_RESULT);
    }

    @Test
    public void loginStoresTheIdentityAndASecondLoginIsAnsweredFromIt() throws Exception {
        JsonObject result = login(BaseResp.ErrCode.ERR_OK, "L1");
        assertEquals(1, result.getInt("code", 0));
        // The expected nickname is the fixed prefix followed by the auth code, L1 here.
        assertEquals("玩家L1", result.getString("nickName", ""));
        assertFalse(result.getString("headImageData", "").isEmpty());
        assertFalse(ULSharedInfo.getInstance().getString(app, "ULWechatNetEarned", "sign", "").isEmpty());

        // No auth answer is fed this time, so the result must come from the stored identity.
        // userData "again" shows it answers this call, and the same head image shows the stored
        // data was reused.
        call("/c/netEarnedWechatLogin", "{\"userData\":\"again\"}");
        JsonObject again = await(LOGIN_RESULT);
        assertEquals("again", again.getString("userData", ""));
        assertEquals(result.getString("headImageData", ""), again.getString("headImageData", "?"));
    }

    @Test
    public void cancelAndDenyFailTheLogin() throws Exception {
        // Cancel and denial both fail with code 0 and differ only in their messages.
        JsonObject cancel = login(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals(0, cancel.getInt("code", -1));
        assertEquals("取消登录", cancel.getString("msg", ""));
        JsonObject deny = login(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals(0, deny.getInt("code", -1));
        assertTrue(deny.getString("msg", "").contains("发送被拒绝"));
    }

    @Test
    public void loginWithoutWeChatFails() throws Exception {
        // Without WeChatApp.install, login answers with a failure message instead of starting
        // auth.
        call("/c/netEarnedWechatLogin", "{}");
        assertEquals("请先安装微信", await(LOGIN_RESULT).getString("msg", ""));
    }

    @Test
    public void rechargeAddsToTheBalanceAndQueryShowsIt() throws Exception {
        login(BaseResp.ErrCode.ERR_OK, "R1");
        call("/c/netEarnedRecharge", "{\"coinType\":1,\"rechargeMoney\":100}");
        assertEquals(100, await("/c/netEarnedRechargeResult").getInt("balanceAmount", 0));
        // The second recharge passes rechargeMoney as a string, yet the balance still rises by 100
        // to 200, so amounts given as text are accepted.
        call("/c/netEarnedRecharge", "{\"coinType\":1,\"rechargeMoney\":\"100\"}");
        assertEquals(200, await("/c/netEarnedRechargeResult").getInt("balanceAmount", 0));
        call("/c/netEarnedQuery", "{\"userData\":\"q\"}");
        JsonObject query = await("/c/netEarnedQueryResult");
        assertEquals(1, query.getInt("code", 0));
        assertEquals(200, query.get("coins").asObject().getInt("1", 0));
    }

    @Test
    public void cashTakesCoinsWithinTheBalanceOnly() throws Exception {
        login(BaseResp.ErrCode.ERR_OK, "C1");
        call("/c/netEarnedRecharge", "{\"coinType\":1,\"rechargeMoney\":150}");
        await("/c/netEarnedRechargeResult");
        // After a recharge of 150, cash 1 leaves 50 coins and one log entry, so it costs 100; the
        // second cash of 100 against a balance of 50 then fails with code 0.
        call("/c/netEarnedCash", "{\"cashId\":1}");
        JsonObject cash = await("/c/netEarnedCashResult");
        assertEquals(1, cash.getInt("cashId", 0));
        assertEquals(50, cash.get("coins").asObject().getInt("1", 0));
        assertEquals(1, cash.get("cashLog").asObject().get("list").asArray().size());
        call("/c/netEarnedCash", "{\"cashId\":1}");
        JsonObject tooSmall = await("/c/netEarnedCashResult");
        assertEquals(0, tooSmall.getInt("code", -1));
        assertEquals("余额不足", tooSmall.getString("msg", ""));
    }

    @Test
    public void cashWithoutLoginIsRefusedWithoutARequest() {
        call("/c/netEarnedCash", "{\"cashId\":1,\"userData\":\"c\"}");
        // Answered at once on this thread: no request went out.
        assertEquals(1, calls.size());
        // The failure reaches calls synchronously, but the toast with the same text is posted to
        // the main looper and only appears after idle.
        assertEquals("未登录微信", calls.get(0).get("data").asObject().getString("msg", ""));
        idle();
        assertEquals("未登录微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entryActivityClosesOnAnAnswerThatIsNotAuth() {
        // An answer that is not an auth answer closes the entry activity without sending anything
        // to the game.
        assertTrue(WeChatApp.answer(app, new SendMessageToWX.Resp()).isFinishing());
        idle();
        assertTrue(calls.isEmpty());
    }
}

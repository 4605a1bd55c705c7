/*
 * Connects a game's JSON command calls to WeChat OAuth login and to a coin server that handles
 * balance queries, recharges and cash redemptions. onJsonAPI routes each "cmd" to a handler. Login
 * goes out through the WeChat SDK, comes back as a message to mHandler, then runs through
 * wxUserLogin and downloadHeadImg. Query, recharge and cash each post an encrypted JSON body
 * carrying the stored openId and sign to the coin server. Results go back through
 * NorroViaManager.JsonRpcCall with code 1 or 0, echoing the caller's userData. All state is static
 * and is filled by init, so onInitModule must run before any command.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULGetDeviceId;
import cn.norrovia.utils.ULOkhttpUtils;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ULWechatNetEarned extends ULModuleBase {

	private static final String TAG = ULWechatNetEarned.class.getSimpleName();

	private static final String WECHAT_LOGIN_ROUTE = "/wxuserlogin";
	private static final String NET_EARNED_QUERY_ROUTE = "/wx/cashlogquery";
	private static final String NET_EARNED_RECHARGE_ROUTE = "/wx/rechangeamount";
	private static final String NET_EARNED_CASH_ROUTE = "/wx/netearnedcash";
	private static final String SHARED_NAME = ULWechatNetEarned.class.getSimpleName();
	private static final String SHARED_OPEN_ID_NAME = "openId";
	private static final String SHARED_SIGN = "sign";
	private static final String SHARED_NICK_NAME = "nickName";
	private static final String SHARED_HEAD_IMAGE_DATA = "headImageData";

	/**
	 * Data of the login request in progress. The asynchronous auth and network callbacks read its
	 * userData from here, and onNetEarnedWechatLoginResult sets it back to null. A second login
	 * command arriving before the first finishes replaces it.
	 */
	private static JsonObject loginParamData;
	/**
	 * openId and sign are the credentials returned by the login server. They are persisted under
	 * SHARED_NAME so a login survives restarts. isWechatLogin treats both being non-empty as
	 * logged in.
	 */
	private static String openId;
	private static String sign;
	private static String nickName;
	private static String headImageData;
	private static Activity mActivity;
	private static int copChannelId;
	/**
	 * Device user id joined to the billing channel id by an underscore. For example, device id
	 * "abc" and channel 12 give "abc_12".
	 */
	private static String userId;

	private static String netEarnedAddress = "";
	private static String wxLoginAddress = "";
	private static String appId; // 填写微信分配的AppId

	private static IWXAPI wxApi;

	private static BroadcastReceiver registerReceiver;

	/**
	 * 32 hex characters, because the dashes are stripped from a random UUID. The value is fixed
	 * for the life of the process and is used as the prefix of every SendAuth state.
	 */
	private static String session = UUID.randomUUID().toString().replace("-",
			"");

	private static Map<String, JsonObject> waitingTask = new HashMap<>();

	@Override
	public void onInitModule() {
		ULLog.i(TAG, "onInitModule");
		// Must be set before init, which uses the activity for config-backed storage, WeChat API
		// creation and receiver registration.
		mActivity = NorroViaManager.getGameActivity();
		addListener();
		init();
	}

	private void init() {
		// 计费渠道ID
		copChannelId = ULTool.getMergeJsonConfigInt("cop_channel_id", 0);
		// copChannelId is read on the line above so that it is already set when the id is
		// formatted here. A missing config value gives channel 0, e.g. "abc_0".
		userId = String.format("%s_%s", ULGetDeviceId.getUserId(mActivity), copChannelId);
		// 服务端地址
		wxLoginAddress = ULTool.getMergeJsonConfigString(
				"s_sdk_wechat_net_earned_login_address",
				"http://login.sdk.example");
		netEarnedAddress = ULTool.getMergeJsonConfigString(
				"s_sdk_wechat_net_earned_server_address",
				"http://server.sdk.example");
		appId = ULTool.getMergeJsonConfigString("s_sdk_wechat_net_earned_appid",
				"0");

		// Loads credentials from a previous successful login. Missing entries default to "", which
		// isWechatLogin reads as logged out.
		openId = ULSharedInfo.getInstance().getString(mActivity, SHARED_NAME,
				SHARED_OPEN_ID_NAME, "");
		sign = ULSharedInfo.getInstance().getString(mActivity, SHARED_NAME,
				SHARED_SIGN, "");
		nickName = ULSharedInfo.getInstance().getString(mActivity, SHARED_NAME,
				SHARED_NICK_NAME, "");
		headImageData = ULSharedInfo.getInstance().getString(mActivity,
				SHARED_NAME, SHARED_HEAD_IMAGE_DATA, "");

		wxApi = WXAPIFactory.createWXAPI(mActivity, appId, true);
		wxApi.registerApp(appId);

		// Registers the app with WeChat again whenever the refresh broadcast arrives. The receiver
		// is kept in a field so onDisposeModule can unregister the same instance.
		registerReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 将该 app 注册到微信
				wxApi.registerApp(appId);
			}
		};
		// 将app注册到微信，app启动时就要向微信注册app！（非常重要）
		mActivity.registerReceiver(registerReceiver,
				new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
	}

	public static IWXAPI getWxApi() {
		return wxApi;
	}

	/**
	 * Exposes the main-looper handler that turns MSG_AUTH_RESULT_* messages into the rest of the
	 * login flow.
	 */
	public static Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onDisposeModule() {
		ULLog.i(TAG, "onDisposeModule");
		// Undoes the registration made in init. It relies on init having run during onInitModule.
		mActivity.unregisterReceiver(registerReceiver);
	}

	private void addListener() {
		ULEventDispatcher.getInstance().addEventListener("eventSetVersion", -1,
				new ULEvent.EventCallBack() {
					@Override
					public void callEvent(ULEvent ev) {

					}
				});
	}

	@Override
	public JsonObject onResultChannelInfo(JsonObject param) {
		return null;
	}

	@Override
	public String onJsonAPI(String paramJson) {
		JsonObject param = null;
		try {
			param = JsonObject.readFrom(paramJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == param)
			return null;
		String cmd = ULTool.GetJsonVal(param, "cmd", "");
		JsonObject jsonData = ULTool.GetJsonValObject(param, "data", null);
		// Read here only for the not-logged-in cash reply below. The handlers read userData again
		// from their own data.
		String userData = ULTool.GetJsonVal(jsonData, "userData", null);
		switch (cmd) {
		case "/c/netEarnedWechatLogin":// 微信登录
			ULLog.i(TAG, "onJsonAPI:" + paramJson);
			// Stored before the login starts so that mHandler and wxUserLogin can later echo the
			// caller's userData.
			loginParamData = jsonData;
			onNetEarnedWechatLogin(jsonData);
			break;
		case "/c/netEarnedQuery":// 查询微币数量
			ULLog.i(TAG, "onJsonAPI:" + paramJson);
			onNetEarnedQuery(jsonData);
			break;
		case "/c/netEarnedRecharge":// 迅速充值
			ULLog.i(TAG, "onJsonAPI:" + paramJson);
			onNetEarnedRecharge(jsonData);
			break;
		case "/c/netEarnedCash":// 商品兑换，提现微币
			ULLog.i(TAG, "onJsonAPI:" + paramJson);
			// Only the cash command is gated on login here. Query and recharge send whatever
			// openId and sign are currently held, which may be empty.
			if (!isWechatLogin()) {
				// 未登录微信
				ULTool.showToast(mActivity, "未登录微信");
				// The cashId of 0 never reaches the game, because onNetEarnedCashResult adds
				// cashId only when code is 1.
				onNetEarnedCashResult(0, "未登录微信",
						userData, 0, null, null);
				return null;
			}
			onNetEarnedCash(jsonData);
			break;
		}
		return null;
	}

	/**
	 * Detects WeChat by looking up its package name. A NameNotFoundException means it is not
	 * installed.
	 */
	private static boolean isWechatInstalled() {
		PackageManager pm = mActivity.getPackageManager();
		try {
			pm.getPackageInfo("com.tencent.mm", PackageManager.GET_GIDS);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean isWechatLogin() {
		if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(sign)) {
			return false;
		}
		return true;
	}

	/**
	 * Asks the WeChat app for authorisation with profile scope. The state is the session prefix
	 * followed by the current millisecond time, so each request carries a distinct value. No
	 * result is produced here; it comes back as a message to mHandler.
	 */
	private static void sendAuth() {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = session + System.currentTimeMillis();
		wxApi.sendReq(req);
	}

	/**
	 * Exchanges the WeChat auth code for openId, sign and profile data by posting a form with the
	 * code, gameId and appId to the login server.
	 */
	private static void wxUserLogin(String authCode) {
		String gameId = ULTool.getMergeJsonConfigString("cop_game_id", "0");
		String url = String.format("%s%s", wxLoginAddress, WECHAT_LOGIN_ROUTE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", authCode);
		params.put("gameId", gameId);
		params.put("appId", appId);
		ULLog.i(TAG, "wxUserLogin:" + params.toString());
		// Captured now, before any asynchronous step, because onNetEarnedWechatLoginResult clears
		// loginParamData once a result is sent.
		final String userData = ULTool.GetJsonVal(loginParamData, "userData",
				null);
		ULOkhttpUtils.doPost(url, null, params, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ULLog.e(TAG, "onFailure:" + e.getMessage());
				e.printStackTrace();
				// 标识联网不可用
				if (!ULTool.isNetworkAvailable(mActivity)) {
					ULTool.showToast(mActivity, "微信登录失败:请检查网络是否正常");
				} else {
					ULTool.showToast(mActivity, "微信登录失败:" + e.getMessage());
				}
				onNetEarnedWechatLoginResult(0,
						e.getMessage(), userData, "", "");
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				ULLog.e(TAG, "onResponse:" + response);
				// A null or non-2xx response goes to the else branch, which closes it and reports
				// the response's string form as the message.
				if (null != response && response.isSuccessful()) {
					String json = response.body().string();
					ULLog.i(TAG, json);
					JsonObject jsonObj = null;
					try {
						jsonObj = JsonObject.readFrom(json);
					} catch (Exception e) {
						e.printStackTrace();
						ULTool.showToast(mActivity, "微信登录失败");
						onNetEarnedWechatLoginResult(0,
								"数据格式错误:" + json, userData, "", "");
						return;
					}
					int code = ULTool
							.GetJsonValInt(jsonObj, "code", 0);
					String msg = ULTool.GetJsonVal(jsonObj, "msg", "");
					// Only code 1 counts as success. A missing "code" defaults to 0 and is treated
					// as a failure using the server's msg.
					if (1 == code) {
						// 登录成功
						ULTool.showToast(mActivity, "微信登录成功");
						openId = ULTool.GetJsonVal(jsonObj, SHARED_OPEN_ID_NAME,
								"");
						sign = ULTool.GetJsonVal(jsonObj, SHARED_SIGN, "");
						nickName = ULTool.GetJsonVal(jsonObj, SHARED_NICK_NAME,
								"");
						String headImgUrl = ULTool.GetJsonVal(jsonObj,
								"headImgUrl", "");

						// The avatar URL is not persisted. Only the downloaded image data is
						// stored later, by downloadHeadImg.
						ULSharedInfo.getInstance().putString(mActivity,
								SHARED_NAME, SHARED_OPEN_ID_NAME, openId);
						ULSharedInfo.getInstance().putString(mActivity,
								SHARED_NAME, SHARED_SIGN, sign);
						ULSharedInfo.getInstance().putString(mActivity,
								SHARED_NAME, SHARED_NICK_NAME, nickName);

						// The success result is deferred until the avatar fetch ends. The
						// credentials above are already saved by then, so the user stays logged in
						// even if the fetch fails.
						downloadHeadImg(headImgUrl, userData, nickName);
					} else {
						ULTool.showToast(mActivity, "微信登录失败");
						onNetEarnedWechatLoginResult(0, msg,
								userData, "", "");
					}
				} else {
					if (null != response)
						response.close();
					ULTool.showToast(mActivity, "微信登录失败");
					onNetEarnedWechatLoginResult(0,
							String.valueOf(response), userData, "", "");
				}
			}
		});
	}

	/**
	 * Always reports login success (code 1) with the given nickname. The image is the Base64 data
	 * when the download succeeds and "" otherwise.
	 */
	private static void downloadHeadImg(String url, final String userData,
			final String nickName) {
		ULOkhttpUtils.doGet(url, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				ULLog.e(TAG, e.toString());
				onNetEarnedWechatLoginResult(1,
						"登录成功，但下载头像失败", userData, nickName, "");
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				ULLog.e(TAG, String.valueOf(response));
				if (null != response && response.isSuccessful()) {
					// Base64.DEFAULT inserts line breaks into long output. The stored and reported
					// image string therefore contains newlines.
					String imageData = Base64.encodeToString(response.body()
							.bytes(), Base64.DEFAULT);
					// Updates the in-memory copy as well as storage, so a later login command that
					// is already logged in returns this image.
					headImageData = imageData;
					ULSharedInfo.getInstance().putString(mActivity, SHARED_NAME,
							SHARED_HEAD_IMAGE_DATA, imageData);
					onNetEarnedWechatLoginResult(1,
							"登录成功", userData, nickName, imageData);
				} else {
					if (null != response)
						response.close();
					onNetEarnedWechatLoginResult(1,
							"登录成功，但下载头像失败", userData, nickName, "");
				}
			}
		});
	}

	/**
	 * 微信登录
	 *  @param jsonData
	 *  {
	  		userData: "",
		 }
	 */
	private static void onNetEarnedWechatLogin(JsonObject jsonData) {
		String userData = ULTool.GetJsonVal(jsonData, "userData", "");
		// When credentials are already held, success is reported immediately with the cached
		// nickname and image. Neither WeChat nor the server is contacted.
		if (isWechatLogin()) {// 已登录
			ULTool.showToast(mActivity, "微信登录成功");
			onNetEarnedWechatLoginResult(1, "登录成功",
					userData, nickName, headImageData);
		} else if (isWechatInstalled()) {
			sendAuth();
		} else {
			ULTool.showToast(mActivity, "请先安装微信");
			// Reports failure when WeChat is missing; sendAuth would have nothing to open.
			onNetEarnedWechatLoginResult(0, "请先安装微信",
					userData, "", "");
		}
	}

	/**
	 * { openId: "", sign: "" },
	 */
	private static void onNetEarnedQuery(JsonObject param) {
		final String userData = ULTool.GetJsonVal(param, "userData", "");
		// The body holds openId, userId, copChannelId, appId and sign. It is passed through
		// ULTool.httpDataEncrypt before being posted to the coin server.
		JsonObject data = new JsonObject();
		data.set("openId", openId);
		data.set("userId", userId);
		data.set("copChannelId", copChannelId);
		data.set("appId", appId);
		data.set("sign", sign);
		ULLog.i(TAG, "onNetEarnedQuery:" + data);
		RequestBody body = RequestBody.create(ULTool.httpDataEncrypt(data
				.toString()));
		String url = String.format("%s%s", netEarnedAddress,
				NET_EARNED_QUERY_ROUTE);
		ULOkhttpUtils.doPost(url, null, body, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				ULLog.e(TAG, "onFailure:" + e.getMessage());
				e.printStackTrace();
				// 标识联网不可用
				if (!ULTool.isNetworkAvailable(mActivity)) {
					ULTool.showToast(mActivity, "请检查网络是否正常");
				}
				// This path always reports the network-check message as the result, even when
				// connectivity is present and the failure had another cause.
				onNetEarnedQueryResult(0,
						"请检查网络是否正常", userData, null, null);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (null != response && response.isSuccessful()) {
					String json = response.body().string();
					ULLog.e(TAG, "onResponse:" + json);
					try {
						JsonObject jsonObj = JsonObject.readFrom(json);
						int code = ULTool.GetJsonValInt(jsonObj, "code",
								0);
						String msg = ULTool
								.GetJsonVal(jsonObj, "msg", "");
						// On code 1, the coins and cashLog objects from the response are passed
						// through. Either may be absent, and onNetEarnedQueryResult then simply
						// omits it.
						if (1 == code) {
							// 查询成功
							JsonObject coins = ULTool.GetJsonValObject(jsonObj,
									"coins", null);
							JsonObject cashLog = ULTool.GetJsonValObject(
									jsonObj, "cashLog", null);
							onNetEarnedQueryResult(1, msg,
									userData, coins, cashLog);
						} else {
							onNetEarnedQueryResult(0, msg,
									userData, null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						onNetEarnedQueryResult(0,
								"查询失败：服务器异常", userData, null, null);
					}
				} else {
					// Non-2xx responses are closed here, because their body is never read.
					if (null != response)
						response.close();
					onNetEarnedQueryResult(0,
							"查询失败：网络请求异常", userData, null, null);
				}
			}
		});
	}

	/**
	 * { openId: "", sign: "", coinType: "", rechargeMoney: "" }
	 */
	private static void onNetEarnedRecharge(JsonObject param) {
		// Missing fields default to coinType -1 and rechargeMoney 0, and these defaults are sent
		// as they are. Both values are echoed in every recharge result callback, though only the
		// success result includes them.
		int coinType = ULTool.GetJsonValInt(param, "coinType", -1);
		int rechargeAmount = ULTool.GetJsonValInt(param, "rechargeMoney", 0);
		final String userData = ULTool.GetJsonVal(param, "userData", "");
		JsonObject data = new JsonObject();
		data.set("openId", openId);
		data.set("userId", userId);
		data.set("copChannelId", copChannelId);
		data.set("appId", appId);
		data.set("sign", sign);
		data.set("coinType", coinType);
		data.set("rechargeMoney", rechargeAmount);
		ULLog.i(TAG, "onNetEarnedRecharge:" + data);
		RequestBody body = RequestBody.create(ULTool.httpDataEncrypt(data
				.toString()));
		String url = String.format("%s%s", netEarnedAddress,
				NET_EARNED_RECHARGE_ROUTE);
		ULOkhttpUtils.doPost(url, null, body, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				ULLog.e(TAG, "onFailure:" + e.getMessage());
				e.printStackTrace();
				// 标识联网不可用
				if (!ULTool.isNetworkAvailable(mActivity)) {
					ULTool.showToast(mActivity, "请检查网络是否正常");
				}
				onNetEarnedRechargeResult(0, "请检查网络是否正常",
						userData, rechargeAmount, 0, coinType);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				ULLog.e(TAG, "onResponse:" + response);
				if (null != response && response.isSuccessful()) {
					String json = response.body().string();
					ULLog.e(TAG, "onResponse:" + json);
					try {
						JsonObject jsonObj = JsonObject.readFrom(json);
						int code = ULTool.GetJsonValInt(jsonObj, "code",
								0);
						String msg = ULTool
								.GetJsonVal(jsonObj, "msg", "");
						if (1 == code) {
							// 充值成功
							int balance = ULTool.GetJsonValInt(jsonObj,
									"balanceAmount", 0);
							onNetEarnedRechargeResult(1,
									msg, userData, rechargeAmount, balance,
									coinType);
						} else {
							onNetEarnedRechargeResult(0, msg,
									userData, rechargeAmount, 0,
									coinType);
						}
					} catch (Exception e) {
						e.printStackTrace();
						onNetEarnedRechargeResult(0,
								"充值失败：服务器异常", userData, rechargeAmount, 0,
								coinType);
					}
				} else {
					if (null != response)
						response.close();
					onNetEarnedRechargeResult(0,
							"充值失败：网络请求异常", userData, rechargeAmount, 0,
							coinType);
				}
			}
		});
	}

	/**
	 * { openId: "", sign: "", cashId: 0「提现微币商品Id」 }
	 */
	private static void onNetEarnedCash(JsonObject param) {
		// The redemption item id defaults to -1 when missing. It is sent to the server as
		// "earnCashId".
		int cashId = ULTool.GetJsonValInt(param, "cashId", -1);
		final String userData = ULTool.GetJsonVal(param, "userData", "");
		JsonObject data = new JsonObject();
		data.set("earnCashId", cashId);
		data.set("openId", openId);
		data.set("userId", userId);
		data.set("copChannelId", copChannelId);
		data.set("appId", appId);
		data.set("sign", sign);
		ULLog.i(TAG, "onNetEarnedCash:" + data);
		RequestBody body = RequestBody.create(ULTool.httpDataEncrypt(data
				.toString()));
		String url = String.format("%s%s", netEarnedAddress,
				NET_EARNED_CASH_ROUTE);
		ULOkhttpUtils.doPost(url, null, body, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				ULLog.e(TAG, "onFailure:" + e.getMessage());
				e.printStackTrace();
				// 标识联网不可用
				if (!ULTool.isNetworkAvailable(mActivity)) {
					ULTool.showToast(mActivity, "请检查网络是否正常");
				}
				onNetEarnedCashResult(0, "请检查网络是否正常",
						userData, cashId, null, null);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				ULLog.e(TAG, "onResponse:" + response);
				if (null != response && response.isSuccessful()) {
					String json = response.body().string();
					ULLog.e(TAG, "onResponse:" + json);
					try {
						JsonObject jsonObj = JsonObject.readFrom(json);
						int code = ULTool.GetJsonValInt(jsonObj, "code",
								0);
						String msg = ULTool
								.GetJsonVal(jsonObj, "msg", "");
						if (1 == code) {
							// 提现成功
							JsonObject coins = ULTool.GetJsonValObject(jsonObj,
									"coins", null);
							JsonObject cashLog = ULTool.GetJsonValObject(
									jsonObj, "cashLog", null);
							onNetEarnedCashResult(1, msg,
									userData, cashId, coins, cashLog);
						} else {
							onNetEarnedCashResult(0, msg,
									userData, cashId, null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						onNetEarnedCashResult(0,
								"提现失败：服务器异常", userData, cashId, null,
								null);
					}
				} else {
					if (null != response)
						response.close();
					onNetEarnedCashResult(0, "提现失败：网络请求异常",
							userData, cashId, null, null);
				}
			}
		});
	}

	/**
	 * 微信登录结果
	 * @param code
	 * 	code: 1//1:登录成功 0:登录失败
	 * 	msg: ""
	 * 	userData: ""
	 */
	private static void onNetEarnedWechatLoginResult(int code, String msg,
			String userData, String nickName, String headImage) {
		// Cleared on every login result, success or failure, so the next login command starts with
		// fresh userData.
		loginParamData = null;
		JsonObject data = new JsonObject();
		data.set("code", code);
		data.set("msg", msg);
		data.set("userData", userData);
		// nickName and headImageData are sent only on success. headImageData may be "" when the
		// avatar download failed.
		if (1 == code) {
			data.set("nickName", nickName);
			data.set("headImageData", headImage);
		}
		NorroViaManager.JsonRpcCall("/c/netEarnedWechatLoginResult", data);
	}

	/**
	 * 微币查询结果
	 * @param code// 1:查询成功 0:查询失败
	 * @param msg//
	 * @param userData//
	 * @param coins
	 * @param cashLog
	 */
	private static void onNetEarnedQueryResult(int code, String msg,
			String userData, JsonObject coins, JsonObject cashLog) {
		JsonObject data = new JsonObject();
		data.set("code", code);
		data.set("msg", msg);
		data.set("userData", userData);
		// On success, coins and cashLog are added only when the server returned them. On failure
		// they are never sent.
		if (1 == code) {
			if (null != coins) {
				data.set("coins", coins);
			}
			if (null != cashLog) {
				data.set("cashLog", cashLog);
			}
		}
		NorroViaManager.JsonRpcCall("/c/netEarnedQueryResult", data);
	}

	/**
	 * 1:充值成功 0:充值失败
	 */
	private static void onNetEarnedRechargeResult(int code, String msg,
			String userData, int rechargeAmount, int balanceAmount, int coinType) {
		JsonObject data = new JsonObject();
		data.set("code", code);
		data.set("msg", msg);
		data.set("userData", userData);
		if (1 == code) {
			data.set("rechargeAmount", rechargeAmount);
			data.set("balanceAmount", balanceAmount);
			data.set("coinType", coinType);
		}
		NorroViaManager.JsonRpcCall("/c/netEarnedRechargeResult", data);
	}

	/**
	 * 1:提现成功 0:提现失败
	 */
	private static void onNetEarnedCashResult(int code, String msg,
			String userData, int cashId, JsonObject coins, JsonObject cashLog) {
		JsonObject data = new JsonObject();
		data.set("code", code);
		data.set("msg", msg);
		data.set("userData", userData);
		// cashId and any returned coins and cashLog appear only in success payloads.
		if (1 == code) {
			data.set("cashId", cashId);
			if (null != coins) {
				data.set("coins", coins);
			}
			if (null != cashLog) {
				data.set("cashLog", cashLog);
			}
		}
		NorroViaManager.JsonRpcCall("/c/netEarnedCashResult", data);
	}

	@Override
	public String onJsonRpcCall(String paramJson) {
		return null;
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread. Expected codes:
	 * MSG_AUTH_RESULT_OK with "auth_code" in the data, MSG_AUTH_RESULT_CANCEL, and
	 * MSG_AUTH_RESULT_FAIL with "err_msg". Any other code is ignored and no result is sent.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Read when the message arrives, from the login command that is still pending. The
			// value is echoed in the cancel and fail results.
			String userData = ULTool.GetJsonVal(loginParamData, "userData", "");
			switch (msg.what) {
			case Constant.MSG_AUTH_RESULT_OK: // 授权成功
				Bundle bundle = msg.getData();
				// On the OK path err_msg is only logged. The login proceeds with auth_code.
				final String errMsg = bundle.getString("err_msg");
				ULLog.e(TAG, "msg:" + errMsg);
				String code = bundle.getString("auth_code"); // 微信登录的code
				// 授权成功
				ULTool.showToast(mActivity, "微信授权成功");
				// The auth code is exchanged asynchronously. The final login result comes from
				// wxUserLogin or downloadHeadImg, not from here.
				wxUserLogin(code);
				break;
			case Constant.MSG_AUTH_RESULT_CANCEL: // 取消登录
				onNetEarnedWechatLoginResult(0, "取消登录",
						userData, "", "");
				break;
			case Constant.MSG_AUTH_RESULT_FAIL: // 拒绝登录or登录失败
				Bundle data = msg.getData();
				// WeChat's error text is added to the failure message returned to the game.
				String msgErr = data.getString("err_msg");
				ULLog.e(TAG, "errMsg:" + msgErr);
				onNetEarnedWechatLoginResult(0, "登录失败:"
						+ msgErr, userData, "", "");
				break;
			}
		}
	};
}

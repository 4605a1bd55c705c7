// Stand-in for the game's login server and net-earned server, which are not available here. It
// serves the config's addresses on this machine: /wxuserlogin and the head images it names, and
// the encrypted /wx/ routes, with balances per user and coin type, a cash catalogue and a cash log.
package stub;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {
    /** Cash items: id, coin type, coins. */
    private static final int[][] CASH_ITEMS = {{1, 1, 100}, {2, 1, 1000}, {3, 2, 50}};
    /**
     * Random per process, so a sign issued before a restart no longer matches and each /wx/
     * request carrying it gets 签名错误.
     */
    private static final String SECRET = UUID.randomUUID().toString();
    /**
     * Balances and cash logs live only in memory, keyed by openId, and are touched only inside the
     * synchronized handlers.
     */
    private static final Map<String, JsonObject> coins = new HashMap<>();
    private static final Map<String, JsonArray> cashLogs = new HashMap<>();
    private static boolean started;

    /** Starts the server on the config's addresses once per process. */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        started = true;
        // The set drops a duplicate when both config keys give the same address, so that address
        // is bound once.
        for (String address : new LinkedHashSet<>(List.of(
                ULTool.getMergeJsonConfigString("s_sdk_wechat_net_earned_login_address", ""),
                ULTool.getMergeJsonConfigString("s_sdk_wechat_net_earned_server_address", "")))) {
            URI uri = URI.create(address);
            HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/wxuserlogin", ex -> answer(ex, login(ex, address)));
            server.createContext("/head/", StubServer::headImage);
            server.createContext("/wx/", ex -> answer(ex, netEarned(ex)));
            server.start();
        }
    }

    private static synchronized JsonObject login(HttpExchange ex, String address) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String code = form.getOrDefault("code", "");
        if (code.isEmpty()) {
            return new JsonObject().add("code", 0).add("msg", "缺少code");
        }
        // The same appId and code give the same openId in every run; only the sign changes between
        // runs.
        String openId = "o" + hash(form.get("appId") + ":" + code).substring(0, 24);
        return new JsonObject().add("code", 1).add("msg", "登录成功").add("openId", openId)
                .add("sign", hash(SECRET + openId)).add("nickName", "玩家" + code)
                .add("headImgUrl", address + "/head/" + openId + ".png");
    }

    private static void headImage(HttpExchange ex) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // The colour comes from the path's hash, so each openId keeps one solid colour, and any
        // path under /head/ gets an image.
        int rgb = new Color(ex.getRequestURI().getPath().hashCode()).getRGB();
        for (int i = 0; i < 256; i++) {
            image.setRGB(i % 16, i / 16, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.sendResponseHeaders(200, png.size());
        ex.getResponseBody().write(png.toByteArray());
        ex.close();
    }

    private static synchronized JsonObject netEarned(HttpExchange ex) throws IOException {
        JsonObject req;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ULTool.getMergeJsonConfigString(
                    "http_data_key", "").getBytes(StandardCharsets.UTF_8), "AES"));
            req = JsonObject.readFrom(new String(cipher.doFinal(ex.getRequestBody().readAllBytes()),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JsonObject().add("code", 0).add("msg", "数据无法解密");
        }
        String openId = ULTool.GetJsonVal(req, "openId", "");
        if (openId.isEmpty() || !hash(SECRET + openId).equals(ULTool.GetJsonVal(req, "sign", ""))) {
            return new JsonObject().add("code", 0).add("msg", "签名错误");
        }
        JsonObject balance = coins.computeIfAbsent(openId, k -> new JsonObject());
        JsonArray log = cashLogs.computeIfAbsent(openId, k -> new JsonArray());
        switch (ex.getRequestURI().getPath()) {
            case "/wx/rechangeamount": {
                String coinType = String.valueOf(ULTool.GetJsonValInt(req, "coinType", -1));
                // A missing coinType becomes the key "-1", so the money is credited under that key
                // rather than refused.
                int amount = ULTool.GetJsonValInt(balance, coinType, 0) + ULTool.GetJsonValInt(req, "rechargeMoney", 0);
                balance.set(coinType, amount);
                return new JsonObject().add("code", 1).add("msg", "充值成功").add("balanceAmount", amount);
            }
            case "/wx/netearnedcash": {
                int cashId = ULTool.GetJsonValInt(req, "earnCashId", -1);
                for (int[] item : CASH_ITEMS) {
                    if (item[0] != cashId) {
                        continue;
                    }
                    String coinType = String.valueOf(item[1]);
                    int amount = ULTool.GetJsonValInt(balance, coinType, 0);
                    // With 150 coins of type 1, item 1 (100 coins) leaves 50; item 2 (1000 coins)
                    // then fails and logs nothing.
                    if (amount < item[2]) {
                        return new JsonObject().add("code", 0).add("msg", "余额不足");
                    }
                    balance.set(coinType, amount - item[2]);
                    log.add(new JsonObject().add("cashId", cashId).add("coinType", item[1])
                            .add("coins", item[2]).add("time", System.currentTimeMillis()));
                    return query("提现成功", balance, log);
                }
                return new JsonObject().add("code", 0).add("msg", "没有该提现商品");
            }
            case "/wx/cashlogquery":
                return query("查询成功", balance, log);
            default:
                return new JsonObject().add("code", 0).add("msg", "没有该接口");
        }
    }

    private static JsonObject query(String msg, JsonObject balance, JsonArray log) {
        return new JsonObject().add("code", 1).add("msg", msg).add("coins", balance)
                .add("cashLog", new JsonObject().add("list", log));
    }

    private static void answer(HttpExchange ex, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

package cn.norrovia.base;

import android.app.Activity;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the modules listed in the config and joins them to the game: the game's calls go to
 * JsonAPI, and every result reaches the game as the event EVENT_JSON_RPC_CALL.
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";

    /** The event that carries {"cmd":..,"data":..} of every JsonRpcCall to the game. */
    public static final String EVENT_JSON_RPC_CALL = "eventJsonRpcCall";

    private static Activity gameActivity;
    private static final List<ULModuleBase> modules = new ArrayList<>();

    public static void init(Activity activity) {
        gameActivity = activity;
        modules.clear();
        ULAdvManager.createAdvObjects();
        for (JsonValue name : ULTool.getConfig().get("modules").asArray()) {
            try {
                modules.add((ULModuleBase) Class.forName(name.asString()).getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                ULLog.e(TAG, "init: no module " + name);
            }
        }
        for (ULModuleBase module : modules) {
            module.onInitModule();
        }
    }

    public static void dispose() {
        for (ULModuleBase module : modules) {
            module.onDisposeModule();
        }
        modules.clear();
        ULEventDispatcher.getInstance().removeAllEventListeners();
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    /** The game's call, handed to every module; the first non-null answer is returned. */
    public static String JsonAPI(String paramJson) {
        String result = null;
        for (ULModuleBase module : modules) {
            String answer = module.onJsonAPI(paramJson);
            if (result == null) {
                result = answer;
            }
        }
        return result;
    }

    /** Sends a result to the game, on the UI thread. */
    public static void JsonRpcCall(String cmd, JsonObject data) {
        final JsonObject call = new JsonObject().add("cmd", cmd).add("data", data);
        final String callJson = call.toString();
        gameActivity.runOnUiThread(() -> {
            for (ULModuleBase module : modules) {
                module.onJsonRpcCall(callJson);
            }
            ULEventDispatcher.getInstance().dispatchEvent(EVENT_JSON_RPC_CALL, call);
        });
    }
}

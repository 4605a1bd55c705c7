package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * A module of the framework. NorroViaManager creates the modules listed in the config and calls
 * these methods on each.
 */
public abstract class ULModuleBase {
    public abstract void onInitModule();

    public abstract void onDisposeModule();

    /** The game's call; the JSON text holds "cmd" and "data". */
    public abstract String onJsonAPI(String paramJson);

    /** Every result sent to the game, as {"cmd":..,"data":..}. */
    public abstract String onJsonRpcCall(String paramJson);

    public abstract JsonObject onResultChannelInfo(JsonObject param);
}

/*
 * Builds the ad placement objects listed in the config's "advObjects" and indexes them two ways.
 * One map takes a key of module name, type and param for a single lookup. The other takes the
 * module name, so an ad module can find all of its placements. createAdvObjects must run before
 * either map is read: NorroViaManager.init calls it before it creates any module, so each module's
 * onInitModule sees filled maps.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.ULLog;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ULAdvManager {
    private static final String TAG = "ULAdvManager";

    /** Adv objects by mainName + type + "_" + param, e.g. "ULAdvMToutiaoVideo_1". */
    private static final Map<String, ULAdvObjectBase> advKey_2_advObject = new HashMap<>();

    /** Adv objects by the simple class name of the module that shows them. */
    public static final Map<String, ArrayList<ULAdvObjectBase>> mainName_2_advObjectList = new HashMap<>();

    /** Creates the adv objects of the config's "advObjects" list. */
    public static void createAdvObjects() {
        // Clearing both maps first means a second init rebuilds them from scratch instead of
        // adding to the old entries.
        advKey_2_advObject.clear();
        mainName_2_advObjectList.clear();
        for (JsonValue value : ULTool.getConfig().get("advObjects").asArray()) {
            JsonObject config = value.asObject();
            String mainName = ULTool.GetJsonVal(config, "mainName", "");
            try {
                ULAdvObjectBase advObject = (ULAdvObjectBase) Class.forName(
                        ULTool.GetJsonVal(config, "class", "")).getConstructor().newInstance();
                advObject.config = config;
                // Two entries with the same mainName, type and param share a key, so the later one
                // replaces the earlier here, while both are kept in the per-module list.
                advKey_2_advObject.put(mainName + ULTool.GetJsonVal(config, "type", "") + "_"
                        + ULTool.GetJsonVal(config, "param", ""), advObject);
                mainName_2_advObjectList.computeIfAbsent(mainName, k -> new ArrayList<>()).add(advObject);
            } catch (ReflectiveOperationException e) {
                ULLog.e(TAG, "createAdvObjects: no adv object class in " + config);
            }
        }
    }

    /**
     * Returns null for a key that no config entry produced.
     */
    public static ULAdvObjectBase getAdvObjectByAdvKey(String key) {
        return advKey_2_advObject.get(key);
    }
}

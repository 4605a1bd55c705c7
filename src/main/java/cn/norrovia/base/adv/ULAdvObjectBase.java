package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/** One ad placement, created by ULAdvManager from an entry of the config's "advObjects". */
public abstract class ULAdvObjectBase {
    /** This object's config entry: class, mainName, type, param, unitId. */
    protected JsonObject config;

    public abstract void showAdv(JsonObject param);

    public abstract void receiveMainClassInitState(boolean state);
}

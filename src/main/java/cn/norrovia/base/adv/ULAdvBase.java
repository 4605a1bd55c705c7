package cn.norrovia.base.adv;

import cn.norrovia.base.ULModuleBase;

/** A module that shows ads through the adv objects registered under its class name. */
public abstract class ULAdvBase extends ULModuleBase {
    /** Registers the listeners of the events that show this module's ads. */
    public abstract void addListener();

    /** Hands the ad SDK's init state to this module's adv objects. */
    public abstract void notifyInitState(boolean state);
}

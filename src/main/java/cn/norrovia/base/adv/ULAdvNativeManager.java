package cn.norrovia.base.adv;

/** Holds the native ads of an ad module; the module binds one when it starts. */
public class ULAdvNativeManager {
}

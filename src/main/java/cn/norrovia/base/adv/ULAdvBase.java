package cn.norrovia.base.adv;

import cn.norrovia.base.ULModuleBase;

/**
 * 广告模块（广告商）基类
 */
public abstract class ULAdvBase extends ULModuleBase {
    public abstract void addListener();

    public abstract void notifyInitState(boolean initState);
}

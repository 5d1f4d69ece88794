/*
 * A callback interface that receives a BDLocation result through onLocation.
 */
package com.common.frame.location;

import com.baidu.location.BDLocation;

/**
 * 获取当前的定位数据
 */
public interface LocListener {

    public void onLocation(BDLocation location);
}

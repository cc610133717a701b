/*
 * Exposes the SDK operations and a property store, with a replaceable implementation behind them.
 */
package com.netease.bugo.pointsdk.common.interfaces;

public interface IPointSDK extends IPointSDKImpl, IPropContainer {
    void setImpl(IPointSDKImpl impl);
    IPointSDKImpl getImpl();
}

/*
 * Stand-in for the Baidu location SDK's BDAbstractLocationListener (see LocationClient): receives the
 * result of each LocationClient.start().
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}

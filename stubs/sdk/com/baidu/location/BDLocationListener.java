// Stand-in for the Baidu location SDK's BDLocationListener: the callback LocationClient calls
// with each fix, on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

// Stand-in for the Baidu map SDK's MapStatus: the map's centre and zoom level as BaiduMap holds
// them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	/** Centre of the map; null until a status update gives one. */
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}

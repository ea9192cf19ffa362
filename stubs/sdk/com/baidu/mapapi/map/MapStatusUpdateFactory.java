// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds centre (and zoom) changes for
// BaiduMap.setMapStatus / animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	/** Moves the centre and keeps the zoom level. */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, null);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(latLng, Float.valueOf(zoom));
	}
}

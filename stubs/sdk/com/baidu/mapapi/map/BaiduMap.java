// Stand-in for the Baidu map SDK's BaiduMap: there is no map renderer here, so it only keeps the
// markers and the map status (centre, zoom) it is given and has its MapView show them as text.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	static final float DEFAULT_ZOOM = 12f;

	private final MapView mapView;
	private final ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private MapStatus mapStatus = new MapStatus(null, DEFAULT_ZOOM);

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/** Removes every marker; the map status stays. */
	public void clear() {
		markers.clear();
		mapView.refresh();
	}

	public void addOverlay(MarkerOptions options) {
		if (options != null) {
			markers.add(options);
			mapView.refresh();
		}
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null) {
			mapStatus = update.applyTo(mapStatus);
			mapView.refresh();
		}
	}

	/** Nothing is drawn, so the change is applied at once, the same as setMapStatus. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** The markers added since the last clear(), oldest first. */
	public List<MarkerOptions> getMarkers() {
		return Collections.unmodifiableList(markers);
	}
}

// Stand-in for the Baidu map SDK's MyLocationConfiguration: the app only declares fields of type
// MyLocationConfiguration.LocationMode and never sets them, so the mode has no values here.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
	}
}

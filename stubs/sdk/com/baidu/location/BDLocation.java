// Stand-in for the Baidu location SDK's BDLocation: one fix (bd09ll latitude/longitude and the
// city name such as "昆明市") as LocationClient reports it.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;

	public BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		// 调用方直接对城市名做 matches/setText，所以从不返回 null
		this.city = city == null ? "" : city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}

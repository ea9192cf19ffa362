// Stand-in for the Baidu location SDK's LocationClientOption: the request settings handed to
// LocationClient. Only the scan span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps = false;
	private String addrType = "";
	private String coorType = "gcj02";
	private int scanSpan = 0;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/**
	 * Interval between fixes in ms. As the callers note, it only counts from 1000 ms up; a smaller
	 * value gives a single fix per start().
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	int getScanSpan() {
		return scanSpan;
	}
}

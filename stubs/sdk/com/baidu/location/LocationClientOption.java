/* Stand-in for Baidu's location SDK (not available here): the options of a LocationClient. */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/** The fix here comes from a setting, so there is no GPS to open. */
	public void setOpenGps(boolean openGps) {
	}

	/** Fixes here are always in bd09ll. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; under 1000 gives one fix per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

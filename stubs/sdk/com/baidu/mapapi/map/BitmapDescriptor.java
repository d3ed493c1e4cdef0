/* Stand-in for Baidu's map SDK (not available here): a marker image, taken from a resource. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}

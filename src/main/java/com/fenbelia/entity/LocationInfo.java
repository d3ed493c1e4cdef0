/*
 * Serializable holder for a stop's address text, as used for a line's start and end.
 */
package com.fenbelia.entity;

import java.io.Serializable;

/**站点位置**/
public class LocationInfo implements Serializable {

	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}

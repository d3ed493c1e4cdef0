package com.fenbelia.entity;

import java.io.Serializable;

/**班车信息**/
public class BusInfo implements Serializable {

	private String carNo;

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
}

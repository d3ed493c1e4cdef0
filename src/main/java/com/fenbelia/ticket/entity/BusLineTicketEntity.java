/*
 * Read-only holder for one bus line's ticket data: start and end locations, car number, current
 * and original price, departure time, trip length in minutes, total seats and seats sold. Gson
 * fills the private fields directly and callers read them only through getters.
 */
package com.fenbelia.ticket.entity;

import com.fenbelia.entity.LocationInfo;

/**
 * 班车线路（gson 按字段名填充）
 */
public class BusLineTicketEntity {

	/**
	 * Gson matches these names to the JSON keys, so renaming a field leaves it at its default 0 or
	 * null after parsing.
	 */
	private int lineId;
	private LocationInfo startLocation;
	private LocationInfo endLocation;
	private String carNo;
	private double price;
	/**原价**/
	private double orgiPrice;
	/**发车时间，如 "07:30:00"**/
	private String startTime;
	/**行程分钟数**/
	private int timeLong;
	private int seatCount;
	private int soldCount;

	public int getLineId() {
		return lineId;
	}

	public LocationInfo getStartLocation() {
		return startLocation;
	}

	public LocationInfo getEndLocation() {
		return endLocation;
	}

	public String getCarNo() {
		return carNo;
	}

	public double getPrice() {
		return price;
	}

	public double getOrgiPrice() {
		return orgiPrice;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getTimeLong() {
		return timeLong;
	}

	public int getSeatCount() {
		return seatCount;
	}

	public int getSoldCount() {
		return soldCount;
	}
}

/*
 * Mutable, Serializable description of the bus line behind a booked ticket. It keeps the start and
 * end as plain address strings rather than location objects, and its values are set one by one
 * through setters.
 */
package com.fenbelia.ticket.entity;

import java.io.Serializable;

/**
 * 约票对应的班车线路
 */
public class BusLineWithTicket implements Serializable {

	/**
	 * Every field is a primitive or a String, so default Java serialization covers the whole
	 * object without custom code.
	 */
	private int lineId;
	private String startAddr;
	private String endAddr;
	/**发车时间，如 "07:30:00"**/
	private String startTime;
	/**
	 * The departure time stays a plain string, so any time arithmetic is left to the code that
	 * reads it.
	 */
	private int timeLong;
	private double price;
	private double orgiPrice;

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}

	public String getEndAddr() {
		return endAddr;
	}

	public void setEndAddr(String endAddr) {
		this.endAddr = endAddr;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(int timeLong) {
		this.timeLong = timeLong;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setOrgiPrice(double orgiPrice) {
		this.orgiPrice = orgiPrice;
	}
}

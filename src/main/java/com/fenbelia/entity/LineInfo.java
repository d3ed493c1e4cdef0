/*
 * Serializable record of one bus line: its start and end as both address text and LocationInfo,
 * the assigned BusInfo, fare, trip length and departure fields, with a getter and a setter per
 * field. The plate number has no field of its own; getCarNo reads it through busInfo.
 */
package com.fenbelia.entity;

import java.io.Serializable;

/**班车线路**/
public class LineInfo implements Serializable {

	/**
	 * Numeric line id, while turnId below is kept as a string.
	 */
	private int lineId;
	private String turnId;
	private String lineType;
	private String startAddress;
	private String endAddress;
	/**
	 * The start and end LocationInfo objects are serialized along with the line, since
	 * LocationInfo implements Serializable.
	 */
	private LocationInfo startLocation;
	private LocationInfo endLocation;
	/**
	 * Must itself be Serializable for Java serialization of a whole LineInfo to succeed.
	 */
	private BusInfo busInfo;
	private double price;
	private int timeLong; //分钟
	private String startTime;
	private String turnDate; //毫秒时间戳

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public String getTurnId() {
		return turnId;
	}

	public void setTurnId(String turnId) {
		this.turnId = turnId;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public LocationInfo getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(LocationInfo startLocation) {
		this.startLocation = startLocation;
	}

	public LocationInfo getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(LocationInfo endLocation) {
		this.endLocation = endLocation;
	}

	public BusInfo getBusInfo() {
		return busInfo;
	}

	public void setBusInfo(BusInfo busInfo) {
		this.busInfo = busInfo;
	}

	/** 车牌号，取自班车信息 */
	public String getCarNo() {
		// Yields null instead of throwing when no BusInfo has been set.
		return busInfo == null ? null : busInfo.getCarNo();
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(int timeLong) {
		this.timeLong = timeLong;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTurnDate() {
		return turnDate;
	}

	public void setTurnDate(String turnDate) {
		this.turnDate = turnDate;
	}
}

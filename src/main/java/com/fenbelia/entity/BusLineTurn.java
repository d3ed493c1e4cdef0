/*
 * Holds one scheduled departure of a bus line: its LineInfo, id, start coordinates, date and time
 * strings, sold seat count and a selection flag. It implements Serializable with a fixed
 * serialVersionUID so it can be passed as a whole, and serialization succeeds only if lineInfo is
 * itself serializable or null.
 */
package com.fenbelia.entity;

import java.io.Serializable;

/**
 * 线路班次
 */
public class BusLineTurn implements Serializable{

	private static final long serialVersionUID = 2722019214806149460L;
	
	/**
	 * No data source fills this flag here; it changes only through setChecked.
	 */
	private boolean isChecked;
	private LineInfo lineInfo;
	private int turnId; //班次id
	private String readyTime; //准备时间
	/**
	 * Longitude and latitude are plain doubles, so an unset point reads as 0, 0.
	 */
	private double startLon;//始发点经度
	private double startLat;//始发点纬度
	private String startTime; //发车时间
	private int soldCount;//已经出售张数
	private String startDate;//发班日期
	
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public LineInfo getLineInfo() {
		return lineInfo;
	}
	public void setLineInfo(LineInfo lineInfo) {
		this.lineInfo = lineInfo;
	}
	public int getTurnId() {
		return turnId;
	}
	public void setTurnId(int turnId) {
		this.turnId = turnId;
	}
	public String getReadyTime() {
		return readyTime;
	}
	public void setReadyTime(String readyTime) {
		this.readyTime = readyTime;
	}
	public double getStartLon() {
		return startLon;
	}
	public void setStartLon(double startLon) {
		this.startLon = startLon;
	}
	public double getStartLat() {
		return startLat;
	}
	public void setStartLat(double startLat) {
		this.startLat = startLat;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public int getSoldCount() {
		return soldCount;
	}
	public void setSoldCount(int soldCount) {
		this.soldCount = soldCount;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	
}

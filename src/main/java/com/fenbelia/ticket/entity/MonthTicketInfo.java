/*
 * Serializable record of one month ticket: its id, the bus line it is valid on, its creation time
 * as text, the number of months paid, the list of ride dates, a nick name, a plate number and the
 * payment order id. The getters and setters pass field references straight through, so the list
 * returned by getTurnDate is the same object the record holds.
 */
package com.fenbelia.ticket.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * @Description  约票实体类
 * 
 */
public class MonthTicketInfo implements Serializable{

	/**
	 * Kept at 1L; changing it makes streams written with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**约票id**/
	private String monthTicketId;
	/**有效路线信息**/
	private BusLineWithTicket busLine;
	/**创建时间**/
	private String creatTime;
	/**支付月份**/
	private int takeMonth;
	/**乘车日期**/
	private List<Date> turnDate;
	/**班车昵称**/
	private String nickName;
	/**车牌号**/
	private String carNo;
	/**支付订单**/
	private Integer orderId;
	
	public String getMonthTicketId() {
		return monthTicketId;
	}
	public void setMonthTicketId(String monthTicketId) {
		this.monthTicketId = monthTicketId;
	}
	public BusLineWithTicket getBusLine() {
		return busLine;
	}
	public void setBusLine(BusLineWithTicket busLine) {
		this.busLine = busLine;
	}
	public String getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
	public int getTakeMonth() {
		return takeMonth;
	}
	public void setTakeMonth(int takeMonth) {
		this.takeMonth = takeMonth;
	}
	public List<Date> getTurnDate() {
		return turnDate;
	}
	public void setTurnDate(List<Date> turnDate) {
		this.turnDate = turnDate;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	/**
	 * Returns an Integer, so the value is null until it is set, unlike takeMonth, which defaults
	 * to 0.
	 */
	public Integer getOrderId() {
		return orderId;
	}
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	
}

package com.fenbelia.entity;

/**班车订单**/
public class BusOrderInfo {

	private int orderId;
	private int userId;
	private int lineId;
	private int isMonthTicket; //1 为月票
	private int seatNum;
	private double money;
	private int payMent;
	private String createTime;
	private String orderStatus; //0 待支付，1 已支付，2 已失效
	private String couponNum;
	private String payType;
	private String serialNum;
	private String payTime;
	private LineInfo lineInfo;
	private LineInfo backLineInfo; //返程

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public int getIsMonthTicket() {
		return isMonthTicket;
	}

	public void setIsMonthTicket(int isMonthTicket) {
		this.isMonthTicket = isMonthTicket;
	}

	public int getSeatNum() {
		return seatNum;
	}

	public void setSeatNum(int seatNum) {
		this.seatNum = seatNum;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getPayMent() {
		return payMent;
	}

	public void setPayMent(int payMent) {
		this.payMent = payMent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setCouponNum(String couponNum) {
		this.couponNum = couponNum;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public LineInfo getLineInfo() {
		return lineInfo;
	}

	public void setLineInfo(LineInfo lineInfo) {
		this.lineInfo = lineInfo;
	}

	public LineInfo getBackLineInfo() {
		return backLineInfo;
	}

	public void setBackLineInfo(LineInfo backLineInfo) {
		this.backLineInfo = backLineInfo;
	}
}

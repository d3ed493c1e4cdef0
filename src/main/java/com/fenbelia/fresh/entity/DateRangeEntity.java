/*
 * Holds a start and end date as dash-separated year-month-day strings and returns each one as a
 * Date, parsed into a fresh Calendar instance.
 */
package com.fenbelia.fresh.entity;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DateRangeEntity implements Serializable {

	private static final long serialVersionUID = 5976681438263067421L;

	private String startDate;

	private String endDate;

	public Date getStartDate() {
		return getFormatDate(startDate);
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return getFormatDate(endDate);
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * The month is reduced by one because Calendar months start at zero, and the time of day stays
	 * at the current time. A null string, fewer than three parts, or non-numeric parts throw.
	 */
	private Date getFormatDate(String dateStr) {
		Date result = null;
		String[] dateArr = dateStr.split("-");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.valueOf(dateArr[0]));
		calendar.set(Calendar.MONTH, Integer.valueOf(dateArr[1]) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateArr[2]));
		result = calendar.getTime();
		return result;
	}
}

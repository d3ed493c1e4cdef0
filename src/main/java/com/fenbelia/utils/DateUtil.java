/*
 * Expands a date range into its weekday dates, stepping one calendar day at a time.
 */
package com.fenbelia.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {

	// 返回从 startDate 起到 endDate 之前的所有工作日（周一至周五）
	 public static List<Date> dateDiff(Date startDate, Date endDate) {  
		List<Date> workList = new ArrayList<Date>(); 
	   
	   Calendar cStart = Calendar.getInstance();
	   cStart.setTime(startDate);

	   Calendar cEnd = Calendar.getInstance();
	   cEnd.setTime(endDate);

	   while(cStart.before(cEnd))
	   {
		  // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after subtracting 1 the
		  // values 0 and 6 are the skipped weekend days; e.g. Monday 00:00 to the next Monday
		  // 00:00 gives five dates, each keeping startDate's time of day, and an end not after the
		  // start gives an empty list.
		  int week = cStart.get(Calendar.DAY_OF_WEEK) - 1;
		  if(0 != week && 6!= week)
		  {
			   workList.add(cStart.getTime());
		  }
		  cStart.add(Calendar.DATE, 1);
	   }
	   return workList;
	}  
}

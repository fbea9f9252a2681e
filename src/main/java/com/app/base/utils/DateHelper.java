/*
 * Finds the Monday that starts a date's week, with weeks running Monday to Sunday, and the Monday
 * before it; time of day is kept.
 */
package com.app.base.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

	public static Date geLastWeekMonday(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getThisWeekMonday(date));
		cal.add(Calendar.DATE, -7);
		return cal.getTime();
	}

	// 获得当前周一的日期
	public static Date getThisWeekMonday(Date date) {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTime(date);
		// Sunday moves to Saturday first, so it maps back six days rather than forward one.
		if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
			cal.add(Calendar.DATE, -1);
		}
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day_of_week);
		return cal.getTime();

	}
}

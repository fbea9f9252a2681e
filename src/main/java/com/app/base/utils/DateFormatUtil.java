/*
 * Turns epoch-millisecond values and Date objects into text and parses text back to Date, using
 * "yyyy-MM-dd HH:mm" whenever the pattern argument is null. The millisecond formatters replace a
 * zero, negative or future value with the current time before formatting, then print any exception
 * and return an empty string on failure. Two formatters are static and shared; the other methods
 * build a new SimpleDateFormat per call.
 */
package com.app.base.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

	/**
	 * 日期格式
	 */
	private static final SimpleDateFormat slashDateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm");

	/**
	 * Month and day have no leading zeros, and year, month and day are each followed by their
	 * Chinese unit character.
	 */
	public static final SimpleDateFormat CHINESE_SHORT = new SimpleDateFormat(
			"yyyy年M月d日");
	public static String Date2String(Date date, String pattern) {
		if (pattern == null) {
			pattern = "yyyy-MM-dd HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	public static String formatChineseShort(long datemills) {
		String getDate = "";
		try {
			if (datemills <= 0 || datemills > System.currentTimeMillis()) {
				datemills = System.currentTimeMillis();
			}
			Date date = new Date(datemills);
			getDate = CHINESE_SHORT.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getDate;
	}
	/**
	 * 格式化日期
	 * 
	 * @param datemills
	 * @return
	 */
	public static String formatDate(long datemills) {
		return formatDate(datemills, null);
	}

	/**
	 * 格式化日期
	 * 
	 * @param datemills
	 * @return
	 */
	public static String formatDateInSecond(long datemills) {
		// Uses the shared slash formatter, so the output matches formatDate's default but with
		// slashes, still only to the minute.
		String getDate = "";
		try {
			if (datemills <= 0 || datemills > System.currentTimeMillis()) {
				datemills = System.currentTimeMillis();
			}
			Date date = new Date();
			date.setTime(datemills);
			getDate = slashDateFormat.format(datemills);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getDate;
	}

	public static String getNowDateString() {
		return formatDate(System.currentTimeMillis(), null);
	}

	@SuppressLint("SimpleDateFormat")
	public static Date parse(String dateString, String pattern) {
		if (pattern == null) {
			pattern = "yyyy-MM-dd HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date;
		try {
			date = sdf.parse(dateString);
			return date;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 格式化日期
	 * 
	 * @param datemills
	 * @param pattern
	 * @return
	 */
	public static String formatDate(long datemills, String pattern) {
		String getDate = "";
		try {
			// For example 0, or a value one millisecond past now, is formatted as the current
			// time.
			if (datemills <= 0 || datemills > System.currentTimeMillis()) {
				datemills = System.currentTimeMillis();
			}
			Date date = new Date();
			date.setTime(datemills);
			if (pattern == null) {
				pattern = "yyyy-MM-dd HH:mm";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			getDate = sdf.format(datemills);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getDate;
	}
	public static String year(){
	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date day=new Date();
		
		return sdf.format(day);
	}
}

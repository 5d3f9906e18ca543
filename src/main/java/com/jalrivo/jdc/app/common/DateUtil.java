/*
 * Formats and parses dates through one shared SimpleDateFormat, and reads parts of the current
 * date from Calendar. Every format or parse method first applies its own pattern to that shared
 * instance, or DATE_SECOND_FMT when the pattern is null. As a result, a pattern left by an earlier
 * call never carries into the next one.
 */
package com.jalrivo.jdc.app.common;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static final String DATE_TIME = "yyyyMMddHHmmss";
	public static final String DATE_MIN = "HH:mm:ss";
	public static final String DATE_DAY_FMT = "yyyy-MM-dd";

	public static final String DATE_SECOND_FMT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_NOTDAY_SECOND_FMT = "MM:dd HH:mm:ss";
	/**
	 * Digits are literal in SimpleDateFormat patterns, so this keeps only the hour: a time of
	 * 14:37:52 is printed as 14:00:00.
	 */
	public static final String DATE_HOUR_FMT = "yyyy-MM-dd HH:00:00";
	public static final String DATE_MIN_FMT = "yyyy-MM-dd HH:mm:00";
	
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat sdf = new SimpleDateFormat();

	public static Timestamp str2Timestamp(String dateStr) {
		// Timestamp.valueOf accepts only the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException for anything else.
		Timestamp ts = Timestamp.valueOf(dateStr);
		return ts;
	}

	public static String timestamp2Str(Timestamp timestamp, String dfm) {
		if (dfm == null) {
			sdf.applyPattern(DATE_SECOND_FMT);
		} else {
			sdf.applyPattern(dfm);
		}
		return sdf.format(timestamp);
	}

	public static String date2Str(Date date, String dfm) {
		if (dfm == null) {
			sdf.applyPattern(DATE_SECOND_FMT);
		} else {
			sdf.applyPattern(dfm);
		}
		return sdf.format(date);
	}

	public static String date2Str(long date, String dfm) {
		if (dfm == null) {
			sdf.applyPattern(DATE_SECOND_FMT);
		} else {
			sdf.applyPattern(dfm);
		}
		// Zero or negative millis give an empty string rather than a formatted epoch time; the
		// pattern is still applied first.
		return date <= 0 ? "" : sdf.format(new Date(date));
	}

	/**
	 * 当前是星期几（周一为1，周日为7）
	 */
	public static int getWeek() {
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so Sunday is moved to 7 and every other
		// day shifts down by one (Monday 2 becomes 1).
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		if (week == 1) {
			week = 7;
		} else {
			week -= 1;
		}

		return week;
	}

	/**
	 * 当前时间是本年的第几周
	 */
	public static int getWeekofYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		// The week number depends on the default locale's first day of week and its minimal days
		// in the first week.
		int week = calendar.get(Calendar.WEEK_OF_YEAR);

		return week;
	}

	/**
	 * 获取当前年
	 */
	public static int getYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		int year = calendar.get(Calendar.YEAR);

		return year;
	}

	/**
	 * 获取当前月
	 */
	public static int getMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		// Calendar.MONTH is zero-based, so March reads as 2 and is returned as 3.
		int month = calendar.get(Calendar.MONTH) + 1;

		return month;
	}

	/**
	 * 获取当前天
	 */
	public static int getDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		int day = calendar.get(Calendar.DATE);

		return day;
	}

	public static Date str2Date(String dateStr, String dfm) {
		Date date = null;
		if (dfm == null) {
			sdf.applyPattern(DATE_SECOND_FMT);
		} else {
			sdf.applyPattern(dfm);
		}
		try {
			// The default lenient parse rolls out-of-range fields over, so month 13 becomes
			// January of the next year. A ParseException only prints its stack trace and leaves
			// date null, so callers must check the result.
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 当月开始日期
	 */
	public static Date getFirstDayOfMonth() {
		Calendar cal_1 = Calendar.getInstance();// 获取当前日期
		cal_1.add(Calendar.MONTH, 0);
		// Only the day changes and the current time of day is kept, so the 17th at 10:30 becomes
		// the 1st at 10:30.
		cal_1.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为本月第一天

		return cal_1.getTime();
	}

	/**
	 * 当月季度
	 * 
	 * @return 1,2,3,4
	 */
	public static Integer getQuarter() {
		Calendar now = Calendar.getInstance();// 获取当前日期
		int month = now.get(Calendar.MONTH) + 1;
		Integer quarter = null;
		// Months 10 to 12 fall through to the last branch, so every month maps to a quarter from 1
		// to 4.
		if (month == 1 || month == 2 || month == 3) {
			quarter = 1;
		} else if (month == 4 || month == 5 || month == 6) {
			quarter = 2;
		} else if (month == 7 || month == 8 || month == 9) {
			quarter = 3;
		} else {
			quarter = 4;
		}

		return quarter;
	}
	
	public static void main(String[] args) {
		System.out.println(date2Str(getFirstDayOfMonth(), DATE_DAY_FMT));
	}
}

package cn.evritor.qiyu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Local dates and durations. The local "SQL" form of a time is "yyyy-MM-dd HH:mm:ss"; durations
 * are in seconds.
 */
public class DateUtil {

	private static final String SQL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String formatDateByFormat(Date date, String pattern) {
		return format(date, pattern);
	}

	/** "yyyy-MM-dd". */
	public static String formatDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	public static Date getCrurentTime() {
		return new Date();
	}

	/** Now in the SQL form. */
	public static String getCrurentTimeString() {
		return format(new Date(), SQL_FORMAT);
	}

	/** Now as "yyyy-MM-dd HH:mm". */
	public static String getTime() {
		return format(new Date(), "yyyy-MM-dd HH:mm");
	}

	/** Milliseconds since 1970 in the SQL form. */
	public static String getTimestampString(long timestamp) {
		return format(new Date(timestamp), SQL_FORMAT);
	}

	public static String getSqlFomatDateTime(Date date) {
		return format(date, SQL_FORMAT);
	}

	public static Date parseDatebySqlDateFormate(String date) throws ParseException {
		return new SimpleDateFormat(SQL_FORMAT, Locale.CHINA).parse(date);
	}

	/**
	 * Any time ISO8601 reads, in the SQL form; the text itself when it cannot be read.
	 */
	public static String changeDateFormat(String date) {
		try {
			return getSqlFomatDateTime(ISO8601.toDate(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** "yyyy-MM-dd"; null when it cannot be read. */
	public static Date parseDate(String date) {
		return parseDate(date, "yyyy-MM-dd");
	}

	/** null when the text does not fit the pattern. */
	public static Date parseDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** "yyyy-MM-dd", with or without a time after it. */
	public static Date stringToDateTime(String date) throws ParseException {
		return ISO8601.toDate(date);
	}

	/**
	 * Age in whole years of a birthday written year first, "yyyy-MM-dd" or "yyyy年MM月dd日".
	 */
	public static Integer getAgeByBirthday(String birthday) {
		int year = Integer.parseInt(birthday.substring(0, 4));
		int month = Integer.parseInt(birthday.substring(5, 7));
		int day = Integer.parseInt(birthday.substring(8, 10));
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		int nowMonth = now.get(Calendar.MONTH) + 1;
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}

	public static int getYear(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public static int getMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.MONTH) + 1;
	}

	public static int getDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/** "HH:mm". */
	public static String getHourMinute(Date date) {
		return format(date, "HH:mm");
	}

	/** "周一" to "周日". */
	public static String getWeekDayString(Date date) {
		String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return weekDays[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static boolean isSameDay(Date date1, Date date2) {
		return format(date1, "yyyyMMdd").equals(format(date2, "yyyyMMdd"));
	}

	/** Whole local days from date2 to date1. */
	public static int diffDate(Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		long day1 = (c1.getTimeInMillis() + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000L);
		long day2 = (c2.getTimeInMillis() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000L);
		return (int) (day1 - day2);
	}

	/** Whole minutes from date2 to date1. */
	public static int diffMinute(Date date1, Date date2) {
		return (int) ((date1.getTime() - date2.getTime()) / (60 * 1000L));
	}

	/**
	 * "刚刚", "5分钟前", "3小时前" within today, "昨天 08:30", else "yyyy-MM-dd".
	 */
	public static String friendlyDate(Date date) {
		Date now = new Date();
		long minutes = (now.getTime() - date.getTime()) / (60 * 1000L);
		if (isSameDay(date, now)) {
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			}
			return minutes / 60 + "小时前";
		}
		if (diffDate(now, date) == 1) {
			return "昨天 " + getHourMinute(date);
		}
		return format(date, "yyyy-MM-dd");
	}

	/** Days, hours, minutes: 90061 gives "1:01:01". */
	public static String diffDateFormatString2(long seconds) {
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60);
	}

	/** Hours and minutes in words: 4800 gives "1小时20分". */
	public static String diffDateFormatString21(long seconds) {
		if (seconds >= 3600) {
			return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分";
		}
		return seconds / 60 + "分";
	}

	/** Hours, minutes, seconds: 3725 gives "01:02:05". */
	public static String diffDateFormatString3(long seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** Hours and minutes: 5400 gives "1小时30分钟", 600 gives "10分钟". */
	public static String diffDateFormatString4(long seconds) {
		if (seconds >= 3600) {
			return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟";
		}
		return seconds / 60 + "分钟";
	}
}

package cn.evritor.qiyu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 times as the server sends and takes them. Parsing takes "2015-06-01T08:30:00Z",
 * offsets ("+08:00", "+0800", "+08"), fractions of a second, a space instead of "T", and a date
 * alone; a time without zone is local time, so "2015-06-01 08:30:00" (the local SQL form) parses
 * too. Output is UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class ISO8601 {

	private static final Pattern PATTERN = Pattern.compile(
			"(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	public static Calendar toCalendar(String iso8601string) throws ParseException {
		if (iso8601string == null) {
			throw new ParseException("null date", 0);
		}
		String text = iso8601string.trim();
		Matcher m = PATTERN.matcher(text);
		if (!m.matches()) {
			throw new ParseException("Unparseable date: \"" + iso8601string + "\"", 0);
		}
		TimeZone zone;
		String zoneText = m.group(8);
		if (zoneText == null) {
			zone = TimeZone.getDefault();
		} else if ("Z".equals(zoneText)) {
			zone = TimeZone.getTimeZone("UTC");
		} else {
			String digits = zoneText.substring(1).replace(":", "");
			String id = "GMT" + zoneText.charAt(0) + digits.substring(0, 2) + ":"
					+ (digits.length() > 2 ? digits.substring(2) : "00");
			zone = TimeZone.getTimeZone(id);
		}
		Calendar calendar = Calendar.getInstance(zone);
		calendar.clear();
		calendar.setLenient(false);
		calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1,
				Integer.parseInt(m.group(3)),
				m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
				m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
				m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		if (m.group(7) != null) {
			String millis = (m.group(7) + "00").substring(0, 3);
			calendar.set(Calendar.MILLISECOND, Integer.parseInt(millis));
		}
		try {
			calendar.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			throw new ParseException("Unparseable date: \"" + iso8601string + "\"", 0);
		}
		return calendar;
	}

	public static Date toDate(String iso8601string) throws ParseException {
		return toCalendar(iso8601string).getTime();
	}

	public static String utcDateString(Calendar calendar) {
		return format(calendar.getTime());
	}

	public static String nowUtc() {
		return format(new Date());
	}

	/**
	 * Any time toCalendar reads, as UTC; null when it cannot be read.
	 */
	public static String date2Utc(String date) {
		try {
			return format(toDate(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String date2Utc(Date date) {
		return format(date);
	}

	/**
	 * Offset of the local zone from UTC now, in whole hours: "8" in China.
	 */
	public static String getTimeZoneHours() {
		return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
	}

	private static String format(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}

/*
 * Turns travel records into daily StatSport entries and pads them into an unbroken run of days.
 * Each record becomes a StatSport tagged with a device MAC, by default the stored BLE device
 * address. It also carries the stored user id and a yyyy-MM-dd date built by getTime.
 * createEggAdapterData walks day by day from a start date to four days after today. For each day
 * it takes the matching entry out of dataList, or inserts an empty one carrying only the date.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.entity.StatSport;
import cn.evritor.qiyu.gson.entity.TravelRecord4Json;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatSportData {

	public static List<StatSport> travelRecordJsons2StatSports(
			List<TravelRecord4Json> recordList) {
		return travelRecordJsons2StatSports(recordList, PrefFactory
				.getBlePref().getDeviceAddress());
	}

	public static List<StatSport> travelRecordJsons2StatSports(
			List<TravelRecord4Json> recordList, String mac) {
		List<StatSport> list = new ArrayList<StatSport>();
		// recordList must not be null. A null element becomes a null entry in the result.
		for (TravelRecord4Json item : recordList) {
			list.add(travelRecordJson2StatSport(item, mac));
		}
		return list;
	}

	public static StatSport travelRecordJson2StatSport(TravelRecord4Json data,
			String mac) {
		StatSport statSport = null;
		if (data == null) {
			return statSport;
		}
		statSport = new StatSport();
		statSport.calories = (float) data.calories;
		statSport.distance = (float) data.distance;
		statSport.duration = (float) data.duration;
		statSport.mac = mac;
		// The user id comes from preferences at conversion time, not from the record.
		statSport.user_id = PrefFactory.getUserPref().getUserId();
		statSport.date = getTime(data);
		statSport.create_time = data.create_time;
		return statSport;
	}

	public static List<StatSport> createEggAdapterData(List<StatSport> dataList,
			String startTime) {
		List<StatSport> list = new ArrayList<StatSport>();
		// Both bounds are moved to midnight: endC four days ahead and startTempC four days back.
		Calendar endC = Calendar.getInstance();
		endC.add(Calendar.DAY_OF_YEAR, 4);
		endC.set(Calendar.MILLISECOND, 0);
		endC.set(Calendar.SECOND, 0);
		endC.set(Calendar.MINUTE, 0);
		endC.set(Calendar.HOUR_OF_DAY, 0);
		Calendar startTempC = Calendar.getInstance();
		startTempC.add(Calendar.DAY_OF_YEAR, -4);
		startTempC.set(Calendar.MILLISECOND, 0);
		startTempC.set(Calendar.SECOND, 0);
		startTempC.set(Calendar.MINUTE, 0);
		startTempC.set(Calendar.HOUR_OF_DAY, 0);

		if (dataList == null || dataList.size() == 0) {
			Date endDate = endC.getTime();
			Date startDate = startTempC.getTime();
			int dayCount = DateUtil.diffDate(endDate, startDate);
			// Adding one makes the loop emit the end day as well as the start day. That gives
			// today-4 through today+4 when diffDate returns the whole-day gap.
			dayCount += 1;
			Calendar day = Calendar.getInstance();
			day.setTime(startDate);
			for (int i = 0; i < dayCount; i++) {
				String date = DateUtil.format(day.getTime(), "yyyy-MM-dd");
				StatSport temp = new StatSport();
				temp.date = date;
				list.add(temp);
				day.add(Calendar.DAY_OF_YEAR, 1);
			}

			return list;
		}
		Date startDateTemp = DateUtil.parseDate(StringUtil.isEmpty(startTime) ? dataList
				.get(0).date : startTime);
		Calendar startC = Calendar.getInstance();
		startC.setTime(startDateTemp);
		// A start later than four days ago is pulled back to that day, so the window covers at
		// least today-4 through today+4. An earlier start extends the window back.
		if (startC.getTimeInMillis() > startTempC.getTimeInMillis()) {
			startC.setTimeInMillis(startTempC.getTimeInMillis());
		}
		startC.set(Calendar.MILLISECOND, 0);
		startC.set(Calendar.SECOND, 0);
		startC.set(Calendar.MINUTE, 0);
		startC.set(Calendar.HOUR_OF_DAY, 0);

		Date endDate = endC.getTime();
		Date startDate = startC.getTime();
		int dayCount = DateUtil.diffDate(endDate, startDate);
		dayCount += 1;

		Calendar day = Calendar.getInstance();
		day.setTime(startDate);
		for (int i = 0; i < dayCount; i++) {
			String date = DateUtil.format(day.getTime(), "yyyy-MM-dd");
			boolean isHas = false;
			// Dates must match as exact yyyy-MM-dd text. A matched entry is removed from the
			// caller's dataList, and the break right after the removal stops iterating the changed
			// list. Entries never matched, because they fall outside the window or repeat a date,
			// are not returned.
			for (StatSport item : dataList) {
				if (date.equals(item.date)) {
					list.add(item);
					isHas = true;
					dataList.remove(item);
					break;
				}
			}
			if (!isHas) {
				// 后台没有返回后该天数据
				StatSport temp = new StatSport();
				temp.date = date;
				list.add(temp);
			}
			day.add(Calendar.DAY_OF_YEAR, 1);
		}

		return list;
	}

	public static String getTime(TravelRecord4Json data) {
		if (data == null || data.date == null) {
			return null;
		}
		Calendar time = Calendar.getInstance();
		// Each date part overrides today's value only when present, so missing parts fall back to
		// today.
		if (data.date.year != null) {
			time.set(Calendar.YEAR, data.date.year);
		}
		if (data.date.month != null) {
			// The record's month is 1-based while Calendar.MONTH is 0-based, so month 3 is stored
			// as 2.
			time.set(Calendar.MONTH, data.date.month - 1);
		}
		if (data.date.day != null) {
			time.set(Calendar.DAY_OF_MONTH, data.date.day);
		}
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		return DateUtil.format(time.getTime(), "yyyy-MM-dd");
	}
}

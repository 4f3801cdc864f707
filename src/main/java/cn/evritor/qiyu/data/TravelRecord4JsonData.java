/*
 * Parses travel records from a JSON array and formats a record's date with ISO8601.utcDateString,
 * after setting hour, minute and second to zero.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.gson.entity.TravelRecord4Json;
import cn.evritor.qiyu.util.ISO8601;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TravelRecord4JsonData {
	public static List<TravelRecord4Json> parserTravelRecordJson(String jsonStr) {
		List<TravelRecord4Json> itemList4Json = new ArrayList<TravelRecord4Json>();
		try {
			Gson gson = new Gson();
			itemList4Json = gson.fromJson(jsonStr, new TypeToken<List<TravelRecord4Json>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemList4Json;
	}

	public static String getUTCTime(TravelRecord4Json item) {
		if (item == null || item.date == null) {

			return null;
		}
		// Starts from the current time, so a missing year, month or day keeps today's value. The
		// record's month is 1-based and is shifted to Calendar's 0-based field.
		Calendar temp = Calendar.getInstance();
		if (item.date.year != null) {

			temp.set(Calendar.YEAR, item.date.year);
		}
		if (item.date.month != null) {

			temp.set(Calendar.MONTH, item.date.month - 1);
		}
		if (item.date.day != null) {

			temp.set(Calendar.DAY_OF_MONTH, item.date.day);
		}

		temp.set(Calendar.HOUR_OF_DAY, 0);
		temp.set(Calendar.MINUTE, 0);
		temp.set(Calendar.SECOND, 0);
		return ISO8601.utcDateString(temp);

	}

}

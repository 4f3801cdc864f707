/*
 * JSON form of a stored history record. transformHistory4Db2History4Json copies a History4Db field
 * by field, turns its start and end dates into UTC strings with ISO8601, and flattens the distance
 * segments into a float array.
 */
package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.util.ISO8601;

import java.io.Serializable;

public class History4Json implements Serializable {

	public String mac;
	public String date_s;
	public String date_e;
	public String src;
	public int stop_count;
	public long stop_duration;
	public HistoryDistance4Json distance;
	public HistorySpeed4Json speed;
	public float calories;

	public static History4Json transformHistory4Db2History4Json(History4Db historyDb) {
		History4Json json = new History4Json();
		json.calories = historyDb.calories;
		json.mac = historyDb.mac;
		// If a date conversion throws, the exception is printed and the unset date stays null;
		// date_e is converted first, so a failure there also skips date_s.
		try {
			json.date_e = ISO8601.date2Utc(historyDb.date_e);
			json.date_s = ISO8601.date2Utc(historyDb.date_s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		json.src = historyDb.src;
		json.stop_count = historyDb.stop_count;
		json.stop_duration = historyDb.stop_duration;

		// A distance object is attached even when historyDb.distance is null, and then keeps
		// seg_step 60, total 0 and null segs.
		HistoryDistance4Json historyDistance4Json = new HistoryDistance4Json();
		if (historyDb.distance != null) {
			historyDistance4Json.seg_step = historyDb.distance.seg_step;
			if (historyDb.distance.segs != null) {
				// Each segment's seg value is copied in order, so segments 0.5, 0.7, 0.6 become
				// [0.5, 0.7, 0.6].
				float[] segArray = new float[historyDb.distance.segs.size()];
				for (int i = 0; i < segArray.length; i++) {
					segArray[i] = historyDb.distance.segs.get(i).seg;
				}
				historyDistance4Json.segs = segArray;
			}
			historyDistance4Json.total = historyDb.distance.total;
		}
		json.distance = historyDistance4Json;

		// Speed is also always attached, with avg and max left at 0 when historyDb.speed is null.
		HistorySpeed4Json historySpeed4Json = new HistorySpeed4Json();
		if (historyDb.speed != null) {
			historySpeed4Json.avg = historyDb.speed.avg;
			historySpeed4Json.max = historyDb.speed.max;
		}
		json.speed = historySpeed4Json;
		return json;
	}
}

/*
 * Converts travel-history records between the JSON form and the database entities, and turns a
 * history's distance segments into chart data. The JSON-to-DB direction links the distance back to
 * its history and each segment back to its distance, and stamps every child with the user id from
 * preferences. The DB-to-JSON direction copies the values back without those links. convert2Chart
 * reads only the JSON form, so a database row has to pass through convertDB2Json before it can be
 * charted.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.entity.HistoryDistance;
import cn.evritor.qiyu.entity.HistorySpeed;
import cn.evritor.qiyu.entity.Segs4Db;
import cn.evritor.qiyu.gson.entity.TravelHistory4Json;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;

import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelHistoryData {

	public static List<TravelHistory4Json> parserTravelHistoryJson(String jsonStr) {
		List<TravelHistory4Json> history4Json = new ArrayList<TravelHistory4Json>();
		try {
			Gson gson = new Gson();
			history4Json = gson.fromJson(jsonStr, new TypeToken<List<TravelHistory4Json>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return history4Json;
	}

	public static List<History4Db> convertJsons2DBs(List<TravelHistory4Json> jsonList) {
		// Null input gives null, not an empty list, and a null element becomes a null entry
		// because convertJson2DB returns null for it.
		List<History4Db> mList = null;
		if (jsonList != null) {
			mList = new ArrayList<History4Db>();
			for (TravelHistory4Json item : jsonList) {
				History4Db mItem = convertJson2DB(item);
				mList.add(mItem);
			}
		}
		return mList;
	}

	public static List<TravelHistory4Json> convertDBs2Jsons(List<History4Db> jsonList) {
		List<TravelHistory4Json> mList = null;
		if (jsonList != null) {
			mList = new ArrayList<TravelHistory4Json>();
			for (History4Db item : jsonList) {
				TravelHistory4Json mItem = convertDB2Json(item);
				mList.add(mItem);
			}
		}
		return mList;
	}

	public static History4Db convertJson2DB(TravelHistory4Json json) {
		/**
		 * 将json的历史记录转化为数据库存储用到的对象
		 */
		if (json == null) {
			return null;
		}
		History4Db dataDb = new History4Db();
		dataDb.calories = json.calories;
		try {
			// The ISO-8601 string is parsed and rewritten as yyyy-MM-dd HH:mm:ss text. If parsing
			// fails, the exception is only printed and date_e is not assigned.
			dataDb.date_e = DateUtil.format(ISO8601.toCalendar(json.date_e).getTime(), "yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			dataDb.date_s = DateUtil.format(ISO8601.toCalendar(json.date_s).getTime(), "yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			e.printStackTrace();
		}

		dataDb.mac = json.mac;
		dataDb.src = json.src;

		dataDb.stop_count = json.stop_count;
		dataDb.stop_duration = json.stop_duration;
		dataDb.duration = json.duration;
		if (json.distance != null) {
			dataDb.distance = new HistoryDistance();
			dataDb.distance.parent_history = dataDb;
			// seg_step is truncated to int and total is narrowed to float. The distance is created
			// before its segments so that each Segs4Db can point back to it.
			dataDb.distance.seg_step = (int) json.distance.seg_step;
			dataDb.distance.segs = convertArray2List(json.distance.segs, dataDb.distance);
			dataDb.distance.total = (float) json.distance.total;

			dataDb.distance.user_id = PrefFactory.getUserPref().getUserId();

		}
		if (json.speed != null) {
			dataDb.speed = new HistorySpeed();
			dataDb.speed.avg = (float) json.speed.avg;
			dataDb.speed.max = (float) json.speed.max;
			dataDb.speed.parent_history = dataDb;
			dataDb.speed.user_id = PrefFactory.getUserPref().getUserId();
		}
		return dataDb;
	}

	public static TravelHistory4Json convertDB2Json(History4Db jsonDB) {
		if (jsonDB == null) {
			return null;
		}

		TravelHistory4Json data = new TravelHistory4Json();
		data.calories = jsonDB.calories;
		try {
			data.date_e = ISO8601.date2Utc(jsonDB.date_e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			data.date_s = ISO8601.date2Utc(jsonDB.date_s);
		} catch (Exception e) {
			e.printStackTrace();
		}

		data.mac = jsonDB.mac;
		data.src = jsonDB.src;
		data.duration = jsonDB.duration;
		data.stop_count = jsonDB.stop_count;
		data.stop_duration = jsonDB.stop_duration;
		if (jsonDB.distance != null) {
			data.distance = new TravelHistory4Json.Distance();
			data.distance.seg_step = jsonDB.distance.seg_step;
			// An empty segment list comes back as null, not an empty array, and convert2Chart
			// treats that as having no data.
			data.distance.segs = convertList2Array(jsonDB.distance.segs);
			data.distance.total = jsonDB.distance.total;
		}
		if (jsonDB.speed != null) {
			data.speed = new TravelHistory4Json.Speed();
			data.speed.avg = jsonDB.speed.avg;
			data.speed.max = jsonDB.speed.max;
		}
		return data;
	}

	public static Map<String, ArrayList> convert2Chart(TravelHistory4Json his) {
		// Returns an empty map when there are no segments. Otherwise key x holds the label strings
		// and key y holds the chart Entry values, the same number of each.
		Map<String, ArrayList> peties = new HashMap<String, ArrayList>();
		/**
		 * 将距离集合数组转化为对应的速度图表
		 */
		if (his == null || his.distance == null || his.distance.segs == null) {

			return peties;
		}
		double[] seg = his.distance.segs;
		// start and end become the first and last nonzero segments, so leading and trailing zeros
		// are dropped. If every value is zero, they stay at the ends of the array.
		int start = 0, end = seg.length - 1;
		for (int i = 0; i < seg.length; i++) {
			if (seg[i] != 0) {
				start = i;
				break;
			}
		}
		for (int i = seg.length - 1; i >= 0; i--) {
			if (seg[i] != 0) {
				end = i;
				break;
			}
		}
		// 分析点划分

		int repeat = 0;
		int count = 0;
		boolean iszear = false;
		for (int i = start; i <= end; i++) {
			if (seg[i] == 0) {
				repeat++;
				if (!iszear) {
					// 标示第一次的循环
					iszear = true;
					count++;
				}
			} else {
				iszear = false;
				// 标示第一次的非零

			}

		}

		// repeat counts the zeros inside the range and count counts the runs of zeros, so each run
		// collapses to one point; e.g. segs 0,5,0,0,3,0 give start 1, end 4, repeat 2, count 1,
		// and truecount 4 - 2 + 1 = 3.
		int truecount = end - start + 1 - repeat + count;
		LogUtils.i("**********************the true count is " + truecount);

		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		double total = his.distance.total;
		// Labels are running multiples of total/(truecount*1000) shown with two decimals; e.g.
		// total 3000 with truecount 3 gives 1.00, 2.00 and 3.00.
		double count2double = total / (truecount * 1000);
		for (int i = 0; i < truecount; i++) {
			double xValue = count2double * (i + 1);
			xValues.add(String.format("%.2f", xValue));
			LogUtils.i("***************the xvalue is " + xValues.get(i));
		}

		boolean isfirst = false;
		float min = 0;
		int i = 0;
		int j = 0;
		for (i = start; i <= end; i++) {
			double a = seg[i];
			// Only the first zero of each run is kept and the rest are skipped, matching the
			// collapse in truecount, so y entry j lines up with x label j.
			if (a == 0) {
				if (isfirst) {
					// 如果已经有第一重复,则跳出这次循环
					continue;
				} else {
					isfirst = true;
				}

			} else {
				isfirst = false;
			}
			// Each segment value is scaled by 10 * 3.6 / 60, which is 0.6; a segment of 5 gives a
			// speed of 3.0.
			float speed = (float) (a * 10 * 3.6 / 60);
			if (i == start) {
				min = speed;
			} else {
				if (speed < min) {
					min = speed;
				}
			}
			if (speed < min) {
				speed = min;
			}
			LogUtils.i("********************the speed is " + speed);
			Entry temp = new Entry(speed, j);
			yValues.add(temp);
			j++;
		}
		peties.put("x", xValues);
		peties.put("y", yValues);
		return peties;
	}

	public static List<Segs4Db> convertArray2List(double[] array, HistoryDistance parent) {
		List<Segs4Db> list = new ArrayList<Segs4Db>();
		if (array != null) {
			for (double item : array) {
				Segs4Db temp = new Segs4Db();
				temp.parent = parent;
				temp.seg = (float) item;
				// Each segment is linked to parent and stamped with the current user id. A null
				// array gives an empty list.
				temp.user_id = PrefFactory.getUserPref().getUserId();
				list.add(temp);
			}
			return list;
		}
		return list;
	}

	public static double[] convertList2Array(List<Segs4Db> list) {
		if (list != null && list.size() > 0) {
			double[] temp = new double[list.size()];
			int i = 0;
			for (Segs4Db item : list) {
				temp[i] = item.seg;
				i++;
			}
			return temp;
		}
		return null;
	}
}

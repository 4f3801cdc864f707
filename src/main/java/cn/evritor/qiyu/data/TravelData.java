/*
 * Helpers for travel lists exchanged as JSON. They parse a JSON array into Travel4Json items and
 * sort items by their date_s string. They also merge a newly fetched page into an existing list
 * without duplicate ids, and convert a Travel or a coordinate list into JSON-side shapes.
 * getAddType and addMoreList both call sortTravel, which reorders the list it is given in place,
 * so callers holding those lists see the new order.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TravelData extends BaseData {

	public static List<Travel4Json> parserTravelJson(String jsonStr) {
		// Starts as an empty list, so a parse failure, caught below, returns an empty list instead
		// of throwing.
		List<Travel4Json> travel4Json = new ArrayList<Travel4Json>();
		try {
			Gson gson = new Gson();
			travel4Json = gson.fromJson(jsonStr, new TypeToken<List<Travel4Json>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return travel4Json;
	}

	/**
	 * Sorts the list in place by the date_s string. ORDER_DESC puts the newest first and ORDER_ASC
	 * the oldest first. Any other order, or a null date on either side, counts as equal, and the
	 * stable sort keeps those items where they were.
	 */
	public static void sortTravel(List<Travel4Json> mTravelList, final int currOrder) {
		Collections.sort(mTravelList, new Comparator<Travel4Json>() {
			@Override
			public int compare(Travel4Json lhs, Travel4Json rhs) {
				int result = 0;
				switch (currOrder) {
				case ORDER_DESC: // 时间降序
					// Dates are compared as text, so the order matches time order only while every
					// date_s has the same fixed-width layout, such as the UTC strings
					// getTravel4Json produces.
					String time1 = lhs.date_s;
					String time2 = rhs.date_s;
					if (time1 != null && time2 != null) {
						result = time2.compareToIgnoreCase(time1);
					}
					break;
				case ORDER_ASC: // 时间升序
					String time3 = lhs.date_s;
					String time4 = rhs.date_s;
					if (time3 != null && time4 != null) {
						result = time3.compareToIgnoreCase(time4);
					}
					break;
				}
				return result;
			}
		});
	}

	/**
	 * 删除targetlist中与fromlist中id相同的项
	 */

	public static List<Travel4Json> deleteTravelItem(List<Travel4Json> from, List<Travel4Json> tagetlist) {
		List<Travel4Json> newList = new ArrayList<Travel4Json>();
		// Keeps the items of tagetlist whose id matches no id in from; e.g. target ids 1, 2, 3 and
		// from ids 2 give a new list holding 1 and 3. An item with an empty id is always kept.
		if (tagetlist == null || tagetlist.size() == 0) {
			// 目标列表为空
			return newList;
		}
		if (from == null || from.size() == 0) {
			// 用于比较的列表为空,直接返回目标列表
			newList = tagetlist;
		} else {

			for (Travel4Json item : tagetlist) {
				newList.add(item);
				for (Travel4Json itemAdd : from) {
					/**
					 * 查看是否由相同ID的item,有则删除
					 */
					if (!StringUtil.isEmpty(itemAdd.id) && !StringUtil.isEmpty(item.id)) {
						if (itemAdd.id.equals(item.id)) {
							newList.remove(item);
							break;
						}
					}
				}
			}

		}
		return newList;
	}

	/**
	 * 获得将要添加的列表跟原有列表的合法性结果
	 * 
	 * @param addList
	 * @param tagetlist
	 * @return 3为合法，4为非法
	 */
	public static int getAddType(List<Travel4Json> addList, List<Travel4Json> tagetlist) {
		// addList, when not null, is sorted newest first in place.
		if (addList != null) {
			sortTravel(addList, ORDER_DESC);
		}
		int result = 0;
		if (addList != null && addList.size() > 0 && tagetlist != null && tagetlist.size() > 0) {
			Travel4Json traveladdf = addList.get(0);
			Travel4Json travelladd = addList.get(addList.size() - 1);
			Travel4Json traveltf = tagetlist.get(0);
			Travel4Json traveltl = tagetlist.get(tagetlist.size() - 1);
			// Only the last added item, the oldest after the sort, is compared with the first item
			// of tagetlist, which this method does not sort. 3 means that oldest date still sorts
			// after it; null lists, empty lists or a null date give 4, and the initial 0 is never
			// returned.
			if (travelladd.date_s != null && traveltf.date_s != null
					&& travelladd.date_s.compareToIgnoreCase(traveltf.date_s) > 0) {
				result = 3;
			} else {
				result = 4;
			}
		} else {
			// 得到的更多的数据列表为空或者原有的列表为空
			result = 4;
		}
		return result;
	}

	/**
	 * 添加一个新的列表到原有的列表中 1.首先删除重复的元素。 2.再添加不重复的元素
	 * 
	 * @param addList
	 * @param tagetlist
	 */
	public static List<Travel4Json> addMoreList(List<Travel4Json> addList, List<Travel4Json> tagetlist) {
		List<Travel4Json> resulteList = new ArrayList<Travel4Json>();
		if (addList == null || addList.size() == 0) {
			resulteList = tagetlist != null ? tagetlist : resulteList;
		} else if (tagetlist == null || tagetlist.size() == 0) {
			// 原有的列表为空
			resulteList = addList;
		} else {
			// 1.首先得到所有和原有列表中没有出现过的旅行
			List<Travel4Json> newList = deleteTravelItem(tagetlist, addList);
			tagetlist.addAll(newList);
			resulteList = tagetlist;
		}
		// Whichever list was chosen, including the caller's addList or tagetlist, is reordered
		// newest first in place before it is returned.
		sortTravel(resulteList, ORDER_DESC);
		return resulteList;

	}

	public static Travel4Json getTravel4Json(Travel travel) {
		// travel must not be null. The nested distance, speed, elevation and route objects are
		// always created, so a null source part yields a default-valued object rather than null.
		Travel4Json travel4Json = new Travel4Json();
		travel4Json.title = travel.title;
		travel4Json.id = travel.id + "";
		travel4Json.isUpload = travel.isUpload;
		travel4Json.date_s = ISO8601.date2Utc(travel.date_s);
		travel4Json.date_e = ISO8601.date2Utc(travel.date_e);
		travel4Json.duration = travel.duration;
		travel4Json.calories = travel.calories;
		travel4Json.visible_limit = travel.visible_limit;
		travel4Json.distance = new Travel4Json.Distance4Json();
		if (travel.distance != null) {
			travel4Json.distance.ascend = travel.distance.ascend;
			travel4Json.distance.descend = travel.distance.descend;
			travel4Json.distance.total = travel.distance.total;
		}
		travel4Json.speed = new Travel4Json.Speed4Text();
		if (travel.speed != null) {
			travel4Json.speed.avg = travel.speed.avg;
			travel4Json.speed.max = travel.speed.max;
			travel4Json.speed.avg_pace = 0;
		}
		travel4Json.elevation = new Travel4Json.Elevation4Json();
		if (travel.elevation != null) {
			travel4Json.elevation.ascend = travel.elevation.ascend;
			travel4Json.elevation.descend = travel.elevation.descend;
			travel4Json.elevation.max = travel.elevation.max;
		}
		travel4Json.route = new Route4Json();
		if (travel.route != null) {
			travel4Json.route.thumbnail = travel.route.thumbnail;
			travel4Json.route.thumbnail = travel.route.thumbnail;
			travel4Json.route.title = travel.route.route_name;
			travel4Json.route.geojson = travel.route.geojson;
		}
		return travel4Json;
	}

	public static double[][] list2arry(List<Coordinates> list) {
		// A null list gives null, and an empty list gives an array of length zero. Each row holds
		// latitude at index 0 and longitude at index 1.
		if (list == null) {
			return null;
		}
		double[][] temp = new double[list.size()][2];
		for (int i = 0; i < list.size(); i++) {
			temp[i][0] = list.get(i).latitude;
			temp[i][1] = list.get(i).longitude;
		}
		return temp;

	}
}

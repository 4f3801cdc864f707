/*
 * Applies the same list helpers as RouteBookData to Route4Json records. They parse a JSON array
 * with Gson, sort by created_at text, filter by id, and merge a fetched page into an existing
 * list. getAddType and addMoreList both sort their lists newest-first in place. addMoreList
 * appends to the caller's tagetlist. The class also maps a Route to a Route4Json and a Coordinates
 * list to a latitude/longitude array.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteJsonData extends BaseData {
	public static List<Route4Json> parserRouteJson(String json) {
		List<Route4Json> list = new ArrayList<Route4Json>();
		try {
			// A parse failure is printed and the empty list is returned. Input that Gson maps to
			// null returns null.
			list = new Gson().fromJson(json, new TypeToken<List<Route4Json>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void sortRoute(List<Route4Json> list, final int currOrder) {
		// Strings compare ignoring case, so under ORDER_DESC the later created_at text comes
		// first. When either value is null the pair counts as equal.
		Collections.sort(list, new Comparator<Route4Json>() {
			@Override
			public int compare(Route4Json lhs, Route4Json rhs) {
				int result = 0;
				switch (currOrder) {
				case ORDER_DESC:
					String time1 = lhs.created_at;
					String time2 = rhs.created_at;
					if (time1 != null && time2 != null) {
						result = time2.compareToIgnoreCase(time1);
					}
					break;
				case ORDER_ASC:
					time1 = lhs.created_at;
					time2 = rhs.created_at;
					if (time1 != null && time2 != null) {
						result = time1.compareToIgnoreCase(time2);
					}
					break;
				}
				return result;
			}
		});
	}

	/**
	 * Keeps the tagetlist entries whose non-empty id is absent from from. An empty tagetlist gives
	 * a new empty list, while an empty from returns tagetlist itself rather than a copy.
	 */
	public static List<Route4Json> deleteRouteItem(List<Route4Json> from,
			List<Route4Json> tagetlist) {
		List<Route4Json> newList = new ArrayList<Route4Json>();

		if (tagetlist == null || tagetlist.size() == 0) {
			return newList;
		}
		if (from == null || from.size() == 0) {
			return tagetlist;
		}

		for (Route4Json item : tagetlist) {
			newList.add(item);
			for (Route4Json itemI : from) {
				if (!StringUtil.isEmpty(itemI.id)
						&& !StringUtil.isEmpty(item.id)
						&& itemI.id.equals(item.id)) {
					newList.remove(item);
					break;
				}
			}
		}
		return newList;
	}

	// 3: the added items are all newer than the list head, 4: append to the bottom
	public static int getAddType(List<Route4Json> addList,
			List<Route4Json> tagetlist) {
		int resultType = 4;
		if (addList != null) {
			sortRoute(addList, ORDER_DESC);
		}
		if (addList != null && addList.size() > 0 && tagetlist != null
				&& tagetlist.size() > 0) {
			Route4Json addfirst = addList.get(0);
			Route4Json addlast = addList.get(addList.size() - 1);
			Route4Json targetfirst = tagetlist.get(0);
			Route4Json targetlast = tagetlist.get(tagetlist.size() - 1);
			// After the descending sort, addlast is the oldest added item. Result 3 needs even
			// that item to sort after tagetlist's first element.
			if (addlast.created_at.compareToIgnoreCase(targetfirst.created_at) > 0) {
				resultType = 3;
			}
		}
		return resultType;
	}

	/**
	 * addList, tagetlist需不包含重复数据
	 */
	public static List<Route4Json> addMoreList(List<Route4Json> addList,
			List<Route4Json> tagetlist) {
		List<Route4Json> resulteList = new ArrayList<Route4Json>();
		if (addList == null || addList.size() == 0) {
			resulteList = tagetlist;
		} else if (tagetlist == null || tagetlist.size() == 0) {
			resulteList = addList;
		} else {
			// Only added entries with an id not already in tagetlist are appended. The caller's
			// tagetlist grows in place and is then sorted newest-first.
			tagetlist.addAll(deleteRouteItem(tagetlist, addList));
			resulteList = tagetlist;
		}
		if (resulteList != null) {
			sortRoute(resulteList, ORDER_DESC);
		}
		return resulteList;
	}

	public static Route4Json route4Json(Route route) {
		if (route == null) {
			return null;
		}
		// The result's id and coordinates are left at their defaults.
		Route4Json route4Json = new Route4Json();
		route4Json.created_at = ISO8601.date2Utc(route.creat_time);
		route4Json.distance = route.distance;
		route4Json.title = route.route_name;
		route4Json.thumbnail = route.thumbnail;
		route4Json.geojson = route.geojson;
		route4Json.gpsPositions = route.gpsPositions;
		return route4Json;
	}

	public static double[][] list2arry(List<Coordinates> list) {
		if (list == null) {
			return null;
		}
		// Row i holds {latitude, longitude}, matching the layout that arry2list reads back.
		double[][] coordinates = new double[list.size()][2];
		for (int i = 0; i < list.size(); i++) {
			coordinates[i][0] = list.get(i).latitude;
			coordinates[i][1] = list.get(i).longitude;
		}

		return coordinates;
	}
}

/*
 * Helpers for lists of RouteBook records. They parse a JSON array with Gson, sort by created_at
 * text, drop entries whose id appears in another list, and merge a newly fetched page into an
 * existing list. getAddType and addMoreList sort the caller's lists in place. addMoreList also
 * appends to the caller's tagetlist. The class also maps a Route to a Route4Json and a Coordinates
 * list to a latitude/longitude array.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.gson.entity.RouteBook;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteBookData extends BaseData {
	public static List<RouteBook> parserRouteJson(String json) {
		List<RouteBook> list = new ArrayList<RouteBook>();
		try {
			// A parse failure is printed and the empty list is returned. Input that Gson maps to
			// null, such as the literal null, returns null instead.
			list = new Gson().fromJson(json, new TypeToken<List<RouteBook>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void sortRoute(List<RouteBook> list, final int currOrder) {
		// Sorts in place by comparing created_at as text, so order matches time only while every
		// timestamp shares one fixed-width format. A null on either side compares equal, and any
		// currOrder other than ORDER_DESC or ORDER_ASC leaves the order unchanged.
		Collections.sort(list, new Comparator<RouteBook>() {
			@Override
			public int compare(RouteBook lhs, RouteBook rhs) {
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
	 * Returns the entries of tagetlist whose id matches no id in from, in tagetlist order. For
	 * example, from ids {a, b} and tagetlist ids {b, c} give only c. Entries with an empty id
	 * never match, so they are kept. An empty tagetlist gives a new empty list, but an empty from
	 * returns tagetlist itself, not a copy.
	 */
	public static List<RouteBook> deleteRouteItem(List<RouteBook> from,
			List<RouteBook> tagetlist) {
		List<RouteBook> newList = new ArrayList<RouteBook>();

		if (tagetlist == null || tagetlist.size() == 0) {
			return newList;
		}
		if (from == null || from.size() == 0) {
			return tagetlist;
		}

		for (RouteBook item : tagetlist) {
			newList.add(item);
			for (RouteBook itemI : from) {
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
	public static int getAddType(List<RouteBook> addList,
			List<RouteBook> tagetlist) {
		int resultType = 4;
		if (addList != null) {
			sortRoute(addList, ORDER_DESC);
		}
		if (addList != null && addList.size() > 0 && tagetlist != null
				&& tagetlist.size() > 0) {
			RouteBook addfirst = addList.get(0);
			RouteBook addlast = addList.get(addList.size() - 1);
			RouteBook targetfirst = tagetlist.get(0);
			RouteBook targetlast = tagetlist.get(tagetlist.size() - 1);
			// addList is now newest-first, so addlast is its oldest item. Result 3 is chosen only
			// when even that item's created_at sorts after the first element of tagetlist.
			if (addlast.created_at.compareToIgnoreCase(targetfirst.created_at) > 0) {
				resultType = 3;
			}
		}
		return resultType;
	}

	/**
	 * addList, tagetlist需不包含重复数据
	 */
	public static List<RouteBook> addMoreList(List<RouteBook> addList,
			List<RouteBook> tagetlist) {
		List<RouteBook> resulteList = new ArrayList<RouteBook>();
		if (addList == null || addList.size() == 0) {
			resulteList = tagetlist;
		} else if (tagetlist == null || tagetlist.size() == 0) {
			resulteList = addList;
		} else {
			// deleteRouteItem(tagetlist, addList) yields the added entries whose id is not yet in
			// tagetlist. Only those are appended, to the caller's own list, before the final sort.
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
		// Only the fields below are copied, so the result's id and coordinates keep their
		// defaults.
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
		// Row i holds {latitude, longitude} of element i; a one-point list becomes a 1×2 array.
		double[][] coordinates = new double[list.size()][2];
		for (int i = 0; i < list.size(); i++) {
			coordinates[i][0] = list.get(i).latitude;
			coordinates[i][1] = list.get(i).longitude;
		}

		return coordinates;
	}
}

/*
 * Parses and merges Travel4Json records and maps one onto the Travel object tree. parserTravelJson
 * decodes a JSON array with Gson and adds a static map thumbnail to each route that has points.
 * sortTravel, deleteTravelItem, getAddType and addMoreList order and combine lists by date_s text
 * and id, changing the caller's lists in place. travel4Json2Travel builds a Travel whose distance,
 * speed, elevation and route children each point back to it.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.aidl.TravelDistance;
import cn.evritor.qiyu.aidl.TravelElevation;
import cn.evritor.qiyu.aidl.TravelSpeed;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Travel4JsonData extends BaseData {
	public static List<Travel4Json> parserTravelJson(String json, int weight,
			int heigth, int thumb_width, int scale, int zoom) {
		List<Travel4Json> list = new ArrayList<Travel4Json>();
		try {
			list = new Gson().fromJson(json, new TypeToken<List<Travel4Json>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result or an empty list skips the thumbnail step.
		if (list == null || list.size() == 0) {
			return list;
		}

		for (Travel4Json item : list) {
			// Every parsed item needs a non-null route and coordinates array here. The thumbnail
			// is built from the coordinates plus the size, scale and zoom arguments, and it
			// replaces any thumbnail from the JSON.
			if (item.route.coordinates.length != 0) {
				item.route.thumbnail = AMapUtil.parseToAmapStaticThumb(
						item.route.coordinates, weight, heigth, thumb_width,
						scale, zoom);
			}
		}

		return list;
	}

	public static void sortTravel(List<Travel4Json> travels,
			final int currOrder) {
		// Orders by date_s compared as text ignoring case, newest first under ORDER_DESC. A null
		// date_s on either side makes the pair equal.
		Collections.sort(travels, new Comparator<Travel4Json>() {
			@Override
			public int compare(Travel4Json lhs, Travel4Json rhs) {
				int result = 0;
				switch (currOrder) {
				case ORDER_DESC:
					String time1 = lhs.date_s;
					String time2 = rhs.date_s;
					if (time1 != null && time2 != null) {
						result = time2.compareToIgnoreCase(time1);
					}
					break;
				case ORDER_ASC:
					time1 = lhs.date_s;
					time2 = rhs.date_s;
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
	 * Keeps the tagetlist entries whose non-empty id matches none in from. An empty from returns
	 * tagetlist itself.
	 */
	public static List<Travel4Json> deleteTravelItem(List<Travel4Json> from,
			List<Travel4Json> tagetlist) {
		List<Travel4Json> newList = new ArrayList<Travel4Json>();

		if (tagetlist == null || tagetlist.size() == 0) {
			return newList;
		}
		if (from == null || from.size() == 0) {
			return tagetlist;
		}

		for (Travel4Json item : tagetlist) {
			newList.add(item);
			for (Travel4Json itemI : from) {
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
	public static int getAddType(List<Travel4Json> addList,
			List<Travel4Json> tagetlist) {
		int resultType = 4;
		if (addList != null) {
			sortTravel(addList, ORDER_DESC);
		}
		if (addList != null && addList.size() > 0 && tagetlist != null
				&& tagetlist.size() > 0) {
			Travel4Json addfirst = addList.get(0);
			Travel4Json addlast = addList.get(addList.size() - 1);
			Travel4Json targetfirst = tagetlist.get(0);
			Travel4Json targetlast = tagetlist.get(tagetlist.size() - 1);
			// Unlike the created_at versions, a null date_s on either item keeps the default 4.
			if (addlast.date_s != null && targetfirst.date_s != null
					&& addlast.date_s.compareToIgnoreCase(targetfirst.date_s) > 0) {
				resultType = 3;
			}
		}
		return resultType;
	}

	/**
	 * addList, tagetlist需不包含重复数据
	 */
	public static List<Travel4Json> addMoreList(List<Travel4Json> addList,
			List<Travel4Json> tagetlist) {
		List<Travel4Json> resulteList = new ArrayList<Travel4Json>();
		if (addList == null || addList.size() == 0) {
			resulteList = tagetlist;
		} else if (tagetlist == null || tagetlist.size() == 0) {
			resulteList = addList;
		} else {
			// No id filtering or re-sort happens here, unlike RouteJsonData.addMoreList. addList
			// is appended as given to the caller's tagetlist, so any overlap between the two lists
			// stays in the result.
			tagetlist.addAll(addList);
			resulteList = tagetlist;
		}
		return resulteList;
	}

	public static Travel travel4Json2Travel(Travel4Json travel4Json) {
		// travel4Json must not be null; it is read without a check.
		Travel travel = new Travel();
		travel.service_id = travel4Json.id;
		travel.isUpload = travel4Json.isUpload;
		travel.isCollected = travel4Json.isCollected;
		travel.title = travel4Json.title;
		travel.date_s = travel4Json.date_s;
		travel.date_e = travel4Json.date_e;
		travel.duration = travel4Json.duration;
		travel.calories = travel4Json.calories;

		travel.visible_limit = travel4Json.visible_limit;

		// Each child is created even when its JSON part is null. The returned Travel therefore
		// never has a null distance, speed, elevation or route, only default-valued ones.
		TravelDistance distance = new TravelDistance();
		if (travel4Json.distance != null) {
			distance.total = travel4Json.distance.total;
			distance.ascend = travel4Json.distance.ascend;
			distance.descend = travel4Json.distance.descend;
		}
		travel.distance = distance;
		distance.parent_travel = travel;

		TravelSpeed speed = new TravelSpeed();
		if (travel4Json.speed != null) {
			speed.avg = travel4Json.speed.avg;
			speed.max = travel4Json.speed.max;
			speed.avg_pace = travel4Json.speed.avg_pace;
		}
		travel.speed = speed;
		speed.parent_travel = travel;

		TravelElevation elevation = new TravelElevation();
		if (travel4Json.elevation != null) {
			elevation.ascend = travel4Json.elevation.ascend;
			elevation.descend = travel4Json.elevation.descend;
			elevation.max = travel4Json.elevation.max;
		}
		travel.elevation = elevation;
		elevation.parent = travel;

		Route route = new Route();
		if (travel4Json.route != null
				&& !StringUtil.isEmpty(travel4Json.route.created_at)) {
			// creat_time is set only for a non-empty created_at. A conversion exception is printed
			// and leaves it unset.
			try {
				route.creat_time = ISO8601
						.date2Utc(travel4Json.route.created_at);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The route's id and coordinates are not copied here.
		if (travel4Json.route != null) {
			route.thumbnail = travel4Json.route.thumbnail;
			route.route_name = travel4Json.route.title;
			route.gpsPositions = travel4Json.route.gpsPositions;
			route.geojson = travel4Json.route.geojson;
		}
		travel.route = route;
		route.parent = travel;

		return travel;
	}

	public static List<Coordinates> arry2list(double[][] arry) {
		if (arry == null) {
			return null;
		}
		List<Coordinates> list = new ArrayList<Coordinates>();
		Coordinates coordinates;
		// Index 0 of each row is latitude and index 1 is longitude. A row shorter than two
		// elements throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < arry.length; i++) {
			coordinates = new Coordinates();
			coordinates.latitude = arry[i][0];
			coordinates.longitude = arry[i][1];
			list.add(coordinates);
		}
		return list;
	}

}

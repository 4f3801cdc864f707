/*
 * Converts a Route4Json into a Route and filters Route lists by id. route4Json2route rebuilds the
 * coordinates through arry2list, which reads rows of {latitude, longitude}.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.util.ISO8601;

import java.util.ArrayList;
import java.util.List;

public class RouteData extends BaseData {

	public static List<Route> deleteRouteItem(List<Route> from,
			List<Route> tagetlist) {
		List<Route> newList = new ArrayList<Route>();

		if (tagetlist == null || tagetlist.size() == 0) {
			return newList;
		}
		if (from == null || from.size() == 0) {
			return tagetlist;
		}

		for (Route item : tagetlist) {
			newList.add(item);
			for (Route itemI : from) {
				// The id match uses == and has no empty-id guard, unlike the string-id versions.
				// As elsewhere, an empty from returns tagetlist itself.
				if (itemI.id == item.id) {
					newList.remove(item);
					break;
				}
			}
		}
		return newList;
	}

	public static Route route4Json2route(Route4Json route4Json) {
		if (route4Json == null) {
			return null;
		}
		Route route = new Route();
		// A date that fails to convert is printed and leaves creat_time unset. The id is parsed
		// only when non-empty, and a non-numeric id throws NumberFormatException out of this
		// method, since only the date step is inside the try.
		try {
			route.creat_time = ISO8601.date2Utc(route4Json.created_at);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (route4Json.id != null && route4Json.id.length() > 0) {
			route.id = Integer.parseInt(route4Json.id);
		}
		route.coordinates = arry2list(route4Json.coordinates);
		route.distance = route4Json.distance;
		route.route_name = route4Json.title;
		route.geojson = route4Json.geojson;
		route.gpsPositions = route4Json.gpsPositions;
		route.thumbnail = route4Json.thumbnail;
		return route;
	}

	public static List<Coordinates> arry2list(double[][] arry) {
		if (arry == null) {
			return null;
		}
		List<Coordinates> list = new ArrayList<Coordinates>();
		Coordinates coordinates;
		// A row shorter than two elements throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < arry.length; i++) {
			coordinates = new Coordinates();
			coordinates.latitude = arry[i][0];
			coordinates.longitude = arry[i][1];
			list.add(coordinates);
		}
		return list;
	}

}

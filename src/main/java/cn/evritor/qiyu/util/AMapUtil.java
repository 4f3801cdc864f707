package cn.evritor.qiyu.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.config.ServerInfo;
import cn.evritor.qiyu.entity.CollectionPosition;
import cn.evritor.qiyu.pref.GpsPref;
import cn.evritor.qiyu.pref.PrefFactory;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Map helpers. Coordinate arrays of a route are [latitude, longitude] per point; the coordinate
 * of a CollectionPosition is [longitude, latitude] as in GeoJSON.
 */
public class AMapUtil {

	public static AMapLocation buildAMapLocation(double latitude, double longitude, double altitude) {
		AMapLocation location = new AMapLocation("lbs");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		return location;
	}

	/**
	 * The app's last fix, else the position cached in GpsPref, else null.
	 */
	public static AMapLocation getCachePositon() {
		AMapLocation location = QiyuApp.getInstance().getLastAMapLocation();
		if (location != null) {
			return location;
		}
		GpsPref pref = PrefFactory.getGpsPref();
		float latitude = pref.getLocationLatitudeCache();
		float longitude = pref.getLocationLongitudeCache();
		if (latitude == 0 && longitude == 0) {
			return null;
		}
		return buildAMapLocation(latitude, longitude, 0);
	}

	/** Centres the map on the last known position; nothing happens without one. */
	public static void moveToLastPosition(AMap aMap, int zoom) {
		AMapLocation location = getCachePositon();
		if (location != null) {
			moveTolocation(location, aMap, zoom);
		}
	}

	public static void moveTolocation(AMapLocation location, AMap aMap, int zoom) {
		movePostionToCenter(new LatLng(location.getLatitude(), location.getLongitude()), aMap, zoom);
	}

	public static void movePostionToCenter(LatLng latLng, AMap aMap, int zoom) {
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}

	/** Fits the camera to all points, padding px from the edges; nothing for an empty list. */
	public static void CameraUpDateMap(List<LatLng> latLngs, AMap aMap, int padding) {
		if (latLngs == null || latLngs.size() == 0) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng latLng : latLngs) {
			builder.include(latLng);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
	}

	/** A ridden track: the line with start and end markers. */
	public static void drawLines(List<LatLng> list, AMap aMap, Context context) {
		drawLines(list, aMap, context, false);
	}

	/** A planned route: the line dotted, with start and end markers. */
	public static void drawLines2(List<LatLng> list, AMap aMap, Context context) {
		drawLines(list, aMap, context, true);
	}

	private static void drawLines(List<LatLng> list, AMap aMap, Context context, boolean dotted) {
		if (list == null || list.size() == 0) {
			return;
		}
		if (list.size() > 1) {
			aMap.addPolyline(new PolylineOptions().addAll(list)
					.color(context.getResources().getColor(R.color.track_line_color)).setDottedLine(dotted).setUseTexture(false)
					.width(context.getResources().getDimensionPixelOffset(R.dimen.map_line_weight)));
		}
		aMap.addMarker(new MarkerOptions().position(list.get(0)).title("起点")
				.icon(BitmapDescriptorFactory.fromBitmap(markerIcon(context, R.drawable.btn_starting_point_large))));
		aMap.addMarker(new MarkerOptions().position(list.get(list.size() - 1)).title("终点")
				.icon(BitmapDescriptorFactory.fromBitmap(markerIcon(context, R.drawable.btn_finishing_point_large))));
	}

	private static android.graphics.Bitmap markerIcon(Context context, int drawableId) {
		return ImageUtils.zoomBitmap(BitmapFactory.decodeResource(context.getResources(), drawableId),
				context.getResources().getDimensionPixelOffset(R.dimen.map_icon_weight),
				context.getResources().getDimensionPixelOffset(R.dimen.map_icon_height));
	}

	public static LatLng convertToLatLng(GpsPosition position) {
		return new LatLng(position.latitude, position.longitude);
	}

	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
		return new LatLonPoint(latLng.latitude, latLng.longitude);
	}

	public static LatLonPoint aMapLocationConvertToLatLonPoint(AMapLocation location) {
		return new LatLonPoint(location.getLatitude(), location.getLongitude());
	}

	public static Coordinates convertToCoordinates(LatLonPoint point) {
		Coordinates coordinates = new Coordinates();
		coordinates.latitude = point.getLatitude();
		coordinates.longitude = point.getLongitude();
		return coordinates;
	}

	/** The points as Coordinates of the route. */
	public static List<Coordinates> convertToCoordinates(List<LatLonPoint> points, Route route) {
		List<Coordinates> list = new ArrayList<Coordinates>();
		for (LatLonPoint point : points) {
			Coordinates coordinates = convertToCoordinates(point);
			coordinates.parent = route;
			list.add(coordinates);
		}
		return list;
	}

	public static List<LatLng> convertArrList(List<LatLonPoint> points) {
		List<LatLng> list = new ArrayList<LatLng>();
		for (LatLonPoint point : points) {
			list.add(convertToLatLng(point));
		}
		return list;
	}

	public static List<GpsPosition> convert2GpsArrList(List<LatLonPoint> points) {
		List<GpsPosition> list = new ArrayList<GpsPosition>();
		for (LatLonPoint point : points) {
			GpsPosition position = new GpsPosition();
			position.latitude = point.getLatitude();
			position.longitude = point.getLongitude();
			list.add(position);
		}
		return list;
	}

	/** The south-west and north-east corners around the points. */
	public static List<LatLng> getMapZoomLongBounds(List<LatLonPoint> points) {
		return bounds(convertArrList(points));
	}

	/** "lineList": the points as LatLng; "BoundsList": the corners around them. */
	public static Map<String, Object> coordConvertArrListWithBounds(List<GpsPosition> positions) {
		List<LatLng> line = new ArrayList<LatLng>();
		for (GpsPosition position : positions) {
			line.add(convertToLatLng(position));
		}
		return lineWithBounds(line);
	}

	/** As coordConvertArrListWithBounds, from [latitude, longitude] rows. */
	public static Map<String, Object> doubleArraryConvertArrListWithBounds(double[][] coordinates) {
		List<LatLng> line = new ArrayList<LatLng>();
		for (double[] point : coordinates) {
			line.add(new LatLng(point[0], point[1]));
		}
		return lineWithBounds(line);
	}

	private static Map<String, Object> lineWithBounds(List<LatLng> line) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("lineList", line);
		map.put("BoundsList", bounds(line));
		return map;
	}

	private static List<LatLng> bounds(List<LatLng> line) {
		List<LatLng> bounds = new ArrayList<LatLng>();
		if (line.size() == 0) {
			return bounds;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng latLng : line) {
			minLat = Math.min(minLat, latLng.latitude);
			maxLat = Math.max(maxLat, latLng.latitude);
			minLng = Math.min(minLng, latLng.longitude);
			maxLng = Math.max(maxLng, latLng.longitude);
		}
		bounds.add(new LatLng(minLat, minLng));
		bounds.add(new LatLng(maxLat, maxLng));
		return bounds;
	}

	/** [longitude, latitude]. */
	public static double[] converToArray(LatLonPoint point) {
		return new double[] { point.getLongitude(), point.getLatitude() };
	}

	/** [latitude, longitude] rows. */
	public static double[][] converToArray(List<GpsPosition> positions) {
		double[][] array = new double[positions.size()][];
		for (int i = 0; i < positions.size(); i++) {
			array[i] = new double[] { positions.get(i).latitude, positions.get(i).longitude };
		}
		return array;
	}

	/** [latitude, longitude] rows from the GeoJSON-ordered coordinates of the positions. */
	public static double[][] converToDoubleArray(List<CollectionPosition> positions) {
		double[][] array = new double[positions.size()][];
		for (int i = 0; i < positions.size(); i++) {
			double[] coordinate = positions.get(i).coordinate;
			array[i] = new double[] { coordinate[1], coordinate[0] };
		}
		return array;
	}

	/**
	 * At most 50 [latitude, longitude] rows spread evenly over the track, keeping its first and
	 * last point.
	 */
	public static double[][] buildAmap50Coordinate(List<GpsPosition> positions) {
		int size = positions.size();
		int count = Math.min(size, 50);
		double[][] array = new double[count][];
		for (int i = 0; i < count; i++) {
			int index = count == 1 ? 0 : (int) ((long) i * (size - 1) / (count - 1));
			array[i] = new double[] { positions.get(index).latitude, positions.get(index).longitude };
		}
		return array;
	}

	/**
	 * URL of an AMap static map of width x height px showing the track ([latitude, longitude]
	 * rows) as a line weight px wide, at the given scale (1 or 2) and zoom.
	 */
	public static String parseToAmapStaticThumb(double[][] coordinates, int width, int height, int weight,
			int scale, int zoom) {
		StringBuilder path = new StringBuilder();
		for (double[] point : coordinates) {
			if (path.length() > 0) {
				path.append(";");
			}
			path.append(String.format(Locale.US, "%.6f,%.6f", point[1], point[0]));
		}
		return "http://restapi.amap.com/v3/staticmap?size=" + width + "*" + height + "&scale=" + scale
				+ "&zoom=" + zoom + "&paths=" + weight + ",0xFF6600,1,,:" + path + "&key=" + ServerInfo.API_KEY;
	}

	/**
	 * Chart rows along the track: "x" the distance covered in km at each point, "ySpeed" the
	 * speed in km/h from the point before (at most maxSpeed, in m/s, when that is set),
	 * "yAltitude" the altitude in m. The distances are scaled so that the last equals distance
	 * (m) when that is set. Null for no points.
	 */
	public static Map<String, Object> parseChartDataFromGpsPositions(List<GpsPosition> positions, double distance,
			float maxSpeed) {
		if (positions == null || positions.size() == 0) {
			return null;
		}
		int size = positions.size();
		double[] covered = new double[size];
		float[] speeds = new float[size];
		float[] result = new float[1];
		for (int i = 1; i < size; i++) {
			GpsPosition last = positions.get(i - 1);
			GpsPosition now = positions.get(i);
			android.location.Location.distanceBetween(last.latitude, last.longitude, now.latitude, now.longitude, result);
			covered[i] = covered[i - 1] + result[0];
			double seconds = now.time - last.time;
			float speed = seconds > 0 ? (float) (result[0] / seconds * 3.6) : 0;
			if (maxSpeed > 0 && speed > maxSpeed * 3.6f) {
				speed = maxSpeed * 3.6f;
			}
			speeds[i] = speed;
		}
		double factor = distance > 0 && covered[size - 1] > 0 ? distance / covered[size - 1] : 1;
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> ySpeed = new ArrayList<Entry>();
		ArrayList<Entry> yAltitude = new ArrayList<Entry>();
		for (int i = 0; i < size; i++) {
			xVals.add(String.format(Locale.US, "%.1f", covered[i] * factor / 1000));
			ySpeed.add(new Entry(speeds[i], i));
			yAltitude.add(new Entry((float) positions.get(i).altitude, i));
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("x", xVals);
		map.put("ySpeed", ySpeed);
		map.put("yAltitude", yAltitude);
		return map;
	}

	/** The formatted address without its province and city at the front. */
	public static String getAddressWithOutCity(RegeocodeAddress address) {
		String text = address.getFormatAddress();
		if (text == null) {
			return "";
		}
		String province = address.getProvince();
		if (!StringUtil.isEmpty(province) && text.startsWith(province)) {
			text = text.substring(province.length());
		}
		String city = address.getCity();
		if (!StringUtil.isEmpty(city) && text.startsWith(city)) {
			text = text.substring(city.length());
		}
		return text;
	}
}

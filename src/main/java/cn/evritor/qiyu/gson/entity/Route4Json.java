/*
 * Route in JSON form. route4Json builds one from an aidl Route: it converts the creation time to
 * UTC with ISO8601 and turns the Coordinates list into [latitude, longitude] rows through
 * list2arry.
 */
package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.util.ISO8601;

import java.io.Serializable;
import java.util.List;

public class Route4Json implements Serializable {

    public String id;
    public String title;
    public String created_at;
    public String distance;
    public String thumbnail;
    public double[][] coordinates;
    public String city;
    public String geojson;
    public List<GpsPosition> gpsPositions;

    /**
     * coordinates and city are left out of this text.
     */
    @Override
    public String toString() {
        return "Route4Json [id=" + id + ", title=" + title + ", created_at="
                + created_at + ", distance=" + distance + ", thumbnail="
                + thumbnail + ", geojson=" + geojson + ", gpsPositions="
                + gpsPositions + "]";
    }

    public static Route4Json route4Json(Route route) {
        // A null route gives null rather than an empty object.
        if (route == null) {
            return null;
        }

        Route4Json route4Json = new Route4Json();
        route4Json.coordinates = list2arry(route.coordinates);
        // A failed date conversion is printed and leaves created_at null; the remaining fields are
        // still copied.
        try {
            route4Json.created_at = ISO8601.date2Utc(route.creat_time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Concatenating with "" turns the id into its string form, so 42 becomes "42".
        route4Json.id = route.id + "";
        route4Json.distance = route.distance;
        route4Json.title = route.route_name;
        // city and gpsPositions are never set here and stay null.
        route4Json.thumbnail = route.thumbnail;
        route4Json.geojson = route.geojson;

        return route4Json;
    }

    // Each row is [latitude, longitude]
    public static double[][] list2arry(List<Coordinates> list) {
        if (list == null) {
            return null;
        }
        // An empty list gives a zero-row array, not null; two points give a 2x2 array.
        double[][] result = new double[list.size()][2];
        for (int i = 0; i < list.size(); i++) {
            result[i][0] = list.get(i).latitude;
            result[i][1] = list.get(i).longitude;
        }

        return result;
    }
}

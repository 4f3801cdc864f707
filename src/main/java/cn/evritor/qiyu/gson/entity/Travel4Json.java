/*
 * Converts travel records and routes between the app's stored form (Travel, Route) and flat
 * serializable objects shaped for JSON, in both directions. getTravel4Json builds the outgoing
 * form, adds the running device's model, OS release and app version, and turns dates into UTC ISO
 * 8601 text. travel4Json2Travel rebuilds a Travel whose distance, speed, elevation and route
 * children each point back to it. route4Json and route4Json2route do the same for a lone route.
 * list2arry, list2Gpsarry and arry2list turn point lists into [n][2] latitude/longitude arrays and
 * back.
 */
package cn.evritor.qiyu.gson.entity;

import android.os.Build;

import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.aidl.TravelDistance;
import cn.evritor.qiyu.aidl.TravelElevation;
import cn.evritor.qiyu.aidl.TravelSpeed;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.entity.Comments;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * getTravel4Json always allocates distance, speed, elevation and route, so these are non-null in
 * its output even when the source parts are missing.
 */
public class Travel4Json implements Serializable {
    public String id;
    public int isUpload;
    public String app_version;
    public String phone_type;
    public String phone_sys_version;
    public String title;
    public String user_id;
    public String src;
    public String date_s;
    public String date_e;
    public long duration;
    public float calories;
    public Elevation4Json elevation;
    public Speed4Text speed;
    public Distance4Json distance;
    public int visible_limit;
    public Route4Json route;
    public String created_at;
    public Comments comments;
    public boolean isCollected;
    public String is_fake;
    public Owner owner;
    public Like like;

    public static class Owner implements Serializable {
        public String avatar;
        public String nickname;
        public String id;
    }

    public static class Distance4Json implements Serializable{
        public int id;
        public float total;
        public float ascend;
        public float descend;

    }

    public static class Speed4Text implements Serializable{
        public int id;
        public float max;
        public float avg;
        public float avg_pace;

    }

    public static class Elevation4Json implements Serializable {
        public int id;
        public double ascend;
        public double descend;
        public double max;
        public double min;
    }

    public static class Like implements Serializable {
        public int count;
        public List<Owner> liker;
    }

    /**
     * When a source part is null, the matching nested object keeps Java defaults (0 or null). Only
     * date_e is checked for emptiness; date_s goes straight to ISO8601.date2Utc.
     */
    public static Travel4Json getTravel4Json(Travel travel) {
        Travel4Json travel4Json = new Travel4Json();
        travel4Json.title = travel.title;
        // Appending "" gives the id's decimal text, for example 42 becomes "42";
        // travel4Json2Travel parses it back with Integer.parseInt.
        travel4Json.id = travel.id + "";
        travel4Json.src = travel.src;
        travel4Json.user_id = travel.user_id;
        travel4Json.isUpload = travel.isUpload;
        // These three values come from the app and device running the conversion, not from the
        // stored travel.
        travel4Json.app_version = FusionField.currentVersion;
        travel4Json.phone_type = Build.MODEL;
        travel4Json.phone_sys_version = Build.VERSION.RELEASE;
        travel4Json.date_s = ISO8601.date2Utc(travel.date_s);
        // An empty end date leaves date_e null rather than passing it to the converter.
        if (!StringUtil.isEmpty(travel.date_e))
            travel4Json.date_e = ISO8601.date2Utc(travel.date_e);
        travel4Json.duration = travel.duration;
        travel4Json.calories = travel.calories;
        travel4Json.visible_limit = travel.visible_limit;

        travel4Json.distance = new Distance4Json();
        if (null != travel.distance) {
            travel4Json.distance.id = travel.distance.id;
            travel4Json.distance.ascend = travel.distance.ascend;
            travel4Json.distance.descend = travel.distance.descend;
            travel4Json.distance.total = travel.distance.total;
        }

        travel4Json.speed = new Speed4Text();
        if (null != travel.speed) {
            travel4Json.speed.id = travel.speed.id;
            travel4Json.speed.avg = travel.speed.avg;
            travel4Json.speed.max = travel.speed.max;
            travel4Json.speed.avg_pace = travel.speed.avg_pace;
        }

        travel4Json.elevation = new Elevation4Json();
        if (null != travel.elevation) {
            travel4Json.elevation.id = travel.elevation.id;
            travel4Json.elevation.ascend = travel.elevation.ascend;
            travel4Json.elevation.descend = travel.elevation.descend;
            travel4Json.elevation.max = travel.elevation.max;
        }
        travel4Json.route = new Route4Json();
        if (null != travel.route) {
            travel4Json.route.id = travel.route.id + "";
            // Coordinates go out as rows of {latitude, longitude}; see list2arry.
            travel4Json.route.coordinates = list2arry(travel.route.coordinates);
            travel4Json.route.thumbnail = travel.route.thumbnail;
            travel4Json.route.geojson = travel.route.geojson;
            travel4Json.route.title = travel.route.route_name;
        }
        return travel4Json;
    }

    /**
     * id must be integer text: a null or non-numeric id makes Integer.parseInt throw
     * NumberFormatException. The same holds for route.id when a route is present.
     */
    public static Travel travel4Json2Travel(Travel4Json travel4Json) {
        Travel travel = new Travel();
        travel.id = Integer.parseInt(travel4Json.id);
        travel.src = travel4Json.src;
        travel.user_id = travel4Json.user_id;
        travel.isUpload = travel4Json.isUpload;
        travel.isCollected = travel4Json.isCollected;
        travel.title = travel4Json.title;
        // Both dates share one try block. If date_s fails to parse, date_e is never tried and both
        // stay unset; the exception is only printed.
        try {
            travel.date_s = DateUtil.getSqlFomatDateTime(ISO8601.toDate(travel4Json.date_s));
            travel.date_e = DateUtil.getSqlFomatDateTime(ISO8601.toDate(travel4Json.date_e));
        } catch (ParseException e) {
           e.printStackTrace();
        }
        travel.duration = travel4Json.duration;
        travel.calories = travel4Json.calories;
        travel.visible_limit = travel4Json.visible_limit;
        TravelDistance distance = new TravelDistance();
        if (null != travel4Json.distance) {
            distance.id = travel4Json.distance.id;
            distance.total = travel4Json.distance.total;
            distance.ascend = travel4Json.distance.ascend;
            distance.descend = travel4Json.distance.descend;
        }
        travel.distance = distance;
        // Each child gets a back reference to its travel, so the rebuilt objects form a cycle.
        distance.parent_travel = travel;

        TravelSpeed speed = new TravelSpeed();
        if (null != travel4Json.speed) {
            speed.id = travel4Json.speed.id;
            speed.avg = travel4Json.speed.avg;
            speed.max = travel4Json.speed.max;
            speed.avg_pace = travel4Json.speed.avg_pace;
        }
        travel.speed = speed;
        speed.parent_travel = travel;

        TravelElevation elevation = new TravelElevation();
        if (null != travel4Json.elevation) {
            elevation.id = travel4Json.elevation.id;
            elevation.ascend = travel4Json.elevation.ascend;
            elevation.descend = travel4Json.elevation.descend;
            elevation.max = travel4Json.elevation.max;
        }
        travel.elevation = elevation;
        elevation.parent = travel;
        Route route = new Route();
        // created_at is converted only when a route exists and the text is non-empty. Any failure
        // is printed, creat_time stays unset, and the other route fields are still copied below.
        if (null != travel4Json.route && !StringUtil.isEmpty(travel4Json.route.created_at)) {
            try {
                route.creat_time = DateUtil.getSqlFomatDateTime(ISO8601.toDate(travel4Json.route.created_at));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != travel4Json.route) {
            route.id = Integer.parseInt(travel4Json.route.id);
            route.thumbnail = travel4Json.route.thumbnail;
            route.geojson = travel4Json.route.geojson;
            route.route_name = travel4Json.route.title;
            // arry2list sets this route as the parent of every rebuilt coordinate.
            route.coordinates = arry2list(travel4Json.route.coordinates, route);
        }
        // A Route is attached even when travel4Json.route is null; in that case it is an empty
        // Route with default fields.
        travel.route = route;
        route.parent = travel;
        return travel;
    }
    /**
     * 数据库中的Route转换成toJson的Route
     */
    public static Route4Json route4Json(Route route) {
        // A null route gives null. A failed creat_time conversion is printed and leaves created_at
        // null, and the other fields are still copied.
        if (null == route) return null;
        Route4Json route4Json = new Route4Json();
        route4Json.coordinates = list2arry(route.coordinates);
        try {
            route4Json.created_at = ISO8601.date2Utc(route.creat_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        route4Json.distance = route.distance;
        route4Json.title = route.route_name;
        route4Json.thumbnail = route.thumbnail;
        route4Json.geojson = route.geojson;
        return route4Json;
    }
    /**
     * Reverse of route4Json: null gives null, and a bad created_at leaves creat_time unset while
     * the remaining fields are still copied.
     */
    public static Route route4Json2route(Route4Json route4Json) {
        if (null == route4Json) return null;
        Route route = new Route();
        try {
            route.creat_time = DateUtil.getSqlFomatDateTime(ISO8601.toDate(route4Json.created_at));
        } catch (Exception e) {
            e.printStackTrace();
        }
        route.distance = route4Json.distance;
        route.route_name = route4Json.title;
        route.thumbnail = route4Json.thumbnail;
        route.geojson = route4Json.geojson;
        return route;
    }
    /**
     * Builds an n×2 array where row i holds list[i]'s latitude then longitude. For example, three
     * points give double[3][2], and an empty list gives double[0][2]. A null list gives null.
     */
    public static double [][] list2arry(List<Coordinates> list){
        if (list==null)return null;
        int size[]={list.size(),2};
        double arry[][];
        arry=new double[size[0]][size[1]];
        for (int index = 0; index <list.size() ; index++) {
            arry[index][0]=list.get(index).latitude;
            arry[index][1]=list.get(index).longitude;
        }
        return arry;
    }
    /**
     * Same layout as list2arry, but it reads GPS positions.
     */
    public static double [][] list2Gpsarry(List<GpsPosition> list){
        if (list==null)return null;
        int size[]={list.size(),2};
        double arry[][];
        arry=new double[size[0]][size[1]];
        for (int index = 0; index <list.size() ; index++) {
            arry[index][0]=list.get(index).latitude;
            arry[index][1]=list.get(index).longitude;
        }
        return arry;
    }
    /**
     * Reads indexes 0 and 1 of each row as latitude and longitude, so a row shorter than 2 throws
     * ArrayIndexOutOfBoundsException. A null array gives null, and an empty array gives an empty
     * list.
     */
    public static List<Coordinates> arry2list(double [][] arry, Route route){
        if (arry==null)return null;
        List<Coordinates> coordinates =new ArrayList<>();
        for (int index = 0; index <arry.length ; index++) {
            Coordinates coordinate =new Coordinates();
            coordinate.latitude=arry[index][0];
            coordinate.longitude=arry[index][1];
            coordinate.parent=route;
            coordinates.add(coordinate);
        }
        return coordinates;
    }
}

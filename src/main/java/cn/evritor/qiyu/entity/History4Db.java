/*
 * One riding record in the xUtils table riding_history: source, start and end time strings,
 * calories, upload flag, MAC, duration, and stop count and total stop time. Its distance and speed
 * summaries live in the history_distance and history_speed tables and are linked back to it
 * through their parentId column. The static column names let queries refer to the start, end and
 * upload columns without repeating the strings.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "riding_history")
public class History4Db extends SerialzableBaseEntity {
    private static final long serialVersionUID = -51670698659687902L;
    @Column(column = "src")
    public String src;
    @Column(column = "date_s")
    public String date_s;
    @Column(column = "date_e")
    public String date_e;
    @Column(column = "calories")
    public float calories;
    @Column(column = "isupload")
    public int isupload;
    @Column(column = "mac")
    public String mac;
    @Column(column = "duration")
    public long duration;
    @Column(column = "stop_count")
    public int stop_count;
    @Column(column = "stop_duration")
    public long stop_duration;

    @Finder(targetColumn = "parentId",valueColumn = "id")
    public HistoryDistance distance;

    public static String TABLE_NAME = "riding_history";

    public static final String COLUMN_START_TIME = "date_s";
    public static final String COLUMN_END_TIME = "date_e";
    public static final String COLUMN_IS_UPLOAD = "isupload";

    /**
     * Looks up the speed summary the same way as distance, through history_speed.parentId matched
     * against this id.
     */
    @Finder(targetColumn = "parentId", valueColumn = "id")
    public HistorySpeed speed;

    public static String getColumnStartTime() {
        return COLUMN_START_TIME;
    }

    public static String getColumnEndTime() {
        return COLUMN_END_TIME;
    }

    public static String getColumnIsUpload() {
        return COLUMN_IS_UPLOAD;
    }

    public HistoryDistance getDistance() {
        return this.distance;
    }

    public HistorySpeed getSpeed() {
        return speed;
    }

    public void setSpeed(HistorySpeed speed) {
        this.speed = speed;
    }

    public void setDistance(HistoryDistance value) {
        this.distance = value;
    }

    public int getStop_count() {
        return stop_count;
    }

    public void setStop_count(int stop_count) {
        this.stop_count = stop_count;
    }

    public long getStop_duration() {
        return stop_duration;
    }

    public void setStop_duration(long stop_duration) {
        this.stop_duration = stop_duration;
    }


    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDate_s() {
        return date_s;
    }

    public void setDate_s(String date_s) {
        this.date_s = date_s;
    }

    public String getDate_e() {
        return date_e;
    }

    public void setDate_e(String date_e) {
        this.date_e = date_e;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public int getIsupload() {
        return isupload;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Shows only calories, end time, start time and src; duration, stop data and the linked
     * children are left out.
     */
    @Override
    public String toString() {
        return "History4Db [calories=" + calories + ", date_e=" + date_e
                + ", date_s=" + date_s + ", src=" + src + "]";
    }
}

/*
 * Serializable summary holding calories, distance and duration, with its date split into nullable
 * Integer year, month and day.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class TravelRecord4Json implements Serializable {
    public double calories;
    public double distance;
    public double duration;
    public DateType date;
    public String create_time;

    public static class DateType {
        public Integer year;
        public Integer month;
        public Integer day;
    }
}

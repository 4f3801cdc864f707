/*
 * Distance, duration and calorie totals as floats, with an updated_at string.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class EggDataSummary implements Serializable{

	public String updated_at;
	public float total_distance;
	public float total_duration;
	public float total_calories;
}

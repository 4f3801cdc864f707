/*
 * Serializable holder for a travel history entry in JSON form, with times, counts and calories as
 * plain fields and speed and distance as nested objects. It has no logic of its own.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class TravelHistory4Json implements Serializable {

	public String id;
	public String src;
	public String uid;
	public String mac;
	public String date_s;
	public String date_e;
	public float calories;
	public long stop_duration;
	public int stop_count;
	public long duration;
	public Speed speed;
	public Distance distance;



	public static class Speed implements Serializable {

		public double avg;
		public double max;
	}

	public static class Distance implements Serializable {

		public double total;
		public double[] segs;
		public double seg_step;
	}
}

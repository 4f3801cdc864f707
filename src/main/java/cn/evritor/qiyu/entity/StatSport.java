/*
 * A row of the stat_sport table, mapped by xUtils annotations. It holds a device mac, a date
 * string, distance, duration and calories as floats, and a creation time string, on top of the
 * inherited id and user_id. The static constants and their getters return the same strings the
 * @Column annotations use, so query code can build selectors that match the schema.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = StatSport.TABLE_NAME)
public class StatSport  extends SerialzableBaseEntity{
	private static final long serialVersionUID = -3373065551906210167L;
	
	public static final String TABLE_NAME = "stat_sport";
	public static final String COLUMN_MAC = "mac";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_CREATE_TIME = "create_time";


	public static String getTableName(){
		return TABLE_NAME;
	}

	public static String getColumnMac(){
		return COLUMN_MAC;
	}

	public static String getColumnDate(){
		return COLUMN_DATE;
	}

	public static String getColumnCreateTime(){
		return COLUMN_CREATE_TIME;
	}


	@Column(column = StatSport.COLUMN_MAC)
	public String mac;
	@Column(column = StatSport.COLUMN_DATE)
	public String date;
	/**
	 * These three columns are named inline rather than through constants, so there is no static
	 * getter for their names.
	 */
	@Column(column = "distance")
	public float distance;
	@Column(column = "duration")
	public float duration;
	@Column(column = "calories")
	public float calories;
	@Column(column = StatSport.COLUMN_CREATE_TIME)
	public String create_time;

	public float getCalories() {
		return calories;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getDate() {
		return date;
	}
	public float getDistance() {
		return distance;
	}
	public float getDuration() {
		return duration;
	}
	public String getMac() {
		return mac;
	}
	public void setCalories(float calories) {
		this.calories = calories;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public void setDuration(float duration) {
		this.duration = duration;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}	

	
	
	
}

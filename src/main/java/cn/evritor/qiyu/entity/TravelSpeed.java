/*
 * Maps a travel_speed row with the average pace, average speed and maximum speed of one Travel,
 * linked back by parentId. It also carries an instant speed field that exists only in memory and
 * never reaches the table.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "travel_speed")
public class TravelSpeed extends BaseEntity{

	
	/**
	 * Stored as parentId holding the Travel's id; getParent and setParent are its only accessors.
	 */
	@Foreign(column = "parentId", foreign = "id")
	public Travel parent_travel;
	
	/*平均配速*/
	@Column(column = "avg_pace")
	public float avg_pace;

	/*平均速度*/
	@Column(column = "avg")
	public float avg;
	
	/*瞬间速度*/
	@Transient
	public float speed;

	/*最大速度*/
	@Column(column = "max")
	public float max;
	
	public static String TABLE_NAME = "travel_speed";
	

	public float getAvg() {
		return avg;
	}
	public float getAvg_pace() {
		return avg_pace;
	}
	public float getMax() {
		return max;
	}
	public Travel getParent() {
		return parent_travel;
	}
	public float getSpeed() {
		return speed;
	}
	public void setAvg(float avg) {
		this.avg = avg;
	}
	public void setAvg_pace(float avg_pace) {
		this.avg_pace = avg_pace;
	}
	public void setMax(float max) {
		this.max = max;
	}
	public void setParent(Travel parent) {
		this.parent_travel = parent;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
}

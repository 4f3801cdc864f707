package cn.evritor.qiyu.aidl;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One GPS point of a route; time is in seconds. parentId holds the owning Route's id.
 */
@Table(name = "gps_position")
public class GpsPosition implements Serializable {
	private static final long serialVersionUID = 5318842017395664781L;

	@Id
	public int id;
	@Column(column = "latitude")
	public double latitude;
	@Column(column = "longitude")
	public double longitude;
	@Column(column = "altitude")
	public double altitude;
	@Column(column = "time")
	public double time;
	@Foreign(column = "parentId", foreign = "id")
	public Route parent;
}

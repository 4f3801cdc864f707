/*
 * Stores one sample of a line, with time, altitude, latitude and longitude as floats, in the table
 * Position_LineString. Each row belongs to a Route through parentId.
 */
package cn.evritor.qiyu.entity;

import cn.evritor.qiyu.aidl.Route;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Position_LineString")
public class QiyuLineString extends SerialzableBaseEntity {
	private static final long serialVersionUID = 6551786595282270448L;

	@Column(column = "time")
	public float time;

	@Column(column = "altitude")
	public float altitude;

	@Column(column = "latitude")
	public float latitude;

	@Column(column = "longitude")
	public float longitude;

	/**
	 * The parentId column holds the id of the Route this sample belongs to.
	 */
	@Foreign(column = "parentId", foreign = "id")
	public Route parent;
}

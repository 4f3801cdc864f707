/*
 * Bare latitude and longitude pair stored as floats in the table Position_Point.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Position_Point")
public class QiyuPoint extends SerialzableBaseEntity {
	private static final long serialVersionUID = -3944903700166336088L;

	@Column(column = "latitude")
	public float latitude;

	@Column(column = "longitude")
	public float longitude;
}

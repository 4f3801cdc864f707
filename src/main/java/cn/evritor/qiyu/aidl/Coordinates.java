package cn.evritor.qiyu.aidl;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A marked point of a route (start, end, way point). The key column is "_id", which
 * DbHelp.getCoordinates sorts by; parentId holds the owning Route's id.
 */
@Table(name = "route_coordinates")
public class Coordinates implements Serializable {
	private static final long serialVersionUID = -2293510853180424365L;

	@Id(column = "_id")
	public int id;
	@Column(column = "latitude")
	public double latitude;
	@Column(column = "longitude")
	public double longitude;
	@Column(column = "title")
	public String title;
	@Column(column = "description")
	public String desc;
	@Foreign(column = "parentId", foreign = "id")
	public Route parent;
}

/*
 * Maps a travel_distance row holding the total mileage, total ascent and total descent of one
 * Travel. The row is tied to its Travel by the parentId column, which is how Travel.distance finds
 * it. Two pairs of accessors read and write the same parent field.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "travel_distance")
public class TravelDistance extends BaseEntity {
	
	/**
	 * Stored as parentId, holding the owning Travel's id.
	 */
	@Foreign(column = "parentId", foreign = "id")
	public Travel parent_travel;
	
	/*总里程*/
	@Column(column = "total")
	public float total;
	
	/*总上升*/
	@Column(column = "ascend")
	public float ascend;
	
	/*总下降*/
	@Column(column = "descend")
	public float descend;
	
	public static String TABLE_NAME = "travel_distance";

	public float getAscend() {
		return ascend;
	}

	public float getDescend() {
		return descend;
	}

	/**
	 * getParent and getParent_travel return the same field, as do setParent and setParent_travel.
	 */
	public Travel getParent() {
		return parent_travel;
	}

	public Travel getParent_travel() {
		return parent_travel;
	}

	public float getTotal() {
		return total;
	}

	public void setAscend(float ascend) {
		this.ascend = ascend;
	}

	public void setDescend(float descend) {
		this.descend = descend;
	}

	public void setParent(Travel parent) {
		this.parent_travel = parent;
	}

	public void setParent_travel(Travel parent_travel) {
		this.parent_travel = parent_travel;
	}

	public void setTotal(float total) {
		this.total = total;
	}
	
}

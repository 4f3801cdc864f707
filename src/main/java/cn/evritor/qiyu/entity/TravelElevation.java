/*
 * Maps a travel_elevation row with the highest altitude, the ascent and the descent of one Travel,
 * linked back to it by parentId. Unlike TravelDistance, it keeps its values as double and has no
 * TABLE_NAME constant.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

/**
 *海拔信息
 */

@Table(name = "travel_elevation")
public class TravelElevation extends BaseEntity{
	
	/**
	 * Stored as parentId holding the owning Travel's id; Travel.elevation is filled from this
	 * link.
	 */
	@Foreign(column = "parentId", foreign = "id")
	public Travel parent;
	
	/*最高高度*/
	@Column(column = "max")
	public double max;
	
	/*上升值*/
	@Column(column = "ascend")
	public double ascend;
	
	/*下降值*/
	@Column(column = "descend")
	public double descend;

	public double getAscend() {
		return ascend;
	}

	public double getDescend() {
		return descend;
	}

	public double getMax() {
		return max;
	}

	public Travel getParent() {
		return parent;
	}

	public void setAscend(double ascend) {
		this.ascend = ascend;
	}

	public void setDescend(double descend) {
		this.descend = descend;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public void setParent(Travel parent) {
		this.parent = parent;
	}
	
}

/*
 * Speed summary for one riding record in history_speed, with average and maximum as floats.
 * getParent and setParent reach the owning History4Db, which is stored as its id in parentId.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "history_speed")
public class HistorySpeed extends SerialzableBaseEntity {

	private static final long serialVersionUID = -6236130321938313062L;

	@Column(column = "avg")
	public float avg;

	@Column(column = "max")
	public float max;

	/**
	 * This is the link that History4Db.speed follows back from the parent side.
	 */
	@Foreign(column = "parentId", foreign = "id")
	public History4Db parent_history;

	public static String TABLE_NAME = "history_speed";

	public float getAvg() {
		return avg;
	}

	public float getMax() {
		return max;
	}

	public History4Db getParent() {
		return parent_history;
	}

	public void setAvg(float avg) {
		this.avg = avg;
	}

	public void setMax(float max) {
		this.max = max;
	}

	public void setParent(History4Db parent) {
		this.parent_history = parent;
	}

}

/*
 * One segment value in the table riding_seg, attached through parentId to the HistoryDistance that
 * lists its segments.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "riding_seg")
public class Segs4Db extends SerialzableBaseEntity {
	private static final long serialVersionUID = -5905633749687277925L;
	@Column(column = "seg")
	public float seg;

	/**
	 * The parentId column holds the id of the owning HistoryDistance, the same value its segs list
	 * looks up.
	 */
	@Foreign(column = "parentId", foreign = "id")
	public HistoryDistance parent;

	public float getSeg() {
		return this.seg;
	}

	public void setSeg(float seg) {
		this.seg = seg;
	}
}

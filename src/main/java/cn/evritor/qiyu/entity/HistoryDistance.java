/*
 * Distance summary for one riding record, stored in history_distance with a total and a segment
 * step. Each row points back to its History4Db through the parentId column, and its per-segment
 * values are Segs4Db rows in riding_seg that point to it in turn.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

@Table(name = "history_distance")
public class HistoryDistance extends SerialzableBaseEntity {
    private static final long serialVersionUID = -7872808872751040294L;
    @Column(column = "total")
    public float total;
    /**
     * New objects start with a step of 60 unless the setter or a loaded row replaces it.
     */
    @Column(column = "seg_step")
    public int seg_step = 60;

    public static String TABLE_NAME = "history_distance";

    /**
     * The parentId column stores the id of the owning History4Db, the same value that
     * History4Db.distance looks up.
     */
    @Foreign(column = "parentId", foreign = "id")
    public History4Db parent_history;

    public History4Db getParent_history() {
		return parent_history;
	}

	/**
	 * Collects every Segs4Db row whose parentId equals this row's id, so segment order depends on
	 * how the library returns those rows.
	 */
	@Finder(targetColumn = "parentId", valueColumn = "id")
    public List<Segs4Db> segs;

    public int getSeg_step() {
		return seg_step;
	}

	public float getTotal() {
		return total;
	}

	public void setParent_history(History4Db parent_history) {
		this.parent_history = parent_history;
	}

	public List<Segs4Db> getSegs() {
        return this.segs;
    }

    public void setSegs(List<Segs4Db> segs) {
        this.segs = segs;
    }

    public void setSeg_step(int seg_step) {
        this.seg_step = seg_step;
    }

    public void setTotal(float total) {
        this.total = total;
    }
}

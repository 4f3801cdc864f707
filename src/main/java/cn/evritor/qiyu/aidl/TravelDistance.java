/*
 * Database entity and Parcelable for a ride's distance figures (ascend, descend, total), mapped to
 * travel_distance and tied to its Travel through parentId. The Parcel form writes the inherited id
 * fields, the figures and then the parent Travel as a nested parcelable, and readFromParcel reads
 * them back in that same order.
 */
package cn.evritor.qiyu.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.evritor.qiyu.entity.ParcelBaseEntity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "travel_distance")
public class TravelDistance extends ParcelBaseEntity {
	public static String TABLE_NAME = "travel_distance";
	
	@Column(column = "ascend")
	public float ascend;
	@Column(column = "descend")
	public float descend;
	@Foreign(column = "parentId", foreign = "id")
	public Travel parent_travel;
	@Column(column = "total")
	public float total;
	
	public float getAscend() {
		return ascend;
	}
	public float getDescend() {
		return descend;
	}

	/**
	 * Same as getParent_travel; setParent likewise matches setParent_travel.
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
	
	public TravelDistance() {
		super();
	}

	public TravelDistance(Parcel in) {
		this.readFromParcel(in);
	}
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Builds a distance with its figures and parent set directly, without touching the database.
	 */
	public TravelDistance(float ascend, float descend, Travel parent_travel, float total) {
		super();
		this.ascend = ascend;
		this.descend = descend;
		this.parent_travel = parent_travel;
		this.total = total;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {	
		dest.writeInt(id);
		dest.writeString(COLUMN_USER_ID);
		dest.writeString(user_id);
		dest.writeFloat(ascend);
		dest.writeFloat(descend);
		// The parent is written as a nested parcelable and comes back as a separate object. A
		// parent that holds this distance is writing it, so it is left out (null) there.
		dest.writeParcelable(parent_travel != null && parent_travel.distance == this ? null : parent_travel, 0);
		dest.writeFloat(total);
	}
	
	/**
	 * Reads in writeToParcel's order. When this distance was written by its own parent, the parent
	 * slot holds null, so parent_travel comes back null; otherwise it is a new Travel object, not
	 * the one that was written.
	 */
	public void readFromParcel(Parcel in){
		id = in.readInt();
		COLUMN_USER_ID = in.readString();
		user_id = in.readString();
		ascend = in.readFloat();
		descend = in.readFloat();
		parent_travel = in.readParcelable(Travel.class.getClassLoader());
		total = in.readFloat();
	}

	public static final Parcelable.Creator<TravelDistance> CREATOR = new Parcelable.Creator<TravelDistance>(){

		@Override
		public TravelDistance createFromParcel(Parcel in) {
			return new TravelDistance(in);
		}

		@Override
		public TravelDistance[] newArray(int size) {
			return new TravelDistance[size];
		}
		
	};
}

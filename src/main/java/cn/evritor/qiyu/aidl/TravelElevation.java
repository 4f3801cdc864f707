/*
 * Database entity and Parcelable for a ride's elevation figures (ascend, descend and max, as
 * doubles), mapped to travel_elevation and linked to its Travel through parentId. The Parcel form
 * carries the inherited id fields, the three figures and, last, the parent Travel.
 */
package cn.evritor.qiyu.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.evritor.qiyu.entity.ParcelBaseEntity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "travel_elevation")
public class TravelElevation extends ParcelBaseEntity {
	
	@Column(column = "ascend")
	public double ascend;
	@Column(column = "descend")
	public double descend;
	@Column(column = "max")
	public double max;
	/**
	 * Holds the owning Travel, saved as that Travel's id in parentId.
	 */
	@Foreign(column = "parentId", foreign = "id")
	public Travel parent;
	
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

	public TravelElevation() {
		super();
	}
	
	/**
	 * Used by CREATOR; fills all fields from the parcel.
	 */
	public TravelElevation(Parcel in) {
		this.readFromParcel(in);
	}

	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {			
		dest.writeInt(id);
		dest.writeString(COLUMN_USER_ID);
		dest.writeString(user_id);
		dest.writeDouble(ascend);
		dest.writeDouble(descend);
		dest.writeDouble(max);
		// The parent travel is nested last and read back last; a parent that holds this elevation
		// is writing it, so it is left out (null) there.
		dest.writeParcelable(parent != null && parent.elevation == this ? null : parent, 0);
	}
	
	/**
	 * The order must match writeToParcel: three doubles, then the parent. A parent that held this
	 * elevation when it was written arrives as null, and any other parent is rebuilt as a new
	 * Travel.
	 */
	public void readFromParcel(Parcel in){
		id = in.readInt();
		COLUMN_USER_ID = in.readString();
		user_id = in.readString();
		ascend = in.readDouble();
		descend = in.readDouble();	
		max = in.readDouble();
		parent = in.readParcelable(Travel.class.getClassLoader());
	}

	public static final Parcelable.Creator<TravelElevation> CREATOR = new Parcelable.Creator<TravelElevation>(){

		@Override
		public TravelElevation createFromParcel(Parcel in) {
			return new TravelElevation(in);
		}

		@Override
		public TravelElevation[] newArray(int size) {
			return new TravelElevation[size];
		}
		
	};
}

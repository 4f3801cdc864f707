/*
 * Stores one travel's average speed, average pace and maximum speed as a row of the travel_speed
 * table, linked to its Travel through the parentId column. It also passes the same values between
 * components as a Parcelable. speed is marked Transient, so it is kept out of the table but still
 * goes through the parcel. CREATOR rebuilds an instance by calling readFromParcel, which must read
 * fields in exactly the order writeToParcel writes them.
 */
package cn.evritor.qiyu.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.evritor.qiyu.entity.ParcelBaseEntity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "travel_speed")
public class TravelSpeed extends ParcelBaseEntity {

	public static String TABLE_NAME = "travel_speed";
	
	@Column(column = "avg")
	public float avg;
	@Column(column = "avg_pace")
	public float avg_pace;
	@Column(column = "max")
	public float max;
	@Foreign(column = "parentId", foreign = "id")
	public Travel parent_travel;
	@Transient
	public float speed;
	
	public float getAvg() {
		return avg;
	}
	public float getAvg_pace() {
		return avg_pace;
	}
	public float getMax() {
		return max;
	}
	public Travel getParent() {
		return parent_travel;
	}
	public float getSpeed() {
		return speed;
	}
	public void setAvg(float avg) {
		this.avg = avg;
	}
	public void setAvg_pace(float avg_pace) {
		this.avg_pace = avg_pace;
	}
	public void setMax(float max) {
		this.max = max;
	}
	public void setParent(Travel parent) {
		this.parent_travel = parent;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public TravelSpeed() {
		super();
	}
	
	/**
	 * Fills every field only through readFromParcel; the implicit no-argument superclass
	 * constructor runs first.
	 */
	public TravelSpeed(Parcel parcel) {
		readFromParcel(parcel);
	} 
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order below is the parcel layout that readFromParcel depends on. speed is
		// written too, so it survives a parcel round trip. A parent that holds this speed is
		// writing it, so it is left out (null) there.
		dest.writeInt(this.id);
		// COLUMN_USER_ID is sent as a value and read back into the same field at the other end, so
		// the receiver's copy is overwritten with the sender's.
		dest.writeString(COLUMN_USER_ID);
		dest.writeString(user_id);
		dest.writeFloat(this.avg);
		dest.writeFloat(this.avg_pace);
		dest.writeFloat(this.max);
		dest.writeParcelable(parent_travel != null && parent_travel.speed == this ? null : parent_travel, 0);
		dest.writeFloat(this.speed);
	}

	public static final Parcelable.Creator<TravelSpeed> CREATOR = new Parcelable.Creator<TravelSpeed>() {
		public TravelSpeed createFromParcel(Parcel in) {
			return new TravelSpeed(in);
		}

		public TravelSpeed[] newArray(int size) {
			return new TravelSpeed[size];
		}
	};

	/**
	 * A Parcel carries no field names, only order. Swapping two float reads here would silently
	 * swap, for example, avg and max.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readInt();
		COLUMN_USER_ID = in.readString();
		user_id = in.readString();
		this.avg = in.readFloat();
		this.avg_pace = in.readFloat();
		this.max = in.readFloat();
		// Reads null wherever the writer left the parent out. Travel's class loader lets the
		// platform find that class while unparcelling.
		this.parent_travel = in.readParcelable(Travel.class.getClassLoader());
		this.speed = in.readFloat();
	}
	
}

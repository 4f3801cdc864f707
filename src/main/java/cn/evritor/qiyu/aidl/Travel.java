/*
 * Database entity and Parcelable for one ride, mapped by xUtils to riding_travel. Its distance,
 * elevation, speed and route children are found by their parentId matching this id, while
 * isCollected and service_id are kept out of the table. writeToParcel and readFromParcel share one
 * field order, and the distance, elevation and speed children go into the parcel as nested
 * parcelables.
 */
package cn.evritor.qiyu.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.evritor.qiyu.entity.ParcelBaseEntity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "riding_travel")
public class Travel extends ParcelBaseEntity {
	public static String TABLE_NAME = "riding_travel";
	
	@Column(column = "calories")
	public float calories;
	@Column(column = "date_e")
	public String date_e;
	@Column(column = "date_s")
	public String date_s;
	@Finder(targetColumn = "parentId", valueColumn = "id")
	public TravelDistance distance;
	@Column(column = "duration")
	public long duration = 0;
	/**
	 * Neither stored nor parcelled, so it is false after a database load or an unparcel.
	 */
	@Transient
	public boolean isCollected;
	@Finder(targetColumn = "parentId", valueColumn = "id")
	public TravelElevation elevation;
	@Column(column = "isUpload")
	public int isUpload;
	@Finder(targetColumn = "parentId", valueColumn = "id")
	public Route route;
	/**
	 * Not stored in the table, but it is parcelled, so it survives a trip through a Parcel.
	 */
	@Transient
	public String service_id;
	@Finder(targetColumn = "parentId", valueColumn = "id")
	public TravelSpeed speed;
	@Column(column = "src")
	public String src;
	@Column(column = "title")
	public String title;
	@Column(column = "visible_limit")
	public int visible_limit;
	
	public Travel() {
		super();
	}
	
	/**
	 * Fills every parcelled field from in; used by CREATOR.
	 */
	public Travel(Parcel in) {
		this.readFromParcel(in);
	}
	
	public float getCalories() {
		return calories;
	}
	public String getDate_e() {
		return date_e;
	}
	public String getDate_s() {
		return date_s;
	}
	public TravelDistance getDistance() {
		return distance;
	}
	public long getDuration() {
		return duration;
	}
	public TravelElevation getElevation() {
		return elevation;
	}
	public int getIsUpload() {
		return isUpload;
	}
	public Route getRoute() {
		return route;
	}
	public TravelSpeed getSpeed() {
		return speed;
	}
	public String getSrc() {
		return src;
	}
	public String getTitle() {
		return title;
	}
	public boolean isCollected() {
		return isCollected;
	}
	public void setCalories(float calories) {
		this.calories = calories;
	}
	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}
	public void setDate_e(String date_e) {
		this.date_e = date_e;
	}
	public void setDate_s(String date_s) {
		this.date_s = date_s;
	}
	public void setDistance(TravelDistance distance) {
		this.distance = distance;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public void setElevation(TravelElevation elevation) {
		this.elevation = elevation;
	}
	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
	public void setRoute(Route route) {
		this.route = route;
	}

	public void setSpeed(TravelSpeed speed) {
		this.speed = speed;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The inherited id, COLUMN_USER_ID and user_id come first, and readFromParcel must follow
		// this exact order.
		dest.writeInt(id);
		dest.writeString(COLUMN_USER_ID);
		dest.writeString(user_id);
		dest.writeString(service_id);
		dest.writeFloat(calories);
		dest.writeString(date_e);
		dest.writeString(date_s);			
		// The second argument is the flags value handed to the child's writeToParcel, which
		// TravelDistance and TravelElevation do not read. Each child skips writing its parent when
		// that parent is this object, which stops the two from writing each other without end.
		dest.writeParcelable(distance, 1);
		dest.writeLong(duration);
		dest.writeInt(visible_limit);
		dest.writeParcelable(elevation, 2);
		dest.writeInt(isUpload);
		dest.writeParcelable(speed, 4);
		dest.writeString(src);
		dest.writeString(title);
	}
	
	// route is not written to the parcel, so it is not read back either
	public void readFromParcel(Parcel in){
		id = in.readInt();
		COLUMN_USER_ID = in.readString();
		user_id = in.readString();
		service_id = in.readString();
		calories = in.readFloat();
		date_e = in.readString();
		date_s = in.readString();
		// Each child is read with its own class loader. A child whose parent slot was skipped
		// comes back with a null parent field, and it is not linked back to this object here.
		distance = in.readParcelable(TravelDistance.class.getClassLoader());		
		duration = in.readLong();
		visible_limit = in.readInt();	
		elevation = in.readParcelable(TravelElevation.class.getClassLoader());
		isUpload = in.readInt();
		speed = in.readParcelable(TravelSpeed.class.getClassLoader());
		src = in.readString();
		title = in.readString();
	}

	public static final Parcelable.Creator<Travel> CREATOR = new Parcelable.Creator<Travel>(){

		@Override
		public Travel createFromParcel(Parcel in) {
			return new Travel(in);
		}

		@Override
		public Travel[] newArray(int size) {
			return new Travel[size];
		}
	};

}

/*
 * Parcelable snapshot of a ride's live figures, passed through a Parcel: speeds, distance,
 * position, climb, calories and elapsed milliseconds. writeToParcel and readFromParcel use one
 * fixed field order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package cn.evritor.qiyu.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class RidingBinder implements Parcelable {
	public float speed;
	public float avg;
	public float speed_max;
	public float distance;
	public float altitude;
	public double latitude;
	public double longitude;
	public float updown;
	public float kcal;
	public long timeMil;
	
	@Override
	public String toString() {
		return "RidingBinder [speed=" + speed + ", avg=" + avg + ", distance="
				+ distance + ", timeMil=" + timeMil + "]";
	}
	
	public RidingBinder() {
		super();
	}
	
	public RidingBinder(Parcel in) {
		this.readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeFloat(speed);
		dest.writeFloat(avg);
		dest.writeFloat(speed_max);
		dest.writeFloat(distance);
		dest.writeFloat(altitude);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeFloat(updown);
		dest.writeFloat(kcal);
		dest.writeLong(timeMil);
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes. Floats, doubles and the long differ in
	 * size, so any mismatch shifts every later field.
	 */
	public void readFromParcel(Parcel in){		
		speed = in.readFloat();
		avg = in.readFloat();
		speed_max = in.readFloat();
		distance = in.readFloat();
		altitude = in.readFloat();
		latitude = in.readDouble();
		longitude = in.readDouble();
		updown = in.readFloat();
		kcal = in.readFloat();
		timeMil = in.readLong();
	}

	public static final Parcelable.Creator<RidingBinder> CREATOR = new Parcelable.Creator<RidingBinder>(){

		@Override
		public RidingBinder createFromParcel(Parcel in) {
			return new RidingBinder(in);
		}

		@Override
		public RidingBinder[] newArray(int size) {
			return new RidingBinder[size];
		}
		
	};
}

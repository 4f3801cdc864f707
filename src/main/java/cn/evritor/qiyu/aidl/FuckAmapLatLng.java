package cn.evritor.qiyu.aidl;

/**
 * One recorded track point as the recorder hands it to the map.
 */
public class FuckAmapLatLng {

	private double latitude;
	private double longitude;

	public FuckAmapLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

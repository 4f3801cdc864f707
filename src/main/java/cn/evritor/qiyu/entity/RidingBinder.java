/*
 * Holds one set of live riding figures (speed, average, maximum speed, altitude, distance, elapsed
 * milliseconds, energy) and an AMapLocation in a single Serializable object, which the recording
 * service hands out through getRingBinder.
 */
package cn.evritor.qiyu.entity;

import com.amap.api.location.AMapLocation;

import java.io.Serializable;

public class RidingBinder implements Serializable{
	
	private static final long serialVersionUID = 7840342273441100634L;
	//速度
	public float speed;
	
	public float avg;
	
	public float updown;
	//最大速度
	public float speed_max;
	
	public float altitude;
	
	//距离
	public float distance;
	
	//时间
    public long timeMil;
    
    public float kcal;
    
    public AMapLocation mAMapLocation;

	@Override
	public String toString() {
		// Only speed, avg, distance and timeMil appear in the text; the other fields are left out.
		return "RidingBinder [speed=" + speed + ", avg=" + avg + ", distance="
				+ distance + ", timeMil=" + timeMil + "]";
	}
	
}

/*
 * Event that carries an option and, from the two-argument constructor, an AMapLocation fix; the
 * one-argument form leaves mlocation null.
 */
package cn.evritor.qiyu.eventbus;

import com.amap.api.location.AMapLocation;

public class GpsLocationEvent extends QiyuEvent{
	public AMapLocation mlocation;

	public GpsLocationEvent(String option) {
		super(option);
	}
	
	public GpsLocationEvent(String option,AMapLocation aMapLocation) {
		super(option);
		mlocation = aMapLocation;
	}
	

}

/*
 * Serializable distance, duration and calories values as doubles; Users keeps one as riding_data.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class UserTravelData implements Serializable {
	
	private static final long serialVersionUID = -5505271666432790750L;
	public double distance;
	public double duration;
	public double calories;

}

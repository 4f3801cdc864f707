package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

/**
 * If coordinates are absent from the data, the array stays null.
 */
public class FleetLocation implements Serializable{

	public String type;//String  通常为point
	public double[] coordinates;//double[] 经纬度坐标，纬度在前，经度在后 [纬度，经度]格式
}

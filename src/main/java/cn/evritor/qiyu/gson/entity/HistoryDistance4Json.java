/*
 * Distance with a total, per-segment values and seg_step, which defaults to 60.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class HistoryDistance4Json implements Serializable {

	public int seg_step = 60;
	public float total;
	public float segs[];
}

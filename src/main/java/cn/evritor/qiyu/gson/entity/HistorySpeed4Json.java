/*
 * Average and maximum speed, as floats.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class HistorySpeed4Json implements Serializable {

	public float avg;
	public float max;
}

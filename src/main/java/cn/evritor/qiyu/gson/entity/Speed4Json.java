/*
 * Average speed, maximum speed and avg_pace, all floats.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class Speed4Json implements Serializable {

	public float avg;
	public float max;
	public float avg_pace ;
}

/*
 * One log entry: amount, type, distance and creation time, all held as strings.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class LogJson implements Serializable{

	public String amount;
	public String type;
	public String distance;
	public String created_at;
}

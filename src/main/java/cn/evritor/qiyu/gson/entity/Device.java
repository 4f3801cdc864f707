/*
 * Device description with type, revision and software major/minor numbers, all held as strings.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class Device implements Serializable {
	
	public String device_type;
	public String device_revision;
	public String soft_major;
	public String soft_minor;

}

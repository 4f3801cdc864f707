/*
 * Error report: a Device, OS version, uid, phone type and a log string.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class ErrorData implements Serializable{
	
	public Device device;
	public String os_version;
	public String uid;
	public String phone_type;
	public String log;
}

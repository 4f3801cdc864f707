/*
 * Device record with serial, mac and model as strings, and with revision, software numbers and
 * batch as ints.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class Device4Json implements Serializable{

	public String serial ;
	public String mac;
	public String model;
	public int device_revision;
	public int soft_major;
	public int soft_minor;
	public int batch;
}

/*
 * Maps a device row to the xUtils table "device", storing model, batch, serial, MAC address,
 * device revision, software major and minor numbers, and status. Each stored field is public and
 * also has a plain getter and setter; toString lists all eight values.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "device")
public class Device4DB extends SerialzableBaseEntity {
	private static final long serialVersionUID = 822292946081969807L;
	@Column(column = "model")
	public String model;
	@Column(column = "batch")
	public int batch;
	@Column(column = "serial")
	public String serial;
	/**
	 * Holds the same string as the mac column annotation and is used as that column's name where a
	 * string is needed.
	 */
	public static String COLUMN_MAC = "mac";
	@Column(column = "mac")
	public String mac;
	@Column(column = "device_revision")
	public int device_revision;
	@Column(column = "soft_major")
	public int soft_major;
	@Column(column = "soft_minor")
	public int soft_minor;
	@Column(column = "status")
	public int status;

	public static String getCOLUMN_MAC() {
		return COLUMN_MAC;
	}

	public static void setCOLUMN_MAC(String cOLUMN_MAC) {
		COLUMN_MAC = cOLUMN_MAC;
	}

	public int getBatch() {
		return this.batch;
	}

	public int getDevice_revision() {
		return this.device_revision;
	}

	public String getMac() {
		return this.mac;
	}

	public String getModel() {
		return this.model;
	}

	public String getSerial() {
		return this.serial;
	}

	public int getSoft_major() {
		return this.soft_major;
	}

	public int getSoft_minor() {
		return this.soft_minor;
	}

	public int getStatus() {
		return this.status;
	}

	public void setBatch(int batch) {
		this.batch = batch;
	}

	public void setDevice_revision(int device_revision) {
		this.device_revision = device_revision;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setSoft_major(int soft_major) {
		this.soft_major = soft_major;
	}

	public void setSoft_minor(int soft_minor) {
		this.soft_minor = soft_minor;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Produces, for example, Device4DB [model=X, batch=1, serial=S, mac=M, device_revision=2,
	 * soft_major=1, soft_minor=0, status=0].
	 */
	@Override
	public String toString() {
		return "Device4DB [model=" + this.model + ", batch=" + this.batch
				+ ", serial=" + this.serial + ", mac=" + this.mac
				+ ", device_revision=" + this.device_revision + ", soft_major="
				+ this.soft_major + ", soft_minor=" + this.soft_minor
				+ ", status=" + this.status + "]";
	}

}

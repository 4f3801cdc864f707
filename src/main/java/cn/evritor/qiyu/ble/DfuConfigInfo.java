/*
 * Holds firmware-update metadata as strings: model, hardware revision, software major and minor
 * versions, and a change description. Every field starts as an empty string rather than null.
 */
package cn.evritor.qiyu.ble;

public class DfuConfigInfo {

	public String model; // 型号标识
	public String device_revision; // 硬件版本
	public String soft_major; // 软件大版本号
	public String soft_minor; // 软件小版本号
	public String description; // 描述信息，包括新版的改变和特性，用换行符分隔

	public DfuConfigInfo() {
		model = "";
		device_revision = "";
		soft_major = "";
		soft_minor = "";
		description = "";
	}

	@Override
	public String toString() {
		return "DfuConfigInfo [model=" + model + ", device_revision=" + device_revision
				+ ", soft_major=" + soft_major + ", soft_minor=" + soft_minor
				+ ", description=" + description + "]";
	}
}

/*
 * Fleet profile with logo, position, name, description and a FleetLocation.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class FleetInfo implements Serializable{

	public String logo;
	public String position;
	public String name;
	public String description;
	public FleetLocation location;
}

/*
 * One wheel diameter entry with an int id and string name and value.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class WheelDiameter implements Serializable {
	
	private static final long serialVersionUID = 8785580506730793496L;
	public int id;
	public String name;
	public String value;

}

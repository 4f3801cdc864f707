/*
 * A named group of WheelDiameter entries. nodes starts as an empty ArrayList, so callers can add
 * to it without checking for null.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WheelDiameterGroup implements Serializable {

	private static final long serialVersionUID = 700552346767760591L;
	public int id;
	public String name;
	public List<WheelDiameter> nodes = new ArrayList<WheelDiameter>();

}

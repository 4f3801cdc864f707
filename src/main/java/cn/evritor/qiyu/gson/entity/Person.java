/*
 * Person with a Profile, an int relation and an id string.
 */
package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.entity.Profile;

import java.io.Serializable;

public class Person implements Serializable {

	public Profile profile;
	public int relation;
	public String id;
}

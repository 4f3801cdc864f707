package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.entity.Profile;

import java.io.Serializable;

public class Person4Json implements Serializable,Comparable<Person4Json> {

	public Profile profile;
	public int relation;
	public String id;
	@Override
	public int compareTo(Person4Json another) {
		return profile.alif.compareTo(another.profile.alif);
	}
}

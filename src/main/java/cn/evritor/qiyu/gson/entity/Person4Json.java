/*
 * Person record whose natural order follows the profile's alif string.
 */
package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.entity.Profile;

import java.io.Serializable;

public class Person4Json implements Serializable,Comparable<Person4Json> {

	public Profile profile;
	public int relation;
	public String id;
	@Override
	public int compareTo(Person4Json another) {
		// Plain String comparison of the two keys, so "#" sorts before uppercase letters; a person
		// with no profile comes before one filed under "A".
		return alif(this).compareTo(alif(another));
	}

	// 没有资料或首字母的排在 "#" 下
	private static String alif(Person4Json person) {
		return person.profile == null || person.profile.alif == null ? "#" : person.profile.alif;
	}
}

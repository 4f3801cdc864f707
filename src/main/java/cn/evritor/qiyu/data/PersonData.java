/*
 * Converts people between the JSON shape, which nests profile fields under profile, and the flat
 * database Person, and parses a JSON array of people with Gson.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.entity.Person;
import cn.evritor.qiyu.entity.Profile;
import cn.evritor.qiyu.gson.entity.Person4Json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersonData extends BaseData {

	/**
	 * 将json数据转化成数据库实体
	 * 
	 * @param json
	 * @return
	 */
	public static Person json2Db(Person4Json json) {
		Person person = null;

		if (json == null) {
			return person;
		}

		person = new Person();
		person.id = json.id;
		person.relation = json.relation;
		// Without a profile only id and relation are copied and the other fields keep Person's
		// defaults.
		if (json.profile != null) {
			person.sex = json.profile.sex;
			person.alif = json.profile.alif;
			person.avatar = json.profile.avatar;
			person.province = json.profile.province;
			person.city = json.profile.city;
			person.nickname = json.profile.nickname;
			person.nbid = json.profile.nbid;
		}

		return person;
	}

	/**
	 * 将数据库数据转化为json数据
	 * 
	 * @param person
	 * @return
	 */
	public static Person4Json db2Json(Person person) {
		Person4Json json = null;

		if (person == null) {
			return json;
		}

		json = new Person4Json();
		// The JSON form always gets a fresh Profile, so a Person converted from JSON without a
		// profile comes back with one whose fields hold those defaults.
		json.profile = new Profile();
		json.id = person.id;
		json.relation = person.relation;
		json.profile.sex = person.sex;
		json.profile.alif = person.alif;
		json.profile.avatar = person.avatar;
		json.profile.province = person.province;
		json.profile.city = person.city;
		json.profile.nickname = person.nickname;
		json.profile.nbid = person.nbid;
		return json;
	}

	/**
	 * 将json格式转化为人员list
	 * 
	 * @param json
	 * @return
	 */
	public static List<Person4Json> parserTravelJson(String json) {
		Gson gson = null;
		Type type;
		List<Person4Json> list = new ArrayList<Person4Json>();
		try {
			gson = new Gson();
			type = new TypeToken<List<Person4Json>>() {
			}.getType();
			// On any parse exception the trace is printed and the empty list made above is
			// returned; unlike FunctionData.json2List there is no empty-string check first.
			list = gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

}

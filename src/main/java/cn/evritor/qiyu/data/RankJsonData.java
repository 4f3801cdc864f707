/*
 * Parses a JSON array into RankJson items with Gson and appends a further page of them to an
 * existing list.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.gson.entity.RankJson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RankJsonData extends BaseData {

	/**
	 * 将json格式转化为Rank Json
	 * 
	 * @param json
	 * @return
	 */
	public static List<RankJson> parserTravelJson(String json) {
		Gson gson = null;
		Type type;
		List<RankJson> list = new ArrayList<RankJson>();
		try {
			gson = new Gson();
			type = new TypeToken<List<RankJson>>() {
			}.getType();
			// A parse exception prints its trace and leaves the empty list as the result.
			list = gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 合并两个list
	 * 
	 * @param addList
	 * @param tagetlist
	 * @return
	 */
	public static List<RankJson> addMoreList(List<RankJson> addList,
			List<RankJson> tagetlist) {

		List<RankJson> resulteList = new ArrayList<RankJson>();
		if ((addList != null) && (addList.size() != 0)) {
			if ((tagetlist != null) && (tagetlist.size() != 0)) {
				// The page is appended in place to the caller's list without removing duplicates,
				// and that same list is returned; an empty addList returns tagetlist as given,
				// possibly null.
				tagetlist.addAll(addList);
				resulteList = tagetlist;
			} else {
				resulteList = addList;
			}
		} else {
			return tagetlist;
		}

		return resulteList;

	}

}

package cn.evritor.qiyu.entity;

/**
 * Query parameters: each non-empty String field is sent under its own name, read through its
 * getter. Only such fields may be declared here.
 */
public class TravelParameters {

	public String owner_uid;
	public String offset;
	public String limit;
	public String date;
	public String flagSortord;
	public String city;

	public String getOwner_uid() {
		return owner_uid;
	}

	public String getOffset() {
		return offset;
	}

	public String getLimit() {
		return limit;
	}

	public String getDate() {
		return date;
	}

	public String getFlagSortord() {
		return flagSortord;
	}

	public String getCity() {
		return city;
	}
}

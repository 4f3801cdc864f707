package cn.evritor.qiyu.entity;

/**
 * Query parameters: each non-empty String field is sent under its own name, read through its
 * getter. Only such fields may be declared here.
 */
public class RankParameters {

	public String limit;
	public String offset;
	public String type;
	public String sort_by;

	public String getLimit() {
		return limit;
	}

	public String getOffset() {
		return offset;
	}

	public String getType() {
		return type;
	}

	public String getSort_by() {
		return sort_by;
	}
}

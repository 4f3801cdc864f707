package cn.evritor.qiyu.entity;

/**
 * Query parameters: each non-empty String field is sent under its own name, read through its
 * getter. Only such fields may be declared here.
 */
public class CommentsParameters {

	public String id;
	public String offset;
	public String limit;

	public String getId() {
		return id;
	}

	public String getOffset() {
		return offset;
	}

	public String getLimit() {
		return limit;
	}
}

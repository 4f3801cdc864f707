/*
 * Message record with title, content, behavior and behavior_link, media fields, endpoint, action,
 * created_at, item_id and version, all strings.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class QiyuMessage4Json implements Serializable {

	public String title;
	public String content;
	public String behavior_link;
	public String behavior;
	public String medis_type;
	public String medis_link;
	public String endpoint;
	public String action;
	public String created_at;
	public String item_id;
	public String version;
}

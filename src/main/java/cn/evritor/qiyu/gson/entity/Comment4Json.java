/*
 * Holds one comment's text, its commenter as an Owner, and the commented_at string.
 */
package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.entity.BaseEntity2;
import cn.evritor.qiyu.entity.Owner;

public class Comment4Json extends BaseEntity2{
	public String comment;
	public Owner commenter;
	public String commented_at;
}

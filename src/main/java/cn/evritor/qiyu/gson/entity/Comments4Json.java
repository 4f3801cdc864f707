/*
 * Comment summary: a total count held as text, plus the top Comment4Json entries.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;
import java.util.List;

public class Comments4Json implements Serializable {

	public String total;
	public List<Comment4Json> top;
}

/*
 * Route book entry with its Route4Json, book_id, id, title, distance, Owner and created_at.
 */
package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.entity.Owner;

import java.io.Serializable;

public class RouteBook  implements Serializable{

	public Route4Json route;
	public String book_id;
	public String id;
	public String title;
	public String distance;
	public Owner owner;
	public String created_at;
	
	
}

/*
 * Event that names a route book by id; the constructor does not set routeBook, so it starts null.
 */
package cn.evritor.qiyu.eventbus;

import cn.evritor.qiyu.gson.entity.RouteBook;

public class RouteBookEvent extends QiyuEvent{

	public String routeBookId;
	public RouteBook routeBook;

	public RouteBookEvent(String id,String option) {
		super(option);
		this.routeBookId = id;
	}
}

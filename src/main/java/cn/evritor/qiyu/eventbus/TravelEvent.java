/*
 * Event that carries a travel id together with its option string.
 */
package cn.evritor.qiyu.eventbus;

public class TravelEvent extends QiyuEvent{

	public String travelId;
	public TravelEvent(String id,String option) {
		super(option);
		
		this.travelId = id;
	}

}

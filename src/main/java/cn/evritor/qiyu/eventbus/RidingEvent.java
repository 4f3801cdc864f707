/*
 * Event with an option and either a float speed or any object, depending on the constructor; the
 * field that is not set keeps its default, 0 or null.
 */
package cn.evritor.qiyu.eventbus;

public class RidingEvent extends QiyuEvent{
	
	public float mSpeed;
	public Object mObject;

	public RidingEvent(String option) {
		super(option);
	}
	
	public RidingEvent(String option,float speed) {
		super(option);
		this.mSpeed = speed;
		
	}
	
	public RidingEvent(String option,Object object) {
		super(option);
		this.mObject = object;
		
	}

}

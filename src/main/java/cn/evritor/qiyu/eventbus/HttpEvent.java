/*
 * QiyuEvent subtype that adds nothing; subscribers tell it apart by its class and mOption.
 */
package cn.evritor.qiyu.eventbus;

public class HttpEvent extends QiyuEvent{

	public HttpEvent(String option) {
		super(option);
	}

}

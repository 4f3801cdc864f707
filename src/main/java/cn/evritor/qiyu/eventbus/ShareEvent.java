/*
 * Share event with only an option string, told apart from other events by its class.
 */
package cn.evritor.qiyu.eventbus;

/**
 *@function：界面分享，事件通知
 */
public class ShareEvent extends QiyuEvent{

	public ShareEvent(String option) {
		super(option);
	}

}

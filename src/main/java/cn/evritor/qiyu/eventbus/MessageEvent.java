/*
 * Message event with only an option string, told apart from other events by its class.
 */
package cn.evritor.qiyu.eventbus;

/**
 *@function：消息行为事件
 */
public class MessageEvent extends QiyuEvent{

	public MessageEvent(String option) {
		super(option);
	}

}

/*
 * Login event with only an option string, told apart from other events by its class.
 */
package cn.evritor.qiyu.eventbus;

/**
 *@function：登录时对应的事件
 */
public class LoginEvent extends QiyuEvent{

	public LoginEvent(String option) {
		super(option);
	}

}

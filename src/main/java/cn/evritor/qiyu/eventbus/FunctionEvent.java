/*
 * Event that carries an option string and, when built with the two-argument constructor, a
 * Funciton; the one-argument form leaves mFunction null.
 */
package cn.evritor.qiyu.eventbus;

import cn.evritor.qiyu.gson.entity.Funciton;

/**
 *@function：Function操作
 */
public class FunctionEvent extends QiyuEvent {
	
	public Funciton mFunction;
	public FunctionEvent(String option) {
		super(option);
	}
	
	public FunctionEvent(Funciton function, String option) {
		super(option);
		this.mFunction = function;
	}

}

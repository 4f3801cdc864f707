/*
 * Serializable holder for a balance and uid, with a list of LogJson records.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;
import java.util.List;

public class CoinJson implements Serializable{

	public String balance;
	public String uid;
	public List<LogJson> log;
}

package cn.evritor.qiyu.config;

/**
 * EventBus event of a network change: apnType 0 mobile, 1 wifi.
 */
public class ConnectEvent {

	public int apnType;
}

/*
 * Holds the action strings of those broadcasts, each one distinct, so a receiver whose
 * IntentFilter names one action gets only that kind of broadcast.
 */
package cn.evritor.qiyu.config;

/**
 * Broadcast actions sent by RecorderService to the riding screens.
 */
public class BroadcastCode {

	public static final String REFRESH_RIDING_STATUS = "qiyu_refresh_riding_status";
	public static final String REFRESH_RIDING_SPEED = "qiyu_refresh_riding_speed";
	public static final String AUTO_PAUSE = "qiyu_auto_pause";
	public static final String FIRST_RINGIND_BINDER = "qiyu_first_riding_binder";
	public static final String LISTER_RINGIND_BINDER = "qiyu_lister_riding_binder";
}

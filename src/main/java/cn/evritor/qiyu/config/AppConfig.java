package cn.evritor.qiyu.config;

public class AppConfig {

	/** Rows asked for in one page of a list. */
	public static int PAGE_SIZE = 20;

	/** Threads of each upload pool. */
	public static int UPLOAD_THREAD_MAX_SIZE = 3;
}

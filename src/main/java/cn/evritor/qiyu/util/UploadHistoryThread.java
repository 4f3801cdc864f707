/*
 * Uploads one riding history record on its own thread. It passes a line with the record id to
 * QiyuLogUtil.saveDataLogByThread, then calls FunctionManager.riding_rcds with the record and
 * UploadHistoryUtil's class name.
 */
package cn.evritor.qiyu.util;

import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.manager.FunctionManager;

class UploadHistoryThread extends Thread {

	private History4Db mHistory;
	private FunctionManager mFunctionManager;

	public UploadHistoryThread(History4Db history, FunctionManager manager) {
		mHistory = history;
		mFunctionManager = manager;
	}

	public void run() {
		super.run();
		QiyuLogUtil.saveDataLogByThread(" riding_rcds id  " + mHistory.id);
		mFunctionManager.riding_rcds(mHistory, UploadHistoryUtil.class.getName());
	}

}

package cn.evritor.qiyu.manager;

import android.os.Handler;
import android.os.Looper;

import cn.evritor.qiyu.response.QiyuResponse;

/**
 * Carries replies from QiyuHttpUtil to one QiyuListener. A reply reaches the listener when the
 * module of the request equals the transport type and the request's class name equals the
 * listener class. The listener is called on the given looper; with none, on the looper of the
 * thread that created the transport, or the main looper if that thread has none.
 */
public class ListenerTransport {

	private final QiyuListener mListener;
	private final Handler mHandler;
	private int mTransportType;
	private String mListenerClass;

	public ListenerTransport(QiyuListener listener, Looper looper) {
		mListener = listener;
		if (looper == null) {
			looper = Looper.myLooper();
			if (looper == null) {
				looper = Looper.getMainLooper();
			}
		}
		mHandler = new Handler(looper);
	}

	public int getTransportType() {
		return mTransportType;
	}

	public void setTransportType(int transportType) {
		mTransportType = transportType;
	}

	public String getmListenerClass() {
		return mListenerClass;
	}

	public void setmListenerClass(String listenerClass) {
		mListenerClass = listenerClass;
	}

	public void handleEvent(final int resultCode, final QiyuResponse response) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.handleEvent(resultCode, response);
			}
		});
	}
}

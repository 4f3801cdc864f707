/*
 * Gives every screen a shared title bar, navigation helpers, toasts, a progress dialog and a way
 * to judge server results. onCreate finds the title-bar views, injects annotated fields, then
 * calls initWidgetProperty and initWidgetEvent for subclasses to fill in. Toasts and the progress
 * dialog are driven by messages to mBaseHandler, so callers on any thread only post, and the views
 * are created and removed on the main thread. analyzeAsyncResultCode ties these together,
 * dismissing the dialog and showing error text according to the result code.
 */
package cn.evritor.qiyu.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.HttpCode;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.service.QiyuService;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.view.QiyuProgressDialog;
import cn.evritor.qiyu.view.ToastView;

import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity 基类: 子类先 setContentView 再调用 super.onCreate
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	private static final int MSG_DISMISS_PROGRESS_DIALOG = 0;
	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_SHOW_PROGRESS_DIALOG = 2;
	private static final int MSG_DISMISS_TOAST = 3;
	protected Context mContext = this;
	protected String mFrom = "";
	protected ImageButton mBack, mXFunc;
	protected Button mXFunc2;
	protected TextView mServiceTitle;
	protected TextView mXFunc3Left;
	private ToastView mToastView;
	private QiyuProgressDialog mProgressDialog;
	/**
	 * Receives every onActivityResult of this screen; only one can be set, and a later call
	 * replaces it.
	 */
	private PreferenceManager.OnActivityResultListener mActivityResultListener;
	protected boolean bShowControlBar = true;
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are null when the layout has no such view or setContentView was not called before
		// super.onCreate; addWidgetEventListener skips null views.
		mBack = (ImageButton) findViewById(R.id.b_back);
		mXFunc = (ImageButton) findViewById(R.id.b_func);
		mXFunc2 = (Button) findViewById(R.id.b_func2);
		mXFunc3Left = (TextView) findViewById(R.id.b_func_left);
		mServiceTitle = (TextView) findViewById(R.id.t_service);
		// Injection runs before the two init hooks, so subclasses can use their injected views,
		// and their @OnClick listeners are already set when initWidgetEvent runs.
		ViewUtils.inject(this);
		initWidgetProperty();
		initWidgetEvent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mActivityResultListener != null) {
			mActivityResultListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
		mActivityResultListener = listener;
	}

	protected void initWidgetProperty() {
	}

	protected void initWidgetEvent() {
		addWidgetEventListener(mBack);
		addWidgetEventListener(mXFunc);
		addWidgetEventListener(mXFunc2);
	}

	protected void initViews() {
	}

	protected void addWidgetEventListener(View view) {
		// 子类用 @OnClick 绑定的标题栏按钮保留自己的监听
		if (view != null && !view.hasOnClickListeners()) {
			view.setOnClickListener(this);
		}
	}

	protected void addWidgetEventListener(View view, View.OnClickListener onClickListener) {
		if (view != null) {
			view.setOnClickListener(onClickListener);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has default behaviour; subclasses override onClick for the other
		// title buttons.
		if (v.getId() == R.id.b_back) {
			finish();
		}
	}

	/**
	 * Nothing happens when pageClass is null; finish closes this screen right after the new one is
	 * started.
	 */
	public void jumpToPage(Class<?> pageClass, Bundle bundle, boolean isNeedResult, int requestCode, boolean finish) {
		if (pageClass != null) {
			Intent intent = new Intent();
			intent.setClass(this, pageClass);
			if (bundle != null)
				intent.putExtras(bundle);
			if (isNeedResult)
				startActivityForResult(intent, requestCode);
			else
				startActivity(intent);
			if (finish)
				finish();
		}
	}

	public void jumpToPage(Class<?> pageClass) {
		jumpToPage(pageClass, null, false, 0, false);
	}

	public void jumpToPage(Class<?> pageClass, boolean finish) {
		jumpToPage(pageClass, null, false, 0, finish);
	}

	public void jumpToPage(Class<?> pageClass, Bundle bundle) {
		jumpToPage(pageClass, bundle, false, 0, false);
	}

	public void jumpToPage(Class<?> pageClass, Bundle bundle, boolean finish) {
		jumpToPage(pageClass, bundle, false, 0, finish);
	}

	/**
	 * 回到主界面的某个标签
	 */
	public void jumpToMain(int tabIndex) {
		Bundle bundle = new Bundle();
		bundle.putInt(MainTabActivity.TAB_INDEX, tabIndex);
		jumpToPage(MainTabActivity.class, bundle);
	}

	/**
	 * 切换骑行页的标签
	 */
	public void switchTab(int position) {
		// The tab index travels in the POSITION extra of this broadcast action.
		Intent intent = new Intent("qiyu_switch_tab_broadcast");
		intent.putExtra("POSITION", position);
		sendBroadcast(intent);
	}

	public void sendBroadCast(String action) {
		sendBroadcast(new Intent(action));
	}

	public void stopQiyuService() {
		stopService(new Intent(this, QiyuService.class));
	}

	public String getClassName() {
		return getClass().getName();
	}

	public void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	protected void showToast(int resId) {
		showToast(getString(resId));
	}

	protected void showToast(String message) {
		// A dismiss still pending from an earlier timed toast is cancelled, so it cannot close
		// this new one.
		mBaseHandler.removeMessages(MSG_DISMISS_TOAST);
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_TOAST;
		msg.obj = message;
		mBaseHandler.sendMessage(msg);
	}

	protected void showToast(String message, int duration) {
		showToast(message);
		// duration is in milliseconds; for example, showToast(text, 2000) posts a dismiss 2
		// seconds after the show.
		mBaseHandler.sendEmptyMessageDelayed(MSG_DISMISS_TOAST, duration);
	}

	protected void dismissToast() {
		mBaseHandler.sendEmptyMessage(MSG_DISMISS_TOAST);
	}

	protected void showProgressDialog() {
		showProgressDialog("");
	}

	protected void showProgressDialog(String message) {
		sendShowProgressDialog(message, 1);
	}

	protected void showCantTouchDissmissProgressDialog() {
		showCantTouchDissmissProgressDialog("");
	}

	protected void showCantTouchDissmissProgressDialog(String message) {
		sendShowProgressDialog(message, 0);
	}

	/** cancelable: 1 lets the user cancel the dialog, 0 does not. */
	private void sendShowProgressDialog(String message, int cancelable) {
		// The cancel flag rides in arg1 and the text in obj.
		mBaseHandler.obtainMessage(MSG_SHOW_PROGRESS_DIALOG, cancelable, 0, message).sendToTarget();
	}

	protected void dismissProgressBar() {
		mBaseHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_DIALOG);
	}

	/**
	 * Created with the activity on the main thread, so every case below runs there.
	 */
	private Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				// No toast is shown once the screen is finishing.
				if (isFinishing()) {
					break;
				}
				if (mToastView != null && mToastView.isShowing()) {
					mToastView.dismiss();
				}
				// Each toast is a new ToastView; any toast still showing was dismissed just above,
				// so only one is on screen.
				mToastView = new ToastView(mContext, true);
				mToastView.setText((String) msg.obj);
				mToastView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				break;
			case MSG_DISMISS_TOAST:
				if (mToastView != null && mToastView.isShowing()) {
					mToastView.dismiss();
				}
				break;
			case MSG_SHOW_PROGRESS_DIALOG:
				// Only one dialog exists at a time: a show request while one is open is ignored,
				// message and all.
				if (mProgressDialog == null && !isFinishing()) {
					mProgressDialog = new QiyuProgressDialog(mContext);
					if (!StringUtil.isEmpty((String) msg.obj)) {
						mProgressDialog.setMessage((String) msg.obj);
					}
					// arg1 0: 不可点外部或返回取消
					mProgressDialog.setCancelable(msg.arg1 == 1);
					mProgressDialog.show();
				}
				break;
			case MSG_DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					// Clearing the field lets the next show build a fresh dialog.
					mProgressDialog = null;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 2xx 为成功; -2 提示网络错误; 其余提示 HttpCode 的说明
	 */
	protected boolean analyzeAsyncResultCode(int resultCode, QiyuResponse response) {
		return analyzeAsyncResultCode(resultCode, response, true, null);
	}

	protected boolean analyzeAsyncResultCodeNoShow(int resultCode, QiyuResponse response) {
		return analyzeAsyncResultCode(resultCode, response, false, null);
	}

	/**
	 * @param errorMessage 不使用, 调用处都传 null
	 */
	protected boolean analyzeAsyncResultCode(int resultCode, QiyuResponse response, boolean isShowMessage, String errorMessage) {
		// A null response only dismisses the dialog and counts as failure.
		if (response == null) {
			dismissProgressBar();
			return false;
		} else if (response.getResponseEvent() == 1001) {
			showProgressDialog();
			return false;
		}
		// Success does not dismiss the dialog by itself; it closes only when the response asks for
		// it or the code is -2.
		if (response.getCloseProgress()) {
			dismissProgressBar();
		}
		boolean success = false;
		if (resultCode == -2) {
			dismissProgressBar();
			if (isShowMessage)
				showToast(getString(R.string.network_error));
		} else if (resultCode >= 200 && resultCode < 300) {
			success = true;
		} else if (isShowMessage) {
			showToast(HttpCode.getErrorMessage(resultCode));
		}
		return success;
	}
}

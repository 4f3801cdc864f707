/*
 * Base for list fragments. onCreate sets up image display options and an HttpUtils instance, and
 * onCreateView inflates fragment_travel with an XListView that has pull-refresh and load-more
 * enabled and reports to this fragment. All UI feedback (progress dialog, toasts, the re-login
 * dialog) is posted as messages to mBaseHandler, so the view work runs in queue order on the
 * thread that created the handler. Subclasses override handleEvent, onRefresh, onLoadMore and
 * onItemClick, which do nothing here, and call analyzeAsyncResultCode to turn a result code into
 * success or a toast. onPause and onDetach dismiss dialogs and toasts and drop queued toast
 * messages.
 */
package cn.evritor.qiyu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.HttpCode;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.view.QiyuAlertDialog;
import cn.evritor.qiyu.view.QiyuProgressDialog;
import cn.evritor.qiyu.view.ToastView;
import cn.evritor.qiyu.view.XListView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 *@function：Fragment 基类
 */
public class BaseFragment extends Fragment implements XListView.IXListViewListener,
		QiyuListener, AdapterView.OnItemClickListener {

	protected ToastView mToastView; // 显示提示
	protected XListView mXListView;
	/**
	 * Created on the first MSG_TIPS_DIALOG and reused afterwards.
	 */
	protected QiyuAlertDialog mQiyuAlertDialog;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected QiyuProgressDialog mProgressDialog;
	protected DisplayImageOptions options;
	protected DiskLruCache mDiskLruCache = null;
	protected HttpUtils xHttpUtils;
	/**
	 * Root view from onCreateView; both toast kinds are anchored to it, so toasts need the view to
	 * exist.
	 */
	protected View mMainView;
	/**
	 * Set in onAttach and null before it; the handler checks it before building any view.
	 */
	protected Context mContext;
	private int mIndex;

	/**
	 * Message codes for mBaseHandler; the values must stay distinct, because removeMessages and
	 * the switch both match on them.
	 */
	protected static final int MSG_DISMISS_PROGRESS_DIALOG = 0;

	protected static final int MSG_SHOW_TOAST = 1;

	protected static final int MSG_SHOW_PROGRESS_DIALOG = 2;
	protected static final int REQUEST_MESSAGE_DETAIL = 3;
	protected static final int MSG_TIPS_DIALOG = 4;
	protected static final int MSG_SHOW_UNDISSMISS_TOAST = 5;
	protected static final int MSG_DISMISS_UNDISSMISS_TOAST = 6;

	protected Handler mBaseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				break;
			
			case MSG_TIPS_DIALOG:
				// The dialog is built only once, so later requests show the same instance. Its
				// negative button cancels it.
				if (mQiyuAlertDialog == null) {
					mQiyuAlertDialog = new QiyuAlertDialog(mContext);
					mQiyuAlertDialog.setCanceledOnTouchOutside(false);
					mQiyuAlertDialog.setTitleText("长时间未操作，请重新登录");
					mQiyuAlertDialog.setNegativeText("取消");
					mQiyuAlertDialog.setPositiveText("确定");
					mQiyuAlertDialog.setOnNegativeListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mQiyuAlertDialog.cancel();
								}
							});
					mQiyuAlertDialog.setOnPositiveListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});

				}
				mQiyuAlertDialog.show();
				break;
			case MSG_SHOW_TOAST:
				String text = (String) msg.obj;
				if (mContext == null) {
					LogUtils.i("*******************mContext is null***********");
				} else {
					// A toast that is already showing is dismissed first, so the newest text
					// replaces it instead of stacking.
					if (mToastView != null && mToastView.isShowing())
						mToastView.dismiss();
					mToastView = new ToastView(mContext, true);
					mToastView.setText(text);
					mToastView.showAtLocation(mMainView, Gravity.CENTER, 0, 0);
				}
				break;

			case MSG_SHOW_PROGRESS_DIALOG:
				if (mContext == null) {
					LogUtils.i("*******************mContext is null***********");
				} else {
					// A dialog is only created while none is showing, so repeated requests
					// do not stack dialogs.
					if (mProgressDialog == null || !mProgressDialog.isShowing()) {
						mProgressDialog = new QiyuProgressDialog(mContext);
						mProgressDialog.show();
					}
				}
				break;
			// Unlike MSG_SHOW_TOAST, a toast that is already showing is kept and the new text is
			// dropped; the early return also skips super.handleMessage.
			case MSG_SHOW_UNDISSMISS_TOAST:
				String undissmissText = (String) msg.obj;
				if (mContext == null) {
					LogUtils.i("*******************mContext is null***********");
				} else {
					if (mToastView != null && mToastView.isShowing())
						return;
					// Built with the false flag, touchable, dismissed by outside touches and not
					// focusable, so it stays 200 px above the bottom edge until dismissed.
					mToastView = new ToastView(mContext, false);
					mToastView.setText(undissmissText);
					mToastView.setOutsideTouchable(true);
					mToastView.setTouchable(true);
					mToastView.setFocusable(false);
					mToastView.showAtLocation(mMainView, Gravity.BOTTOM, 0, 200);
				}
				break;
			case MSG_DISMISS_UNDISSMISS_TOAST:
				// Dismisses whichever toast mToastView holds, including one made by
				// MSG_SHOW_TOAST.
				if (mToastView != null) {
					mToastView.dismiss();
				}
				break;

			default:
				break;
			}
			;
			super.handleMessage(msg);
		};
	};

	/**
	 * 创建
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 配置options
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.map_image_loading)
				.showImageOnFail(R.drawable.map_image_loading).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(5)).cacheOnDisk(true)
				.build();
		xHttpUtils = new HttpUtils();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.i(" - onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Queued toast messages are removed as well, so a toast posted before the pause cannot
		// appear afterwards; queued progress-dialog messages stay until onDetach.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		if (mToastView != null) {
			mToastView.dismiss();
		}

		mBaseHandler.removeMessages(MSG_SHOW_TOAST);
		mBaseHandler.removeMessages(MSG_SHOW_UNDISSMISS_TOAST);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity() is the same activity passed in once super.onAttach has run, so mContext is
		// set before onCreate.
		mContext = this.getActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();

		}
		// This also removes any pending MSG_SHOW_PROGRESS_DIALOG, so no dialog opens against a
		// detached activity.
		mBaseHandler.removeMessages(MSG_SHOW_TOAST);
		mBaseHandler.removeMessages(MSG_SHOW_UNDISSMISS_TOAST);
		mBaseHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG);
		if (mToastView != null) {
			mToastView.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Subclasses that call super get mMainView and mXListView set up; the list's pull and
    // load-more callbacks come back to onRefresh and onLoadMore.
    mMainView = inflater.inflate(R.layout.fragment_travel, container, false);
    mXListView = (XListView) mMainView.findViewById(R.id.list_records);
  	mXListView.setPullRefreshEnable(true);
  	mXListView.setPullLoadEnable(true);
  	mXListView.setXListViewListener(this);
  	mXListView.setFooterDividersEnabled(true);
  	
        return mMainView;
    }

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void sendBroadCast(String action) {
		// Needs mContext, so it only works between onAttach and detach.
		Intent intent = new Intent(action);
		mContext.sendBroadcast(intent);
	}

	protected boolean analyzeAsyncResultCode(int resultCode,
			QiyuResponse response) {
		// Shows error toasts; analyzeAsyncResultCodeNoShow runs the same checks silently, and the
		// progress bar is still dismissed either way.
		return analyzeAsyncResultCode(resultCode, response, true);
	}

	protected boolean analyzeAsyncResultCodeNoShow(int resultCode,
			QiyuResponse response) {
		return analyzeAsyncResultCode(resultCode, response, false);
	}

	protected boolean analyzeAsyncResultCode(int resultCode,
			QiyuResponse response, boolean isShowMessage) {
		// A null response hides the progress bar and fails. Event 1001 instead shows the progress
		// dialog and fails without looking at resultCode.
		if (response == null) {
			dismissProgressBar();
			return false;
		} else if (response != null
				&& response.getResponseEvent() == 1001) {
			showProgressDialog();
			return false;
		}
		// The progress bar is closed here only when the response asks for it; the -2 branch closes
		// it in every case.
		if (response.getCloseProgress()) {
			dismissProgressBar();
		}
		boolean success = false;
		// Example: -2 gives the network_error toast and false; 204 gives true with no toast; 404
		// gives false and a toast with HttpCode.getErrorMessage(404).
		if (resultCode == -2) {
			dismissProgressBar();
			if (isShowMessage)
				showToast(getString(R.string.network_error));
		} else if (resultCode >= 200 && resultCode < 300) {
			success = true;
		} else {
			String text = HttpCode.getErrorMessage(resultCode);
			if (isShowMessage)
				showToast(text);
		}
		return success;

	}

	protected void dismissProgressBar() {
		// Every show and dismiss helper only posts a message, so calls from a worker thread are
		// safe, and a dismiss followed by a show runs in that order.
		Message msg = Message.obtain();
		msg.what = MSG_DISMISS_PROGRESS_DIALOG;
		mBaseHandler.sendMessage(msg);
	}

	protected void dismissToastView() {
		Message msg = Message.obtain();
		msg.what = MSG_DISMISS_UNDISSMISS_TOAST;
		mBaseHandler.sendMessage(msg);
	}

	protected void showProgressDialog() {
		showProgressDialog("玩命加载。。。");
	}

	/**
	 * The handler decides whether to create a dialog when the message is processed, not when this
	 * is called.
	 */
	protected void showProgressDialog(String message) {
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_PROGRESS_DIALOG;
		msg.obj = message;
		mBaseHandler.sendMessage(msg);
	}

	protected void showToast(int resourceId) {
		// getString needs the fragment to be attached, so this overload must not be called before
		// onAttach.
		showToast(getString(resourceId));
	}

	protected void showToast(String message) {
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_TOAST;
		msg.obj = message;
		mBaseHandler.sendMessage(msg);
	}

	protected void showUnDissMissToast(String message) {
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_UNDISSMISS_TOAST;
		msg.obj = message;
		mBaseHandler.sendMessage(msg);
	}

	/**
	 * The message goes into msg.obj; the dialog itself is built by the MSG_TIPS_DIALOG case.
	 */
	protected void showDialog(String message) {

		Message msg1 = Message.obtain();
		msg1.what = MSG_TIPS_DIALOG;
		msg1.obj = message;

		mBaseHandler.sendMessage(msg1);

	}

	public void jumpToPage(Class<?> cls, Bundle bundle, boolean isResult,
			int requestCode) {
		// A null class does nothing. With isResult true the result comes back to this fragment's
		// onActivityResult under requestCode; otherwise requestCode is ignored.
		if (cls != null) {
			Intent i = new Intent();
			i.setClass(mContext, cls);
			if (bundle != null) {
				i.putExtras(bundle);
			}
			if (isResult) {

				startActivityForResult(i, requestCode);
			} else {
				startActivity(i);
			}
		}
	}

	public void setCurrentPage(int index) {
		// Stores the index in mIndex; nothing else in this class reads it.
		mIndex = index;
	}

}

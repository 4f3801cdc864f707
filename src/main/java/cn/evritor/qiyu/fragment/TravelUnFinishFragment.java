/*
 * Lists the user's unfinished routes with load-more but no pull-to-refresh. onResume registers
 * GetRouteHander under id 304 and asks the travel manager for a page starting at the current size
 * of mList. The reply arrives as message 212 carrying a List<Route>, and each one starts a
 * DataHandleAsyn. That task filters the page against a snapshot of mList in the background, then
 * on the main thread appends what remains to mList, sets isNoData and updates the footer and the
 * no-data frame.
 */
package cn.evritor.qiyu.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.config.AppConfig;
import cn.evritor.qiyu.data.RouteData;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.ui.ride.RoutePeruseActivity;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 游记--未完成计划
 * 
 */
public class TravelUnFinishFragment extends TravelBaseFragment {
	/**
	 * Changed only on the main thread: cleared in onStart and appended to in onPostExecute.
	 */
	private List<Route> mList = new ArrayList<Route>();
	private GetRouteHander mHander;
	private RouteAdapter mAdapter;
	/**
	 * Set after every reply; when true, onLoadMore shows a toast instead of sending a request.
	 */
	private boolean isNoData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHander = new GetRouteHander();
		mAdapter=new RouteAdapter(getActivity());
		mAdapter.setmImageLoader(mImageLoader);
		isNoData=false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = super.onCreateView(inflater, container, savedInstanceState);
		mXListView = (XListView)mMainView.findViewById(R.id.list_records);
		mXListView.setOnItemClickListener(OnItemClickListener);
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setFooterDividersEnabled(true);
		// The base adapter is attached here; onPostExecute attaches mAdapter on every reply.
		mXListView.setAdapter(adapter);
		return mMainView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// After the fragment has been stopped, the first request starts again at offset 0; a pause
		// and resume without a stop asks from the current size and appends the next page.
		mList.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler is registered only from resume to pause, and 304 is also passed to
		// getUnDoRoute as the reply target.
		HandlerManager.registerHandler(304, mHander);
		mTravelMananer.getUnDoRoute(mList.size(), AppConfig.PAGE_SIZE, 304);
	}

	@Override
	public void onPause() {
		super.onPause();
		HandlerManager.unregisterHandler(
				304,mHander);
	}

	@Override
	public void onLoadMore() {
		if (!isNoData) {
			mTravelMananer.getUnDoRoute(mList.size(), AppConfig.PAGE_SIZE, 304);
		} else {
			// Toast text says there is no more data.
			UIHelper.makeToast(mContext, "没有更多数据了");
			mXListView.stopLoadMore();
		}
		
	}

	private AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is skipped and each later position maps to mList index position-1.
			if(position>0){
				Bundle bundle = new Bundle();
				bundle.putSerializable("Route", (Serializable) mList.get(position-1));
				jumpToPage(RoutePeruseActivity.class, bundle, false, 0);
			}
		}
	};

	class DataHandleAsyn extends
			AsyncTask<List<Route>, Void, List<Route>> {

		private List<Route> list;

		public DataHandleAsyn(List<Route> list) {
			// The snapshot lets the background filtering read its own list while the main thread
			// may still change mList.
			this.list = new ArrayList<Route>(list);
		}

		@Override
		protected List<Route> doInBackground(List<Route>... params) {
			List<Route> resultList = params[0];
			// A null or empty page skips filtering and is returned as it is.
			if (resultList != null && resultList.size() != 0) {
				resultList = RouteData
						.deleteRouteItem(list, resultList);
				LogUtils.e("GET_UNDO_ROUTE resultList size "
						+ resultList.size());
				// The filtered routes are appended to mList on the UI thread in onPostExecute.
			}
			return resultList;
		}

		@Override
		protected void onPostExecute(List<Route> result) {
			// isNoData follows the result after filtering, so a page that comes back empty from
			// filtering also sets it.
			if (result == null || result.size() == 0) {
				isNoData = true;
			} else {
				isNoData = false;
			}
			if (result != null && result.size() != 0) {
				// New routes always go after the existing ones.
				mList.addAll(mList.size(), result);
				LogUtils.e("GET_UNDO_ROUTE list size " + mList.size());
			}
			mAdapter.setAdapter(mList);
			mXListView.setAdapter(mAdapter);
			mXListView.stopLoadMore();
				// The load-more footer stays only when isFullScreen returns true; otherwise
				// pull-load is turned off and the footer hidden.
				if (mXListView.isFullScreen()) {
					mXListView.setPullLoadEnable(true);
					mXListView.getmFooterView().setVisibility(View.VISIBLE);
				} else {
					mXListView.setPullLoadEnable(false);
					mXListView.getmFooterView().setVisibility(View.GONE);
				}

			if (mList.size() == 0) {
				mFramNoData.setVisibility(View.VISIBLE);
				mXListView.setVisibility(View.GONE);

			} else {
				mXListView.setVisibility(View.VISIBLE);
				mFramNoData.setVisibility(View.GONE);
			}
		}
	}

	private class GetRouteHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 212:
				// Each 212 message starts a new task with a fresh snapshot of mList.
				List<Route> list = (List<Route>) msg.obj;
				DataHandleAsyn an = new DataHandleAsyn(mList);
				an.execute(list);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 处理响应
	 */
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		super.handleEvent(resultCode, response);
	}

}

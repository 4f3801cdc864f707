/*
 * Shows a list of locally stored routes, and opens a tapped route for viewing or starts route
 * creation. Routes reach the screen only through message 612, posted to the handler registered in
 * initOncreate. The handler swaps the list and passes it to the adapter, and a row tap reads from
 * that same list. The handler must be unregistered in onDestroy under the same key, and it holds
 * the activity only weakly, so a message arriving after destruction is dropped.
 */
package cn.evritor.qiyu.ui.ride;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.RouteAdapter;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.ui.function.CreatRouteActivity;
import cn.evritor.qiyu.ui.travel.MyTravelActivity;
import cn.evritor.qiyu.ui.travel.TravelBaseActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists locally stored routes. Its handler is registered under key MY_LOCAL_ROUTE_ACTIVITY, and
 * message 612 replaces the shown list.
 */
public class MyLocalRouteActivity extends TravelBaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.r_un_upload)
	private RelativeLayout r_un_upload;
	@ViewInject(R.id.tv_un_upload_num)
	private TextView tv_un_upload_num;
	@ViewInject(R.id.list_records)
	private XListView list_records;

	private RouteAdapter mAdapter;

	private List<Route> mList = new ArrayList<Route>();

	private long unUploadcount;
	/**
	 * Created with the field, so it exists before initOncreate registers it; the weak reference
	 * inside keeps a queued message from holding a destroyed activity.
	 */
	private DataHandler mHandler = new DataHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_travel);
		// setContentView comes first and initOncreate last, so the layout is in place before
		// super.onCreate runs and before any view field is touched.
		super.onCreate(savedInstanceState);
		initOncreate();
	}

	private void initOncreate() {
		// The same key MY_LOCAL_ROUTE_ACTIVITY is passed to unregisterHandler in onDestroy; the two
		// must change together.
		HandlerManager.registerHandler(HandlerManager.MY_LOCAL_ROUTE_ACTIVITY,
				mHandler);
		mAdapter = new RouteAdapter(mContext, mImageLoader, mOptions);
		mAdapter.setAdapter(mList);
		list_records.setAdapter(mAdapter);
		list_records.setOnItemClickListener(onItemClickListener);
		// Pull-to-refresh is turned off here, and the list changes only through message 612.
		list_records.setPullLoadEnable(true);
		list_records.setXListViewListener(this);
		list_records.setPullRefreshEnable(false);
		list_records.setFooterDividersEnabled(true);
		// The unuploaded-count bar starts hidden, and nothing on this screen makes it visible.
		r_un_upload.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerManager.unregisterHandler(HandlerManager.MY_LOCAL_ROUTE_ACTIVITY,
				mHandler);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("本地路书");
		mXFunc.setVisibility(View.VISIBLE);
		mXFunc.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.un_upload_icon_big_red));
		addWidgetEventListener(mXFunc, onclickListner);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}

	private View.OnClickListener onclickListner = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			// Only the title-bar function button, registered in initWidgetProperty, is handled; it
			// opens route creation with a bundle naming MyTravelActivity as the caller.
			case R.id.b_func:
				Bundle bundle = new Bundle();
				bundle.putString("ACITIVITY",
						MyTravelActivity.class.getName());
				// 代表从本地路书进入创建路书界面
				bundle.putInt("travel_local_data", 1);
				jumpToPage(CreatRouteActivity.class, bundle, true,
						3, false);
				break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is ignored and position n maps to mList index n - 1, so tapping position
			// 3 opens mList.get(2).
			if (position > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("Route", (Serializable) mList.get(position - 1));
				jumpToPage(RoutePeruseActivity.class, bundle, false);
			}
		}
	};

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// Both loading indicators are stopped before the result is checked, so they end even when
		// the request fails.
		list_records.stopLoadMore();
		list_records.stopRefresh();
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();

			if (response instanceof TravelResponse) {
				switch (type) {
				case TravelResponse.TRAVEL:
					if (responseCode.equals("")) {

					}
					break;
				}
			}
		}
	}

	static class DataHandler extends Handler {
		WeakReference<MyLocalRouteActivity> myLocalRouteActivity;

		DataHandler(MyLocalRouteActivity activity) {
			myLocalRouteActivity = new WeakReference<MyLocalRouteActivity>(
					activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			MyLocalRouteActivity theClass = myLocalRouteActivity.get();
			// The activity has already been collected, so the message is dropped.
			if (theClass == null) {
				return;
			}

			switch (msg.what) {

			case 612:
				List<Route> list = (List<Route>) msg.obj;
				// A null list keeps the current mList, but the adapter is reset with mList in
				// either case, so the rows are redrawn.
				if (list != null) {
					theClass.mList = list;
				}
				theClass.mAdapter.setAdapter(theClass.mList);
				break;

			}
			super.handleMessage(msg);
		}
	}

}

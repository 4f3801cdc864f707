/*
 * Shows one function's detail screen: the function passed in the intent's "function" extra is
 * requested again through FunctionManager, and a loading overlay covers the screen until
 * handleEvent gets the reply. A successful reply is parsed, handed to every tab fragment, and
 * drawn on the AMap view, either from a geojson route file (read or downloaded on a worker thread,
 * then drawn by RouteHander) or from the start and end coordinates. The title-bar button opens a
 * share popup whose ShareSDK callbacks toast and dismiss it on the UI thread. A tab-switch
 * broadcast moves the pager, and a delete event on the EventBus closes the screen.
 */
package cn.evritor.qiyu.ui.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.eventbus.FunctionEvent;
import cn.evritor.qiyu.fragment.FunctionBaseFragment;
import cn.evritor.qiyu.fragment.FunctionDetailCommentFragment;
import cn.evritor.qiyu.fragment.FunctionDetailDataFragment;
import cn.evritor.qiyu.fragment.FunctionDetailEntrantsFragment;
import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.onekeyshare.ShareModel;
import cn.evritor.qiyu.onekeyshare.SharePopupWindow;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLruUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunctionDetailActivity extends IndicatorFragmentActivity implements
		QiyuListener, PlatformActionListener {
	protected HttpUtils xHttpUtils;
	private TextView tv_function_name;
	private MapView map_function_route_map;
	private ScrollView s_content;
	private FrameLayout f_load;
	private LinearLayout l_reload;
	private Button btn_reload;

	private ImageView img_zoom_in;
	private ImageView img_zoom_out;
	private LinearLayout l_content;
	private LinearLayout l_loading;

	private FunctionManager mFunctionManager;
	private TravelMananer mTravelMananer;
	private Funciton mFunction;
	private AMap aMap;
	private String mUserId;
	private RouteHander mHander;

	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private SwitchTabBroadCast mBroadCast;
	private SharePopupWindow sharePopwin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three tabs are built at once, so each one is there when the detail reply hands out
		// the function.
		mPager.setOffscreenPageLimit(2);
		Intent intent = getIntent();
		mUserId = PrefFactory.getUserPref().getUserId();
		xHttpUtils = new HttpUtils();

		mHander = new RouteHander();
		// Handler id FUNCTION_DETAIL_ACTIVITY is also passed to convertGeoJsonInputStream2Bounds,
		// so the parsed route comes back to RouteHander. onDestroy must unregister the same id.
		HandlerManager.registerHandler(HandlerManager.FUNCTION_DETAIL_ACTIVITY, mHander);
		// mFunction starts as the launcher's copy; handleEvent later replaces it with the one
		// parsed from the detail reply.
		if (intent != null) {
			mFunction = (Funciton) intent.getExtras().getSerializable(
					"function");
		}
		mFunctionManager = FunctionManager.getInstance(mContext);
		mTravelMananer = TravelMananer.getInstance(mContext);
		mBroadCast = new SwitchTabBroadCast();
		IntentFilter intentFilter = new IntentFilter(
				"qiyu_switch_tab_broadcast");
		registerReceiver(mBroadCast, intentFilter);
		EventBus.getDefault().register(this);
		initView();
		// The MapView has to receive each lifecycle call, and it gets them here and in onResume,
		// onPause, onSaveInstanceState and onDestroy.
		map_function_route_map.onCreate(savedInstanceState);
		// The callback is registered before the request is sent, under the same class-name key, so
		// the reply reaches handleEvent; onDestroy removes it.
		mFunctionManager.registerCallback(this,
				FunctionDetailActivity.class.getName());
		mFunctionManager.activities_detail(mFunction,
				FunctionDetailActivity.class.getName());
		// The overlay stays up until handleEvent calls showDataPage, or showReload if the reply
		// fails.
		showloadingPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		tv_function_name = (TextView) findViewById(R.id.tv_function_name);
		map_function_route_map = (MapView) findViewById(R.id.map_function_route_map);
		s_content = (ScrollView) findViewById(R.id.s_content);
		f_load = (FrameLayout) findViewById(R.id.f_load);
		l_reload = (LinearLayout) findViewById(R.id.l_reload);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		img_zoom_in = (ImageView) findViewById(R.id.img_zoom_in);
		img_zoom_out = (ImageView) findViewById(R.id.img_zoom_out);
		l_content = (LinearLayout) findViewById(R.id.l_content);

		l_loading = (LinearLayout) findViewById(R.id.l_loading);

		f_load.setVisibility(View.VISIBLE);
		l_reload.setVisibility(View.GONE);

		mServiceTitle.setText("活动详情");
		mXFunc.setVisibility(View.VISIBLE);
		mXFunc.setImageResource(R.drawable.select_ic_share);
		mXFunc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// share reads the title and description from mFunction, so clicks while it is null
				// do nothing.
				if (mFunction != null) {
					share(mFunction.id);
				}
			}
		});
		// aMap is fetched only once and starts in compact mode with every gesture off; the zoom
		// icons switch between this mode and full screen.
		if (aMap == null) {
			aMap = map_function_route_map.getMap();
			setUpMap();
			registerListener();
		}
		// Until a route arrives, the camera sits on the last known position at zoom level 16.
		AMapUtil.moveToLastPosition(aMap, 16);
	}

	@Override
	protected void onResume() {
		super.onResume();
		map_function_route_map.onResume();
	}

	/**
	 * A click on img_zoom_in enlarges the map: the content panel is hidden, the icons swap, and
	 * gestures are turned on. mapZoomIn reverses every step.
	 */
	@OnClick(R.id.img_zoom_in)
	private void mapZoomOut(View v) {
		img_zoom_in.setVisibility(View.GONE);
		img_zoom_out.setVisibility(View.VISIBLE);
		l_content.setVisibility(View.GONE);
		setUpMapFullScreen();
	}

	@OnClick(R.id.img_zoom_out)
	private void mapZoomIn(View v) {
		img_zoom_in.setVisibility(View.VISIBLE);
		img_zoom_out.setVisibility(View.GONE);
		l_content.setVisibility(View.VISIBLE);
		setUpMap();
	}

	/**
	 * Compact and full-screen modes differ only in whether rotate, tilt, scroll and zoom gestures
	 * are enabled.
	 */
	private void setUpMap() {
		// 取消显示缩放控件
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setMyLocationEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		aMap.getUiSettings().setScrollGesturesEnabled(false);
		aMap.getUiSettings().setZoomGesturesEnabled(false);
	}

	private void setUpMapFullScreen() {
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setMyLocationEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(true);
		aMap.getUiSettings().setTiltGesturesEnabled(true);
		aMap.getUiSettings().setScrollGesturesEnabled(true);
		aMap.getUiSettings().setZoomGesturesEnabled(true);
	}

	private void registerListener() {
	}

	/**
	 * The overlay has three states: loading, reload and hidden. Each helper sets all three views
	 * so that no older state shows through.
	 */
	private void showReload() {
		f_load.setVisibility(View.VISIBLE);
		l_reload.setVisibility(View.VISIBLE);
		l_loading.setVisibility(View.GONE);
	}

	private void showloadingPage() {
		f_load.setVisibility(View.VISIBLE);
		l_loading.setVisibility(View.VISIBLE);
		l_reload.setVisibility(View.GONE);
	}

	private void showDataPage() {
		f_load.setVisibility(View.GONE);
		l_loading.setVisibility(View.GONE);
		l_reload.setVisibility(View.GONE);
	}

	/**
	 * An empty id does nothing. The link is SHARE_FUNCTION_URL with the id appended, and an image
	 * is attached only when the route has a thumbnail, turned into a download-token URL. Each call
	 * builds a new popup and stores it in sharePopwin, which the share callbacks dismiss.
	 */
	public void share(String Id) {
		if (!StringUtil.isEmpty(Id)) {
			ShareModel shareModel = new ShareModel();
			String functionURL = FusionCode.SHARE_FUNCTION_URL + Id;
			shareModel.setTitle(mFunction.title);
			shareModel.setText(mFunction.desc);
			shareModel.setUrl(functionURL);
			if (mFunction.route != null
					&& !StringUtil.isEmpty(mFunction.route.thumbnail)) {
				shareModel.setImageUrl(QiniuUploadUitls
						.getUrlByDownloadToken(mFunction.route.thumbnail));
			}

			sharePopwin = new SharePopupWindow(mContext);
			sharePopwin.setPlatformActionListener(this);
			sharePopwin.initShareParams(shareModel);

			sharePopwin.showShareWindow();
			sharePopwin.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 接收广播切换标签页
	 * 
	 */
	private class SwitchTabBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing POSITION extra selects tab 0. After navigating, each tab fragment is told
			// the page, which needs every fragment to be a FunctionBaseFragment.
			int positon = intent.getIntExtra("POSITION", 0);
			navigate(positon);
			for (TabInfo item : mTabs) {
				((FunctionBaseFragment) item.fragment)
						.setCurrentPage(positon);
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		map_function_route_map.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		map_function_route_map.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Everything registered in onCreate is released here: the manager callback, the receiver,
		// the handler under the same id, and the EventBus subscription.
		super.onDestroy();
		map_function_route_map.onDestroy();
		mFunctionManager.unregisterCallback(this);
		unregisterReceiver(mBroadCast);
		HandlerManager.unregisterHandler(HandlerManager.FUNCTION_DETAIL_ACTIVITY, mHander);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// The overlay is hidden before the result is checked; a failed detail reply brings it back
		// through showReload.
		showDataPage();
		dismissProgressBar();
		f_load.setVisibility(View.GONE);
		// The content is read only when analyzeAsyncResultCode accepts the reply.
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();

			// Only ACTIVITIES, the detail call, is acted on; other types are ignored.
			int type = response.getResponseEvent();
			if (response instanceof FunctionResponse) {
				switch (type) {
				// 活动详情成功之后进行地图等信息的渲染
				case FunctionResponse.ACTIVITIES:
					// Only this result code leads to parsing; any other code for the detail call
					// shows the reload panel.
					if (responseCode.equals("")) {
						// Gson parses the whole response content as one Funciton.
						mFunction = new Gson().fromJson(response
								.getResponseContent().toString(),
								new TypeToken<Funciton>() {
								}.getType());
						if (mFunction != null) {
							// Tabs whose fragment has not been created yet are skipped.
							for (TabInfo item : mTabs) {
								if (item.fragment != null) {
									((FunctionBaseFragment) item.fragment)
											.setFunction(mFunction);
								}
							}
							// The geojson route is preferred; the start and end points are used
							// only when there is none.
							if (mFunction.route != null
									&& !StringUtil.isEmpty(mFunction.route.geojson)) {
								downloadGeojsonFile();
							} else {
								if (mFunction.location != null) {
									List<LatLng> list = new ArrayList<LatLng>();
									// Coordinates are stored longitude first. For example, {116.4,
									// 39.9} becomes LatLng(39.9, 116.4), since index 1 is the
									// latitude.
									if (mFunction.location.start != null
											&& mFunction.location.start.coordinate != null) {
										LatLng start = new LatLng(
												mFunction.location.start.coordinate[1],
												mFunction.location.start.coordinate[0]);
										list.add(start);
									}
									if (mFunction.location.end != null
											&& mFunction.location.end.coordinate != null) {
										LatLng start = new LatLng(
												mFunction.location.end.coordinate[1],
												mFunction.location.end.coordinate[0]);
										list.add(start);
									}
									// With no points nothing is drawn. With one or two, the camera
									// is fitted to them before the line is drawn.
									if (list.size() > 0) {
										AMapUtil.CameraUpDateMap(list, aMap, 60);
										AMapUtil.drawLines2(list, aMap, mContext);
									}
								}

							}
						}

					} else {
						showReload();

					}
					break;

				}
			}
		}

	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// The tabs are added in this order: info, members, comments.
		tabs.add(new TabInfo(1, "活动信息", FunctionDetailDataFragment.class));
		tabs.add(new TabInfo(2, "成员列表", FunctionDetailEntrantsFragment.class));
		tabs.add(new TabInfo(3, "评论", FunctionDetailCommentFragment.class));
		return 0;
	}

	/**
	 * The work runs on a new thread because it reads the disk cache and may download. The geojson
	 * value is the cache key. On a miss, the file is fetched from its download-token URL into the
	 * cache and read again.
	 */
	private void downloadGeojsonFile() {
		if (mFunction != null && mFunction.route != null
				&& !StringUtil.isEmpty(mFunction.route.geojson)) {
			new Thread() {
				public void run() {
					InputStream ip = DiskLruUtil.readCache(
							mFunction.route.geojson,
							QiyuApp.getInstance().mDiskLruCache);
					if (ip == null) {
						DiskLruUtil.cacheFile(
								mFunction.route.geojson,
								QiniuUploadUitls
										.getUrlByDownloadToken(mFunction.route.geojson),
								QiyuApp.getInstance().mDiskLruCache);
						ip = DiskLruUtil.readCache(mFunction.route.geojson,
								QiyuApp.getInstance().mDiskLruCache);
					}
					// If the download fails, ip is still null and is passed on as it is.
					mTravelMananer.convertGeoJsonInputStream2Bounds(ip, HandlerManager.FUNCTION_DETAIL_ACTIVITY);
				};
			}.start();
		}

	}

	/**
	 * The handler is created on the UI thread in onCreate, so drawing runs on the main thread. For
	 * what 417, msg.obj is a HashMap: "lineList" is drawn as the line and "BoundsList" fits the
	 * camera. Any other what is ignored.
	 */
	private class RouteHander extends Handler {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 417:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				AMapUtil.drawLines2((List<LatLng>) map.get("lineList"),
						aMap, mContext);
				AMapUtil.CameraUpDateMap(
						(List<LatLng>) map.get("BoundsList"), aMap, 60);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// The toast and the dismissal are posted to the UI thread; sharePopwin is null if share
		// was never opened.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UIHelper.makeToast(mContext, "取消分享");

				if (sharePopwin != null) {
					sharePopwin.dismiss();
				}
			}
		});
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UIHelper.makeToast(mContext, "分享成功");

				if (sharePopwin != null) {
					sharePopwin.dismiss();
				}
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// The error is only logged; the user gets the same failure toast either way.
		LogUtils.i("********************************"
				+ throwable.getLocalizedMessage());

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UIHelper.makeToast(mContext, "分享失败");

				if (sharePopwin != null) {
					sharePopwin.dismiss();
				}
			}
		});
	}

	/**
	 * Only the FUNCTION_DELETE option closes the screen, and finish is posted to the UI thread;
	 * other options are ignored.
	 */
	public void onEvent(FunctionEvent event) {
		if (event != null
				&& event.mOption.equals(EventBusCode.FUNCTION_DELETE)) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FunctionDetailActivity.this.finish();

				}
			});

		}

	}
}

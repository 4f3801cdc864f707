/*
 * Shows the user's route books, lets a tap either preview a book or start a ride on it, and offers
 * creating or importing a book from a popup menu. Network replies come back through handleEvent,
 * which passes the JSON to the travel manager; the parsed list then returns as a handler message
 * that replaces mList and toggles the empty view. EventBus events edit mList directly on the main
 * thread and then post a redraw message. initOncreate registers the activity with the travel
 * manager, the handler map and EventBus, and onDestroy undoes all three; the handler holds the
 * activity only weakly.
 */
package cn.evritor.qiyu.ui.ride;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.ConerViewAdapter;
import cn.evritor.qiyu.adapter.RoutebookAdapter;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.data.RouteData;
import cn.evritor.qiyu.eventbus.RouteBookEvent;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.gson.entity.RouteBook;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.ui.function.CreatFunctionActivity;
import cn.evritor.qiyu.ui.function.CreatRouteActivity;
import cn.evritor.qiyu.ui.travel.TravelBaseActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.InputAlertDialog;
import cn.evritor.qiyu.view.PopDataItem;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Shows the user's route books. Online it fetches them from the server; offline it shows the cached
 * JSON. Handler key MY_ROUTE_ACTIVITY receives 313 (unuploaded count), 314 (loaded list) and 315
 * (redraw of the current list).
 */
public class MyRouteActivity extends TravelBaseActivity implements
		XListView.IXListViewListener {

	@ViewInject(R.id.r_un_upload)
	private RelativeLayout r_un_upload;
	@ViewInject(R.id.tv_un_upload_num)
	private TextView tv_un_upload_num;
	@ViewInject(R.id.list_records)
	private XListView list_records;
	@ViewInject(R.id.f_no_data)
	private FrameLayout f_no_data;
	@ViewInject(R.id.img_add_first)
	private ImageView img_add_first;

	private RoutebookAdapter mAdapter;
	private List<RouteBook> mList = new ArrayList<RouteBook>();
	/**
	 * Holds the last count delivered by message 313; a value above 0 shows the bar that opens
	 * MyLocalRouteActivity.
	 */
	private long unUploadcount;
	private DataHandler mHandler = new DataHandler(this);
	private PopupWindow photoWindow;
	/**
	 * Caller's class name from the ACITIVITY extra, forwarded to the pages opened from here; when
	 * it equals CreatFunctionActivity, this screen closes after such a jump.
	 */
	private String fromActivity;
	public static int FROM_CREATE_FUNCTION = 1;
	/**
	 * When true, tapping a book offers to start a ride on its route instead of opening the
	 * preview.
	 */
	private boolean isNavigate = false;
	/**
	 * These match the order of items added in showPopoWindow: index 0 is create, index 1 is
	 * import.
	 */
	public final int POSITION_CREATE_ROUTE = 0;// 创建路书
	public final int POSITION_IMPORTE_ROUTE = 1;// 导入路书

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_travel);
		// The layout is set before super.onCreate, and initOncreate, which uses the injected views
		// and registers the handler and callback, runs before the first fetch is sent.
		super.onCreate(savedInstanceState);
		initOncreate();
		// Offline, the last JSON cached by a successful fetch is shown instead.
		if (QiyuUtil.isNetWorkConnected(mContext)) {
			// mList is still empty here, so the size passed is 0, the same request onRefresh
			// makes.
			mTravelMananer.routBooks(
					mTravelMananer.getRouteBookParams("", mList.size()),
					MyRouteActivity.class.getName());
			showProgressDialog();
		} else {
			// This cache is written only by a non-empty ROUTEBOOKS reply in handleEvent.
			String content = PrefFactory.getGpsPref().getRouteCache();
			mTravelMananer.getRouteBookFromJson2Show(content, mList,
					HandlerManager.MY_ROUTE_ACTIVITY);
		}
	}

	private void initOncreate() {
		// Replaces the base options: one placeholder for an empty URI, loading and failure, cached
		// in memory and on disk, drawn with 5-pixel rounded corners.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.map_image_loading2)
				.showImageOnLoading(R.drawable.map_image_loading2)
				.showImageOnFail(R.drawable.map_image_loading2)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		EventBus.getDefault().register(this);

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Extras are read only when the intent has any; otherwise fromActivity stays null and
		// isNavigate false.
		if (data != null) {
			fromActivity = intent.getStringExtra("ACITIVITY");
			isNavigate = intent.getBooleanExtra("isNavigate", false);
		}
		// Every request below is tagged with the same class name that is passed here.
		mTravelMananer
				.registerCallback(this, MyRouteActivity.class.getName());
		HandlerManager.registerHandler(HandlerManager.MY_ROUTE_ACTIVITY,
				mHandler);
		mAdapter = new RoutebookAdapter(mContext, mImageLoader, mOptions);
		mAdapter.setAdapter(mList);
		list_records.setAdapter(mAdapter);
		list_records.setOnItemClickListener(onItemClickListener);
		list_records.setPullLoadEnable(true);
		list_records.setXListViewListener(this);
		// Unlike MyLocalRouteActivity, both pull-to-refresh and load-more are active here; see
		// onRefresh and onLoadMore.
		list_records.setPullRefreshEnable(true);
		list_records.setFooterDividersEnabled(true);
		r_un_upload.setVisibility(View.GONE);
		// The add button in the empty view opens the same create/import menu as the title-bar
		// button.
		img_add_first.setOnClickListener(onclickListner);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerManager.unregisterHandler(HandlerManager.MY_ROUTE_ACTIVITY,
				mHandler);
		mTravelMananer.unregisterCallback(this);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("路书");
		mXFunc.setVisibility(View.VISIBLE);
		mXFunc.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.btn_more_white));
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(mXFunc, onclickListner);
	}

	@OnClick(R.id.r_un_upload)
	private void go2UnUpload(View v) {
		jumpToPage(MyLocalRouteActivity.class);
	}

	private View.OnClickListener onclickListner = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.img_add_first:
			case R.id.b_func:
				showPopoWindow();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is ignored and position n reads mList index n - 1; for example, position
			// 1 opens mList.get(0).
			if (position > 0) {
				Bundle bundle = new Bundle();
				RouteBook routeBook = mList.get(position - 1);
				if (isNavigate) {
					useRoute(mContext, routeBook.route.geojson);
				} else {
					// Title and distance are copied from the book onto its route before
					// conversion, so the Route given to the preview carries them; the entry in
					// mList changes too, as its route is the same object.
					Route4Json route4Json = routeBook.route;
					route4Json.title = routeBook.title;
					route4Json.distance = routeBook.distance;
					bundle.putSerializable("Route", RouteData.route4Json2route(mList.get(position - 1).route));
					bundle.putString("ACITIVITY", fromActivity);
					bundle.putString("RouteId", routeBook.id);
					jumpToPage(RoutePeruseActivity.class, bundle, false);
					// When the screen was opened from CreatFunctionActivity, it closes after
					// starting the preview.
					if (CreatFunctionActivity.class.getName().equals(
							fromActivity)) {
						finish();
					}
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		// Asks for the first page again; the reply goes through handleEvent and replaces mList
		// with message 314.
		mTravelMananer.routBooks(mTravelMananer.getRouteBookParams("", 0),
				MyRouteActivity.class.getName());
	}

	@Override
	public void onLoadMore() {
		// Pages onward from the created_at of the last shown book; with an empty list there is no
		// cursor, so nothing is requested.
		if (mList != null && mList.size() > 0) {
			RouteBook routeBook = mList.get(mList.size() - 1);
			mTravelMananer.routBooks(
					mTravelMananer.getRouteBookParams(routeBook.created_at, 0),
					MyRouteActivity.class.getName());
		}
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// Loaders and the progress dialog are cleared before the result check, so a failed request
		// still ends them.
		list_records.stopLoadMore();
		list_records.stopRefresh();
		dismissProgressBar();
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();

			if (response instanceof TravelResponse) {
				switch (type) {
				case TravelResponse.ROUTEBOOKS:
					// An empty result code is the success case for both events handled here.
					if (responseCode.equals("")) {
						try {

							mTravelMananer.getRouteBookFromJson2Show(response
									.getResponseJsonArray().toString(), mList,
									HandlerManager.MY_ROUTE_ACTIVITY);
							// Only a non-empty array replaces the cache, so an empty reply leaves
							// the last cached list for offline use.
							if ((response.getResponseJsonArray() != null)
									&& (response.getResponseJsonArray().length() > 0)) {
								// 缓存路书
								mTravelMananer
										.refreshRouteDataCache(response
												.getResponseJsonArray()
												.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case TravelResponse.ROUTEBOOK_COPY:
					if (responseCode.equals("")) {
						showToast("导入成功");
						// The list is cleared and the first page is fetched again, so the imported
						// book shows up in the reloaded list.
						mList.clear();
						mTravelMananer
								.routBooks(mTravelMananer.getRouteBookParams(
										"", 0), MyRouteActivity.class
										.getName());
					} else {
						showToast("导入失败，请检查路书编号后重试");
					}
					break;
				}
			}
		}
	}

	static class DataHandler extends Handler {
		WeakReference<MyRouteActivity> myRouteActivity;

		DataHandler(MyRouteActivity activity) {
			myRouteActivity = new WeakReference<MyRouteActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			MyRouteActivity theClass = myRouteActivity.get();

			switch (msg.what) {
			case 313:
				theClass.unUploadcount = (Long) msg.obj;
				// A count of 3 renders as 共有3未上传，点击上传 with the number coloured; a count of 0 or
				// less hides the bar.
				if (theClass.unUploadcount > 0) {
					theClass.r_un_upload.setVisibility(View.VISIBLE);
					String num = "共有<font color='#ffcc33'>"
							+ theClass.unUploadcount
							+ "</font>未上传，点击上传";
					theClass.tv_un_upload_num.setText(Html.fromHtml(num));
				} else {
					theClass.r_un_upload.setVisibility(View.GONE);
				}
				break;
			case 314:
				List<RouteBook> list = (List<RouteBook>) msg.obj;
				// A null list keeps the current mList; the adapter is reset either way, and the
				// empty view shows when the resulting list is null or has no rows.
				if (list != null) {
					theClass.mList = list;
				}
				theClass.mAdapter.setAdapter(theClass.mList);
				if (theClass.mList == null || theClass.mList.size() == 0) {
					theClass.f_no_data.setVisibility(View.VISIBLE);
					theClass.list_records.setVisibility(View.GONE);
				} else {
					theClass.f_no_data.setVisibility(View.GONE);
					theClass.list_records.setVisibility(View.VISIBLE);
				}
				break;
			case 315:
				// Does the same redraw as 314 without replacing mList; it is sent after the
				// EventBus handlers edit mList in place.
				theClass.mAdapter.setAdapter(theClass.mList);
				if (theClass.mList == null || theClass.mList.size() == 0) {
					theClass.f_no_data.setVisibility(View.VISIBLE);
					theClass.list_records.setVisibility(View.GONE);
				} else {
					theClass.f_no_data.setVisibility(View.GONE);
					theClass.list_records.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	public void importRoute(Context context) {
		final InputAlertDialog inputAlertDialog = new InputAlertDialog(context);
		inputAlertDialog
				.setTitleText("请输入想添加的路书编号")
				.setPositiveText("导入")
				.setNegativeText("取消")
				.setOnPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String inputString = inputAlertDialog.getInputText();
						// Empty input shows a toast and leaves the dialog open; otherwise the copy
						// request is sent under this class name, and its outcome arrives in
						// handleEvent as ROUTEBOOK_COPY.
						if (StringUtil.isEmpty(inputString)) {
							UIHelper.makeToast(context, "请输入路书ID");
						} else {
							mTravelMananer.copyRoutBook(inputString,
									MyRouteActivity.class.getName());
							inputAlertDialog.dismiss();
						}
					}
				}).setOnNegativeListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						inputAlertDialog.dismiss();
					}
				});
		inputAlertDialog.show();
	}

	protected void showPopoWindow() {
		// The window is built once and then reused; a tap while it is already showing does
		// nothing.
		if (photoWindow == null || !photoWindow.isShowing()) {
			if (photoWindow == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View popwindowPannel = layoutInflater.inflate(
						R.layout.listview_coner, null);
				popwindowPannel
						.setBackgroundResource(R.drawable.btn_bg_options_discover);
				ListView mListView = (ListView) popwindowPannel
						.findViewById(R.id.pop_listview);
				ArrayList<PopDataItem> datas = new ArrayList<PopDataItem>();
				PopDataItem data = new PopDataItem();
				data.setText(" 创建");
				data.setResourceId(R.drawable.btn_add_list_discover);
				data.setTxtColor(mContext.getResources().getColor(
						R.color.qiyu_basic_black_1));
				datas.add(data);
				data = new PopDataItem();
				data.setText(" 导入");
				data.setResourceId(R.drawable.insert_roadnotes);
				data.setTxtColor(mContext.getResources().getColor(
						R.color.qiyu_basic_black_1));
				datas.add(data);
				mListView.setAdapter(new ConerViewAdapter(mContext, datas));
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The menu is dismissed before any action, so it is not left over the next
						// page or the import dialog.
						photoWindow.dismiss();
						switch (position) {
						case POSITION_CREATE_ROUTE:

							Bundle bundle = new Bundle();
							bundle.putString("ACITIVITY",
									fromActivity);
							jumpToPage(CreatRouteActivity.class, bundle, true,
									3, false);
							if (CreatFunctionActivity.class.getName().equals(
									fromActivity)) {
								finish();
							}
							break;
						case POSITION_IMPORTE_ROUTE:

							importRoute(mContext);
							break;
						default:
							break;
						}
					}
				});
				// Fixed at 160 by 97 dp and focusable, so it takes touches while open.
				photoWindow = new PopupWindow(popwindowPannel,
						UIHelper.dip2px(this, 160),
						UIHelper.dip2px(this, 97), true);
				// A background drawable together with outside touch lets a tap outside the window
				// close it.
				photoWindow.setBackgroundDrawable(new ColorDrawable());
				photoWindow.setOutsideTouchable(true);
			}
			int[] location = new int[2];
			mXFunc.getLocationOnScreen(location);
			// Drops below the title-bar button, shifted 70 dp left and 10 dp up.
			photoWindow.showAsDropDown(mXFunc, -UIHelper.dip2px(this, 70),
					-UIHelper.dip2px(this, 10));

		}
	}

	public void useRoute(Context context, final String geoJsonString) {
		final InputAlertDialog inputAlertDialog = new InputAlertDialog(context);
		// The input field is hidden, so the dialog works as a plain confirmation; only the
		// positive button starts the ride.
		inputAlertDialog
				.setTitleText("开始新的骑行?")
				.setPositiveText("开始骑行")
				.setNegativeText("取消")
				.setInputTextType(1)
				.setInputTextVisbility(false)
				.setOnPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						jumpRidingActivity(geoJsonString);
						inputAlertDialog.dismiss();
					}
				}).setOnNegativeListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						inputAlertDialog.dismiss();
					}
				});
		inputAlertDialog.show();
	}

	private void jumpRidingActivity(String geoJsonString) {
		// 跳转到骑行页面 并在骑行页面绘制路线
		Bundle data = new Bundle();
		data.putInt(MainTabActivity.TAB_INDEX, 0);
		Intent intent = new Intent("draw_track");
		intent.putExtra("draw_route", geoJsonString);
		// The route is broadcast under the action draw_track before the tab switch and the page
		// jump.
		mContext.sendBroadcast(intent);
		switchTab(1);
		jumpToPage(MainTabActivity.class, data, true);
	}

	/**
	 * Runs on the main thread, as the adapter reads mList there; it edits mList here and sends 315
	 * so the adapter is redrawn.
	 */
	public void onEventMainThread(RouteBookEvent event) {
		// Events with no option are ignored; the option string selects delete, add or refresh.
		if ((event == null) || StringUtil.isEmpty(event.mOption))
			return;
		if (EventBusCode.ROUTEBOOK_DELETE.equals(event.mOption)) {
			if (!StringUtil.isEmpty(event.routeBookId)) {
				// Only the first book with the id is removed, and the loop breaks right after the
				// removal, since continuing a for-each over a list changed this way could throw
				// ConcurrentModificationException.
				for (RouteBook item : mList) {
					if (event.routeBookId.equals(item.id)) {
						mList.remove(item);
						mHandler.sendEmptyMessage(315);
						break;
					}
				}
			}
		} else if (EventBusCode.ROUTEBOOK_ADD.equals(event.mOption)) {
			if ((event != null) && (event.routeBook != null)) {
				// The new book goes to index 0, so it shows at the top of the list.
				mList.add(0, event.routeBook);
				mHandler.sendEmptyMessage(315);
			}
		}else if(EventBusCode.ROUTEBOOK_REFRESH.equals(event.mOption)){
			LogUtils.e("刷新路书");
			// Clearing first makes the size passed below 0, the same first-page request that
			// onRefresh sends.
			mList.clear();
			mTravelMananer.routBooks(
					mTravelMananer.getRouteBookParams("", mList.size()),
					MyRouteActivity.class.getName());
		}
	}
}

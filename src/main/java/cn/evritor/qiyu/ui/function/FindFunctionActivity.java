/*
 * Shows a paged, pull-to-refresh list of activities for a city and sort order, with a popup menu
 * to change the sort or open the create page. getData sends the query through mFunctionManager,
 * and the reply reaches handleEvent, which hands the JSON array and mList to the manager.
 * DataHandler then redraws the adapter and shows or hides the no-data frame. mList is shared by
 * the adapter, the row click handler, the load-more offset and the EventBus handlers, which patch
 * single items in place. loadType tells the manager whether a page is a first page (1) or the next
 * page (2).
 */
package cn.evritor.qiyu.ui.function;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.ConerViewAdapter;
import cn.evritor.qiyu.adapter.FunctionAdapter;
import cn.evritor.qiyu.config.AppConfig;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.eventbus.FunctionEvent;
import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.manager.CallBackValues;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.PopDataItem;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FindFunctionActivity extends FunctionBaseActivity implements XListView.IXListViewListener {


	@ViewInject(R.id.function_list)
	protected XListView function_list;

	@ViewInject(R.id.img_create_function)
	protected ImageView img_create_function;
	
	@ViewInject(R.id.fram_no_data)
	protected FrameLayout fram_no_data; // 无数据时显示

	/**
	 * getData reads this when it sends a request: 1 for a first page after a refresh or a sort
	 * change, 2 for load-more.
	 */
	private int loadType = 1;
	// 用于显示列表数据时控制
	private List<Funciton> mList = new ArrayList<Funciton>();

	protected DisplayImageOptions options;
	private FunctionAdapter adapter;
	private DataHandler mHander;
	/**
	 * Set by a FUNCTION_ADD_FRESH event; together with img_creat_pressed it decides whether
	 * onResume reloads the list.
	 */
	private boolean add_fresh = false;
	private boolean img_creat_pressed = false;
	public static final int CREAT_FUNCTION = 3;
	
	public final static int ORDER_MY = 0;
	public final static int ORDER_PLANNING = 1;
	public final static int ORDER_UNDERWAY = 2;
	
	public static final String SORT_MY = "mine";
	public static final String SORT_PLANNING = "planning";
	public static final String SORT_UNDERWAY = "underway";
	/**
	 * Sort key sent with each request; SORT_MY also drops the city filter in getData.
	 */
	private String orderBy = SORT_PLANNING; // 默认为规划中的活动
	
	protected static final int page_size = 20;
	
	private String mCity;
	private PopupWindow photoWindow;
	
	protected String TAG = "Qiyu-FindFunctionActivity";
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_find_function);
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
		
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defualt_head_picture)
				.showImageOnFail(R.drawable.defualt_head_picture)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		mHander = new DataHandler();
		adapter = new FunctionAdapter(this, mList, mImageLoader, options);
		mFunctionManager.registerCallback(this, FindFunctionActivity.class.getName());
		// FIND_FUNCTION is also passed to functionListAddMore, so parsed lists come back to mHander
		// as 514/515; unregistered in onDestroy.
		HandlerManager.registerHandler(HandlerManager.FIND_FUNCTION, mHander);
		
		showProgressDialog();

		function_list.setAdapter(adapter);
		function_list.setOnItemClickListener(onItemClickListener);
		function_list.setPullRefreshEnable(true);
		function_list.setPullLoadEnable(true);
		function_list.setXListViewListener(this);
		// 底部分隔线是否显示
		function_list.setFooterDividersEnabled(true);
		// A city saved in preferences is used first; the located city is used only when none is
		// saved.
		mCity = PrefFactory.getDefaultPref().getSelectedCityName();
		if(StringUtil.isEmpty(mCity)){
			mCity = QiyuApp.getInstance().getLocationCity();
		}
		// Requests the first page at offset 0, with loadType still at its initial 1.
		getData(0);
		
		img_create_function.setOnClickListener(onclickListner);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads only when both have happened: the create page was opened from here, and a
		// FUNCTION_ADD_FRESH event arrived since then. Both flags are cleared on every resume, so
		// one creation triggers at most one reload.
		if (add_fresh && img_creat_pressed) {
			onRefresh();
		}
		add_fresh = false;
		img_creat_pressed = false;
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("活动");
		mXFunc.setVisibility(View.VISIBLE);
		mXFunc.setImageResource(R.drawable.btn_more_white);
	}
	
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(mXFunc, onclickListner);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销回调与事件监听
		mFunctionManager.unregisterCallback(this);
		HandlerManager.unregisterHandler(HandlerManager.FIND_FUNCTION, mHander);
		EventBus.getDefault().unregister(this);
	}

	private View.OnClickListener onclickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_create_function:
				img_creat_pressed = true;
				// 跳转创建页面
				jumpToPage(CreatFunctionActivity.class);
				break;
			case R.id.b_func:
				showPopoWindow();
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 is skipped and rows are shifted by one into mList, so tapping row 1 opens
			// mList.get(0).
			if(position > 0){
				if (mList.size() > 0) {
	
					// 发现活动需要跳转的activity
					Bundle bundle = new Bundle();
					bundle.putSerializable("function", mList.get(position - 1));
					bundle.putInt("show_mode",
							IndicatorFragmentActivity.TOP_FUNCTION_DETAIL_INDICATOR);
					bundle.putInt("nav", 10);
					bundle.putInt("nav_height", 36);
					jumpToPage(FunctionDetailActivity.class, bundle, false, 0, false);				}

			}
		}
	};

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// Progress and the refresh and load-more indicators are stopped before the result is
		// checked, so they also stop when the request failed.
		dismissProgressBar();

		function_list.stopLoadMore();
		function_list.stopRefresh();
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i(" - JsonResponse " + jr);
			LogUtils.i(" - responseCode " + responseCode);
			LogUtils.i(" -type " + type);
			
			if (response instanceof FunctionResponse) {
				switch (type) {
				case FunctionResponse.ACTIVITIES:
					// The array is merged only when the result code equals the empty string; any
					// other code leaves mList as it is.
					if (responseCode.equals("")) {
						try {
							CallBackValues value = response.getCallBackValue();
							// This local shadows the field. The load type is taken from the
							// response's callback values and falls back to 1 when there are none.
							int loadType = 1;
							if(value != null){
								loadType = (Integer) value.get("loadType");
							}
							// Merges the parsed page into mList per loadType and posts the outcome
							// to handler FIND_FUNCTION.
							mFunctionManager.functionListAddMore(mList, response
									.getResponseJsonArray().toString(),
									loadType,HandlerManager.FIND_FUNCTION);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// A pull-down always restarts at offset 0 with loadType 1.
		loadType = 1;
		getData(0);
	}

	@Override
	public void onLoadMore() {
		// The next page starts at the current item count. For example, with 20 items loaded, the
		// request asks from offset 20.
		loadType = 2;
		getData(mList.size());
	}

	/**
	 * Created in onCreate, so it handles messages on the main thread and may touch views. Message
	 * 514 only redraws the current mList, while 515 first replaces mList with the list carried in
	 * the message.
	 */
	class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msg_what = msg.what;
			switch (msg_what) {
			case 514:
				if (mList != null && mList.size() != 0) {
					fram_no_data.setVisibility(View.GONE);
				} else {
					fram_no_data.setVisibility(View.VISIBLE);
				}
				adapter.setAdapter(mList);
				break;
			case 515:
				// From here on, mList refers to the list in msg.obj, so the adapter, row clicks,
				// load-more offsets and event updates all use that new list.
				mList = (List<Funciton>) msg.obj;
				adapter.setAdapter(mList);
				function_list.stopLoadMore();
				function_list.stopRefresh();

				if (mList != null && mList.size() != 0) {
					fram_no_data.setVisibility(View.GONE);
				} else {
					fram_no_data.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
  	}

	
	protected void showPopoWindow() {
		// The window is built on first use and then reused; a tap while it is already showing does
		// nothing.
		if(photoWindow == null || !photoWindow.isShowing()){
			
			if(photoWindow == null){
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
				View contentView = inflater.inflate(R.layout.listview_coner, null);
				contentView.setBackgroundResource(R.drawable.btn_bg_options_discover);
				
				ListView mListView = (ListView) contentView.findViewById(R.id.pop_listview);
				
				ArrayList<PopDataItem> list = new ArrayList<PopDataItem>();
				
				PopDataItem item = new PopDataItem();
				item.setText(" 我的活动");
				item.setResourceId(R.drawable.my_icon_list_activity);
				item.setTxtColor(mContext.getResources().getColor(R.color.qiyu_basic_black_1));
				list.add(item);
				
				PopDataItem item1 = new PopDataItem();
				item1.setText(" 未开始");
				item1.setResourceId(R.drawable.running_icon_list_activity);
				item1.setTxtColor(mContext.getResources().getColor(R.color.qiyu_basic_black_1));
				list.add(item1);
				
				PopDataItem item2 = new PopDataItem();
				item2.setText(" 已开始");
				item2.setResourceId(R.drawable.plan_icon_list_activity);
				item2.setTxtColor(mContext.getResources().getColor(R.color.qiyu_basic_black_1));
				list.add(item2);
				
				PopDataItem item3 = new PopDataItem();
				item3.setText(" 创建活动");
				item3.setResourceId(R.drawable.btn_add_list_discover);
				item3.setTxtColor(mContext.getResources().getColor(R.color.qiyu_basic_black_1));
				list.add(item3);
				
				ConerViewAdapter mCornerViewAdapter = new ConerViewAdapter(mContext, list);
				mListView.setAdapter(mCornerViewAdapter);
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						photoWindow.dismiss();
						
						// Positions follow the order in which the four items were added above: 0
						// is mine, 1 is the 未开始 item mapped to SORT_PLANNING, 2 is the 已开始 item
						// mapped to SORT_UNDERWAY, and 3 is create. Each sort choice reloads from
						// offset 0 as a first page.
						switch (position) {
						case ORDER_MY:
							FindFunctionActivity.this.orderBy = SORT_MY;
							loadType = 1;
							FindFunctionActivity.this.getData(0);
							break;
							
						case ORDER_PLANNING:
							FindFunctionActivity.this.orderBy = SORT_PLANNING;
							loadType = 1;
							FindFunctionActivity.this.getData(0);
							break;
							
						case ORDER_UNDERWAY:
							FindFunctionActivity.this.orderBy = SORT_UNDERWAY;
							loadType = 1;
							FindFunctionActivity.this.getData(0);
							break;
	
						case CREAT_FUNCTION:
							img_creat_pressed = true;
							jumpToPage(CreatFunctionActivity.class);
							break;
	
						default:
							break;
						}
					}
				});
				
				// 120 by 176 dp, and focusable, so it takes touch and key input while open.
				photoWindow = new PopupWindow(contentView, UIHelper.dip2px(this, 120), UIHelper.dip2px(this, 176), true);
				// A non-null background together with outside-touchable lets a touch outside the
				// popup dismiss it.
				photoWindow.setBackgroundDrawable(new ColorDrawable());
				
				photoWindow.setOutsideTouchable(true);
			}
			
			int[] location = new int[2];
			mXFunc.getLocationOnScreen(location);
			// Drops below the title-bar button, moved 70 dp left and 10 dp up from the default
			// drop-down position.
			photoWindow.showAsDropDown((mXFunc), -UIHelper.dip2px(this, 70),
					-UIHelper.dip2px(this, 10));
		}
	}
	
	/**
	 * 按当前排序方式加载活动列表，"我的活动"不限城市
	 * @param offset 起始位置
	 */
	private void getData(int offset) {
		String city = "";
		switch (orderBy) {
		case SORT_MY:
			city = "";
			break;

		default:
			city = mCity;
			break;
		}
		
		// The callback key is the same string that onCreate registers the callback under. The page
		// size comes from AppConfig.PAGE_SIZE.
		mFunctionManager.travels(city,orderBy,
				offset, AppConfig.PAGE_SIZE, loadType, FindFunctionActivity.class.getName());
		
		showProgressDialog();
	}
	
	//=============event bus
	public void onEventMainThread(FunctionEvent event) {
		// Events with no option string are ignored.
		if (event == null || StringUtil.isEmpty(event.mOption)) {
			return;
		}

		if (EventBusCode.FUNCTION_DELETE.equals(event.mOption)
				&& !StringUtil.isEmpty(event.mFunction.id)) {
			// The loop breaks right after remove, because continuing a for-each over a list it has
			// just changed would throw ConcurrentModificationException.
			for (Funciton item : mList) {
				if (event.mFunction != null
						&& event.mFunction.id.equals(item.id)) {
					mList.remove(item);
					mHander.sendEmptyMessage(514);
					break;
				}
			}
		}
		
		if (EventBusCode.FUNCTION_JOIN.equals(event.mOption)
				|| EventBusCode.FUNCTION_QUIT.equals(event.mOption)
				|| EventBusCode.FUNCTION_COMMENT_DELETE.equals(event.mOption)
				|| EventBusCode.FUNCTION_COMMENT_ADD.equals(event.mOption)) {
			if (event.mFunction != null) {
				for (int i = 0; i < mList.size(); i++) {
					if (event.mFunction.id != null
							&& event.mFunction.id.equals(mList.get(i).id)) {
						// The item is replaced at the same index so the row keeps its place, and
						// 514 then redraws without a new request.
						mList.remove(i);
						mList.add(i, event.mFunction);
						mHander.sendEmptyMessage(514);
						break;
					}
				}
			}
		}
		
		if (EventBusCode.FUNCTION_ADD_FRESH.equals(event.mOption)) {
			// This only sets the flag; the reload itself waits for onResume.
			add_fresh = true;
		}
	}
}

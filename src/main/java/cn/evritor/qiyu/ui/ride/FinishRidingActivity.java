/*
 * Shows the end-of-ride screen for one travel record passed in the launching intent. It fills in
 * the ride stats, draws the recorded track on a map the user cannot move, and lets the user set a
 * title and visibility, then upload or delete the record. Path of a finish tap: validate, take a
 * map screenshot, upload the geo bytes in onMapScreenShot, send the travel from the upload
 * listener, then share on a successful reply in handleEvent. Most failures fall back to
 * saveRecordInLocal. The handler receives the track lines, route data and geo bytes, and closes
 * the screen after a delay; mTravel, geoJson and isUpdate are shared by all these steps.
 */
package cn.evritor.qiyu.ui.ride;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.eventbus.ShareEvent;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.listener.OnWindowCloseListner;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.onekeyshare.ShareModel;
import cn.evritor.qiyu.onekeyshare.SharePopupWindow;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.ui.function.FunctionBaseActivity;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.ImageUtils;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.RidingSessionBoxAlertDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the map screenshot callback so a finish tap can continue into onMapScreenShot, and
 * the share platform callbacks so results from the share popup come back to this screen.
 */
public class FinishRidingActivity extends FunctionBaseActivity implements AMap.OnMapScreenShotListener, PlatformActionListener {
	@ViewInject(R.id.map)
	private MapView mapView;

	/**
	 * Built in code rather than injected: it holds the map view and the visibility selector
	 * overlaid on it, and is added to l_content in onCreate.
	 */
	private RelativeLayout r_map;

	@ViewInject(R.id.l_content)
	private LinearLayout l_content;

	@ViewInject(R.id.tv_distance)
	private TextView tv_distance;

	@ViewInject(R.id.tv_avg_speed)
	private TextView tv_avg_speed;

	@ViewInject(R.id.tv_max_speed)
	private TextView tv_max_speed;

	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	
	@ViewInject(R.id.label_time)
	private TextView label_time;
	
	@ViewInject(R.id.tv_cal)
	private TextView tv_cal;
	
	@ViewInject(R.id.ed_title)
	private EditText ed_title;
		
	@ViewInject(R.id.bt_finish)
	private Button bt_finish;
	
	@ViewInject(R.id.bt_delete)
	private Button bt_delete;
	

	/**
	 * Receives messages posted from elsewhere through HandlerManager, and also its own delayed
	 * SLEEP message that closes the screen.
	 */
	private RidingDataHander mHandler;

	// 地图
	private AMap aMap;

	/**
	 * The record read from the intent; title, visible_limit, route fields and date_e are written
	 * into it before it is uploaded or saved locally.
	 */
	private Travel4Json mTravel;

	private SharePopupWindow sharePopwin;

	/**
	 * Set only by handler messages 214 and 219; the upload in onMapScreenShot runs only when it is
	 * non-null.
	 */
	private byte[] geoJson;

	/**
	 * Written by the upload listener and reset to false at the start of each finish attempt.
	 */
	private boolean isFileUpdate = false;

	private boolean isFileProcess = false;

	/**
	 * While true, further finish taps are rejected with a toast.
	 */
	private boolean isUpdate=false;

	private RadioGroup rdGroup;

	private View visibleView;
	
	/**
	 * Message value that makes RidingDataHander call finish().
	 */
	private static final int SLEEP = 1;
	

	

	/**
	 * Runs when the share popup closes: it hides the keyboard and closes the screen after 500 ms.
	 */
	private OnWindowCloseListner onCloseListener = new OnWindowCloseListner() {

		@Override
		public void windowClose() {
			hideInputMethod();
			mHandler.sendEmptyMessageDelayed(SLEEP, 500);

		}
	};

	
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_finish_riding);
		super.onCreate(savedInstanceState);

		// The map area is full screen width with a 16:9 height; for a 1080 px wide screen the
		// height is 1080*9/16 = 607 by integer division.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FusionField.devicePixelsWidth, FusionField.devicePixelsWidth * 9 / 16);
		r_map = new RelativeLayout(mContext);
		mapView = new MapView(mContext);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(FusionField.devicePixelsWidth, FusionField.devicePixelsWidth * 9 / 16);

		visibleView = LayoutInflater.from(mContext).inflate(R.layout.item_finish_riding_visible_view, null);

		r_map.addView(mapView, params2);

		// The visibility selector is 131 by 42 dp, pinned to the map's top right corner with 10 px
		// margins.
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(UIHelper.dip2px(mContext, 131f), UIHelper.dip2px(mContext, 42f));
		params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.topMargin = 10;
		params3.rightMargin = 10;

		r_map.addView(visibleView, params3);

		rdGroup = (RadioGroup) visibleView.findViewById(R.id.rd_group);

		l_content.addView(r_map, params);

		// The MapView must receive onCreate with the saved state before getMap is called below.
		mapView.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		// 初始化
		if (aMap == null) {
			aMap = mapView.getMap(); // 获取地图控制器
			setUpMap();

		}

		initIntent();

		mHandler = new RidingDataHander();
		// Registered under key 4; onDestroy removes the same key, so the two must stay in step.
		HandlerManager.registerHandler(4, mHandler);

		// Maps the checked radio to mTravel.visible_limit: all is 0, friends is 1, none is 2. The
		// value is carried by both the upload and the local save.
		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rd_all:
					mTravel.visible_limit = 0;
					break;
				case R.id.rd_friend:
					mTravel.visible_limit = 1;
					break;
				case R.id.rd_none:
					mTravel.visible_limit = 2;
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		//隐藏缩放控件
		aMap.getUiSettings().setZoomControlsEnabled(false);
		//禁用地图手势
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		aMap.getUiSettings().setScrollGesturesEnabled(false);
		aMap.getUiSettings().setZoomGesturesEnabled(false);
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView does not follow the activity lifecycle by itself, so each lifecycle call
		// here is forwarded to it.
		mapView.onResume();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i(" - onDestroy() ");
		mapView.onDestroy();
		// Undoes the handler and EventBus registrations made in onCreate.
		HandlerManager.unregisterHandler(4, mHandler);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reads the travel from the "riding_travel" extra, shows its stats, opens a progress dialog
	 * the user cannot dismiss, and requests coordinates for the route id. A travel with a route
	 * must be present, since both are dereferenced here.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mTravel = (Travel4Json) intent.getSerializableExtra("riding_travel");
			reviewData(mTravel);

			showCantTouchDissmissProgressDialog();

			mFunctionManager.getCoordinatesByParentId(mTravel.route.id);
		}

	}

	@OnClick(R.id.bt_delete)
	private void onDelete(View v) {
		showDeletDialog();
	}

	@OnClick(R.id.bt_finish)
	private void onFinsh(View v) {
		// This flag is set just before upload starts and is cleared by a successful type 2 reply,
		// by message 218 or by a failed local save (217 false).
		if (isUpdate) {
			showToast("上传中，请勿重复点击");
			return;
		}
		
		// A second guard, separate from isUpdate, rejects taps that come too close together.
		if(QiyuUtil.isFastDoubleClick())
			{
			      showToast("请勿重复点击");
			      return;
			}
		

		
		String title=ed_title.getText().toString();
		
		if(StringUtil.isEmpty(title))
			{
			   showToast("请输入标题");
			   return;
			}
		

		if (mTravel == null) {
			showToast("没有骑行记录");
			return;
		} else {
			if (mTravel.isUpload == 1) {
				showToast("已经上传成功，请不要重复提交");
				return;
			}else {
				// Clears the upload flags from any earlier attempt and marks an upload as running
				// before any work starts.
				isFileProcess = false;
				isFileUpdate = false;
				isUpdate=true;
				
				mTravel.title=title;

				// Clears the app-wide navigation geo string, as the delete dialog also does.
				QiyuApp.getInstance().setmNavigateGeoJson("");
				// 里程小于10米，删除
				if(mTravel.distance.total<10)
					{   
					    // Records under 10 (metres, since display divides by 1000 for km) are
					    // deleted instead of uploaded. The map passes isSecret false here, while
					    // the successful upload path passes true.
					    Map<String, Object> map = new HashMap<String, Object>();
			        	map.put("travelId", mTravel.id);
			        	map.put("isSecret", false);
			        	
					    showToast("骑行距离过短,游记无效");	
					    // 删除骑行数据
					    mFunctionManager.deletRidingTravel(map);
					    return ;
					}
				
				// The map is resumed before the screenshot is requested; the flow continues in
				// onMapScreenShot.
				mapView.onResume();
				aMap.getMapScreenShot(this);

			}

		}
	}

	private  void reviewData(Travel4Json travel4Json) {
		
		// The distance total is divided by 1000 to four places and shown with two decimals, for
		// example 8520 becomes 8.52.
		double distance = Arith.div((double) travel4Json.distance.total, 1000, 4);
		tv_distance.setText(String.format("%.2f", distance));

		// The average speed is multiplied by 3.6, for example 5 becomes 18.00.
		double speed_avg = travel4Json.speed.avg * 3.6;
		tv_avg_speed.setText(String.format("%.2f", speed_avg));
		tv_max_speed.setText(String.format("%.2f", Arith.mul(travel4Json.speed.max, 3.6)));
		
		// 超过一天时按 天/时/分 显示
		if((int)(mTravel.duration/86400L)>0)
	    	{
	    	  // The duration is divided by 86400, so it is in seconds: 90000 gives 1, which
	    	  // selects the day/hour/minute format, and 3600 gives 0, which selects
	    	  // hour/minute/second.
	    	  tv_time.setText(DateUtil.diffDateFormatString2(mTravel.duration));
	    	  label_time.setText("时间 （天/时/分）");
	    	} 
		else {
			  tv_time.setText(DateUtil.diffDateFormatString3(mTravel.duration));
			  label_time.setText("时间 （时/分/秒）");
			}
		
		tv_cal.setText(String.format("%.2f", travel4Json.calories));
		
		// The default title is today's date plus a suffix; the user may edit it, and onFinsh
		// rejects an empty one.
		String title=DateUtil.format(new Date(), "yyyy-MM-dd");
		title+="的骑行";
		ed_title.setText(title);
		

	}

	/**
	 * 绘制折线
	 * 
	 * @param list
	 *            void
	 */
	private void drawLines(List<LatLng> list) {

		// The start marker goes on the first point and the end marker on the last. The line is
		// drawn only when there are at least two points, so a single point gets both markers on
		// the same spot.
		if (list == null || list.size() == 0)
			return;

		aMap.addMarker(new MarkerOptions()
				.position(list.get(0))
				.title("起点")
				.icon(BitmapDescriptorFactory.fromBitmap((ImageUtils.zoomBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.btn_starting_point_large), mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_weight),
						mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_height))))));

		if (list.size() > 1) {
			PolylineOptions polylineOptions = new PolylineOptions().addAll(list)
					.color(mContext.getResources().getColor(R.color.track_line_color)).setDottedLine(false).setUseTexture(false)
					.width(mContext.getResources().getDimensionPixelOffset(R.dimen.map_line_weight));
			aMap.addPolyline(polylineOptions);
		}
		aMap.addMarker(new MarkerOptions()
				.position(list.get(list.size() - 1))
				.title("终点")
				.icon(BitmapDescriptorFactory.fromBitmap((ImageUtils.zoomBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.btn_finishing_point_large), mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_weight),
						mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_height))))));

	}

	private void moveToLoactionPosition(AMapLocation location) {
		if (location != null) {
			LogUtils.e(" - location != null ");
			// A known location is shown at zoom 18; without one, AMapUtil moves to its last
			// position at zoom 16.
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18);
			aMap.moveCamera(update);
		} else {
			LogUtils.e(" - location is null ");
			AMapUtil.moveToLastPosition(aMap, 16);
		}
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {

		// Every reply dismisses progress and re-enables the finish button before any result is
		// checked.
		dismissProgressBar();
		bt_finish.setFocusable(true);
		bt_finish.setClickable(true);
			
			
		// Any failed reply, not only an upload reply, causes a local save of the record.
		if (!analyzeAsyncResultCodeNoShow(resultCode, response)) {
			
			saveRecordInLocal();

			return;
		}

		JsonResponse jr = response.getResponseContent();
		String responseCode = jr.getResultCode();

		// Only the TRAVELS event is acted on; other event types fall through without effect.
		int type = response.getResponseEvent();

		if (response instanceof FunctionResponse) {
			switch (type) {
			
			case FunctionResponse.TRAVELS:
				
				// When the code matches, the record counts as uploaded: a finish broadcast is
				// sent, the local copy is deleted with isSecret true, and sharing opens for the id
				// parsed from the reply. Any other code saves the record locally and reports the
				// message to analytics.
				if(responseCode.equals(""))
					{
					  isUpdate=false;
					  
					  sendBroadCast("finish_record");
					  
					  Map<String, Object> map = new HashMap<String, Object>();
			          map.put("travelId",mTravel.id);
		              map.put("isSecret",true);
					  
					  // 删除骑行数据
					  mFunctionManager.deletRidingTravel(map);
					  
					  
					  showToast("游记上传成功");
					  
					  // The reply content is parsed back into a Travel4Json only to get the id the
					  // server assigned.
					  Travel4Json travel = new Gson().fromJson(response.getResponseContent().toString(), new TypeToken<Travel4Json>() {
						}.getType());
					  
					  share(travel.id);
					  
					}
				else
					{
					  
					  saveRecordInLocal();
					  
					  // 友盟统计
					  MobclickAgent.reportError(mContext, "上传 游记失败 " + response.getResponseMessage());
						
				    }

				break;

			default:
				break;
			}
		}
	}

	public void share(String travelId) {
		ShareModel shareModel = new ShareModel();
		
		// The share link is the fixed share URL followed by the travel id.
		String travelUrl = FusionCode.SHARE_TRAVEL_URL + travelId;

		
		String title = mTravel.title + ",在骑遇等你";
		// The share title starts from the record title. It is replaced by the start date when
		// date_s parses; if parsing throws, the record title is kept.
		if(!StringUtil.isEmpty(mTravel.date_s))
				{
				   try {
					    Date date_s=  ISO8601.toDate(mTravel.date_s);
					    title = DateUtil.format(date_s, "yyyy-MM-dd")+"的骑行,在骑遇等你";
					} catch (Exception e) {
						 e.printStackTrace();
					}
				}
		
		shareModel.setTitle(title);
		String distance = "";
		// Above 10 km the distance is truncated to whole km, so 12800 becomes "12". Otherwise one
		// decimal is used, so 8520 becomes "8.5". A null distance leaves the text empty.
		if (mTravel.distance != null && (mTravel.distance.total / 1000f) > 10) {
			distance = (int) (mTravel.distance.total / 1000f) + "";
		} else if (mTravel.distance != null) {
			distance = String.format("%.1f", mTravel.distance.total / 1000f);
		}

		String content = PrefFactory.getUserPref().getUserNickName() + "骑行 " + distance + "公里,只为在与你相遇。"
				+ "趁年轻,去骑行;约骑,上骑遇！";
		shareModel.setText(content);
		shareModel.setUrl(travelUrl);

		shareModel.mode = ShareModel.MODE_TRAVAL;

		sharePopwin = new SharePopupWindow(mContext);
		sharePopwin.setPlatformActionListener(this);

		sharePopwin.initShareParams(shareModel);
		sharePopwin.showShareWindow();
		// Closing the popup triggers onCloseListener, which ends this screen.
		sharePopwin.setCloseListener(onCloseListener);
		sharePopwin.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * 接口回调，用来接收地图截图
	 */
	@Override
	public void onMapScreenShot(Bitmap bm) {

		// The upload goes ahead only when a network type other than -1 is reported, the route has
		// a thumbnail (set by message 419), and geoJson is set. Otherwise the record is saved
		// locally and the button is re-enabled.
		isFileUpdate = false;
		if (QiyuUtil.getAPNType(mContext) != -1) {
			showProgressDialog("上传中，请稍后...");
			if (mTravel.route != null && !StringUtil.isEmpty(mTravel.route.thumbnail) && geoJson != null) {
				QiniuUploadUitls.getInstance().uploadRouteFile(geoJson, fileUpdateListener);
			}
			else {

                dismissProgressBar();
				
				saveRecordInLocal();
				
				bt_finish.setFocusable(true);
				bt_finish.setClickable(true);
				}
			return;
		} else {
			saveRecordInLocal();
			bt_finish.setFocusable(true);
			bt_finish.setClickable(true);

			return;
		}

	}

	/**
	 * After the geo bytes upload, the route's geojson becomes a URL built from the returned key.
	 * The end time is stamped in UTC and the travel is sent, and its reply arrives in handleEvent.
	 */
	private QiniuUploadUitls.QiniuUploadUitlsListener fileUpdateListener = new QiniuUploadUitls.QiniuUploadUitlsListener() {

		@Override
		public void onSucess(String key, Object object) {
			isFileUpdate = true;
			isFileProcess = true;
			mTravel.route.geojson = QiniuUploadUitls.getUrlByKey(key, "route.example");
			if (isFileProcess) {
				if (isFileUpdate) {
					String date_e = DateUtil.getCrurentTimeString();
					mTravel.date_e = ISO8601.date2Utc(date_e);
					
					mFunctionManager.travels(mTravel, FinishRidingActivity.class.getName());
				} else {
					saveRecordInLocal();
					bt_finish.setFocusable(true);
					bt_finish.setClickable(true);

				}
			}

		}

		@Override
		public void onProgress(int percent) {

		}

		// A failed geo upload dismisses progress, saves the record locally and reports the message
		// to analytics.
		@Override
		public void onError(int errCode, String msg) {
			
			dismissProgressBar();
			
			isFileUpdate = false;
			isFileProcess = true;

			if (!isFileUpdate && isFileProcess) {
				saveRecordInLocal();
			}
			
			// 友盟统计
			MobclickAgent.reportError(mContext, "游记 上传geo文件失败 ：" + msg);
		}
	};

	/**
	 * 删除提示
	 */
	private void showDeletDialog() {

		// The negative button, labelled confirm, deletes the record with isSecret false and clears
		// the navigation geo string. The positive button, labelled cancel, only closes the dialog.
		final RidingSessionBoxAlertDialog dialog = new RidingSessionBoxAlertDialog(mContext);
		dialog.setTitleText("确认删除骑行记录").setNegativeText("确认").setPositiveText("取消").setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			    Map<String, Object> map = new HashMap<String, Object>();
	        	map.put("travelId", mTravel.id);
	        	map.put("isSecret", false);
	        	
	            // 删除骑行数据
				mFunctionManager.deletRidingTravel(map);

				QiyuApp.getInstance().setmNavigateGeoJson("");
				dialog.dismiss();
			}
		}).setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		}).show();
	}

	private class RidingDataHander extends Handler {
		public RidingDataHander() {
		}

		@Override
		public void handleMessage(Message msg) {
			dismissProgressBar();
			switch (msg.what) {

			// The payload is a Boolean. True sends the finish broadcast, shows the saved-locally
			// toast and closes the screen after one second. False clears isUpdate so the user can
			// tap finish again.
			case 217:// 本地保存成功

				boolean isSucess = (Boolean) msg.obj;

				if (isSucess) {
					sendBroadCast("finish_record");

				    showToast("网络状况不佳，已保存至本地游记");
					
					mHandler.sendEmptyMessageDelayed(SLEEP, 1000);
					
				} else {
					isUpdate = false;
					showToast("网络不给力，请重试");

				}

				break;

			// Clears isUpdate and always sends the finish broadcast; the screen closes after one
			// second only when the Boolean payload is false.
			case 218: {
				boolean isSercet = (Boolean) msg.obj;
				isUpdate = false;
				if (!isSercet) {
					mHandler.sendEmptyMessageDelayed(SLEEP, 1000);
				}
				sendBroadCast("finish_record");
				break;
			}

			case 412:// 数据

				// The payload map carries "lineList" for drawing and "BoundsList" for framing.
				// Both must be non-empty, or the camera goes to the last known location instead.
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				List<LatLng> lineLatLngs = (List<LatLng>) map.get("lineList");
				List<LatLng> boundsLatLngs = (List<LatLng>) map.get("BoundsList");

				if (lineLatLngs != null && lineLatLngs.size() > 0 && boundsLatLngs != null && boundsLatLngs.size() > 0) {

					drawLines(lineLatLngs);

					AMapUtil.CameraUpDateMap(boundsLatLngs, aMap, UIHelper.dip2px(mContext, 60));

				} else {

					moveToLoactionPosition(QiyuApp.getInstance().getLastAMapLocation());
				}

			// Stores the route coordinates and thumbnail on mTravel; onMapScreenShot needs the
			// thumbnail before it will upload.
			case 419: {
				HashMap<String, Object> routeInfo = (HashMap<String, Object>) msg.obj;
				double[][] coordinates = (double[][]) routeInfo.get("coordinates");
				String thumb = (String) routeInfo.get("thumb");
				mTravel.route.coordinates = coordinates;
				mTravel.route.thumbnail = thumb;

				break;
			}

			// 设置地图
			case 214: {
				// Stores the geo bytes used for upload and centres the map on the last known
				// location.
				geoJson = (byte[]) msg.obj;
				moveToLoactionPosition(QiyuApp.getInstance().getLastAMapLocation());
				break;
			}

			case 219: {
				// Stores the geo bytes without moving the map.
				geoJson = (byte[]) msg.obj;

				break;
			}

			case SLEEP: {

				finish();
				break;
			}

			default:
				break;
			}

		}
	}

	/**
	 * The share results are posted to the UI thread before showing a toast or dismissing the
	 * popup.
	 */
	@Override
	public void onCancel(Platform platform, int action) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				UIHelper.makeToast(mContext, "取消分享");
				if (sharePopwin != null)
					sharePopwin.dismiss();
			}
		});

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				UIHelper.makeToast(mContext, "分享成功");
				if (sharePopwin != null)
					sharePopwin.dismiss();
			}
		});

	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				UIHelper.makeToast(mContext, "分享失败");
				if (sharePopwin != null)
					sharePopwin.dismiss();
			}
		});

	}

	/**
	 * 本地保存游记数据
	 */

	private void saveRecordInLocal() {
		// Stamps the end time in UTC and converts the record, then hands the manager the route and
		// the travel in that order, with the route coordinates as a separate entry.
		String date_e = DateUtil.getCrurentTimeString();
		mTravel.date_e = ISO8601.date2Utc(date_e);

		Travel travel = Travel4Json.travel4Json2Travel(mTravel);

		List<Object> list = new ArrayList<Object>();
		list.add(travel.route);
		list.add(travel);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Object", list);
		map.put("Coordinates", travel.route.coordinates);

		mFunctionManager.saveOrUpdateAllDiff(map);

	}
	
	
	/**
	 * EventBus delivers ShareEvent here; only the SHARE_DISSMISS option closes the share popup, on
	 * the UI thread.
	 */
	public void onEvent(ShareEvent event) {
		
		if(event!=null)
			{
			   if(event.mOption.equals(EventBusCode.SHARE_DISSMISS))
			   	{
				   this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						 if (sharePopwin != null)
								sharePopwin.dismiss();
					}
				});
				  
			   	}
			}
	}

}

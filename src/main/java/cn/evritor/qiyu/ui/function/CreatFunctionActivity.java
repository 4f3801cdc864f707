/*
 * Builds and publishes a group ride event from a form of title, description, phone, meeting point,
 * end point, start and end time and an optional saved route. Picker screens and EventBus events
 * fill the shared mFunction, and the release button validates it. When no route is chosen, release
 * first uploads a cover picture and a GeoJSON track, and whichever upload callback finishes with
 * both flags set submits through mFunctionManager.activities. The server's answer comes back in
 * handleEvent, which closes the page on success. EventBus is registered in onCreate and
 * unregistered in onDestroy, and handleMessage serves the status-bar notices for share results.
 */
package cn.evritor.qiyu.ui.function;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.entity.CollectionPosition;
import cn.evritor.qiyu.entity.Location;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.eventbus.FunctionEvent;
import cn.evritor.qiyu.eventbus.RouteBookEvent;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.listener.OnWindowCloseListner;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.ui.ride.MyRouteActivity;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.DataValidation;
import cn.evritor.qiyu.util.GeoJsonUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.DateTimeSelector;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import m.framework.utils.UIHandler;

/**
 * 此页面用于创建活动
 * 
 */
public class CreatFunctionActivity extends FunctionBaseActivity implements Handler.Callback {

	/**
	 * Message codes for handleMessage: MSG_ACTION_CCALLBACK carries a share result (1, 2 or 3) in
	 * arg1, MSG_CANCEL_NOTIFY carries a NotificationManager in obj and the notification id in
	 * arg1, and MSG_TOAST carries the toast text in obj.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	// 选择集合地点
	public static final int COLLECTION_POINT = 0x4;
	// 选择结束地点
	public static final int COMPLETE_POINT = 0x5;
	// 拍照选图
	public static final int TAKE_PICTURE = 0x6;
	// 我的线路
	public static final int MY_ROUTE = 0x7;
	// 拍照路径
	private static final String IMAGE_FILE_LOCATION = FusionCode.USER_PIC_PATH;
	// 标题
	@ViewInject(R.id.tv_title)
	private EditText tv_title;
	// 路线标题
	@ViewInject(R.id.tv_route_title)
	private TextView tv_route_title;
	// 介绍
	@ViewInject(R.id.tv_desc)
	private EditText tv_desc;
	// 电话
	@ViewInject(R.id.tv_tel)
	private EditText tv_tel;
	// 标题剩余长度
	@ViewInject(R.id.tv_left_title_num)
	private TextView tv_left_title_num;

	// 描述剩余长度
	@ViewInject(R.id.tv_left_desc_num)
	private TextView tv_left_desc_num;

	// 集合点
	@ViewInject(R.id.tv_collection_postion)
	private TextView tv_collection_postion;

	// 完成点
	@ViewInject(R.id.tv_complete_postion)
	private TextView tv_complete_postion;
	// 开始时间
	@ViewInject(R.id.tv_start_time)
	private TextView tv_start_time;

	// 结束时间
	@ViewInject(R.id.tv_end_time)
	private TextView tv_end_time;
	// 内容视图
	@ViewInject(R.id.s_content)
	private ScrollView s_content;
	//我的路线
	@ViewInject(R.id.l_my_line)
	private LinearLayout l_my_line;
	//集合点
	@ViewInject(R.id.l_collect_address)
	private LinearLayout  l_collect_address;
	//结束点
	@ViewInject(R.id.l_complete_address)
	private LinearLayout  l_complete_address;
	//开始时间
	@ViewInject(R.id.l_start_time)
	private LinearLayout  l_start_time;
	//结束时间
	@ViewInject(R.id.l_close_time)
	private LinearLayout  l_close_time;
	//电话
	@ViewInject(R.id.l_tel)
	private LinearLayout  l_tel;
	//介绍
	@ViewInject(R.id.l_function_introudction)
	private LinearLayout  l_function_introudction;

	/**
	 * Success overlay; onCloseListener hides it and resets the page title.
	 */
	@ViewInject(R.id.f_success_view)
	private FrameLayout  f_success_view;
	//标题
	@ViewInject(R.id.l_funtion_title)
	private LinearLayout  l_funtion_title;
	
	//活动实体
	private Funciton mFunction;
	// 开始时间条
	private DateTimeSelector mStartDateTimeSelectView;
	//结束时间条
	private DateTimeSelector mEndDateTimeSelectView ;

	/**
	 * Picture path returned by the meeting-point picker; it is uploaded as the route thumbnail
	 * when no saved route is chosen.
	 */
	private String startePic;
	/**
	 * Saved route from the MY_ROUTE result or a FUNCTION_ROUTE_ADD event; it is converted into
	 * mFunction.route.
	 */
	private Route routes;
	/**
	 * Tracks returned by the meeting-point and end-point pickers. Each one's first GPS position
	 * becomes that point's coordinate, and their positions, start first, are joined into the
	 * uploaded GeoJSON.
	 */
	private Route route_s;
	private Route route_e;
	
	/**
	 * Set only by a FUNCTION_ROUTE_ADD event, so that a later ROUTEBOOK_DELETE for the same id can
	 * clear the route it filled in.
	 */
	private String routeBookId;

	/**
	 * Parts read from the start picker on confirm; the picker format has no seconds, so seconds
	 * are fixed at "00".
	 */
	private String mStartYear;
	private String mStartMonth;
	private String mStartDay;
	private String mStartHour;
	private String mStartMinute;
	private String mStartSecond="00";
	
	/**
	 * Parts read from the end picker on confirm, with seconds fixed at "00" as for the start.
	 */
	private String mEndYear;
	private String mEndMonth;
	private String mEndDay;
	private String mEndHour;
	private String mEndMinute;
	private String mEndSecond="00";

	/**
	 * UTC strings from ISO8601.date2Utc. A new value is kept only if it passes the picker checks;
	 * otherwise the previous value is restored. Release copies them into mFunction.
	 */
	private String date_s;
	private String date_e;

	//是否更新线路图片成功
	private boolean isPicUpdate = false;
	//是否更新自定义路线文件成功
	private boolean isFileUpdate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_creat_function);
		super.onCreate(savedInstanceState);
		// Registering here lets onEvent receive route additions and deletions while the form is
		// open.
		EventBus.getDefault().register(this);
		initViews();
	}

	@OnClick(R.id.btn_release)
	private void releaseFunction(View v) {
		// Both upload flags are reset so that a retry waits for both uploads again. The text
		// fields and dates are copied into mFunction before validation, so checkFunction sees the
		// current input.
		if (!QiyuUtil.isFastDoubleClick()) {
			isPicUpdate = false;
			isFileUpdate = false;
			mFunction.phone = tv_tel.getText().toString();
			mFunction.title = tv_title.getText().toString();
			mFunction.desc = tv_desc.getText().toString();
			mFunction.date_s = date_s;
			mFunction.date_e = date_e;

			// Both the access token and the user id must be non-empty; otherwise the same login
			// toast is shown and nothing is sent.
			if (StringUtil.isEmpty(PrefFactory.getUserPref().getQiyuAccessToken())) {
				showToast("请先登录");
			} else {
				if (StringUtil.isEmpty(PrefFactory.getUserPref().getUserId())) {
					showToast("请先登录");
				} else {
					// The contact name is the nickname from the stored user JSON.
					String jsonUser = PrefFactory.getUserPref().getJson();
					Users users = new Gson().fromJson(jsonUser, new TypeToken<Users>() {
					}.getType());
					mFunction.contact = users.profile.nickname;
					if (checkFunction(mFunction)) {
						// The start point is added before the end point, so the coordinates array
						// keeps that order. With both points set it has two entries; with only a
						// start it has one.
						List<CollectionPosition> points = new ArrayList<>();
						if (mFunction.location != null) {
							if (mFunction.location.start != null) {
								points.add(mFunction.location.start);
							}
							if (mFunction.location.end != null) {
								points.add(mFunction.location.end);
							}
						}

						// 有网络时才上传
						if (QiyuUtil.getAPNType(mContext) != -1) {

							// With no network the toast below is shown, no progress dialog opens
							// and nothing is uploaded.
							showProgressDialog("上传中，请稍后...");
							if (mFunction.route == null) {
								// The route must exist before either upload starts, because both
								// onSucess callbacks store route.thumbnail or route.geojson on it.
								mFunction.route = new Route4Json();
								mFunction.route.coordinates = AMapUtil.converToDoubleArray(points);
								//上传图片
								QiniuUploadUitls.getInstance().uploadImage(startePic, pictrueUpdateListener);

								// With neither picker used, the list stays empty and the GeoJSON
								// is built from no positions. The two uploads run independently,
								// and submission waits until both success callbacks have set their
								// flags.
								List<GpsPosition> gpsPositions = new ArrayList<>();
								if (route_s != null) {
									gpsPositions.addAll(route_s.getGpsPositions());
								}
								if (route_e != null) {
									gpsPositions.addAll(route_e.getGpsPositions());
								}
								//上传自定义路线文件
								byte[] geoJson = GeoJsonUtil.makeGeoJson(gpsPositions, null);
								QiniuUploadUitls.getInstance().uploadRouteFile(geoJson, fileUpdateListener);
							} else {
								//更新路线的起始点坐标
								mFunction.route.coordinates = AMapUtil.converToDoubleArray(points);
								// A chosen route already has its thumbnail and track, so the event
								// is submitted directly and the answer arrives in handleEvent.
								mFunctionManager.activities(mFunction, CreatFunctionActivity.this);
							}
						} else {
							showToast("网络不给力，请稍后再试");
						}
					}
				}
			}
		}
	}

	@OnClick(R.id.l_my_line)
	private void choseMyLine(View v) {

		// 选择自己的线路
		Bundle data = new Bundle();
		// The caller's class name goes under the key "ACITIVITY". The chosen route comes back to
		// onActivityResult with request code MY_ROUTE.
		data.putString("ACITIVITY", CreatFunctionActivity.class.getName()); 
		jumpToPage(MyRouteActivity.class, data, true,MY_ROUTE, false);
		setSelectedViewBackgroud(R.id.l_my_line);
	}

	@OnClick(R.id.tv_title)
	private void setTitle(View v) {
		setSelectedViewBackgroud(R.id.tv_title);
	}

	
	@OnClick(R.id.l_start_time)
	private void setStartTime(View v) {
		setSelectedViewBackgroud(R.id.l_start_time);
		// A new selector is built on each tap; StartTimeOnclickListener reads its values from
		// whichever selector this field holds.
		mStartDateTimeSelectView = new DateTimeSelector(mContext,new StartTimeOnclickListener(),DateTimeSelector.DateFormat.YYYY_MM_DD_HH_MM);
		mStartDateTimeSelectView.show();
	}

	
	@OnClick(R.id.l_close_time)
	private void setCloseTime(View v) {
		setSelectedViewBackgroud(R.id.l_close_time);
		// As with the start time, each tap replaces the selector that EndTimeOnclickListener
		// reads.
		mEndDateTimeSelectView = new DateTimeSelector(mContext,new EndTimeOnclickListener(),DateTimeSelector.DateFormat.YYYY_MM_DD_HH_MM);
		mEndDateTimeSelectView.show();
	}

	
	@OnClick(R.id.tv_desc)
	private void setIntroudction(View v) {
		setSelectedViewBackgroud(R.id.tv_desc);
	}

	
	@OnClick(R.id.tv_tel)
	private void setTel(View v) {
		setSelectedViewBackgroud(R.id.tv_tel);
	}

	@OnClick(R.id.l_collect_address)
	private void setCollectAddress(View v) {
		setSelectedViewBackgroud(R.id.l_collect_address);
		Bundle bundle =new Bundle();
		// The existing start point, if any, is passed as "point". The picker's answer returns
		// under COLLECTION_POINT.
		bundle.putInt("from", SelectMapPointActivity.STRAT);
		if(mFunction.location!=null&&mFunction.location.start!=null){
			bundle.putSerializable("point", mFunction.location.start);
		}
		jumpToPage(SelectMapPointActivity.class, bundle, true,COLLECTION_POINT, false);
	}

	@OnClick(R.id.l_complete_address)
	private void setCompleteAddress(View v) {
		setSelectedViewBackgroud(R.id.l_complete_address);
		Bundle bundle =new Bundle();
		// The existing end point, if any, is passed as "point". The answer returns under
		// COMPLETE_POINT.
		bundle.putInt("from", SelectMapPointActivity.END);
		if(mFunction.location!=null&&mFunction.location.end!=null){
			bundle.putSerializable("point",mFunction.location.end);
		}
		jumpToPage(SelectMapPointActivity.class,bundle, true, COMPLETE_POINT, false);
	}

	@Override
	protected void initViews() {
		mServiceTitle.setText("发布活动");
		// A Location is created up front so that later code can assign location.start and
		// location.end directly.
		mFunction = new Funciton();
		mFunction.location = new Location();

		tv_title.addTextChangedListener(new EditChangedListener(tv_title));
		tv_desc.addTextChangedListener(new EditChangedListener(tv_desc));
		tv_tel.addTextChangedListener(new EditChangedListener(tv_tel));
		tv_tel.setOnFocusChangeListener(onFocusChangeListener);
		tv_desc.setOnFocusChangeListener(onFocusChangeListener);
		tv_title.setOnFocusChangeListener(onFocusChangeListener);
		// Stops the parent ScrollView from intercepting touches so the multi-line description can
		// scroll itself. Returning false leaves normal EditText touch handling in place.
		tv_desc.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Limits are in weighted units of two: 15 for the title and 150 for the description. These
		// are the same values EditChangedListener subtracts from for its counters.
		tv_title.addTextChangedListener(new CusetomTextWatcher(tv_title, 15));
		tv_desc.addTextChangedListener(new CusetomTextWatcher(tv_desc, 150));
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {

		// Only the FunctionResponse ACTIVITIES event is acted on. A passing result code shows a
		// toast, posts FUNCTION_ADD_FRESH so event lists refresh, and closes the page. Any other
		// code is reported through MobclickAgent and the form stays open.
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i("JsonResponse-----" + jr);
			if (response instanceof FunctionResponse) {
				switch (type) {

				case FunctionResponse.ACTIVITIES:
					if (responseCode.equals("")) {
						showToast("发布成功");
						// 通知刷新活动列表
						EventBus.getDefault().post(new FunctionEvent(null, EventBusCode.FUNCTION_ADD_FRESH));
						// 关闭
						finish();
					}else {
						MobclickAgent.reportError(mContext, " 创建活动 失败 ：" + response.getResponseMessage());
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requstCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled picker leaves the form
		// unchanged.
		if (resultCode == RESULT_OK) {
			String city;
			String country;
			switch (requstCode) {
			// Codes 1 to 3 return edited text for the title, description and phone.
			case 1:
				mFunction.title = data.getStringExtra("result");
				tv_title.setText(mFunction.title);
				break;
			case 2:
				mFunction.desc = data.getStringExtra("result");
				tv_desc.setText(mFunction.desc);
				break;
			case 3:
				mFunction.phone = data.getStringExtra("result");
				tv_tel.setText(mFunction.phone);
				break;
			case COLLECTION_POINT:
				// The meeting point's coordinate is the track's first GPS position as {longitude,
				// latitude}. For example, longitude 116.4 and latitude 39.9 give {116.4, 39.9}. An
				// empty or missing track leaves coordinate unset.
				route_s = (Route) data.getExtras().getSerializable("location");
				String locationName_s = data.getExtras().getString("locationName");
				tv_collection_postion.setText(locationName_s);
				
				startePic = data.getExtras().getString("startePic");
				city = data.getExtras().getString("city");

				CollectionPosition start = new CollectionPosition();
				start.name = locationName_s;
				if (route_s != null) {
					if (route_s.gpsPositions != null && route_s.gpsPositions.size() > 0) {
						double[] coordinate = new double[] { route_s.gpsPositions.get(0).longitude, route_s.gpsPositions.get(0).latitude };
						start.coordinate = coordinate;
					}
				}
				LogUtils.e("mCity :" + city);
				// A non-empty city from the meeting point always overwrites mFunction.city.
				if (!StringUtil.isEmpty(city)) {
					mFunction.city = city;
				}
				mFunction.location.start = start;

				break;
			case COMPLETE_POINT:
				city = data.getExtras().getString("city");
				country = data.getExtras().getString("country");
				// City and country from the end point are used only when they are still empty, so
				// values already set by the meeting point or a route win.
				if(TextUtils.isEmpty(mFunction.city)){
					mFunction.city = city;
				}
				if(TextUtils.isEmpty(mFunction.country)){
					mFunction.country = country;
				}

				route_e = (Route) data.getExtras().getSerializable("location");
				String locationName_e = data.getExtras().getString("locationName");
				tv_complete_postion.setText(locationName_e);
				CollectionPosition end = new CollectionPosition();
				end.name = locationName_e;
				if (route_e != null) {
					if (route_e.gpsPositions != null && route_e.gpsPositions.size() > 0) {
						double[] coordinate = new double[] { route_e.gpsPositions.get(0).longitude, route_e.gpsPositions.get(0).latitude };
						end.coordinate = coordinate;
					}

				}

				mFunction.location.end = end;
				break;
			case MY_ROUTE:

				routes = (Route) data.getExtras().getSerializable("location");
				String title = data.getExtras().getString("title");
				city = data.getExtras().getString("city");
				country = data.getExtras().getString("country");
				CollectionPosition startAddress = (CollectionPosition) data.getExtras().getSerializable("startAddress");
				CollectionPosition endAddress = (CollectionPosition) data.getExtras().getSerializable("endAddress");
				// The route's own start and end are used only when the user has not already picked
				// that point on screen. City, country, route title and mFunction.route are always
				// replaced.
				if(startAddress!=null&&startAddress.coordinate!=null&&StringUtil.isEmpty(tv_collection_postion.getText().toString()))
				{
					mFunction.location.start = startAddress; 
					tv_collection_postion.setText(startAddress.name);
				}
				if(endAddress!=null&&endAddress.coordinate!=null&&StringUtil.isEmpty(tv_complete_postion.getText().toString())){
					mFunction.location.end = endAddress; 
					tv_complete_postion.setText(endAddress.name);
				}
				tv_route_title.setText(title);
				mFunction.route = Travel4Json.route4Json(routes);
				mFunction.city = city;
				mFunction.country = country;
				break;
			default:
				break;
			}
		}
	}
	
	//验证是否正确填写了信息
	private boolean checkFunction(Funciton function) {
		boolean z = false;
		if (function == null) {
			showToast("请先填写信息");
		} else {
			if (StringUtil.isEmpty(function.title)) {
				showToast("请添加标题");
			}else {
				if (function.route == null) {
					if(function.location==null){
						showToast("请添加 路线或添加集合地点");
					}else{
						if(function.location.start==null){
							showToast("请添加 路线或添加集合地点");
						}else{
							if(function.location != null&&function.location.start!=null){
								if(StringUtil.isEmpty(function.location.start.name)){
									showToast("请添加 路线或添加集合地点");
								}else{
									z = true;
								}
							}else{
								z = true;
							}
						}
					}
				}else {
					z = true;
				}
			}
			
			if(z){
				z = false;
				
				if(StringUtil.isEmpty(function.date_s)){
					showToast("请添加开始时间");
				}else{
					if(StringUtil.isEmpty(function.date_e)){
						showToast("请添加结束时间");
					}else{
						z = true;
					}
				}
			}
			if(z){
				z = false;
				if(function.location!=null&&function.location.end!=null){
					z = true;
				}else{
					showToast("请添加结束地点");
				}
			}
			if (z) {
				z = false;
				if (StringUtil.isEmpty(function.phone)) {
					showToast("请添加电话信息");
				} else {
					if (DataValidation.checkMobile(function.phone)) {
						z = true;
					} else {
						showToast("请填写正确的手机号码");
					}
				}
			}
		}
		return z;
	}

	public void share() {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Share results are shown as a status-bar notice that is removed after 2 * 1000 ms. The
		// handler always returns false.
		switch(msg.what) {
			case MSG_ACTION_CCALLBACK: {
				switch(msg.arg1) {
					case 1: { // 成功
						showNotification(2 * 1000, "分享完成");
					}
					break;
					case 2: { // 失败
						showNotification(2 * 1000, "分享失败");
					}
					break;
					case 3: {
						showNotification(2 * 1000, "取消分享");
					}
					break;
				}
			}
			break;
			case MSG_CANCEL_NOTIFY: {
				NotificationManager nm = (NotificationManager) msg.obj;
				if(nm != null) {
					nm.cancel(msg.arg1);
				}
			}
			break;
			case MSG_TOAST: {
				String text = String.valueOf(msg.obj);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return false;
	}

	// 在状态栏提示分享操作 
	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getApplicationContext();
			// The previous notice with the same id is cancelled first, so at most one such notice
			// is shown. A positive cancelTime schedules MSG_CANCEL_NOTIFY back into handleMessage,
			// which cancels the notice. Any exception is printed and swallowed.
			NotificationManager nm = (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
			final int id =165191050; 
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher, text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification.setLatestEventInfo(app, "sharesdk test", text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			if(cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void setSelectedViewBackgroud(int id){
		// All eight rows are reset to the selector drawable, then the row matching id is
		// highlighted. EditText ids map to their enclosing rows, and an unknown id leaves every
		// row unhighlighted.
		l_funtion_title.setBackgroundResource(R.drawable.select_wihite_and_yellow);
		l_my_line.setBackgroundResource(R.drawable.select_wihite_and_yellow);
		l_collect_address.setBackgroundResource(R.drawable.select_wihite_and_yellow);
		l_complete_address.setBackgroundResource(R.drawable.select_wihite_and_yellow);
		l_start_time.setBackgroundResource(R.drawable.select_wihite_and_yellow);
		l_close_time.setBackgroundResource(R.drawable.select_wihite_and_yellow);
		l_tel.setBackgroundResource(R.drawable.select_wihite_and_yellow);
		l_function_introudction.setBackgroundResource(R.drawable.select_wihite_and_yellow);
		switch (id) {
		case R.id.l_funtion_title:
		case R.id.tv_title:
			l_funtion_title.setBackgroundResource(R.color.base_yellow);
			break;
		case R.id.l_my_line:
			l_my_line.setBackgroundResource(R.color.base_yellow);
			break;
		case R.id.l_collect_address:
			l_collect_address.setBackgroundResource(R.color.base_yellow);
			break;
		case R.id.l_complete_address:
			l_complete_address.setBackgroundResource(R.color.base_yellow);
			break;
		case R.id.l_start_time:
			l_start_time.setBackgroundResource(R.color.base_yellow);
			break;
		case R.id.l_close_time:
			l_close_time.setBackgroundResource(R.color.base_yellow);
			break;
		case R.id.l_tel:
		case R.id.tv_tel:
			l_tel.setBackgroundResource(R.color.base_yellow);
			break;
		case R.id.l_function_introudction:
		case R.id.tv_desc:
			l_function_introudction.setBackgroundResource(R.color.base_yellow);
			break;
		default:
			break;
		}
	}

	//关闭成功视图时恢复标题
	private OnWindowCloseListner onCloseListener =new OnWindowCloseListner(){

		@Override
		public void windowClose() {
			mServiceTitle.setText("活动详情");
			f_success_view.setVisibility(View.GONE);
		}
	};

	/**
	 * Joins the picker parts as year-month-day hour:minute:second, converts the result to UTC and
	 * shows it only when accepted. If a check fails, the label keeps its old text.
	 */
	private class StartTimeOnclickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.b_confirm:
					mStartYear = mStartDateTimeSelectView.getYear();
					mStartMonth = mStartDateTimeSelectView.getMonth();
					mStartDay = mStartDateTimeSelectView.getDay();
					mStartHour = mStartDateTimeSelectView.getHour();
					mStartMinute = mStartDateTimeSelectView.getMinute();
					mStartDateTimeSelectView.dismiss();
					String dateTmep = mStartYear + "-" + mStartMonth + "-" + mStartDay + " " + mStartHour + ":" + mStartMinute + ":" + mStartSecond;
					// Holds the previous start so a rejected choice can be undone.
					String s = date_s;
					date_s = ISO8601.date2Utc(dateTmep);
					String date_new = ISO8601.nowUtc();
					// If the conversion yields an empty string, no check runs and the label is
					// left unchanged.
					if (!StringUtil.isEmpty(date_s)) {
						// Start and end times are compared as strings. This orders them by time
						// only while every value comes from ISO8601 in one fixed-width UTC format.
						// A start in the past is rejected and the previous date_s is restored.
						if (date_s.compareTo(date_new) < 0) {
							UIHelper.makeToast(mContext, "开始时间要大于当前时间");
							date_s = s;
						} else {
							if (!StringUtil.isEmpty(date_e)) {
								// The two comparisons together mean the end must be strictly later
								// than the start. If it is not, the new start is dropped and
								// the previous date_s is restored.
								if (date_e.compareTo(date_s) >= 0 && date_e.compareTo(date_s) != 0) {
									tv_start_time.setText(dateTmep);
								} else {
									UIHelper.makeToast(mContext, "结束时间要大于开始时间");
									date_s = s;
								}
							} else {
								tv_start_time.setText(dateTmep);
							}
						}
					}
					
					break;
				case R.id.b_cancel:
					mStartDateTimeSelectView.dismiss();
					break;

				default:
					break;
				}
			}
			
			
		}
	/**
	 * Mirrors the start picker. The end is rejected if it is not after now, or if a start exists
	 * and the end is not strictly after it.
	 */
	private class EndTimeOnclickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.b_confirm:
					mEndYear = mEndDateTimeSelectView.getYear();
					mEndMonth = mEndDateTimeSelectView.getMonth();
					mEndDay = mEndDateTimeSelectView.getDay();
					mEndHour = mEndDateTimeSelectView.getHour();
					mEndMinute = mEndDateTimeSelectView.getMinute();
					mEndDateTimeSelectView.dismiss();
					String dateTmep = mEndYear + "-" + mEndMonth + "-" + mEndDay + " " + mEndHour + ":" + mEndMinute + ":" + mEndSecond;
					String lastDate_e = date_e;
					date_e = ISO8601.date2Utc(dateTmep);
					String date_now = ISO8601.nowUtc();
					// An end at or before now is rejected, and the previous end value is restored,
					// as the start picker restores its value.
					if (!StringUtil.isEmpty(date_e) && date_e.compareTo(date_now) <= 0) {
						UIHelper.makeToast(mContext, "结束时间要大于当前时间");
						date_e = lastDate_e;
					} else {
						// With no start set, only the check against now applies. If a start is set
						// but the conversion yielded an empty string, nothing is shown.
						if (!StringUtil.isEmpty(date_s)) {
							if (!StringUtil.isEmpty(date_e)) {
								// Same strict-later test as the start picker. For example, a start
								// and an end both at 10:00 compare as 0 and are rejected.
								if (date_e.compareTo(date_s) >= 0 && date_e.compareTo(date_s) != 0) {
									tv_end_time.setText(dateTmep);
								} else {
									UIHelper.makeToast(mContext, "结束时间要大于开始时间");
									date_e = lastDate_e;
								}
							}
						} else {
							tv_end_time.setText(dateTmep);
						}
					}
					
					break;
				case R.id.b_cancel:
					mEndDateTimeSelectView.dismiss();
					break;

				default:
					break;
				}
				
			}
			
		}
	
	/**
	 * Focusing a text field highlights its row, just as tapping one does.
	 */
	private View.OnFocusChangeListener onFocusChangeListener =new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				setSelectedViewBackgroud(v.getId());
			}
		}		
	};
	
	private QiniuUploadUitls.QiniuUploadUitlsListener pictrueUpdateListener=new QiniuUploadUitls.QiniuUploadUitlsListener(){

		@Override
		public void onProgress(int progress) {
			
		}

		@Override
		public void onSucess(String key, Object obj) {
			// Stores the thumbnail URL built from the upload key. If the track upload has already
			// succeeded, the coordinates are recomputed from the current points and the event is
			// submitted. Otherwise the track callback submits once it finishes.
			isPicUpdate = true;
			if (mFunction.route != null) {
				mFunction.route.thumbnail = QiniuUploadUitls.getUrlByKey(key, "photo.cdn.example");
			}

			if (isPicUpdate && isFileUpdate) {
				if (mFunction.route == null) {
					mFunction.route = new Route4Json();
				}
				List<CollectionPosition> collectionlist = new ArrayList<CollectionPosition>();
				if(mFunction.location != null){
					if(mFunction.location.start != null){
						collectionlist.add(mFunction.location.start);
					}
				}
				if(mFunction.location != null){
					if(mFunction.location.end != null){
						collectionlist.add(mFunction.location.end);
					}
				}
				if(collectionlist.size() > 0){
					mFunction.route.coordinates = AMapUtil.converToDoubleArray(collectionlist);
				}
				mFunctionManager.activities(mFunction, CreatFunctionActivity.this);
			}		
		}

		@Override
		public void onError(int errorCode, String msg) {
			// Clearing the route makes the next release take the upload path again, with a fresh
			// Route4Json. The progress bar is dismissed and the failure is reported.
			isPicUpdate = false;
			mFunction.route = null;
			dismissProgressBar();
			showToast("发布活动失败,请重试！");
			MobclickAgent.reportError(mContext, "发布活动 上传图片 失败 ："+msg);
		}
		
	};
	
	private QiniuUploadUitls.QiniuUploadUitlsListener fileUpdateListener=new QiniuUploadUitls.QiniuUploadUitlsListener(){

		@Override
		public void onProgress(int progress) {
			
		}

		@Override
		public void onSucess(String key, Object obj) {
			// Counterpart of the picture callback: it stores the GeoJSON URL, and it submits only
			// if the picture flag is already set.
			isFileUpdate = true;
			if (mFunction.route != null) {
				mFunction.route.geojson = QiniuUploadUitls.getUrlByKey(key, "route.cdn.example");
			}

			if (isPicUpdate && isFileUpdate) {
				if (mFunction.route == null) {
					mFunction.route = new Route4Json();
				}
				List<CollectionPosition> collectionlist = new ArrayList<CollectionPosition>();
				if(mFunction.location != null){
					if(mFunction.location.start != null){
						collectionlist.add(mFunction.location.start);
					}
				}
				if(mFunction.location != null){
					if(mFunction.location.end != null){
						collectionlist.add(mFunction.location.end);
					}
				}
				if(collectionlist.size() > 0){
					mFunction.route.coordinates = AMapUtil.converToDoubleArray(collectionlist);
				}
				mFunctionManager.activities(mFunction, CreatFunctionActivity.this);
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			// Same rollback as a failed picture upload, so a retry re-uploads both files.
			isFileUpdate = false;
			mFunction.route = null;
			dismissProgressBar();
			showToast("发布活动失败,请重试！");
			MobclickAgent.reportError(mContext, "发布活动 上传geojson 失败 ："+msg);
		}
	};
	
	/**
	 * Updates the remaining-length counters. Remaining = limit - weighted length / 2, using
	 * integer division. For example, title "ab中" weighs 1+1+2 = 4, 4/2 = 2, so 13 is shown in
	 * grey. A single ASCII letter weighs 1, 1/2 = 0, and leaves the counter unchanged.
	 */
	class EditChangedListener implements TextWatcher{
		private EditText mView;
		
		public EditChangedListener(EditText view){
			this.mView = view;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (mView.getId()) {
			case R.id.tv_title:
				int strLenght = calculateLength(s.toString()) / 2;
				int legnth = 15 - strLenght;
				// The title counter turns red at 5 or fewer remaining; the description counter
				// below turns red at 30 or fewer.
				if (legnth > 5) {
					tv_left_title_num.setTextColor(mContext.getResources().getColor(R.color.grey));
				}else {
					tv_left_title_num.setTextColor(mContext.getResources().getColor(R.color.red));
				}
				tv_left_title_num.setText("" + legnth);
				break;

			case R.id.tv_desc:
				int strLenght1 = calculateLength(s.toString()) / 2;
				int legnth1 = 150 - strLenght1;
				if (legnth1 > 30) {
					tv_left_desc_num.setTextColor(mContext.getResources().getColor(R.color.grey));
				}else {
					tv_left_desc_num.setTextColor(mContext.getResources().getColor(R.color.red));
				}
				tv_left_desc_num.setText("" + legnth1);
				break;

			default:
				break;
			}		
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
		
		/**
		 * Since 0x2E80 and 0xA13F are above 0x0080, the last test alone decides: every char from
		 * 0x0080 up counts 2, and each char below it counts 1.
		 */
		private int calculateLength(String etstring) {
			char[] ch = etstring.toCharArray();
			int varlength = 0;
			for (int i = 0; i < ch.length; i++) {
				// 一个汉字=两个英文字母，一个中文标点=两个英文标点
				if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F) ||
						(ch[i] >= 0xA13F && ch[i] <= 0xAA40) || ch[i] >= 0x0080)
					varlength = varlength + 2;
				else {
					varlength++;
				}
			}
			return varlength;
		}

	}
	
	
		/**
		 * Trims input that exceeds maxLen weighted units. The maxLen default of 30 is always
		 * replaced by the constructor argument.
		 */
		class CusetomTextWatcher implements TextWatcher {
	
			private int editStart;  
			private int editEnd;  
			private int maxLen=30;
			private EditText et_view;
			
			public CusetomTextWatcher(EditText view,int maxLenth){
				this.maxLen = maxLenth;
				this.et_view = view;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				editStart = et_view.getSelectionStart();
				editEnd = et_view.getSelectionEnd();
				// The watcher removes itself before editing, so its own setText does not re-enter
				// it, and re-adds itself afterwards. EditChangedListener stays attached and
				// refreshes the counter from the trimmed text.
				et_view.removeTextChangedListener(this) ;
				if(!TextUtils.isEmpty(et_view.getText())){
					String etstring = et_view.getText().toString().trim();
					// Deletes the selection plus the char before it, moving back one char per pass
					// until the weighted half-length fits. For example, with limit 15 and 16
					// Chinese chars, 32/2 = 16 > 15, so one char before the cursor is removed,
					// giving 15, and the loop stops.
					while (calculateLength(s.toString()) / 2 > maxLen) {
						s.delete(editStart - 1, editEnd);
						editStart--;
						editEnd--;
					}
				}
				et_view.setText(s);
				et_view.setSelection(editStart);
				et_view.addTextChangedListener(this) ;
			}
	
			/**
			 * Same weighting as EditChangedListener.calculateLength: 2 for chars from 0x0080 up, 1
			 * otherwise.
			 */
			private int calculateLength(String etstring) {
				char[] ch = etstring.toCharArray();
				int varlength = 0;
				for (int i = 0; i < ch.length; i++) {
					// 一个汉字=两个英文字母，一个中文标点=两个英文标点
					if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F) ||
							(ch[i] >= 0xA13F && ch[i] <= 0xAA40) || ch[i] >= 0x0080)
						varlength = varlength + 2;
					else {
						varlength++;
					}
				}
				return varlength;
			}

		} 
	
	public void onEvent(FunctionEvent event) {
		// Handles a route added elsewhere, as the MY_ROUTE result does, with two differences: it
		// also remembers routeBookId, and it leaves country unchanged.
		if(event!=null&&EventBusCode.FUNCTION_ROUTE_ADD.equals(event.mOption)){
			routes = (Route) event.valueMap.get("location");
			String title = (String) event.valueMap.get("title");
			String city = (String) event.valueMap.get("city");
			routeBookId = (String) event.valueMap.get("routeBookId");
			CollectionPosition startAddress = (CollectionPosition) event.valueMap.get("startAddress");
			CollectionPosition endAddress = (CollectionPosition) event.valueMap.get("endAddress");
			
			if(startAddress!=null&&startAddress.coordinate!=null&&StringUtil.isEmpty(tv_collection_postion.getText().toString()))
			{
				mFunction.location.start = startAddress; 
				tv_collection_postion.setText(startAddress.name);
			}
			if(endAddress!=null&&endAddress.coordinate!=null&&StringUtil.isEmpty(tv_complete_postion.getText().toString())){
				mFunction.location.end = endAddress; 
				tv_complete_postion.setText(endAddress.name);
			}
			tv_route_title.setText(title);
			mFunction.route = Travel4Json.route4Json(routes);
			mFunction.city = city;
			
		}
	}
	
	public void onEvent(RouteBookEvent event) {
		//删除路线
        if(event!=null&&EventBusCode.ROUTEBOOK_DELETE.equals(event.mOption)){
            // Only a deletion of the route book this form uses clears anything. Points, their
            // labels, the route title, route, city and country are reset, while the title, times
            // and phone stay.
            if(event.routeBookId!=null&&event.routeBookId.equals(routeBookId)){
            	routeBookId=null;
            	if(mFunction!=null&&mFunction.location!=null){
            		mFunction.location.start=null;
            		mFunction.location.end=null;
            	}
            	tv_collection_postion.setText("");
    			tv_complete_postion.setText("");
    			tv_route_title.setText("");
    			if(mFunction!=null){
    				mFunction.route=null;
    				mFunction.city=null;
    				mFunction.country=null;
    			}
            }
        }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the subscriber that was registered in onCreate, so no events reach the
		// destroyed page.
		EventBus.getDefault().unregister(this);
	}
}

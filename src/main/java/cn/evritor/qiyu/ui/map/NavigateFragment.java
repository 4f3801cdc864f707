/*
 * Shows a riding map screen on an AMap map view with the rider's position, distance, elapsed time
 * and speed, plus two polylines: the recorded track and an imported navigation route. Data comes
 * in by several paths. Broadcasts handled by RegisterReceiver carry RidingBinder snapshots and
 * trigger track redraws from the remote service's point list. A one-shot AMap location request
 * centres the map, and BLE wheel measurements update the speed. A background thread loads a
 * GeoJSON route and hands its points to TimeHandler on the main thread. onPause removes both
 * polylines and nulls them, and onResume redraws them from the service and the stored GeoJSON.
 */
package cn.evritor.qiyu.ui.map;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.FuckAmapLatLng;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.RidingBinder;
import cn.evritor.qiyu.ble.BleListener;
import cn.evritor.qiyu.ble.BleService;
import cn.evritor.qiyu.config.BroadcastCode;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.eventbus.GpsLocationEvent;
import cn.evritor.qiyu.ui.ride.MyRouteActivity;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.GeoJsonUtil;
import cn.evritor.qiyu.util.ImageUtils;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.view.InputAlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.jakewharton.disklrucache.DiskLruUtil;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NavigateFragment extends NaviBaseFragment implements LocationSource,AMap.CancelableCallback,RouteSearch.OnRouteSearchListener,AMapLocationListener{
	public static final int MESSAGE_DITANCE_UPDATE_VIEW = 0x11;
	public static final int MESSAGE_INDIATE_VIEW = 0x12;
	/**
	 * The GeoJSON download thread posts this what value, and TimeHandler answers it by drawing the
	 * list in msg.obj as the red navigation line.
	 */
	public static final int NAVIGATE_DRAWLINE = 0x22;
	/**
	 * Cleared by the first LISTER_RINGIND_BINDER broadcast that carries a binder, so that
	 * broadcast zooms the camera to 18 only once per fragment instance.
	 */
	private boolean isFirstLocationAt = true;
	private AMap aMap = null;
	
	// 页面显示相关:
	private TextView tv_speed;
	private TextView tv_time;
	private TextView tv_all_road;
	
		private Button btn_location; //位置
		private ImageView iv_draging; //进入拖动页面
		private ImageView iv_roadnotes; //行程笔记
	
	//高德自定义定位图标：
	private MyLocationStyle myLocationStyle;
	
	private MapView navigate_fragment_map;
	 //定位回调
    private OnLocationChangedListener mListener;
    /**
     * startMk is placed by drawLines or drawNaviLines at the first point of a non-red line;
     * drawLines destroys the markers before each redraw.
     */
    private Marker  startMk,targetMk;
    private View mMainView;
    
 // 路线计算工具类
 	private RouteSearch routeSearch;
 	//驾车路径规划结果
 	private DriveRouteResult driveRouteResult;
 	//驾车模式
 	private int drivingMode = 6; 
 	private DrivingRouteOverlay drivingRouteOverlay;
 	
 	/**
 	 * Created by the first drawLines call and then updated in place with setPoints; null means the
 	 * next draw adds a new polyline.
 	 */
 	private Polyline mRoutePolyline;// 轨迹
 	/**
 	 * Same lifecycle as mRoutePolyline, but for the imported route drawn by drawNaviLines.
 	 */
 	private Polyline mNaviPolyline; //路线
 	
 	/**
 	 * Last known position, set from AMap fixes and from RidingBinder snapshots; the location
 	 * button centres on it.
 	 */
 	private AMapLocation mMapLocation;
 	 //地图控制器,用于改变地图状态
     private UiSettings mUiSettings;
     
    private RegisterReceiver mBroadCastReceiver;
    
    /**
     * City code kept from the last fix taken on WiFi; once set, a fix on another network type
     * posts the download-stop event.
     */
    private String downloadMapCity;
    
    private LocationManagerProxy mAMapLocManager = null;
    
    /**
     * Set true when a red line is drawn; it switches the road-notes button between importing a
     * route and deleting the current one.
     */
    protected boolean isNavigate = false;
    
    @Override
   	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		
   		//注册接收广播
   		mBroadCastReceiver = new RegisterReceiver();
   		// Registered here and unregistered in onDestroy, so these broadcasts keep arriving across
   		// pause and resume, not only while the map is visible.
   		IntentFilter intentFilter = new IntentFilter("regist_gps_onchange");
   		intentFilter.addAction("finish_record");//完成记录
   		intentFilter.addAction("riding_no_finish_broadcast");//骑行未完成
   		intentFilter.addAction("riding_start_new_broadcast");//重新开始骑行
   		intentFilter.addAction("draw_track");//漫游轨迹
   		intentFilter.addAction(BroadcastCode.REFRESH_RIDING_SPEED);//更新记录里面的速度
   		intentFilter.addAction(BroadcastCode.AUTO_PAUSE);//自动暂停
   		intentFilter.addAction(BroadcastCode.FIRST_RINGIND_BINDER);//即使回复显示数据
   		intentFilter.addAction(BroadcastCode.LISTER_RINGIND_BINDER);//即使更新显示数据
   		mContext.registerReceiver(mBroadCastReceiver, intentFilter);	
   		
   		// Drive route results come back asynchronously through onDriveRouteSearched on this
   		// fragment.
   		routeSearch = new RouteSearch(mContext);
   		routeSearch.setRouteSearchListener(this);
   	}
    
    /**
     * Maps each action string to a UI step: timer registration, clearing the display, loading a
     * route, setting the speed text, or redrawing the track from the service. Both speed actions
     * are skipped while isbleData is true, so a BLE sensor speed is not overwritten by the
     * recorder's value.
     */
    public class RegisterReceiver extends BroadcastReceiver {

          @Override
          public void onReceive(Context context, Intent intent){
        	  String action = intent.getAction();
        	  if ("regist_gps_onchange".equals(action)){
        		  // The timer key is the class name, which is the same key onResume and onPause
        		  // use for this class, so a later unregister removes this registration.
        		  mQiyuTimer.registTimer(mTimeHandler,NavigateFragment.class.getName());
        	  }else if("finish_record".equals(action)){
        		  LogUtils.e(" Finsh riding,clear data");
        		  clearData();//清除数据显示,删除polyline
        	  }else if("riding_start_new_broadcast".equals(action)){//骑行一启动新的骑行,数据清空
        		  clearData();
        	  }else if("draw_track".equals(action)){//绘制广播
        		  // The extra holds the GeoJSON key. It is stored on the app object so onResume
        		  // can reload the route after onPause removes the line.
        		  String geoJsonString = intent.getStringExtra("draw_route");
        		  if (!StringUtil.isEmpty(geoJsonString)) {
        			  QiyuApp.getInstance().setmNavigateGeoJson(geoJsonString);
            		  downloadGeojsonFile(geoJsonString);
				  }
        		  
			  } else if (BroadcastCode.AUTO_PAUSE.equals(action)) { // 自动终止或恢复骑行
				// Fires both when riding pauses and when it resumes, and in each case shows 0.0
				// unless a BLE speed is active.
				if (!isbleData) {
					// 更新速度0
					tv_speed.setText("0.0");
				}
			} else if (BroadcastCode.REFRESH_RIDING_SPEED.equals(action)) {// 更新骑行速度
				float speed = intent.getFloatExtra("riding_speed", 0);
				if (!isbleData) {
					tv_speed.setText(String.format("%.1f", speed));
				}
			} else if (BroadcastCode.FIRST_RINGIND_BINDER.equals(action)) {// 及时回复显示数据
				RidingBinder ridingBinder = intent.getParcelableExtra("riding_binder");
				if (ridingBinder != null) {
					// Distance is in metres. For example, 1500 is divided by 1000 to give 1.5 and
					// shows "1.50"; later updateDataView calls rewrite it with one decimal as
					// "1.5".
					String all_road = String.format("%.2f", Arith.div(ridingBinder.distance, 1000));
					tv_all_road.setText(all_road);
					// timeMil is joined with an empty string because the formatter takes a string.
					tv_time.setText(StringUtil.getTimeFormateFromString(ridingBinder.timeMil+""));
					
					// 设置轨迹.绘制
					if(mIService!=null){
						try {
							List<FuckAmapLatLng> lailinatLng = mIService.getFuckAmapLatLngs();
							drawLines(fuckAmapLatLngs(lailinatLng),R.color.track_line_color);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (BroadcastCode.LISTER_RINGIND_BINDER.equals(action)) { // 更新这些数据：,总里程..
				RidingBinder ridingBinder = intent.getParcelableExtra("riding_binder");
				if(mIService!=null){
					try {
						// Each update broadcast redraws the whole track from the service's full
						// point list, replacing the points of the existing polyline.
						drawLines(fuckAmapLatLngs(mIService.getFuckAmapLatLngs()),R.color.track_line_color);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (ridingBinder != null) { 
					// Pushing the rebuilt location to mListener moves the location dot; mListener
					// is null while the map's location layer is deactivated, so the dot then stays
					// put.
					mMapLocation = AMapUtil.buildAMapLocation(ridingBinder.latitude, ridingBinder.longitude,
							ridingBinder.altitude);
					if (mListener != null) {
						mListener.onLocationChanged(mMapLocation);
					}
					if (isFirstLocationAt) {
						changeCamera(CameraUpdateFactory.zoomTo(18), null);
						isFirstLocationAt = false;
					}
					// Rebuilds mMapLocation once more and overwrites the distance text with one
					// decimal.
					updateDataView(ridingBinder);
				}
			}
          }
    }

    // 保存地状态:
    @Override  
    public void onSaveInstanceState(Bundle outState)  
    {  
        super.onSaveInstanceState(outState);  
        // The MapView saves its own state into the bundle so that
        // navigate_fragment_map.onCreate(savedInstance) in init can restore it.
        navigate_fragment_map.onSaveInstanceState(outState);  
    }
    
    private void initGps() {
    	// Asks for "lbs" updates every 1000 ms with a minimum distance of 0. onLocationChanged
    	// removes them after the first fix whose accuracy is above 0, so this acts as a one-shot
    	// fix per onCreateView.
    	mAMapLocManager = LocationManagerProxy.getInstance(mContext);
		mAMapLocManager.setGpsEnable(true);
		mAMapLocManager.requestLocationData("lbs", 1000,
				0, this);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.i("onCreateView()");
		mMainView = inflater.inflate(R.layout.activity_navigate,container,false);
		// init sets aMap, which the location callback started by initGps moves.
		init(mMainView, savedInstanceState);
		initGps();
		
		return mMainView;
    }
	
	private List<LatLng> latLngs = new ArrayList<LatLng>();
	/**
	 * Clears and refills the shared latLngs field and returns that same list each call, so an
	 * earlier result changes when this runs again; null or empty input yields an empty list.
	 */
	private List<LatLng> fuckAmapLatLngs(List<FuckAmapLatLng> googlesLatLngs){
		latLngs.clear();
		if(googlesLatLngs !=null && googlesLatLngs.size()>0){
			for(FuckAmapLatLng l :googlesLatLngs){
				latLngs.add(new LatLng(l.getLatitude(), l.getLongitude()));
			}
		}
		return latLngs;
	}
	
	private void downloadGeojsonFile(final String geoJsonUrl){
		new Thread(){
			public void run() {
				 // Reads the cache first, using the GeoJSON string as the key. On a miss it
				 // downloads from the URL built by getUrlByDownloadToken into the cache and reads
				 // again, all off the main thread.
				 InputStream ip= DiskLruUtil.readCache(geoJsonUrl, QiyuApp.getInstance().mDiskLruCache);
				 if(ip==null){
					 DiskLruUtil.cacheFile(geoJsonUrl,QiniuUploadUitls.getUrlByDownloadToken(geoJsonUrl) , QiyuApp.getInstance().mDiskLruCache);
					 ip= DiskLruUtil.readCache(geoJsonUrl, QiyuApp.getInstance().mDiskLruCache);
				 }
				 List<GpsPosition> gpsPositions = null;
				 if(ip!=null){
					 try {
						// Parse errors are logged and leave gpsPositions null, so nothing is
						// drawn; the finally block closes the stream either way.
						gpsPositions = GeoJsonUtil.prarseLinStringFormGeoJson(ip);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						IOUtils.closeQuietly(ip);
					}
				 }
				  if(gpsPositions!=null  && gpsPositions.size()>0){
					  // A local list, not the latLngs field, so the handler receives a list that
					  // later fuckAmapLatLngs calls do not clear.
					  List<LatLng> latLngs = new ArrayList<LatLng>();
					  for(GpsPosition pos :gpsPositions){
						  LatLng latLng = AMapUtil.convertToLatLng(pos);
						  latLngs.add(latLng);
					  }  
					   Message msgMessage = new Message();
					   msgMessage.obj = latLngs;
					   msgMessage.what = NAVIGATE_DRAWLINE;
					   // Drawing touches map objects and views, so the points go through the
					   // main-thread handler instead of being drawn on this thread.
					   mTimeHandler.sendMessage(msgMessage);// 发送消息.
				  } 
			};
		}.start();
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	// The BLE listener and the timer are attached only between onResume and onPause.
    	mBleManager.addBleListener(mBleListenerAdapter);
    	LogUtils.i("onResume()");
    	navigate_fragment_map.onResume();
    	mQiyuTimer.registTimer(mTimeHandler,getClass().getName()); // 注册定位信息监听
    	//显示地图状态
    	showFollowStatus();
    	
    	// 查看service是否在骑行状态:
    	if(mIService!=null){
    		RidingBinder ridingBinder = null;
    		try {
    			List<LatLng> googlesLatLngs = fuckAmapLatLngs(mIService.getFuckAmapLatLngs());
    			drawLines(googlesLatLngs,R.color.track_line_color);
    			ridingBinder = mIService.getRingBinder();
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
			if(ridingBinder !=null){
				updateDataView(ridingBinder);
				tv_time.setText(StringUtil.getTimeFormateFromString(ridingBinder.timeMil+""));
				AMapLocation aMapLocation = AMapUtil.buildAMapLocation(ridingBinder.latitude, ridingBinder.longitude, ridingBinder.altitude);
				moveToLoactionPosition(aMapLocation);
			} 
		}
    	// The stored route is reloaded on each resume because onPause removed its line. An empty
    	// value means no route is imported, so isNavigate is reset.
    	String geoJsonString = QiyuApp.getInstance().getmNavigateGeoJson();
    	if (!StringUtil.isEmpty(geoJsonString)) {// 已经导入路线
    		downloadGeojsonFile(geoJsonString);
		} else {
			isNavigate = false;
		}
    	
    	// The icon follows the current isNavigate; when a route is reloaded, drawNaviLines sets
    	// the hide icon again once the thread finishes.
    	if(isNavigate){//显示图标
    		iv_roadnotes.setBackgroundResource(R.drawable.hide_import_travainotes);
    	}else{
    		iv_roadnotes.setBackgroundResource(R.drawable.import_travalnotes);
    	}
    }
	
	@Override
	public void onStart(){
		super.onStart();
		
	}
	

	@Override
    public void onPause() {
		super.onPause();
		LogUtils.i("onPause()");
		mBleManager.removeBleListener(mBleListenerAdapter);
		mQiyuTimer.unregistTimer(getClass().getName()); // 关闭定位信息监听
		//在当前的Activity中调用Mapview的onPause方法时，就调用MapView的onPause方法，实现了地图的生命周期管理
		navigate_fragment_map.onPause();
		// Stops the one-shot location request if no accurate fix arrived before the pause.
		mAMapLocManager.removeUpdates(this);//停止定位
		
		if (mRoutePolyline != null) {//移除轨迹
			mRoutePolyline.remove();
		}
		if (mNaviPolyline != null) {//移移路线
			mNaviPolyline.remove();
		}
		// Nulling the references makes the next drawLines and drawNaviLines add fresh polylines
		// instead of calling setPoints on removed ones.
		mRoutePolyline = null;
		mNaviPolyline = null;
    }  
	
	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(mBroadCastReceiver);
		navigate_fragment_map.onDestroy();
		super.onDestroy();
		LogUtils.i("onDestroy()");
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	private void init(View view,Bundle savedInstance){
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_all_road = (TextView) view.findViewById(R.id.tv_all_road);
		tv_speed = (TextView) view.findViewById(R.id.tv_speed);
		navigate_fragment_map = (MapView) view.findViewById(R.id.navigate_fragment_map);
		// The MapView must get onCreate with the saved bundle before getMap returns a usable map.
		navigate_fragment_map.onCreate(savedInstance);
		// aMap is kept when the view is recreated; in that case the main view is detached from any
		// parent before it is returned.
		if (aMap == null) {
			aMap = navigate_fragment_map.getMap();
		} else {
			if (mMainView.getParent() != null) {
				ViewGroup parents = (ViewGroup) mMainView.getParent();
				parents.removeView(mMainView);// 避免地图重复add
			}
		}
		btn_location = (Button) view.findViewById(R.id.btn_location);
		iv_draging = (ImageView) view.findViewById(R.id.iv_draging);
		iv_roadnotes = (ImageView) view.findViewById(R.id.iv_roadnotes);
		btn_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Centres on mMapLocation, or on the last saved position when it is null or at
				// 0,0, then flips the follow state.
				moveToLoactionPosition(mMapLocation);
				refreshFollowStatus();
			}
		});
		iv_draging.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//进入拖动界面:
				Intent intent = new Intent("qiyu_switch_tab_broadcast");
				// Asks the host, by broadcast, to switch to tab position 0.
				intent.putExtra("POSITION", 0);
				mContext.sendBroadcast(intent);
			}
		});
		//导入行程笔记:
		iv_roadnotes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no route imported, this opens MyRouteActivity with isNavigate true to pick
				// one; with a route shown, it asks to confirm deleting it.
				if(!isNavigate){
					Intent intent = new Intent();
					intent.setClass(getActivity(), MyRouteActivity.class);
					intent.putExtra("isNavigate", true);
					mContext.startActivity(intent);
				}else{
					final InputAlertDialog inputAlertDialog = new InputAlertDialog(mContext);
					inputAlertDialog.setTitleText("确定删除路书导航?")
							.setPositiveText("确定").setNegativeText("取消")
							.setInputTextType(1)
							.setInputTextVisbility(false)
							.setOnPositiveListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									inputAlertDialog.dismiss();
									iv_roadnotes.setBackgroundResource(R.drawable.import_travalnotes);
									if(mNaviPolyline!=null){
										mNaviPolyline.remove();
									}
									// Clearing the stored GeoJSON keeps onResume from loading the
									// route again.
									QiyuApp.getInstance().setmNavigateGeoJson("");
									isNavigate = false;
								}
							}).setOnNegativeListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									inputAlertDialog.dismiss();
								}
							});
					inputAlertDialog.show();
				}
				
			}
		});
		
		mUiSettings = aMap.getUiSettings();
		
		setUpMap();
	}
	
	/**
	 * 设置一些amap的属性
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void setUpMap() {
		// Sets up the custom location icon with a transparent, borderless accuracy circle, and
		// registers this fragment as the location source so AMap hands it a listener through
		// activate and deactivate.
		myLocationStyle =new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.radiusFillColor(mContext.getResources().getColor(android.R.color.transparent));//设置中心点填充色
		myLocationStyle.strokeWidth(0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
		
		// 设置图有属性:
		mUiSettings.setRotateGesturesEnabled(false);//禁止地图旋转
		mUiSettings.setTiltGesturesEnabled(false);//禁止俯仰角
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setZoomControlsEnabled(true);// 可以显示缩小放大
		// Starts at zoom 18 with the 1000 ms animation of changeCamera.
		changeCamera(CameraUpdateFactory.zoomTo(18), null);
		
		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				// Any touch on the map turns following off and shows the plain location icon; the
				// location button turns it back on.
				isFollow =false;
				btn_location.setBackgroundResource(R.drawable.btn_location_map);
			}
		});
	}

	// 修改镜头属性:
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// 修改镜头:
		aMap.animateCamera(update, 1000, callback);
	}
	
	/**
	 * Destroys the old start marker and returns on a null or empty list. Otherwise it adds a start
	 * marker at the first point for any non-red colour, or flags an imported route for red, then
	 * creates the polyline (width 10) or updates its points. The colour is applied only when the
	 * polyline is created; setPoints keeps the original colour.
	 */
	public void drawLines( List<LatLng> gpsPositions,int colorStyle) {
		// 清除原有的marker
		if(startMk!=null){
			startMk.destroy();
		}
		if(targetMk!=null){
			targetMk.destroy();
		}
		if(gpsPositions ==null ||gpsPositions.size()==0){
			return;
		}
		// colorStyle is a colour resource id compared with R.color.red, not a colour value;
		// getColor resolves it below.
		if(R.color.red!=colorStyle){//非红色
			// startmark 和endmark 重新绘制:
			startMk = aMap.addMarker(new MarkerOptions().position(gpsPositions.get(0)).title("起点").icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_starting_point_large), 50, 76))));
		}else{
			isNavigate = true;
			iv_roadnotes.setBackgroundResource(R.drawable.hide_import_travainotes);
		}
		if(mRoutePolyline == null ){// polyline 删除重新绘制.
			mRoutePolyline =  aMap.addPolyline(new PolylineOptions().addAll(gpsPositions).color(mContext.getResources().getColor(colorStyle)).setUseTexture(false).width(10.0f));
		}else{
			mRoutePolyline.setPoints(gpsPositions);
		}
		
	}
	
	/**
	 * Works like drawLines on mNaviPolyline but does not destroy existing markers first.
	 * TimeHandler always passes red, so this sets isNavigate and the hide icon and adds no start
	 * marker.
	 */
	public void drawNaviLines( List<LatLng> gpsPositions,int colorStyle){
		if(gpsPositions ==null ||gpsPositions.size()==0){
			return;
		}
		if(R.color.red!=colorStyle){//非红色
			startMk = aMap.addMarker(new MarkerOptions().position(gpsPositions.get(0)).title("起点").icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_starting_point_large), 50, 76))));
		}else{
			isNavigate = true;
			iv_roadnotes.setBackgroundResource(R.drawable.hide_import_travainotes);
		}
		if(mNaviPolyline == null ){// polyline 删除重新绘制.
			mNaviPolyline =  aMap.addPolyline(new PolylineOptions().addAll(gpsPositions).color(mContext.getResources().getColor(colorStyle)).setUseTexture(false).width(10.0f));
		}else{
			mNaviPolyline.setPoints(gpsPositions);
		}
	}
	
	/**
	 * Refreshes mMapLocation and shows distance with one decimal. For example, 12340 m becomes
	 * 12.34 km and shows "12.3".
	 */
	private void updateDataView(RidingBinder ridingBinder){
		if (ridingBinder != null) {
			mMapLocation = AMapUtil.buildAMapLocation(ridingBinder.latitude, ridingBinder.longitude,
					ridingBinder.altitude);
			String all_road  = String.format("%.1f", Arith.div(ridingBinder.distance, 1000));
			tv_all_road.setText(all_road);
		}
	}

	/**
	 * A Handler built without a Looper uses the looper of the thread that constructs the fragment,
	 * and drawing messages run on that thread.
	 */
	private final TimeHandler mTimeHandler = new TimeHandler(this);
	/**
	 * Static and holding only a weak reference, so queued messages do not keep the fragment alive.
	 */
	private static class TimeHandler extends Handler {
		WeakReference<NavigateFragment> navigateFragment;
		TimeHandler(NavigateFragment navigateFragment){
			this.navigateFragment = new WeakReference<NavigateFragment>(navigateFragment);
		}
		@Override
		public void handleMessage(Message msg) {
			NavigateFragment theClass = navigateFragment.get();
			switch (msg.what) {
			case 0:// 骑行计时
				// msg.obj is a Long of milliseconds and is cut to whole seconds before formatting;
				// for example, 65400 becomes 65.
				long time = (Long) msg.obj;
				time = time / 1000;
				theClass.tv_time.setText(StringUtil.getTimeFormateFromString(time+""));
				break;
			case NAVIGATE_DRAWLINE:// 行程笔记绘制路线
				List<LatLng> googlesLatLngs = (List<LatLng>) msg.obj;
				if (googlesLatLngs!=null && googlesLatLngs.size()>0) {
					theClass.drawNaviLines(googlesLatLngs, R.color.red);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Toggled by the location button and cleared by map touches; in this code it only selects the
	 * button icon.
	 */
	private boolean isFollow = true;
	
	/**
	 * Set by a BLE connection or a positive measured speed and cleared on disconnect; while true,
	 * broadcast speeds are ignored.
	 */
	protected boolean isbleData = false;

	// Ble 监听
	BleListener.BleListenerAdapter mBleListenerAdapter = new BleListener.BleListenerAdapter() {

		@Override
		public void onWheelMeasurementReceived(final float speed, final float distance, final float totalDistance) {
			// BLE callbacks update views only when the activity exists, is on top and is not
			// finishing, and they post the work to the UI thread.
			if (getActivity()!=null && isTopActivity() && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onMeasurementReceived(speed, distance, totalDistance);
					}
				});
			}
		}
		
		@Override
		public void onStopRidingReceived() {
			if (getActivity() != null && isTopActivity() && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						tv_speed.setText("0.0");
					}
				});
			}

		};

		@Override
		public void onConnectionStateChangeReceived(final int state) {
			if (getActivity()!=null && isTopActivity() && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (state == BluetoothProfile.STATE_DISCONNECTED) {
							isbleData = false;
							LogUtils.e("  BluetoothProfile.STATE_DISCONNECTED ");
							// 更新速度0
							tv_speed.setText("0.0");
						} else if (state == BluetoothProfile.STATE_CONNECTING) {
							LogUtils.e("  BluetoothProfile.STATE_CONNECTING ");
						} else if (state == BluetoothProfile.STATE_CONNECTED) {
							isbleData = true;
							LogUtils.e("  BluetoothProfile.STATE_CONNECTED ");
						}
					}
				});
			}
		};
	};
	
	/**
	 * Reads the unit setting on every measurement as a string parsed to int. For example, a speed
	 * of 5 becomes 18.0 in km/h or 11.2 in mph, and any other unit shows 5.0 unchanged. A zero
	 * speed does not clear isbleData.
	 */
	private void onMeasurementReceived(final float speed, float distance, float totalDistance) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		int unit = Integer.parseInt(preferences.getString(BleService.SETTINGS_UNIT, String.valueOf(BleService.SETTINGS_UNIT_DEFAULT)));
		float newspeed = speed;
		switch (unit) {
		case BleService.SETTINGS_UNIT_KM_H:
			newspeed = speed * 3.6f;
			break;
		case BleService.SETTINGS_UNIT_MPH:
			newspeed = speed * 2.2369f;
			break;
		}

		if (newspeed > 0) {
			isbleData = true;
		}
		tv_speed.setText(String.format("%.1f", newspeed));
	}

	
	@Override
	public void activate(OnLocationChangedListener listener) {
		// Keeps the map's listener and pushes the last saved location at once, so the dot appears
		// before any new fix.
		mListener = listener;
		AMapLocation mLastAMapLocation = QiyuApp.getInstance().getLastAMapLocation();
		if(mLastAMapLocation!=null){
			if (mListener != null) {
				mListener.onLocationChanged(mLastAMapLocation);// 显示系统小蓝点
			}
		}
	}
	
	@Override
	public void deactivate() {
		// Once the listener is null, each location push in this class is skipped, because every
		// caller checks it first.
		mListener = null;
	}
	
	@Override
	public void onCancel() {
		
	}

	@Override
	public void onFinish() {
		
	}
	
	/**
	 * Resets the three readouts to zero text and removes the route overlay and both polylines.
	 * Nulling the polylines makes the next draw create new ones.
	 */
	private void clearData(){
		tv_all_road.setText("0.00");
		tv_speed.setText("0.0");
		tv_time.setText("00:00:00");
		if(drivingRouteOverlay!=null){
			drivingRouteOverlay.removeFromMap();
		}
		if(mRoutePolyline!=null){
			mRoutePolyline.remove();//清除轨迹
		}
		if(mNaviPolyline!=null){
			mNaviPolyline.remove();//清除路线
		}
		mRoutePolyline = null;
		mNaviPolyline = null;
	}
	// 是否跟随:
	private void refreshFollowStatus() {
		// Flips the flag and shows the icon for the new state, the same pairing showFollowStatus
		// uses.
		if (isFollow) {
			btn_location.setBackgroundResource(R.drawable.btn_location_map);
			isFollow = false;
		} else {
			btn_location.setBackgroundResource(R.drawable.btn_follow_map);
			isFollow = true;
		}
	}

	private void showFollowStatus() {
		if (isFollow) {
			btn_location.setBackgroundResource(R.drawable.btn_follow_map);
		} else {
			btn_location.setBackgroundResource(R.drawable.btn_location_map);
		}
	}
	
	/**
	 * Builds a drive query with drivingMode and the via points, no avoid areas and an empty avoid
	 * road. The result arrives later in onDriveRouteSearched.
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint, List<LatLonPoint> passedByPoints){
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		// 驾车路径规划(driveMode)-模式
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, drivingMode, passedByPoints, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
	}
	

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// Only errorCode 0 is handled; other codes return without a message. On success,
		// aMap.clear removes every overlay, including the track, the route lines and the markers,
		// before the first path is drawn.
		if (errorCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				drivingRouteOverlay = new DrivingRouteOverlay(
						mContext, aMap, drivePath,
						driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.setNodeIconVisibility(false);
				drivingRouteOverlay.zoomToSpan();
			}else {
				showToast(getString(R.string.no_result));
			}
		}	
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A fix with accuracy above 0 centres the map, stops updates, and saves the location and
		// city. Whatever the accuracy, the network check then posts a download event on WiFi (APN
		// type 1) when a city code is present, or a stop event elsewhere once a city code was
		// seen.
		if (location!=null) {
			LogUtils.i(" -onLocationChanged()"+location.toString());
			mMapLocation = location;
			if(location.getAccuracy()>0){
				moveToLoactionPosition(location);
				mAMapLocManager.removeUpdates(this);
				QiyuApp.getInstance().saveLastLocation(location);
				String name = location.getCity();
				if (!StringUtil.isEmpty(name)) {
					QiyuApp.getInstance().setLocationCity(name);
				}
			}
			if (location!=null) {
				if (QiyuUtil.getAPNType(mContext) == 1) {// WiFi 网络
					downloadMapCity = location.getCityCode();
					if (!StringUtil.isEmpty(downloadMapCity)) {
						EventBus.getDefault().post(new GpsLocationEvent(EventBusCode.MAP_WIFI_DOWNLOAD, location));
					}
				} else {
					if (!StringUtil.isEmpty(downloadMapCity)) {
						EventBus.getDefault().post(new GpsLocationEvent(EventBusCode.MAP_WIFI_DOWNLOAD_STOP, location));
					}
				}
				
			}
		}
	}
	
	private void moveToLoactionPosition(AMapLocation location){
		// A latitude or longitude of exactly 0.0 counts as unknown, and the map then moves to the
		// last saved position at zoom 18.
		if (location!=null && location.getLatitude()!=0.0 && location.getLongitude() != 0.0) {
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18);
			// moveCamera jumps without the animation that changeCamera uses.
			aMap.moveCamera(update);
			if (mListener != null) {
				mListener.onLocationChanged(location);// 显示系统小蓝点
			}
		} else {
			AMapUtil.moveToLastPosition(aMap, 18);
		}

	}
	
}

/*
 * Lets the user build a driving route book on an AMap map. The camera centre (mLatLng, updated
 * whenever a camera move ends) is where the focus button drops a start, waypoint or end marker,
 * chosen by the three isClick flags, and each drop calls doSearchRoute. Route results go to
 * mFunctionManager for conversion and come back through CreatRouteHander, which stores the track
 * lists and redraws the line and markers with drawStartLines. Saving runs as a chain: geocoding
 * request, title dialog, map screenshot, BitmapTask thumbnail, parallel image and GeoJSON uploads
 * joined by two flags, a routebook submit, and finally handleEvent, which posts an EventBus event
 * and finishes.
 */
package cn.evritor.qiyu.ui.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.data.RouteJsonData;
import cn.evritor.qiyu.entity.CollectionPosition;
import cn.evritor.qiyu.eventbus.FunctionEvent;
import cn.evritor.qiyu.eventbus.RouteBookEvent;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.gson.entity.RouteBook;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.GeoJsonUtil;
import cn.evritor.qiyu.util.ImageUtils;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the map, location, route-search, POI-search, screenshot and click listener
 * interfaces, so every one of these callbacks arrives on this object and works on the same fields.
 */
public class CreatRouteActivity extends FunctionBaseActivity implements View.OnClickListener,
		RouteSearch.OnRouteSearchListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, View.OnFocusChangeListener, LocationSource, AMapLocationListener,
		AMap.OnCameraChangeListener, AMap.OnMapScreenShotListener, PoiSearch.OnPoiSearchListener {

	public static final int TRAVEL_UNDONE = 0;
	public static final int TRAVEL_DONE = 1;
	public static final int TRAVEL_FAVORITY = 2;
	public static final int TRAVEL_UNUPOLOAD = 3;
	public static final int CREATE_ROUTE = 3;
	/**
	 * Read from the "ACITIVITY" intent extra in onCreate. handleEvent compares it with
	 * CreatFunctionActivity's class name to choose between posting a FunctionEvent and posting a
	 * RouteBookEvent.
	 */
	private String fromActivity;

	/**
	 * The search box: its text watcher fetches input tips, and its current text is the keyword
	 * doSearchQuery sends.
	 */
	private AutoCompleteTextView et_search;
	private AutoCompleteTextView searchText;// 输入搜索关键字
	public ArrayAdapter<String> aAdapter;
	private GeocodeSearch geocoderSearch;// 地理编码及反编码
	/**
	 * Created once in onCreate and filled by the title dialog's confirm button. Its thumbnail is
	 * first set to the local screenshot path and later replaced by the uploaded image URL; its
	 * geojson is set by the file upload.
	 */
	private Route route;
	/**
	 * The start and end positions are replaced by the geocoder reply in handler case 411 when it
	 * holds at least two positions, and both are sent in the FunctionEvent.
	 */
	private CollectionPosition startPosition;
	private CollectionPosition endPosition;
	private DriveRouteResult driveRouteResult;
	private AMap aMap;
	private MapView mapView;
	private Polyline mPolyline;
	private RouteSearch routeSearch;
	private int drivingMode = 6;// 驾车模式
	/**
	 * A null point means not chosen yet. The focus button sets these points, and saving refuses to
	 * start unless both startPoint and endPoint are set.
	 */
	private LatLonPoint startPoint = null;
	private LatLonPoint midtPoint = null;
	private LatLonPoint endPoint = null;

	private String mCity;
	private String country;
	private String cityCode;
	private String mTitle;
	/**
	 * mDistance holds kilometres and mDistance2 holds metres, both as strings. For example, a path
	 * of 12345 m gives "12.345" for the km label and "12345" for route.distance.
	 */
	private String mDistance;
	private String mDistance2;
	private Marker startMk;
	private Marker midMk;
	private Marker targetMk;
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	/**
	 * The camera target after the last finished camera move. New markers are placed here, so
	 * panning the map or picking a POI result chooses the next point.
	 */
	private LatLng mLatLng;

	private ImageView img_location;
	private ImageView startImageView;
	private ImageView midImageView;
	private ImageView endImageView;
	private ImageView focusImageView;
	private TextView tv_distance;
	private TextView tv_search_route;
	private MyLocationStyle myLocationStyle;

	/**
	 * The latest location fix. Only the first fix can recentre the camera, because this field is
	 * set on every fix.
	 */
	private AMapLocation curretnAMapLocation;

	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * The start, mid and end buttons set one of these flags true and the other two false before
	 * simulating a focus click. If all three are false, the focus click places nothing but still
	 * reruns the route search.
	 */
	private boolean isClickStart = false;
	private boolean isClickTarget = false;;
	private boolean isClickMid = false;;
	/**
	 * True from searchRouteResult until onDriveRouteSearched. While it is set, the start, mid and
	 * end buttons do nothing.
	 */
	private boolean isSearchingRoute = false;// 是否在查询路线

	/**
	 * Waypoints in the order they were added. drawStartLines rebuilds middleMarker in the same
	 * order, so an index found in middleMarker by onMarkerClick removes the matching entry here.
	 */
	public List<LatLonPoint> middleLats = new ArrayList<LatLonPoint>();// 所有途径点
	public List<Marker> middleMarker = new ArrayList<Marker>();// 所有途径点
	/**
	 * handler case 416 replaces routelats, zoomlats and routeGpsPosition wholesale. zoomlats is
	 * what the save button fits the camera to before the screenshot.
	 */
	public List<LatLng> routelats = new ArrayList<LatLng>();// 所有路线点
	public List<LatLng> zoomlats = new ArrayList<LatLng>();// 用于截图定位
	public List<GpsPosition> routeGpsPosition = new ArrayList<GpsPosition>();// 用于保存路线的gps点
	/**
	 * Holds only the start and end GpsPosition built by the title dialog. It becomes the
	 * coordinates array of the submitted Route4Json.
	 */
	public List<GpsPosition> sampleGpsPosition = new ArrayList<GpsPosition>();// 用于保存抽点路线的gps点

	private CreatRouteHander mHander;
	/**
	 * Local path of the screenshot thumbnail, or null if writing it failed.
	 */
	private String pic_id;
	/**
	 * Index into middleMarker and middleLats of the waypoint awaiting deletion. The value -1 means
	 * no waypoint is pending; onMarkerClick sets it and the delete dialog consumes it.
	 */
	private int deleteIndex = -1;
	/**
	 * These are the mode values for showMarkPointDialog: replace start, replace end, or delete a
	 * waypoint.
	 */
	private final int CLICK_START_TYPE = 1;
	private final int CLICK_END_TYPE = 2;
	private final int CLICK_MIDDLE_TYPE = 3;
	/**
	 * Rebuilt on every input-tip reply. Clicking an item reads its text from this adapter.
	 */
	private ArrayAdapter<String> mCityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_creat_route);
		super.onCreate(savedInstanceState);
		mapView = (MapView) findViewById(R.id.map);
		// MapView must get its onCreate before initViews calls getMap. The other lifecycle
		// overrides forward resume, pause, save-state and destroy to it in the same way.
		mapView.onCreate(savedInstanceState);
		route = new Route();
		startPosition = new CollectionPosition();
		endPosition = new CollectionPosition();
		initViews();
		mHander = new CreatRouteHander();
		Bundle data = getIntent().getExtras();
		if (data != null) {
			fromActivity = data.getString("ACITIVITY");
		}
		geocoderSearch = new GeocodeSearch(this);
	}

	/**
	 * 初始化AMap对象
	 */
	protected void initViews() {
		mServiceTitle.setText("创建路书");
		mXFunc2.setVisibility(View.VISIBLE);
		mXFunc2.setText("保存");
		// The null check makes map setup and listener registration happen only for the first AMap
		// instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
			registerListener();
		}

		routeSearch = new RouteSearch(this);
		// Drive results arrive in onDriveRouteSearched.
		routeSearch.setRouteSearchListener(this);
		startImageView = (ImageView) findViewById(R.id.im_start);
		midImageView = (ImageView) findViewById(R.id.im_midway);
		endImageView = (ImageView) findViewById(R.id.im_end);
		focusImageView = (ImageView) findViewById(R.id.im_focus);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_search_route = (TextView) findViewById(R.id.tv_search_route);
		img_location = (ImageView) findViewById(R.id.img_location);
		et_search = (AutoCompleteTextView) findViewById(R.id.et_search);
		startImageView.setOnClickListener(this);
		midImageView.setOnClickListener(this);
		endImageView.setOnClickListener(this);
		focusImageView.setOnClickListener(this);
		// 返回
		mBack.setOnClickListener(this);
		// 保存
		mXFunc2.setOnClickListener(this);
		// 搜索
		tv_search_route.setOnClickListener(this);
		et_search.addTextChangedListener(textWatcher);
		et_search.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 自定义系统定位小蓝点
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.radiusFillColor(mContext.getResources().getColor(
				android.R.color.transparent));
		myLocationStyle.strokeWidth(0f);// 设置圆形的边框粗细
		aMap.setMyLocationType(2);
		aMap.setMyLocationStyle(myLocationStyle);
		// With this activity as the location source, enabling the location layer below makes the
		// map call activate, and the map later calls deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnCameraChangeListener(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
		aMap.getUiSettings().setZoomControlsEnabled(true);// 控制地图放大缩小
		   changeCamera(CameraUpdateFactory.zoomTo(18),null);// 缩放到18级
	}

	
	/**
	 * Animates the camera over 1000 ms; callback may be null.
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		aMap.animateCamera(update, 1000, callback);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// The handler is registered under key HANDLER_CREATROUTE_ACTIVITY only between onResume and
		// onPause.
		HandlerManager.registerHandler(HandlerManager.HANDLER_CREATROUTE_ACTIVITY, mHander);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while paused. Clearing mAMapLocationManager makes the next
		// activate request updates again.
		deactivate();
		mapView.onPause();
		HandlerManager.unregisterHandler(HandlerManager.HANDLER_CREATROUTE_ACTIVITY, mHander);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Recentres on the last fix at zoom 16 and pushes that fix to the map's location layer. Both
	 * steps are skipped until a fix exists.
	 */
	@OnClick(R.id.img_location)
	private void moveTolocation(View v) {
		if (curretnAMapLocation != null) {
			// 移动到当前位置
		   AMapUtil.movePostionToCenter(new LatLng(curretnAMapLocation.getLatitude(), curretnAMapLocation.getLongitude()),aMap, 16);
		}
		if (mListener != null && curretnAMapLocation != null) {
			mListener.onLocationChanged(curretnAMapLocation);
		}
	}

	// 监听方法
	private void registerListener() {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (!marker.equals(startMk) && !marker.equals(targetMk)) {
			for (int i = 0; i < middleMarker.size(); i++) {
				Marker item = middleMarker.get(i);
				if (item.equals(marker)) {
					// 弹出提示框是否删除该地的
					deleteIndex = i;
					showMarkPointDialog(CLICK_MIDDLE_TYPE);
					return false;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here and from getInfoWindow leaves the map to draw its default info
		// window with the marker title.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * If a start already exists, the user is asked whether to replace it; otherwise the start flag
	 * is set and the focus click places it at the camera centre.
	 */
	private void startImagePoint() {
		if (isSearchingRoute == true) {
			return;
		} else {
			registerListener();
			if (startPoint != null) {
				showMarkPointDialog(CLICK_START_TYPE);
			} else {
				isClickStart = true;
				isClickMid = false;
				isClickTarget = false;
				focusImageView.performClick();
			}
		}
	}
	
	/**
	 * A waypoint needs a start first. No replace dialog is offered, because each use appends
	 * another waypoint.
	 */
	private void midImagePoint() {
		if (isSearchingRoute == true) {
			return;
		} else {
			if (startPoint == null) {
				showToast("请选择起点");
			} else {
				isClickStart = false;
				isClickMid = true;
				isClickTarget = false;
				registerListener();
				focusImageView.performClick();
			}
		}
	}
	
	/**
	 * Same flow as the start button, but for the end point.
	 */
	private void endImagePoint() {
		if (isSearchingRoute == true) {

			return;
		} else {
			registerListener();
			if (endPoint != null) {
				showMarkPointDialog(CLICK_END_TYPE);
			} else {
				isClickTarget = true;
				isClickMid = false;
				isClickStart = false;
				focusImageView.performClick();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查询目的地
		case R.id.tv_search_route:
			doSearchQuery(et_search.getText().toString());
			break;
		// Places a marker at mLatLng for the flagged kind and replaces the previous marker of that
		// kind. A waypoint is appended to middleLats, while midMk only holds the newest waypoint
		// marker until drawStartLines redraws all waypoints. The route is then searched again.
		case R.id.im_focus:
			if (isClickStart) {
				if (startMk != null) {
					startMk.remove();
				}
				startMk = aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 1)
						.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(
						BitmapFactory.decodeResource(getResources(), R.drawable.btn_starting_point_large),
						mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_weight),
						mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_height))))
						.position(mLatLng).title("起点"));
				startMk.showInfoWindow();
				startPoint = AMapUtil.convertToLatLonPoint(startMk.getPosition());
			} else if (isClickMid) {
				if (midMk != null) {
					midMk.remove();
				}
				midMk = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1)
						.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(
								BitmapFactory.decodeResource(getResources(), R.drawable.btn_passage_large),
								mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_weight),
								mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_height))))
						.position(mLatLng).title("中途"));
				midMk.showInfoWindow();
				midtPoint = AMapUtil.convertToLatLonPoint(midMk.getPosition());
				middleLats.add(midtPoint);
			} else if (isClickTarget) {
				if (targetMk != null) {
					targetMk.remove();
				}
				targetMk = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1)
						.icon(BitmapDescriptorFactory.fromBitmap(
						ImageUtils.zoomBitmap(
								BitmapFactory.decodeResource(getResources(), R.drawable.btn_finishing_point_large),
								mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_weight),
								mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_height))))
						.position(mLatLng).title("终点"));
				targetMk.showInfoWindow();
				endPoint = AMapUtil.convertToLatLonPoint(targetMk.getPosition());
			}
			doSearchRoute();
			break;
		case R.id.im_start:
			startImagePoint();
			break;
		case R.id.im_midway:
			midImagePoint();
			break;
		case R.id.im_end:
			endImagePoint();
			break;
		case R.id.tv_cancle:
			aMap.clear();
			startPoint = null;
			endPoint = null;
			middleLats.clear();
			break;
		// 返回
		case R.id.b_back:
			finish();
			break;
		// 保存
		case R.id.b_func2:
			if (!QiyuUtil.isNetWorkConnected(mContext)) {
				showToast("网络不给力，请重试");
				return;
			}
			if (startPoint == null) {
				showToast("请选择起点");
				return;
			}
			if (endPoint == null) {
				showToast("请选择终点");
				return;
			}
			List<LatLonPoint> list = new ArrayList<LatLonPoint>();
			list.add(startPoint);
			list.add(endPoint);
			mFunctionManager.getGeocoders(list, HandlerManager.HANDLER_CREATROUTE_ACTIVITY);
			AMapUtil.CameraUpDateMap(zoomlats, aMap, 60);
			if (middleMarker != null && middleMarker.size() > 0) {
				for (Marker midMk : middleMarker) {
					midMk.remove();
				}
				middleMarker.clear();
			}
			aMap.setMyLocationStyle(null);
			showEditDialog("");
			break;
		default:
			break;
		}
	}

	/**
	 * 画出路线以及起点、途经点和终点
	 */
	public void drawStartLines(List<LatLng> lats) {
		if (startMk != null) {
			startMk.destroy();
		}

		if (targetMk != null) {
			targetMk.destroy();
		}

		if (midMk != null) {
			midMk.remove();
		}
		if (lats == null || lats.size() == 0) {
			return;
		}

		mPolyline = aMap.addPolyline(new PolylineOptions()
				.addAll(
						lats)
				.color(
						mContext.getResources().getColor(R.color.track_line_color))
				.width(
						mContext.getResources().getDimensionPixelOffset(R.dimen.map_line_weight)));

		if (startPoint != null) {
			startMk = aMap.addMarker(new MarkerOptions().anchor(0.7f, 1)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(
							BitmapFactory.decodeResource(getResources(), R.drawable.btn_starting_point_large),
							mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_weight),
							mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_height))))
					.position(AMapUtil.convertToLatLng(startPoint)));
		}

		if (middleMarker != null && middleMarker.size() > 0) {
			for (Marker midMk : middleMarker) {
				midMk.remove();
			}
			middleMarker.clear();
		}
		if (middleLats != null && middleLats.size() > 0) {
			for (LatLonPoint latLonPoint : middleLats) {
				Marker midMk = aMap.addMarker(new MarkerOptions().anchor(0.7f, 1)
						.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(
								BitmapFactory.decodeResource(getResources(), R.drawable.btn_passage_large),
								mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_weight),
								mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_height))))
						.position(AMapUtil.convertToLatLng(latLonPoint)));
				middleMarker.add(midMk);
				midMk.showInfoWindow();
			}
		}
		if (endPoint != null) {
			targetMk = aMap.addMarker(new MarkerOptions().anchor(0.7f, 1)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(
							BitmapFactory.decodeResource(getResources(), R.drawable.btn_finishing_point_large),
							mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_weight),
							mContext.getResources().getDimensionPixelOffset(R.dimen.map_icon_height))))
					.position(AMapUtil.convertToLatLng(endPoint)));
			targetMk.showInfoWindow();
		}
	}

	/**
	 * 展示编辑框
	 * 
	 * @param title
	 */
	public void showEditDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View textEntryView = inflater.inflate(R.layout.edit_dialog_layout, null);
		builder.setTitle(title);
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText content = (EditText) textEntryView.findViewById(R.id.service_dialog_et);
				final String title = content.getText().toString().trim();
				try {
					// Setting the private mShowing field of the dialog's superclass to false makes
					// the automatic dismiss after this click skip, so an empty title keeps the
					// dialog open and stops the save; true lets it close. If the reflection
					// throws, the save continues even with an empty title.
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					if (TextUtils.isEmpty(title)) {
						Toast.makeText(CreatRouteActivity.this,
								getResources().getString(R.string.title_not_empty),
								Toast.LENGTH_SHORT).show();
						field.set(dialog, false);
						return;
					} else {
						field.set(dialog, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				showProgressDialog();
				mTitle = title;
				// gpsPositions runs start, then the converted track if one exists, then end. For
				// example, a 50-point track gives 52 entries, and with no track it holds just
				// start and end.
				route.gpsPositions = new ArrayList<GpsPosition>();
				GpsPosition startGpsPosition = new GpsPosition();
				GpsPosition endGpsPosition = new GpsPosition();
				route.coordinates = new ArrayList<>();
				if (routeGpsPosition != null && routeGpsPosition.size() > 0) {
					startGpsPosition.latitude = (float) startPoint.getLatitude();
					startGpsPosition.longitude = (float) startPoint.getLongitude();
					startGpsPosition.parent = route;
					route.gpsPositions.add(startGpsPosition);
					route.gpsPositions.addAll(routeGpsPosition);
					endGpsPosition.latitude = (float) endPoint.getLatitude();
					endGpsPosition.longitude = (float) endPoint.getLongitude();
					endGpsPosition.parent = route;
					route.gpsPositions.add(endGpsPosition);
				} else {
					startGpsPosition.latitude = (float) startPoint.getLatitude();
					startGpsPosition.longitude = (float) startPoint.getLongitude();
					startGpsPosition.parent = route;
					route.gpsPositions.add(startGpsPosition);
					endGpsPosition.latitude = (float) endPoint.getLatitude();
					endGpsPosition.longitude = (float) endPoint.getLongitude();
					endGpsPosition.parent = route;
					route.gpsPositions.add(endGpsPosition);

				}
				// sampleGpsPosition is refilled on each confirmed save with this start/end pair.
				// This pair, not the full track, becomes routJson.coordinates.
				sampleGpsPosition.clear();
				sampleGpsPosition.add(startGpsPosition);
				sampleGpsPosition.add(endGpsPosition);
				route.coordinates.add(AMapUtil.convertToCoordinates(startPoint));
				route.coordinates.add(AMapUtil.convertToCoordinates(endPoint));
				route.creat_time = DateUtil.getCrurentTimeString();
				route.thumbnail = pic_id;
				route.distance = mDistance2;
				route.createBy = 1;
				String titless;
				// An empty title only gets this far if the reflection above failed. The route name
				// then falls back to the formatted current time.
				if (StringUtil.isEmpty(title)) {
					 titless = DateUtil.formatDate(DateUtil.getCrurentTime()).toString();
				}else{
					titless = title;
				}
				route.route_name = titless;
				// The screenshot arrives in onMapScreenShot, which continues the save chain.
				aMap.getMapScreenShot(CreatRouteActivity.this);
			}
		});

		// Setting mShowing back to true lets the dialog close even after an earlier empty-title
		// confirm left it false. The handler then restores the location icon and the waypoint
		// markers that the save button removed.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					aMap.setMyLocationStyle(myLocationStyle);
					if (middleLats != null && middleLats.size() > 0) {
						for (LatLonPoint latLonPoint : middleLats) {
							Marker midMk = aMap
									.addMarker(new MarkerOptions().anchor(0.7f, 1)
											.icon(BitmapDescriptorFactory
													.fromBitmap(ImageUtils
															.zoomBitmap(
																	BitmapFactory	.decodeResource(
																			getResources(),
																			R.drawable.btn_passage_large),
															mContext.getResources()
																	.getDimensionPixelOffset(
																			R.dimen.map_icon_weight),
															mContext.getResources()
																	.getDimensionPixelOffset(
																			R.dimen.map_icon_height))))
											.position(AMapUtil
													.convertToLatLng(latLonPoint)));
							middleMarker.add(midMk);
							midMk.showInfoWindow();
						}
					}
					mapView.onResume();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	};

	/***
	 * 根据传递过来的点获取线路
	 */
	private void doSearchRoute() {
		if (startPoint != null) {
			if (endPoint != null) {
				// 从开始到结束
				searchRouteResult(startPoint, endPoint);
			} else {// 如果没有结束点
				if (middleLats == null || middleLats.size() == 0) {
					if (mPolyline != null) {
						mPolyline.remove();
					}
				} else {
					// With no end point, the route runs from start to the latest waypoint.
					// searchRouteResult passes only the earlier waypoints as waypoints.
					searchRouteResult(startPoint, middleLats.get(middleLats.size() - 1));
				}
			}
		}
	}

	/**
	 * 实际处理根据两个坐标路线查询
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// The parameters hide the fields of the same name, so this.endPoint below is the field.
		// For example, middleLats [A, B, C] with no end gives destination C and waypoints [A, B].
		isSearchingRoute = true;
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

		// With an end point, middleLats itself, not a snapshot taken here, is handed to the
		// query as the waypoint list. Without one, the last waypoint is the destination and is
		// left out of a copied waypoint list.
		List<LatLonPoint> passBy = middleLats;
		if (this.endPoint == null && middleLats.size() > 0) {
			passBy = new ArrayList<LatLonPoint>(middleLats.subList(0, middleLats.size() - 1));
		}
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
				drivingMode, passBy, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	/**
	 * 查到最有路程后的回调
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Only the first path is used, and the step loop only logs orientations. The distance
		// labels are set here, and the path is handed to mFunctionManager, whose converted points
		// come back as handler case 416.
		dismissProgressBar();
		isSearchingRoute = false;
		if (rCode == 0) {
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				if (drivePath != null) {
					List<DriveStep> driveSteps = drivePath.getSteps();
					if (driveSteps != null && driveSteps.size() > 0) {
						for (DriveStep driveStep : driveSteps) {
							LogUtils.i(" - getOrientation() " + driveStep.getOrientation());
						}
					}
				}
				if (mPolyline != null) {
					mPolyline.remove();
				}
				mDistance = drivePath.getDistance() / 1000.0f + "";
				mDistance2 = drivePath.getDistance() + "";
				tv_distance.setText(mDistance + "km");
				mFunctionManager.drivePathToToLatLng(drivePath, HandlerManager.HANDLER_CREATROUTE_ACTIVITY);

			} else {
				showToast(R.string.no_result);
			}
		} else if (rCode == 27) {
			showToast(R.string.network_error);
		} else if (rCode == 32) {
			showToast("key验证无效！");
		} else {
			showToast(getString(R.string.error_other) + rCode);
		}

	}

	/**
	 * 手动输入目的地查询
	 * @param searchName
	 */
	protected void doSearchQuery(String searchName) {
		// searchName only gates the empty check; the keyword sent is read from et_search. The
		// search is limited to cityCode, returns 10 items per page and asks for page 0.
		if (StringUtil.isEmpty(searchName)) {
			showToast("请输入查询信息");
		} else {
			showProgressDialog();
			query = new PoiSearch.Query(et_search.getText().toString(), "", cityCode);// 第一个参数表示查询关键字，第二个参数表示查询类型，第三个参数表示查询城市区号
			query.setPageSize(10);// 设置每页最多返回多少条poiitem
			query.setPageNum(0);// 设置查第一页
			// Kept in the query field so onPoiSearched can ignore replies to older searches.
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}

	/**
	 * et 的焦点监听
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * 定位监听
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			if (mListener != null && StringUtil.isEmpty(mCity)) {
				mListener.onLocationChanged(aLocation);
				// 设置当前位置的国家，城市
				country = aLocation.getProvince();
				mCity = aLocation.getCity();
				cityCode = aLocation.getCityCode();
			}
			// Only the very first fix can recentre the camera, and only if its accuracy is above
			// 0. A first fix with accuracy 0 still sets curretnAMapLocation, so later fixes never
			// recentre.
			if (aLocation != null && aLocation.getAccuracy() > 0
					&& curretnAMapLocation == null) {
				AMapUtil.moveTolocation(aLocation,aMap,16);
			}
			curretnAMapLocation = aLocation;
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Requests network-provider updates every 2000 ms or 10 m, creating the proxy only if none
		// is active.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
	
			mAMapLocationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, this);
			
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// This is the only place mLatLng is set. Markers placed before the first camera move ends
		// get this null position.
		mLatLng = cameraPosition.target;

	}

	@Override
	public void onMapScreenShot(Bitmap bm) {
		LogUtils.e("onMapScreenShot");
		// Thumbnail work runs off the UI thread in BitmapTask.
		new BitmapTask().execute(bm);
	}

	/**
	 * Scales the screenshot to 800x450 and writes it under the screenshot directory with a
	 * generated name. It returns the file path, or null when writing throws.
	 */
	class BitmapTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			Bitmap newBm = ImageUtils.getImageThumbnail2(params[0], 800, 450);
			String pic_id = null;
			try {
				pic_id = ImageUtils.createImageThumbnail(mContext, newBm,
						FusionCode.USER_SCREENSHOT_PATH + File.separator + ImageUtils.getPhotoName(),
						800, 60);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return pic_id;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, such as after an IOException, shows the failure toast. When
			// getAPNType returns -1, neither upload starts and a network message is shown.
			super.onPostExecute(result);
			pic_id = result;
			route.thumbnail = pic_id;
			int netResult = QiyuUtil.getAPNType(mContext);
			if (netResult != -1) {
				if (route != null && !StringUtil.isEmpty(route.thumbnail)) {
					showProgressDialog("上传中，请稍后...");
					// Both flags are cleared before the pair of uploads starts, so that results
					// from an earlier attempt cannot trigger a submit.
					isPicUpdate = false;
					isFileUpdate = false;
					QiniuUploadUitls.getInstance().uploadImage(route.thumbnail,
							pictrueUpdateListener);
					// The GeoJSON is built from the full gpsPositions list, not from the start/end
					// sample.
					byte[] geoJson = GeoJsonUtil.makeGeoJson(route.gpsPositions, null);
					QiniuUploadUitls.getInstance().uploadRouteFile(geoJson,
							fileUpdateListener);
				} else {
					dismissProgressBar();
					UIHelper.makeToast(mContext, "路书创建失败,请重试！");
				}
			} else {
				dismissProgressBar();
				UIHelper.makeToast(mContext, "网络不给力，请重试");
			}
		}
	}

	private boolean isPicUpdate = false;
	private boolean isFileUpdate = false;
	/**
	 * Handles the thumbnail upload result and swaps the local path for the uploaded URL.
	 */
	private QiniuUploadUitls.QiniuUploadUitlsListener pictrueUpdateListener = new QiniuUploadUitls.QiniuUploadUitlsListener() {

		@Override
		public void onError(int errorCode, String msg) {
			isPicUpdate = false;
			dismissProgressBar();
			UIHelper.makeToast(mContext, "路书创建失败,请重试！");
		}

		@Override
		public void onSucess(String key, Object obj) {
			isPicUpdate = true;
			route.thumbnail = QiniuUploadUitls.getUrlByKey(key, "images.cdn.example");
			// Whichever upload finishes second sees both flags true and submits. The flags are
			// reset when a new pair of uploads starts and in the onError callbacks.
			if (isFileUpdate && isPicUpdate) {
				Route4Json routJson = RouteJsonData.route4Json(route);
				routJson.coordinates = AMapUtil.converToArray(sampleGpsPosition);
				LogUtils.e("pictrueUpdateListener");
				mFunctionManager.routebook(routJson,
						CreatRouteActivity.class.getName());
			}
		}

		@Override
		public void onProgress(int progress) {

		}
	};

	/**
	 * Handles the GeoJSON upload result, stores its URL in route.geojson, and submits if the image
	 * is also done.
	 */
	private QiniuUploadUitls.QiniuUploadUitlsListener fileUpdateListener = new QiniuUploadUitls.QiniuUploadUitlsListener() {

		@Override
		public void onError(int errorCode, String msg) {
			isFileUpdate = false;
			dismissProgressBar();
			UIHelper.makeToast(mContext, "路书创建失败,请重试！");
		}

		@Override
		public void onSucess(String key, Object obj) {
			route.geojson = QiniuUploadUitls.getUrlByKey(key, "tracks.cdn.example");
			isFileUpdate = true;
			if (isFileUpdate && isPicUpdate) {
				LogUtils.e("fileUpdateListener");
				Route4Json routJson = RouteJsonData.route4Json(route);
				routJson.coordinates = AMapUtil.converToArray(sampleGpsPosition);
				mFunctionManager.routebook(routJson,
						CreatRouteActivity.class.getName());
			}
		}

		@Override
		public void onProgress(int progress) {

		}
	};

	/**
	 * 替换或删除标记点的对话框
	 */
	public void showMarkPointDialog(final int mode) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(this);
		if (mode == CLICK_START_TYPE) {
			builder.setTitle("是否替换起点");
		} else if (mode == CLICK_END_TYPE) {
			builder.setTitle("是否替换终点");
		} else if (mode == CLICK_MIDDLE_TYPE) {
			builder.setTitle("是否删除此点");
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mode == CLICK_START_TYPE) {
					isClickStart = true;
					isClickMid = false;
					isClickTarget = false;
					focusImageView.performClick();
				} else if (mode == CLICK_END_TYPE) {
					isClickTarget = true;
					isClickMid = false;
					isClickStart = false;
					focusImageView.performClick();
				} else if (mode == CLICK_MIDDLE_TYPE) {
					if (deleteIndex != -1) {
						Marker tempMk = middleMarker.get(deleteIndex);
						middleMarker.remove(deleteIndex);
						middleLats.remove(deleteIndex);
						deleteIndex = -1;
						tempMk.remove();
						tempMk.destroy();
						doSearchRoute();
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog alert2 = builder.create();
		alert2.show();
	}

	/**
	 * 目的地查询回调
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dismissProgressBar();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					PoiResult poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					if (poiItems != null && poiItems.size() > 0) {
						LatLonPoint latLonPoint = poiItems.get(0).getLatLonPoint();
						aMap.animateCamera(CameraUpdateFactory.changeLatLng(AMapUtil
								.convertToLatLng(latLonPoint)));
					} else if (suggestionCities == null || suggestionCities.size() <= 0) {
						UIHelper.makeToast(mContext, "无相应结果");
					}
				}
			} else {
				UIHelper.makeToast(mContext, "无相应结果");
			}
		} else if (rCode == 27) {
			UIHelper.makeToast(mContext, "网络异常");
		} else if (rCode == 32) {
			UIHelper.makeToast(mContext, "无效的Key");
		} else {
			UIHelper.makeToast(mContext, "查询出错");
		}

	}

	/**
	 * Receives mFunctionManager replies posted to this activity's handler key: a save result with
	 * its route id, geocoded start/end addresses with a city, and converted drive-path points.
	 */
	private class CreatRouteHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			//保存数据库的通知
			case 212:
				dismissProgressBar();
				Boolean isSucess = (Boolean) msg.obj;
				if (isSucess) {
					showToast("保存成功");
					Bundle data = msg.getData();
					if (data != null) {
						// Bundle.getInt returns 0 when "RouteId" is absent.
						int id = data.getInt("RouteId");
						route.id = id;
					}
				} else {
					showToast("保存失败，请重试");
				}
				break;
			// 起终点地址解析结果
			case 411:
				Map<String, Object> valueMap = (Map<String, Object>) msg.obj;
				if (valueMap != null) {
					List<CollectionPosition> positionList = (List<CollectionPosition>) valueMap
							.get("position");
					String city = (String) valueMap.get("city");
					// With fewer than two positions, the existing start and end positions are
					// kept.
					if (positionList.size() >= 2) {
						startPosition = positionList.get(0);
						endPosition = positionList.get(1);
					}
					if (!StringUtil.isEmpty(city)) {
						mCity = city;
					}
				}
				break;
			// 驾车路线转换为坐标点的结果
			case 416:
				// latLngs3 and routelats are the same list from the reply, so drawing and the
				// stored route points stay consistent.
				HashMap<String, Object> dataMap = (HashMap<String, Object>)msg.obj;
				List<LatLng> latLngs3 = (List<LatLng>) dataMap.get("latLng");
				routelats = (List<LatLng>) dataMap.get("latLng");
				zoomlats = (List<LatLng>) dataMap.get("zoomPoint");
				routeGpsPosition = (List<GpsPosition>) dataMap.get("GpsPosition");
				drawStartLines(latLngs3);
				break;
			default:
				break;
			}
		};
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			if (response instanceof FunctionResponse) {
				switch (type) {
				case FunctionResponse.ROUTEBOOK:
					if (responseCode.equals("")) {
						dismissProgressBar();
						RouteBook routeBook = new Gson().fromJson(response.getResponseContent().toString(),
								new TypeToken<RouteBook>() {}.getType());
						if (CreatFunctionActivity.class.getName().equals(fromActivity)) {//判断是从创建职能的路书创建
							sendEventBus4Function(routeBook);
						}else{
							 //普通提示框路书创建的通知
							if (routeBook != null) {
								RouteBookEvent event = new RouteBookEvent(routeBook.id,EventBusCode.ROUTEBOOK_ADD);
								event.routeBook = routeBook;
								EventBus.getDefault().post(event);
							}
							 UIHelper.makeToast(mContext, "路书创建成功,可至我的路书内查看");
						}
						finish();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	 /**
      * 功能 创建路书
      */
	private void sendEventBus4Function(RouteBook routeBook) {
		FunctionEvent event = new FunctionEvent(EventBusCode.FUNCTION_ROUTE_ADD);
		event.valueMap.put("location", route);
		event.valueMap.put("title", mTitle);
		event.valueMap.put("country", country);
		event.valueMap.put("city", mCity);
		event.valueMap.put("startAddress", startPosition);
		event.valueMap.put("endAddress", endPosition);
		event.valueMap.put("routeBookId", routeBook.id);
		EventBus.getDefault().post(event);
	}

	/**
	 * Runs a POI search on tip selection; the keyword actually sent is read back from the search
	 * box.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String searchkey = (String) mCityAdapter.getItem(position);
			doSearchQuery(searchkey);

		}
	};

	/**
	 * Each text change sends an input-tip request for the trimmed text within cityCode. A
	 * successful reply replaces the adapter with the tip names, and other reply codes are ignored.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String newText = s.toString().trim();
			Inputtips inputTips = new Inputtips(CreatRouteActivity.this, new Inputtips.InputtipsListener() {

				@Override
				public void onGetInputtips(List<Tip> tipList, int rCode) {
					if (rCode == 0) {
						List<String> listString = new ArrayList<String>();
						for (int i = 0; i < tipList.size(); i++) {
							listString.add(tipList.get(i).getName());
						}
						mCityAdapter = new ArrayAdapter<String>(getApplicationContext(),
								R.layout.route_inputs, listString);
						et_search.setAdapter(mCityAdapter);
						mCityAdapter.notifyDataSetChanged();
					}
				}
			});
			try {
				inputTips.requestInputtips(newText, cityCode);
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}

/*
 * Lets the user pick one map point and returns it to the calling activity through setResult. A
 * point is chosen by tapping or long-pressing the map, or by a keyword POI search whose first hit
 * is used. Each point is reverse-geocoded to fill the address label, name, city and province, and
 * to move the marker. The "from" extra picks the mode, which sets the title and marker icon. In
 * STRAT mode, saving first takes a map screenshot, which BitmapTask shrinks and stores off the UI
 * thread before the result is sent. Location fixes drive the blue dot, supply the city code that
 * scopes searches and input tips, and centre the map on the first fix.
 */
package cn.evritor.qiyu.ui.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.entity.CollectionPosition;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.ImageUtils;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectMapPointActivity extends BaseActivity implements
        LocationSource, AMapLocationListener, AMap.OnMapLongClickListener,
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, AMap.OnMapScreenShotListener ,AMap.OnMapClickListener{

    /**
     * Fetched once from mapView in init; every camera, marker and listener call goes through it.
     */
    private AMap aMap;

    private LocationManagerProxy mAMapLocationManager;

    /**
     * Set by activate and cleared by deactivate; location fixes are forwarded to the map only
     * while it is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;

    private GeocodeSearch geocoderSearch;

    /**
     * The chosen point, set by getAddress or by the first POI hit; saving shows a toast and does
     * nothing while it is null.
     */
    private LatLonPoint mLatLonPoint;

    /**
     * Created in setUpMap with the mode's icon and moved to the chosen point after each successful
     * reverse geocode.
     */
    private Marker regeoMarker;

    @ViewInject(R.id.et_search)
    private AutoCompleteTextView et_search;

    @ViewInject(R.id.tv_location)
    private TextView tv_location;

    @ViewInject(R.id.tv_search_route)
    private TextView tv_search_route;

    /**
     * The latest POI query; onPoiSearched drops any result whose query is not equal to it, so
     * replies to earlier searches are ignored.
     */
    private PoiSearch.Query query;

    private PoiSearch poiSearch;

    /**
     * Replaced each time input tips arrive; the suggestion click reads the chosen name back from
     * it by position.
     */
    private ArrayAdapter<String> mCityAdapter;

    /**
     * The geocoded address without the city part, sent back as "locationName".
     */
    private String positonName, positonCity;

    private MapView mapView;

    /**
     * The latest fix; null means no fix yet, which is what triggers the one-time move to the
     * user's position.
     */
    private AMapLocation curretnAMapLocation;

    /**
     * cityCode is overwritten by each fix and scopes both POI search and input tips; mCity and
     * mProvince come mostly from reverse geocoding.
     */
    private String mProvince, mCity, country,cityCode;

    private CollectionPosition mPosition;

    /**
     * 路线开始地点
     */
    public static final int STRAT = 1;

    /**
     * 路线结束地点
     */
    public static final int END = 2;

    /**
     * 车队位置
     */
    public static final int FLEET = 3;

    /**
     * Read from the "from" extra with END as default; if the intent has no extras it stays 0,
     * which gives the generic title and default marker.
     */
    public int mType;

    /**
     * Id returned by ImageUtils.createImageThumbnail for the saved screenshot, sent back as
     * "startePic".
     */
    private String startePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_map_point);
        super.onCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive each lifecycle call, starting with the saved state here, for
        // the map to work and restore.
        mapView.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            mType = getIntent().getExtras().getInt("from", END);
            mPosition = (CollectionPosition) getIntent().getExtras().getSerializable("point");
        }


        init();
    }

    @OnClick(R.id.b_func2)
    private void completeText(View v) {
        // Nothing has been selected yet, so saving is refused.
        if (mLatLonPoint == null) {
            showToast(getResources().getString(R.string.unselected_address));
        } else {
            if (mType == STRAT) {
                // STRAT mode replies asynchronously: onMapScreenShot starts BitmapTask, which sets
                // the result and finishes.
                aMap.getMapScreenShot(this);
            } else {
                Route route = new Route();
                route.gpsPositions = new ArrayList<GpsPosition>();
                GpsPosition gpsPosition = new GpsPosition();
                // Coordinates are narrowed from double to float to fit GpsPosition.
                gpsPosition.latitude = (float) mLatLonPoint.getLatitude();
                gpsPosition.longitude = (float) mLatLonPoint.getLongitude();
                route.gpsPositions.add(gpsPosition);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("location", route);
                bundle.putString("locationName", positonName);
                bundle.putString("province", mProvince);
                bundle.putString("city", mCity);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

    }

    @OnClick(R.id.btnSearch)
    protected void doSearchQuery(View v) {
        if (StringUtil.isEmpty(et_search.getText().toString())) {
            showToast("请输入查询信息");
        } else {
            showProgressDialog();
            // cityCode is null until the first fix, so an early search is not limited to the
            // current city.
            query = new PoiSearch.Query(et_search.getText().toString(), "", cityCode);// 第一个参数表示查询关键字，第二个参数表示查询类型，第三个参数表示查询区域
            query.setPageSize(10);// 设置每页最多返回多少条poiitem
            query.setPageNum(0);// 设置查询页码
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }

    }

    @OnClick(R.id.layoutLocation)
    protected void moveToLocation(View view) {
        if (curretnAMapLocation != null) {
            // Only a fix with positive accuracy is used, the same test as the first-fix move in
            // onLocationChanged.
            if (curretnAMapLocation.getAccuracy() > 0) {
                AMapUtil.moveTolocation(curretnAMapLocation, aMap, 16);
            }
        }
    }

    private void init() {
        if (mType == STRAT) {
            mServiceTitle.setText("集合地点");
        } else if (mType == END) {
            mServiceTitle.setText("结束地点");
        } else if (mType == FLEET) {
            mServiceTitle.setText("车队位置");
        } else {
            mServiceTitle.setText("坐标点选择");
        }
        mXFunc2.setVisibility(View.VISIBLE);
        mXFunc2.setText("保存");
        // The map is set up only once even if init runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        et_search.addTextChangedListener(textWatcher);
        et_search.setOnItemClickListener(onItemClickListener);
        // The camera is first placed at the last stored position, then animated to zoom level 16
        // over changeCamera's 1000 ms.
        AMapUtil.moveToLastPosition(aMap, 16);
        changeCamera(
                CameraUpdateFactory.zoomTo(16), null);
    }

    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();// 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.radiusFillColor(mContext.getResources().getColor(android.R.color.transparent));
        myLocationStyle.strokeWidth(0.0f);
        aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Enabling my-location with this class as the location source makes the map call activate,
        // which starts location updates.
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位
        aMap.setOnMapClickListener(this);// 对amap添加点击事件监听器
        aMap.setOnMapLongClickListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(true);// 是否显示地图的放大缩小按钮
        geocoderSearch = new GeocodeSearch(this);
        // Reverse-geocode replies arrive in onRegeocodeSearched.
        geocoderSearch.setOnGeocodeSearchListener(this);

        //集合地点
        if (mType == STRAT) {
            // Anchor (0.5, 1) puts the bottom centre of the 50×76 scaled pin on the point, so its
            // tip marks the location.
            regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1f).icon(
                    BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_starting_point_large), 50, 76))));
        }
        //结束地点
        else if (mType == END) {
            regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1f).icon(
                    BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_finishing_point_large), 50, 76))));
        } else if (mType == FLEET) {
            regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1f).icon(
                    BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.point), 50, 76))));
        } else {
            // Modes other than the three constants use a default marker centred on the point.
            regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
                    BitmapDescriptorFactory.defaultMarker(0)));
        }
    }

    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        // Every camera change made through this helper animates over 1000 ms.
        aMap.animateCamera(update, 1000, callback);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates stop whenever the screen is paused.
        deactivate();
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
        mContext = null;
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // A fix is used only while the map's listener is attached, that is, between activate and
        // deactivate.
        if (mListener != null && aLocation != null) {
            mListener.onLocationChanged(aLocation);// 显示系统小蓝点
            // The city from a fix is kept only when none is known, so it does not replace a city
            // already filled in.
            if (StringUtil.isEmpty(mCity)) {
                mCity = aLocation.getCity();
            }
            cityCode = aLocation.getCityCode();


            if (aLocation != null) {
                if (aLocation.getAccuracy() > 0) {
                    // 首次定位成功时移动到当前位置
                    if (curretnAMapLocation == null) {
                        AMapUtil.moveTolocation(aLocation, aMap, 16);
                    }
                }
            }
            // Stored after the check above, so the null test sees only the earlier state.
            curretnAMapLocation = aLocation;
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // At most one proxy exists; updates are requested from the "lbs" provider every 1000 ms
        // with no minimum distance.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationData("lbs", 1000, 0, this);

        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
        }
        // Cleared so that the next activate creates a new proxy and requests updates again.
        mAMapLocationManager = null;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A tap and a long press both select the touched point the same way.
        getAddress(AMapUtil.convertToLatLonPoint(latLng));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        getAddress(AMapUtil.convertToLatLonPoint(latLng));
    }

    /**
     * 开启异步线程进行逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        showProgressDialog();
        // The point is stored before the geocode reply arrives, so a save after this returns these
        // coordinates with the name, city and province left by the last completed reply.
        mLatLonPoint = latLonPoint;
        // Looks for an address within 200 m of the point, using AMap's own coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        dismissProgressBar();
        // A code of 0 with a formatted address is success; a code of 27 shows the network-error
        // toast, 32 shows the key message, and any other code is shown after the generic error
        // text.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                tv_location.setText(result.getRegeocodeAddress().getFormatAddress());
                positonName = AMapUtil.getAddressWithOutCity(result.getRegeocodeAddress());

                if (result.getRegeocodeAddress() != null) {
                    // When the address has no city, the province name is used for mCity instead.
                    mCity = result.getRegeocodeAddress().getCity();
                    if (StringUtil.isEmpty(mCity)) {
                        mCity = result.getRegeocodeAddress().getProvince();
                    }
                    mProvince = result.getRegeocodeAddress().getProvince();

                }
                // The camera and marker move only on success, each to mLatLonPoint at zoom 16.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(mLatLonPoint), 16));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(mLatLonPoint));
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
     * 关键字查询
     *
     * @param key
     */
    protected void doSearchQuery(String key) {
        // Same search as the button handler, but the keyword comes from a chosen suggestion.
        if (StringUtil.isEmpty(key)) {
            showToast("请输入查询信息");
        } else {
            showProgressDialog();
            query = new PoiSearch.Query(key, "", cityCode);// 第一个参数表示查询关键字，第二个参数表示查询类型，第三个参数表示查询区域
            query.setPageSize(10);// 设置每页最多返回多少条poiitem
            query.setPageNum(0);// 设置查询页码
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dismissProgressBar();
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Replies to an earlier query are dropped because only the latest query is stored.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    PoiResult poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    // Only the first POI is used: the camera pans to it, it becomes the chosen
                    // point, and reverse geocoding then fills the name, city and province and
                    // moves the marker.
                    if (poiItems != null && poiItems.size() > 0) {
                        LatLonPoint latLonPoint = poiItems.get(0).getLatLonPoint();
                        aMap.animateCamera(CameraUpdateFactory
                                .changeLatLng(AMapUtil.convertToLatLng(latLonPoint)));
                        mLatLonPoint = latLonPoint;
                        RegeocodeQuery regQuery = new RegeocodeQuery(
                                latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                        geocoderSearch.getFromLocationAsyn(regQuery);// 设置异步逆地理编码请求

                    } else if (suggestionCities == null
                            || suggestionCities.size() <= 0) {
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
     * POI详情查询回调方法
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Each text change sends a new input-tips request for the trimmed text, scoped to
            // cityCode.
            String newText = s.toString().trim();
            Inputtips inputTips = new Inputtips(SelectMapPointActivity.this,
                    new Inputtips.InputtipsListener() {

                        @Override
                        public void onGetInputtips(List<Tip> tipList, int rCode) {
                            // On success the names of all returned tips replace the dropdown's
                            // adapter.
                            if (rCode == 0) {// 正确返回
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
                inputTips.requestInputtips(newText, cityCode);// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The selected suggestion's name is run as a full POI search.
            String searchkey = (String) mCityAdapter.getItem(position);
            doSearchQuery(searchkey);

        }
    };

    @Override
    public void onMapScreenShot(Bitmap bm) {
        // The screenshot is handed to a background task so scaling and saving stay off the UI
        // thread.
        new BitmapTask().execute(bm);
    }

    class BitmapTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... params) {
            // The screenshot is scaled to 800×450; only the image changes, the chosen coordinates
            // do not.
            Bitmap newBm = ImageUtils.getImageThumbnail2(params[0], 800,
                    450);
            String pic_id = null;
            // 这里只缩放了宽高，但是经纬度不变
            try {
                // On IOException pic_id stays null, and the result is still sent with a null
                // "startePic".
                pic_id = ImageUtils.createImageThumbnail(mContext, newBm, FusionCode.USER_SCREENSHOT_PATH
                        + File.separator + ImageUtils.getPhotoName(), 800, 60);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return pic_id;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread; it builds the same one-point Route as the non-STRAT save,
            // adds the picture id and city, but does not send a province.
            startePic = result;

            Route route = new Route();
            route.gpsPositions = new ArrayList<GpsPosition>();
            GpsPosition gpsPosition = new GpsPosition();
            gpsPosition.latitude = (float) mLatLonPoint.getLatitude();
            gpsPosition.longitude = (float) mLatLonPoint.getLongitude();
            route.gpsPositions.add(gpsPosition);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("location", route);
            bundle.putString("locationName", positonName);
            bundle.putString("startePic", startePic);
            bundle.putString("city", mCity);
            intent.putExtras(bundle);
            LogUtils.e("mCity :" + mCity);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

}

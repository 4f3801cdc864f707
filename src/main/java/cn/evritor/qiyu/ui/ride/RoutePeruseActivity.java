/*
 * Shows a saved route book on an AMap map, draws its downloaded GeoJSON track and offers a menu to
 * start a ride, delete it or rename it. Extras from the intent feed initData, which downloads the
 * track file and asks TravelMananer to convert it; the result comes back as message 417 to the
 * handler registered under key 306, which draws the line, records its start and end points in
 * mlist and fits the camera. When opened from CreatFunctionActivity, the apply button
 * reverse-geocodes mlist; message 412 fills addresslist, and jumpCreatFunctionActivity posts a
 * FunctionEvent and finishes. Server replies for delete and rename arrive through handleEvent.
 */
package cn.evritor.qiyu.ui.ride;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.ConerViewAdapter;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.entity.CollectionPosition;
import cn.evritor.qiyu.eventbus.FunctionEvent;
import cn.evritor.qiyu.eventbus.RouteBookEvent;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.listener.OnAlertDialogListener;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.ui.function.CreatFunctionActivity;
import cn.evritor.qiyu.ui.function.FunctionBaseActivity;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.InputAlertDialog;
import cn.evritor.qiyu.view.PopDataItem;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 路书浏览界面
 */
@SuppressLint("NewApi")
public class RoutePeruseActivity extends FunctionBaseActivity {
    /** 地图展示 */
    @ViewInject(R.id.map) private MapView mapView;
    /**
     * Map controller taken once from mapView in onCreate; the handler and setUpMap use it
     * directly.
     */
    private AMap aMap;

    /** 路书起终点 */
    private List<LatLonPoint> mlist = new ArrayList<LatLonPoint>();
    /**
     * Replaced as a whole by message 412 and read by jumpCreatFunctionActivity at the same indices
     * as mlist.
     */
    private List<RegeocodeAddress> addresslist = new ArrayList<RegeocodeAddress>();

    /**
     * Route passed in the "Route" extra; stays null when the intent has no extras.
     */
    private Route mRoute;
    /**
     * Built in jumpCreatFunctionActivity from the first geocoded address; endPosition is only set
     * when mlist has at least two points.
     */
    private CollectionPosition startPosition;
    private CollectionPosition endPosition;

    /**
     * Menu popup, built on the first showPopoWindow call and reused after that.
     */
    private PopupWindow photoWindow;

    /**
     * Class name of the caller, read from the "ACITIVITY" extra with an empty default; it decides
     * whether the apply button is shown and usable.
     */
    private String fromActivity;
    /**
     * Server id of the route book; the menu only opens when it is non-empty, and delete and rename
     * send it.
     */
    private String routeBookId;

    /** 距离 */
    @ViewInject(R.id.tv_distance) private TextView tv_distance;
    /**
     * Shared manager that runs the conversion, geocoding, delete and update calls and reports back
     * through the handler or handleEvent.
     */
    private TravelMananer mTravelMananer;

    /**
     * Registered with HandlerManager under key 306 while resumed, and also used to delay finish
     * after a rename.
     */
    private RouteHander mHander = new RouteHander(this);
    /**
     * City of the start address, falling back to the province when the city is empty; sent in the
     * FunctionEvent.
     */
    private String city;
    @ViewInject(R.id.tv_applicate) private TextView tv_applicate;
    /**
     * Static and holding only a weak reference, so messages waiting in the queue do not keep the
     * activity alive.
     */
    private static class RouteHander extends Handler {
        WeakReference<RoutePeruseActivity> activityRef;

        RouteHander(RoutePeruseActivity activity) {
            activityRef = new WeakReference<RoutePeruseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final RoutePeruseActivity activity = activityRef.get();
            super.handleMessage(msg);

            switch (msg.what) {
                // The map holds "lineList" with the track points and "BoundsList" for the camera.
                // With a list of 120 points, mlist gets points 0 and 119; with one point, only the
                // start is added.
                case 417:
                    HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
                    final List<LatLng> list = (List<LatLng>) map.get("lineList");
                    AMapUtil.drawLines(list, activity.aMap, activity.mContext);
                    if (list!=null) {
                        if (list.size() > 0) {
                            activity.mlist.add(AMapUtil.convertToLatLonPoint(list.get(0)));
                        }
                        if (list.size() > 1) {
                            activity.mlist.add(AMapUtil.convertToLatLonPoint(list.get(list.size() - 1)));
                        }
                    }
                    //左右各padding60dp适配1920*1080
                    AMapUtil.CameraUpDateMap((List) map.get("BoundsList"), activity.aMap, UIHelper.dip2px(activity.mContext, 60.0F));
                    break;
                // Carries a Boolean delete outcome and only shows a matching toast.
                case 215:
                    Boolean isSucess = (Boolean) msg.obj;
                    if (isSucess) {
                        activity.showToast("删除成功");
                    } else {
                        activity.showToast("删除失败，请重试");
                    }
                    break;
                case 412:
                    // Reverse-geocode results for mlist, in the same order, which
                    // jumpCreatFunctionActivity needs.
                    activity.addresslist = (List<RegeocodeAddress>) msg.obj;
                    activity.jumpCreatFunctionActivity();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and mapView and mXFunc are used right after it,
        // so they must already be bound to views here.
        setContentView(R.layout.activity_route_peruse);
        super.onCreate(savedInstanceState);
        mTravelMananer = TravelMananer.getInstance(mContext);
        // Registered under this class name so handleEvent receives the delete and update results;
        // onDestroy removes it.
        mTravelMananer.registerCallback(this, RoutePeruseActivity.class.getName());
        // The MapView needs the saved state forwarded before getMap is called on it.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
            registerListener();
        }
        // Without extras, mRoute and routeBookId stay null, so no track is loaded and the menu
        // stays disabled.
        if(getIntent().getExtras()!=null) {
            mRoute = (Route)getIntent().getExtras().getSerializable("Route");
            fromActivity = getIntent().getExtras().getString("ACITIVITY","");
            routeBookId = getIntent().getExtras().getString("RouteId");
            initData();
            
        }
        // The menu button does nothing until a route book id is known, since every menu action
        // needs one.
        mXFunc.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(!StringUtil.isEmpty(routeBookId)){
                    showPopoWindow();
                }
            }
        });
        // Only the activity-creation flow can take a route back, so the apply button is hidden for
        // every other caller.
        if(CreatFunctionActivity.class.getName().equals(fromActivity)){
            tv_applicate.setVisibility(View.VISIBLE);
        }else{
            tv_applicate.setVisibility(View.GONE);
        }
    }
    

    /**
     * Builds the popup lazily, then shows it under the menu button unless it is already open. Item
     * positions 0, 1 and 2 map to use, delete and rename, in the order the items are added.
     */
    protected void showPopoWindow() {
        if (photoWindow == null || !photoWindow.isShowing()) {
            if (photoWindow == null) {
                // 布局加载
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View conerView = inflater.inflate(R.layout.listview_coner, null);
                conerView.setBackgroundResource(R.drawable.btn_bg_options_discover);
                ListView mListView = (ListView)conerView.findViewById(R.id.pop_listview);
                ArrayList<PopDataItem> list = new ArrayList<PopDataItem>();
                PopDataItem item = new PopDataItem();
                item.setText(" 使用");
                item.setResourceId(R.drawable.use_roadnotes);
                item.setTxtColor(mContext.getResources().getColor(R.color.qiyu_basic_black_1));
                list.add(item);

                PopDataItem item1 = new PopDataItem();
                item1.setText(" 删除");
                item1.setResourceId(R.drawable.delete_rodenotes);
                item1.setTxtColor(mContext.getResources().getColor(R.color.qiyu_basic_black_1));
                list.add(item1);

                PopDataItem item2 = new PopDataItem();
                item2.setText(" 重命名");
                item2.setResourceId(R.drawable.rechristen_roadnotes);
                item2.setTxtColor(mContext.getResources().getColor(R.color.qiyu_basic_black_1));
                list.add(item2);
                mListView.setAdapter(new ConerViewAdapter(mContext, list));
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The popup is closed first, so the dialog each action opens is not left
                        // underneath it.
                        photoWindow.dismiss();
                        switch (position) {
                            case 0:
                                useRoute(mContext);
                                break;
                            case 1:
                                showEditDialog("确认删除此路书？");
                                break;
                            case 2:
                                outPutRoute(mContext);
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Focusable popup 160dp wide and 140dp high; focus lets it take touches and the
                // back key while open.
                photoWindow = new PopupWindow(conerView, UIHelper.dip2px(this, 160.0F), UIHelper.dip2px(this, 140.0F),
                        true);
                // A background drawable together with outside-touchable lets a tap outside the
                // popup dismiss it.
                photoWindow.setBackgroundDrawable(new ColorDrawable());
                photoWindow.setOutsideTouchable(true);
            }

            int [] location  = new int[3];
            mXFunc.getLocationOnScreen(location);
            // Shifted 70dp left and 10dp up from the button's lower left corner so it lines up
            // under the icon.
            photoWindow.showAsDropDown(mXFunc, -UIHelper.dip2px(this, 70.0F),-UIHelper.dip2px(this, 10.0F));
        }
    }
    
    /**
     * Rename dialog with input capped at 10 characters; saving sends the current route as JSON
     * with the new name, and the reply comes back as TravelResponse.ROUTEBOOK in handleEvent.
     */
    public void outPutRoute(final Context context) {
        final  InputAlertDialog inputAlertDialog = new InputAlertDialog(context);
        inputAlertDialog.setTitleText("请编辑路书名称").setPositiveText("保存").setNegativeText("取消")
        .setInputTextMax(10).setInputTextType(InputType.TYPE_CLASS_TEXT).setOnPositiveListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                String inputString = inputAlertDialog.getInputText();
                // An empty name only shows a toast and keeps the dialog open for another try.
                if(StringUtil.isEmpty(inputString)){
                    UIHelper.makeToast(context, "请输入路书名称");
                }else{
                    mTravelMananer.upDateRoutebook(Route4Json.route4Json(mRoute), routeBookId,inputString, RoutePeruseActivity.class.getName());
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
    /**
     * Confirmation with the input field hidden; confirming hands the route to the riding screen.
     */
    public void useRoute(final Context context) {
        final InputAlertDialog inputAlertDialog = new InputAlertDialog(context);
        inputAlertDialog.setTitleText("开始新的骑行?").setPositiveText("开始骑行").setNegativeText("取消")
        .setInputTextType(InputType.TYPE_CLASS_TEXT).setInputTextVisbility(false).setOnPositiveListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                jumpRidingActivity();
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

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Key 306 matches the one passed to convertGeoJsonFile2Bounds and getRegeocodeAddresses,
        // so their results reach this handler only while the screen is resumed.
        HandlerManager.registerHandler(306, mHander);
        // Shows the last known position at zoom 16 until the track arrives and the camera is
        // fitted to its bounds.
        AMapUtil.moveToLastPosition(aMap, 16);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Unregistered on pause so messages are not handled while the screen is hidden.
        HandlerManager.unregisterHandler(306, mHander);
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
        // The MapView lifecycle calls must follow the activity's, here and in onResume, onPause
        // and onSaveInstanceState.
        mapView.onDestroy();
        mTravelMananer.unregisterCallback(this);
    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        // Title text and the more icon on the function button that opens the menu.
        mServiceTitle.setText("路书细览");
        mXFunc.setVisibility(View.VISIBLE);
        mXFunc.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_more_white));
    }

    /**
     * 初始化数据
     */
    private void initData() {

        //初始化距离
        if (mRoute != null && !StringUtil.isEmpty(mRoute.distance)) {
            try {
                // The distance string is parsed as a float and divided by 1000.0 through Arith.div
                // to get kilometres, then shown with two decimals, so a quotient of 3.5 shows as
                // "3.50km".
                double distance = Arith.div(Float.parseFloat(mRoute.distance), 1000.0);
                tv_distance.setText(String.format("%.2f", distance)+"km");
            }catch(Exception e) {
                e.printStackTrace();
                tv_distance.setText( "0.00"+"km");

            }
        }
        if(mRoute!=null && !StringUtil.isEmpty(mRoute.geojson)) {
            // The stored geojson value is a key that is turned into a download URL with a download
            // token.
            String downloadGeoJsonUrl = QiniuUploadUitls.getUrlByDownloadToken(mRoute.geojson);
            xHttpUtils.download(downloadGeoJsonUrl, FusionCode.TEMP_GEOJSON_FILE, true, true, new RequestCallBack<File>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // 下载时使用自定义的本地存储文件名，所以这里可以用 responseInfo.result 得到该文件。
                    mTravelMananer.convertGeoJsonFile2Bounds(responseInfo.result.getAbsolutePath(), 306);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure no track is drawn and mlist stays empty, so the apply flow has no
                    // points to geocode.
                    dismissProgressBar();
                }
            });
        }
    }

    /**
     * 初始化
     */
    private void setUpMap() {
        // 隐藏放大缩小按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 隐藏定位
        aMap.setMyLocationEnabled(false);
        // 禁止旋转
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        // With tilt and rotation off, the track is always shown flat and north up.
        aMap.getUiSettings().setTiltGesturesEnabled(false);
    }

    private void registerListener() {

    }

    /**
     * Requests addresses for the start and end points; the result comes back as message 412 and
     * leads to jumpCreatFunctionActivity. It acts only when the caller was CreatFunctionActivity.
     */
    @OnClick(R.id.tv_applicate)
    private void useRoute(View v){
        if(CreatFunctionActivity.class.getName().equals(fromActivity)){
            mTravelMananer.getRegeocodeAddresses(mlist, 306);
        }
        
    }

    /**
     * Broadcasts the route's geojson as "draw_track" so the receiver can draw it, then switches
     * tab and opens MainTabActivity with the tab index in the bundle.
     */
    private void jumpRidingActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt(MainTabActivity.TAB_INDEX, 0);
        Intent intent = new Intent("draw_track");
        intent.putExtra("draw_route", mRoute.geojson);
        mContext.sendBroadcast(intent);

        switchTab(1);
        jumpToPage(MainTabActivity.class, bundle, true);
    }

    /**
     * 跳转到创建活动界面
     */
    private void jumpCreatFunctionActivity() {
        // Addresses are read at the same indices as mlist. With two points, index 0 gives the
        // start and index 1 the end; with one point endPosition stays unset, and with none city
        // and both positions keep their earlier values.
        if(mlist.size()>0) {
            RegeocodeAddress startAddress = addresslist.get(0);
            city = startAddress.getCity();
            if(StringUtil.isEmpty(city)) {
                city = startAddress.getProvince();
            }
            startPosition = convert2CollectionPosition(startAddress,mlist.get(0));

            if(mlist.size()>1) {
                endPosition = convert2CollectionPosition(addresslist.get(mlist.size()-1),mlist.get(mlist.size()-1));
            }
        }
        
        // The creating screen gets the route, its name, the city, the two positions and the id
        // through EventBus, and this screen closes to return to it.
        FunctionEvent event = new FunctionEvent(EventBusCode.FUNCTION_ROUTE_ADD);
        event.valueMap.put("location",mRoute );
        event.valueMap.put("title",mRoute.route_name );
        event.valueMap.put("city", city);
        event.valueMap.put("startAddress",startPosition );
        event.valueMap.put("endAddress", endPosition);
        event.valueMap.put("routeBookId", routeBookId);
        EventBus.getDefault().post(event);
        finish();
        
    }

    /**
     * 将RegeocodeAddress和 LatLonPoint转CollectionPosition
     * @param address
     * @param topoint
     * @return
     */
    private CollectionPosition convert2CollectionPosition(RegeocodeAddress address,LatLonPoint topoint) {
        // Stores the point as an array and the address text without its city part.
        CollectionPosition position = new CollectionPosition();
        position.coordinate = AMapUtil.converToArray(topoint);
        position.name = AMapUtil.getAddressWithOutCity(address);

        return position;
    }

    /**
     * Asks for confirmation, then shows progress and sends the delete; the reply arrives in
     * handleEvent as TravelResponse.ROUTEBOOK_DELTE.
     */
    public void showEditDialog(String title) {
        UIHelper.showAlertDailog("删除路书", "确认删除此路书？",mContext,new OnAlertDialogListener(){

            @Override
            public void confirm() {
                showProgressDialog();
                mTravelMananer.deleteRoutBook(routeBookId, RoutePeruseActivity.class.getName()); 
            }

            @Override
            public void cancel() {

            }
        
    });
    }
    


    @Override
    public void handleEvent(int resultCode, QiyuResponse response) {
        // Progress is dismissed first, whatever the outcome of the request.
        dismissProgressBar();
        // Only responses that pass the base class check are read further.
        if (analyzeAsyncResultCode(resultCode, response)) {
            JsonResponse jr = response.getResponseContent();
            String responseCode = jr.getResultCode();
            int type = response.getResponseEvent();
            if (response instanceof TravelResponse) {
                switch (type) {
                    case TravelResponse.ROUTEBOOK_DELTE:
                        if (responseCode.equals("")) {
                            // Other screens are told the route book was deleted, and this screen
                            // closes.
                            EventBus.getDefault().post(new RouteBookEvent(routeBookId, EventBusCode.ROUTEBOOK_DELETE));
                            finish();
                        }

                        break;
                    case TravelResponse.ROUTEBOOK:
                        if (responseCode.equals("")){
                            // Other screens are told to refresh; closing is delayed 1500 ms so the
                            // success toast can be seen.
                            EventBus.getDefault().post(new RouteBookEvent(routeBookId, EventBusCode.ROUTEBOOK_REFRESH));
                            showToast("更新成功");
                            mHander.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },1500);
                        } else {
                            showToast("更新失败，请重试");
                        }
                        break;
                }
            }
        }
    }
}

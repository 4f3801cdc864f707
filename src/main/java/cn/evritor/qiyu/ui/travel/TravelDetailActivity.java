/*
 * Shows one ride record passed in as a serialized Travel4Json: header counts, a detail data panel,
 * the route on an AMap map, and an altitude and speed line chart. onCreate reads the intent extras
 * and prepares the map. initData then fills the text views and calls parseGeoJson, which loads the
 * route on a worker thread and hands it to TravelMananer. Results come back as Messages to
 * DataHandler, which draws lines, fits the camera and fills the chart that initChart styled. Like,
 * delete, report and route-book export also go through the manager, and their replies arrive in
 * handleEvent keyed by response type. Local travels skip the route file, hide the bottom bar and
 * options menu, and request local detail data instead.
 */
package cn.evritor.qiyu.ui.travel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.ConerViewAdapter;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.entity.Comments;
import cn.evritor.qiyu.eventbus.TravelEvent;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.listener.OnAlertDialogListener;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.onekeyshare.ShareModel;
import cn.evritor.qiyu.onekeyshare.SharePopupWindow;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.ui.user.CheckUserInfoActivity;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StopFastClickUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.InputAlertDialog;
import cn.evritor.qiyu.view.PopDataItem;
import cn.evritor.qiyu.widget.InterceptScrollView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLruUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements QiyuListener so manager replies reach handleEvent, OnClickListener for the title-bar
 * function button, PlatformActionListener for share results, and OnMapLoadedListener, whose
 * callback here only logs.
 */
public class TravelDetailActivity extends BaseActivity implements QiyuListener, View.OnClickListener,
        PlatformActionListener, AMap.OnMapLoadedListener
{
    /**
     * Filled from mTravel.app_version, or "--" when that value is empty or no travel was passed
     * in; tv_phone_system_version below follows the same rule with phone_sys_version.
     */
    @ViewInject(R.id.tv_app_version)
    private TextView tv_app_version;
    @ViewInject(R.id.tv_phone_system_version)
    private TextView tv_phone_system_version;
    /**
     * Styled once in initChart and filled by setData when the chart message arrives; altitude is
     * plotted against the left axis and speed against the right.
     */
    @ViewInject(R.id.line_chart)
    private LineChart line_chart;
    /**
     * Singleton manager that sends every network and parsing request. This screen registers with
     * it under its class name in onCreate and unregisters in onDestroy.
     */
    private TravelMananer mTavelMananer;
    // 参数
    private Travel4Json mTravel;

    /**
     * Set from the isLocalTravel extra. Such records hide the function button, the bottom like and
     * comment bar and the options menu, and they load their track through HANDLE_LOCAL_DATA
     * instead of a geojson file.
     */
    private boolean isLocalTravel;
    /**
     * Local record id from the travel_local_data extra, 0 when absent; it is only read when
     * isLocalTravel is true, as the key for the manager's local detail query.
     */
    private int isLocalTravelId;

    // header
    @ViewInject(R.id.img_user_head)
    private ImageView img_user_head;
    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;
    @ViewInject(R.id.tv_travel_name)
    private TextView tv_travel_name;
    @ViewInject(R.id.tv_total_support)
    private TextView tv_total_support;
    @ViewInject(R.id.tv_comment_num)
    private TextView tv_comment_num;
    @ViewInject(R.id.tv_start_time)
    private TextView tv_start_time;
    /**
     * Shows mTravel.duration, unlike tv_data_total_time, which shows the end-minus-start span.
     */
    @ViewInject(R.id.tv_travel_time)
    private TextView tv_travel_time;
    @ViewInject(R.id.tv_avg_speed)
    private TextView tv_avg_speed;
    @ViewInject(R.id.tv_distance)
    private TextView tv_distance;

    // 数据区
    @ViewInject(R.id.tv_data_start_time)
    private TextView tv_data_start_time;
    @ViewInject(R.id.tv_data_end_time)
    private TextView tv_data_end_time;
    @ViewInject(R.id.tv_data_total_time)
    private TextView tv_data_total_time;
    /**
     * Shows the elapsed span minus duration; initData works through the numbers.
     */
    @ViewInject(R.id.tv_data_stop_time)
    private TextView tv_data_stop_time;
    /**
     * Receives the same duration value as tv_travel_time.
     */
    @ViewInject(R.id.tv_data_idding_time)
    private TextView tv_data_idding_time;
    @ViewInject(R.id.tv_data_avg_speed)
    private TextView tv_data_avg_speed;
    @ViewInject(R.id.tv_data_max_speed)
    private TextView tv_data_max_speed;
    @ViewInject(R.id.tv_data_total_distance)
    private TextView tv_data_total_distance;
    @ViewInject(R.id.tv_data_slope_distance)
    private TextView tv_data_slope_distance;
    @ViewInject(R.id.tv_data_elevation_total_distance)
    private TextView tv_data_elevation_total_distance;
    @ViewInject(R.id.tv_data_max_elevation)
    private TextView tv_data_max_elevation;
    @ViewInject(R.id.tv_data_min_elevation)
    private TextView tv_data_min_elevation;
    @ViewInject(R.id.tv_data_kcal)
    private TextView tv_data_kcal;

    // 地图图层控制
    @ViewInject(R.id.img_zoom_in)
    private ImageView img_zoom_in;
    @ViewInject(R.id.img_zoom_out)
    private ImageView img_zoom_out;

    @ViewInject(R.id.l_content)
    private LinearLayout l_content;
    // 全屏时需要隐藏的控件
    @ViewInject(R.id.l_travel_data)
    private LinearLayout l_travel_data;
    @ViewInject(R.id.l_user_info)
    private LinearLayout l_user_info;
    @ViewInject(R.id.l_travel_detail_bottom)
    private LinearLayout l_travel_detail_bottom;
    /**
     * Its height sets the map height in full screen. Its intercept flag is false while the map is
     * full screen and true otherwise.
     */
    @ViewInject(R.id.scroll_travel_data)
    private InterceptScrollView scroll_travel_data;
    private RelativeLayout.LayoutParams zoomParams;

    // 更多;展开;
    @ViewInject(R.id.l_open_data)
    private LinearLayout l_open_data;
    @ViewInject(R.id.l_close_data)
    private LinearLayout l_close_data;
    /**
     * l_open_data and l_close_data swap visibility together with this panel in open_data and
     * close_data, so after either click only one toggle is visible.
     */
    @ViewInject(R.id.l_detail_data)
    private LinearLayout l_detail_data;
    // 点赞
    @ViewInject(R.id.tv_support)
    private TextView tv_support;
    /**
     * A click sends a like request; tv_support and tv_total_support show the count.
     */
    @ViewInject(R.id.r_support)
    private RelativeLayout r_support;
    // 评论
    @ViewInject(R.id.tv_comment)
    private TextView tv_comment;
    @ViewInject(R.id.r_comment)
    private RelativeLayout r_comment;

    // 地图
    @ViewInject(R.id.map_function_route_map)
    private MapView map_function_route_map;
    /**
     * Taken from the map view once in onCreate. Its gestures are switched between setUpMap (all
     * off) and setUpMapFullScreen (all on).
     */
    private AMap aMap;
    /**
     * Collects the first and last point of each line drawn by message 417; the code here only
     * appends to it.
     */
    private List<LatLonPoint> shapes = new ArrayList<LatLonPoint>();
    /**
     * Bounds points from the latest route message, reused by mapZoomOut to refit the camera after
     * full screen; it starts as an empty list.
     */
    private List<LatLng> bundsList = new ArrayList<LatLng>();

    protected HttpUtils xHttpUtils;
    /**
     * Options menu popup, built on first use and then reused, so its items are fixed when it is
     * built.
     */
    private PopupWindow photoWindow;
    /**
     * A new window is created on each share; the share callbacks dismiss whichever one was created
     * last, if any.
     */
    private SharePopupWindow sharePopwin;

    /**
     * Built on first use and reused, so text typed into it is still there the next time it opens.
     */
    private PopupWindow informWindow;// 举报窗口

    /**
     * Order matters here. The map view gets onCreate before getMap, and the handler, manager
     * callback and EventBus are registered before initData. initData may start route loading, and
     * the replies to that loading need those registrations.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, and the @ViewInject fields are used right after
        // super.onCreate returns, so they must be bound by then.
        setContentView(R.layout.activity_travel_detail);
        super.onCreate(savedInstanceState);
        // MapView needs each lifecycle call forwarded to it; onResume, onPause and onDestroy below
        // do the same.
        map_function_route_map.onCreate(savedInstanceState);
        mTavelMananer = TravelMananer.getInstance(mContext);
        // Created on the main thread, so handleMessage runs there even when a worker thread causes
        // the reply.
        mHandler = new DataHandler();
        xHttpUtils = new HttpUtils();

        // The same class-name tag is passed to suport_travel, travels_delete, routebook and
        // travel_report, so their replies arrive in handleEvent.
        mTavelMananer.registerCallback(this, TravelDetailActivity.class.getName());

        // Registers the handler under key TRAVEL_DETAIL_ACTIVITY, the same key passed to the
        // manager's route and chart requests. onDestroy removes it, so replies that arrive after
        // that are not routed to this handler.
        HandlerManager.registerHandler(HandlerManager.TRAVEL_DETAIL_ACTIVITY, mHandler);
        // Avatar options: the default head picture for empty, loading and failed URIs, memory and
        // disk caching, and a rounded displayer with radius 200.
        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.defualt_head_picture) // resource or drawable
                .showImageOnLoading(R.drawable.defualt_head_picture) // resource or drawable
                .showImageOnFail(R.drawable.defualt_head_picture) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(200)).build();// 设置成圆角图片
        // Extras may be null; then mTravel stays null and initData writes placeholders.
        Bundle data = getIntent().getExtras();

        // Subscribes so that comment-count TravelEvents reach onEvent while the screen lives;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        if (data != null)
        {
            mTravel = (Travel4Json) data.getSerializable("travel");
            isLocalTravel = data.getBoolean("isLocalTravel", false);
            isLocalTravelId = data.getInt("travel_local_data", 0);
            if (isLocalTravel)
            {
                // Local records have no options menu, so the function button is hidden;
                // showPopUpWindow also returns early for them.
                mXFunc.setVisibility(View.GONE);
            }
        }

        if (aMap == null)
        {
            // Map height is width*9/16 in integer arithmetic, so a 1080 px wide screen gives
            // 9720/16 = 607 px; mapZoomOut restores the same size.
            map_function_route_map.setLayoutParams(new RelativeLayout.LayoutParams(FusionField.devicePixelsWidth,
                    FusionField.devicePixelsWidth * 9 / 16));
            aMap = map_function_route_map.getMap();
            // The map starts with every gesture off and only becomes interactive in full screen.
            setUpMap();
        }

        // Centers on the last known position at zoom 16 until a route message refits the camera to
        // the track bounds.
        AMapUtil.moveToLastPosition(aMap, 16);
        // Runs after the map exists, because it calls parseGeoJson, whose replies draw on aMap.
        initData();// 统一填充数据
        // Chart data only arrives later as message 615, handled on the main looper after onCreate
        // returns, so this styling is in place before setData runs.
        initChart();
    }

    /**
     * Sets the title and shows the function button with the more icon. Its clicks go to onClick,
     * which opens the options popup.
     */
    @Override
    protected void initWidgetProperty()
    {
        super.initWidgetProperty();
        mServiceTitle.setText("游记");
        mXFunc.setVisibility(View.VISIBLE);
        mXFunc.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_more_white));
        mXFunc.setOnClickListener(this);
    }

    /*** ==================== 内部工具处理方法===================== */

    private void initData()
    {

        // With a travel, each section is filled from its sub-object and falls back to "--" or "0"
        // when that sub-object is null; without a travel, the else branch writes placeholders.
        if (mTravel != null)
        {
            if (mTravel.owner != null)
            {
                mImageLoader.displayEncrypImage(mTravel.owner.avatar, mTravel.owner.avatar, img_user_head, mOptions);
                tv_user_name.setText(mTravel.owner.nickname);
            }
            tv_travel_name.setText(mTravel.title);

            // The comment count goes to both the header counter and the bottom bar; onEvent keeps
            // both in step later.
            if (mTravel.comments != null)
            {
                tv_comment_num.setText(mTravel.comments.total + "");
                tv_comment.setText(mTravel.comments.total + "");
            }
            else
            {
                tv_comment_num.setText("0");
                tv_comment.setText("0");
            }
            // The like count likewise goes to two views; the TRAVEL_LIKE reply in handleEvent
            // updates both.
            if (mTravel.like != null)
            {
                tv_total_support.setText(mTravel.like.count + "");
                tv_support.setText(mTravel.like.count + "");
            }
            else
            {
                tv_total_support.setText("0");
                tv_support.setText("0");
            }
            // date_s is parsed as ISO 8601. The header shows it to the minute as yyyy.MM.dd HH:mm
            // and the data panel to the second as yyyy-MM-dd HH:mm:ss; a parse failure sets "--"
            // in both.
            if (StringUtil.isEmpty(mTravel.date_s))
            {
                tv_start_time.setText("--");
                tv_data_start_time.setText("--");
            }
            else
            {
                try
                {
                    tv_start_time.setText(DateUtil.format(ISO8601.toCalendar(mTravel.date_s).getTime(),
                            "yyyy.MM.dd HH:mm"));
                    tv_data_start_time.setText(DateUtil.format(ISO8601.toCalendar(mTravel.date_s).getTime(),
                            "yyyy-MM-dd HH:mm:ss"));
                }
                catch (ParseException e1)
                {
                    e1.printStackTrace();
                    tv_start_time.setText("--");
                    tv_data_start_time.setText("--");
                }

            }

            // The end time gets the same parse-or-"--" treatment, shown only in the data panel.
            if (StringUtil.isEmpty(mTravel.date_e))
            {
                tv_data_end_time.setText("--");
            }
            else
            {

                try
                {
                    tv_data_end_time.setText(DateUtil.format(ISO8601.toCalendar(mTravel.date_e).getTime(),
                            "yyyy-MM-dd HH:mm:ss"));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    tv_data_end_time.setText("--");
                }

            }

            // Only null is checked here. A string that fails to parse throws inside the try, and
            // the catch writes "--" to the stop time only.
            if (mTravel.date_s != null && mTravel.date_e != null)
            {

                try
                {
                    Date dates = ISO8601.toCalendar(mTravel.date_s).getTime();
                    Date datee = ISO8601.toCalendar(mTravel.date_e).getTime();
                    // Elapsed wall time in seconds; a start of 08:00:00 and an end of 09:30:00
                    // give 5400.
                    long longTimes = (datee.getTime() - dates.getTime()) / 1000;// 秒
                    // A negative span, with the end before the start, shows "--".
                    if (longTimes >= 0)
                        tv_data_total_time.setText(DateUtil.diffDateFormatString4(longTimes));
                    else
                        tv_data_total_time.setText("--");
                    // Stop time is elapsed minus riding duration. With 5400 elapsed and a duration
                    // of 4200, 1200 seconds are shown; if the duration exceeds the span, the
                    // result is negative and "--" is shown.
                    long stopTime = longTimes - mTravel.duration;
                    if (stopTime >= 0)
                        tv_data_stop_time.setText(DateUtil.diffDateFormatString4(stopTime));
                    else
                        tv_data_stop_time.setText("--");

                }
                catch (Exception e)
                {
                    tv_data_stop_time.setText("--");
                }
            }
            else
            {
                tv_data_stop_time.setText("--");
            }
            // Both the header ride time and the panel's idling time show duration, formatted the
            // same way as the spans above.
            tv_travel_time.setText(DateUtil.diffDateFormatString4(mTravel.duration));
            tv_data_idding_time.setText(DateUtil.diffDateFormatString4(mTravel.duration));
            if (mTravel.speed != null)
            {
                // Speeds are multiplied by 3.6 and printed with two decimals, so an average of 5.0
                // shows as 18.00; max speed is scaled the same way.
                tv_avg_speed.setText(String.format("%.2f", mTravel.speed.avg * 3.6));
                tv_data_avg_speed.setText(String.format("%.2f", mTravel.speed.avg * 3.6));
                tv_data_max_speed.setText(String.format("%.2f", mTravel.speed.max * 3.6));

            }
            else
            {
                tv_avg_speed.setText("--");
                tv_data_avg_speed.setText("--");
                tv_data_max_speed.setText("--");
            }
            if (mTravel.distance != null)
            {
                // Distances are divided by 1000 and printed with two decimals, so a total of 12345
                // shows as 12.35; ascend distance uses the same scaling.
                tv_distance.setText(String.format("%.2f", mTravel.distance.total / 1000d));
                tv_data_total_distance.setText(String.format("%.2f", mTravel.distance.total / 1000d));
                tv_data_slope_distance.setText(String.format("%.2f", mTravel.distance.ascend / 1000d));
            }
            else
            {
                tv_data_total_distance.setText("--");
                tv_data_slope_distance.setText("--");
            }
            if (mTravel.elevation != null)
            {
                // Elevation ascend keeps two decimals with no scaling. Max and min are cast to
                // int, which truncates toward zero, so 152.9 shows as 152 and -3.7 as -3.
                tv_data_elevation_total_distance.setText(String.format("%.2f", mTravel.elevation.ascend));
                tv_data_max_elevation.setText((int) mTravel.elevation.max + "");
                tv_data_min_elevation.setText((int) mTravel.elevation.min + "");
            }
            else
            {
                tv_data_elevation_total_distance.setText("--");
                tv_data_max_elevation.setText("--");
                tv_data_min_elevation.setText("--");
            }
            // Calories are truncated to an integer, so 312.8 shows as 312.
            tv_data_kcal.setText((int) mTravel.calories + "");
            // Local records have no like or comment bar; mapZoomOut also keeps it hidden for them.
            if (isLocalTravel)
            {
                l_travel_detail_bottom.setVisibility(View.GONE);
            }

            // Starts route loading. It needs mTravel.route, and remote travels also need a
            // non-empty geojson key; otherwise the map keeps the last-position view.
            parseGeoJson();

            if (!StringUtil.isEmpty(mTravel.app_version))
            {
                tv_app_version.setText(mTravel.app_version);
            }
            else
            {
                tv_app_version.setText("--");
            }
            if (!StringUtil.isEmpty(mTravel.phone_sys_version))
            {
                tv_phone_system_version.setText(mTravel.phone_sys_version);
            }
            else
            {
                tv_phone_system_version.setText("--");
            }

        }
        else
        {
            // Placeholder path when no travel was passed in.
            tv_user_name.setText("");
            tv_travel_name.setText("");
            tv_total_support.setText("0");
            tv_comment_num.setText("0");
            tv_start_time.setText("--");
            tv_data_start_time.setText("--");
            tv_data_total_time.setText("--");
            tv_data_stop_time.setText("--");
            tv_travel_time.setText("--");
            tv_data_idding_time.setText("--");
            tv_avg_speed.setText("--");
            tv_data_avg_speed.setText("--");
            tv_data_max_speed.setText("--");
            tv_data_total_distance.setText("--");
            tv_data_slope_distance.setText("--");
            tv_data_elevation_total_distance.setText("--");
            tv_data_max_elevation.setText("--");
            tv_data_min_elevation.setText("--");
            tv_data_kcal.setText("--");
            tv_app_version.setText("--");
            tv_phone_system_version.setText("--");
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap()
    {
        // The embedded map is static: zoom buttons, the location layer and every gesture are off.
        // mapZoomOut calls this again when leaving full screen.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(false);
        // 禁止使用普通地图模式拖动
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        aMap.getUiSettings().setZoomGesturesEnabled(false);
    }

    /**
     * Mirror of setUpMap with every gesture on; only mapZoomIn calls it, together with turning the
     * scroll view's intercept flag off.
     */
    private void setUpMapFullScreen()
    {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(false);
        // 全屏时允许手势操作
        aMap.getUiSettings().setRotateGesturesEnabled(true);
        aMap.getUiSettings().setTiltGesturesEnabled(true);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
    }

    /**
     * One-time styling that makes the chart display-only: touch, drag, scale and pinch are off,
     * the legend and highlight indicator are hidden, and the empty-state texts are cleared. Axis
     * text colors match the dataset colors in setData: color1 for altitude on the left axis,
     * color2 for speed on the right.
     */
    private void initChart()
    {
        line_chart.setDrawGridBackground(false);

        // no description text
        line_chart.setDescription("");

        line_chart.setNoDataTextDescription(mContext.getResources().getString(R.string.egg_chart_no_data));
        // disable touch, scaling and dragging
        line_chart.setHighlightEnabled(true);
        line_chart.setTouchEnabled(false);
        line_chart.setDragEnabled(false);
        line_chart.setScaleEnabled(false);
        line_chart.setPinchZoom(false);

        line_chart.setDrawGridBackground(false);
        line_chart.setDescription("");
        line_chart.setNoDataTextDescription("");
        line_chart.setNoDataText("");

        Legend l = line_chart.getLegend();
        // 上方显示的小图标
        l.setEnabled(false);
        line_chart.setHighlightIndicatorEnabled(false);

        XAxis xAxis = line_chart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        // Zero spacing plus the skip count set in setData decide which x labels appear;
        // avoidFirstLastClipping keeps the two end labels inside the chart bounds.
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = line_chart.getAxisLeft();
        leftAxis.setTextColor(mContext.getResources().getColor(R.color.travle_chart_text_color1));
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = line_chart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setTextColor(mContext.getResources().getColor(R.color.travle_chart_text_color2));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Forwarded so the map view resumes along with the activity.
        map_function_route_map.onResume();
    }

    /**
     * Enters full screen. It swaps the zoom icons, hides the data panel, user info, avatar and
     * bottom bar, sizes the map to the scroll view and enables map gestures. The fast-click guard
     * drops repeated taps, so the layout isn't switched twice in a row.
     */
    @OnClick(R.id.img_zoom_in)
    private void mapZoomIn(View v)
    {
        if (StopFastClickUtil.isClickable())
        {
            // 全屏那地图
            img_zoom_in.setVisibility(View.GONE);
            img_zoom_out.setVisibility(View.VISIBLE);

            l_travel_data.setVisibility(View.GONE);
            l_user_info.setVisibility(View.GONE);
            img_user_head.setVisibility(View.GONE);
            l_travel_detail_bottom.setVisibility(View.GONE);

            // Measured at click time, so the map fills the visible scroll area; on a 1080 px wide
            // screen, a scroll view 1700 px tall gives a 1080x1700 map.
            int scrollViewHeight = scroll_travel_data.getHeight();
            map_function_route_map
                    .setLayoutParams(new RelativeLayout.LayoutParams(FusionField.devicePixelsWidth, scrollViewHeight));

            // Paired with setUpMapFullScreen; mapZoomOut sets it back to true.
            scroll_travel_data.setIntercept(false);
            setUpMapFullScreen();
        }
    }

    /**
     * Opens the owner's profile page, passing the whole travel under userdata; it does nothing
     * when there is no travel or owner.
     */
    @OnClick(R.id.img_user_head)
    private void user_info_detail(View v)
    {
        if (mTravel != null && mTravel.owner != null)
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("userdata", mTravel);
            jumpToPage(CheckUserInfoActivity.class, bundle);
        }
    }

    private DataHandler mHandler;
    /**
     * Code for the local-track message posted by parseGeoJson; the other codes handled below are
     * not defined in this class.
     */
    private final int HANDLE_LOCAL_DATA = 1;

    /**
     * Receives route and chart results. Each branch casts msg.obj to the map or value its sender
     * puts there, so the keys read below must match that sender.
     */
    private class DataHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Draws the polyline stored under list, then fits the camera to BoundsList with 60
                // dp padding and keeps those bounds for mapZoomOut.
                case 324:
                    HashMap<String, Object> map2 = (HashMap<String, Object>) msg.obj;
                    List<LatLng> list2 = (List<LatLng>) map2.get("list");
                    AMapUtil.drawLines(list2, aMap, mContext);
                    bundsList = (List<LatLng>) map2.get("BoundsList");
                    AMapUtil.CameraUpDateMap(bundsList, aMap, UIHelper.dip2px(mContext, 60));
                    break;
                // Posted by parseGeoJson for local travels, with the boxed max speed in msg.obj.
                // The manager's reply comes back to this handler through the
                // TRAVEL_DETAIL_ACTIVITY key.
                case HANDLE_LOCAL_DATA:
                    float speed = (Float) msg.obj;
                    mTavelMananer.getlocalRidingDetailData2(isLocalTravelId, speed, HandlerManager.TRAVEL_DETAIL_ACTIVITY);

                    break;
                // Draws lineList and appends its first and last points to shapes, or only one
                // point when the line has a single point. It then fits the camera to BoundsList,
                // and bundsList keeps those bounds for mapZoomOut.
                case 417:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    List<LatLng> list = (List<LatLng>) map.get("lineList");
                    AMapUtil.drawLines(list, aMap, mContext);
                    if (list != null && list.size() > 0)
                    {
                        shapes.add(AMapUtil.convertToLatLonPoint(list.get(0)));
                        if (list.size() > 1)
                            shapes.add(AMapUtil.convertToLatLonPoint(list.get(list.size() - 1)));
                    }

                    bundsList = (List<LatLng>) map.get("BoundsList");
                    AMapUtil.CameraUpDateMap(bundsList, aMap, UIHelper.dip2px(mContext, 60));
                    break;
                // Chart data is a map holding the x labels and the altitude and speed entry lists,
                // handed straight to setData.
                case 615:
                    LogUtils.i("*****************TRAVELGEOSJON_DATA_4_CHART*****************");
                    HashMap<String, Object> mapChart = (HashMap<String, Object>) msg.obj;
                    setData(mapChart);
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * Leaves full screen. The icons, panels and avatar come back, and the bottom bar returns only
     * for non-local travels. The map returns to width*9/16 and its gestures go off, and the camera
     * is refit to bundsList so the whole track shows at the smaller size.
     */
    @OnClick({ R.id.img_zoom_out })
    private void mapZoomOut(View v)
    {
        if (StopFastClickUtil.isClickable())
        {
            img_zoom_in.setVisibility(View.VISIBLE);
            img_zoom_out.setVisibility(View.GONE);
        
            l_travel_data.setVisibility(View.VISIBLE);
            l_user_info.setVisibility(View.VISIBLE);
            img_user_head.setVisibility(View.VISIBLE);
            l_travel_detail_bottom.setVisibility(isLocalTravel ? View.GONE : View.VISIBLE);

            map_function_route_map.setLayoutParams(new RelativeLayout.LayoutParams(FusionField.devicePixelsWidth,
                    FusionField.devicePixelsWidth * 9 / 16));

            setUpMap();
            AMapUtil.CameraUpDateMap(bundsList, aMap, UIHelper.dip2px(mContext, 60));

            scroll_travel_data.setIntercept(true);
        }
    }

    /* ====收起数据==== */
    @OnClick({ R.id.l_close_data })
    private void close_data(View v)
    {
        // Collapses the detail panel and shows the expand toggle; open_data below does the exact
        // inverse.
        l_detail_data.setVisibility(View.GONE);
        l_close_data.setVisibility(View.GONE);
        l_open_data.setVisibility(View.VISIBLE);
    }

    /* ====展开数据==== */
    @OnClick({ R.id.l_open_data })
    private void open_data(View v)
    {
        l_detail_data.setVisibility(View.VISIBLE);
        l_close_data.setVisibility(View.VISIBLE);
        l_open_data.setVisibility(View.GONE);
    }
    
    /** ==================== end 内部工具处理方法===================== */
    @OnClick(R.id.r_support)
    private void support_travel(View v)
    {
        // Like and unlike requests go through the fast-click guard. The reply updates the counts
        // in handleEvent as TRAVEL_LIKE.
        if (StopFastClickUtil.isClickable())
        {
            mTavelMananer.suport_travel(mTravel, TravelDetailActivity.class.getName());
        }
    }

    /**
     * Opens the comment screen with the travel under travel_entity. Counts on this screen are
     * refreshed by onEvent when a TRAVEL_COMMENT event arrives.
     */
    @OnClick(R.id.r_comment)
    private void comments_travel(View v)
    {
        if (StopFastClickUtil.isClickable())
        {
            Bundle data = new Bundle();
            data.putSerializable("travel_entity", mTravel);
            jumpToPage(TravelCommentActivity.class, data);
        }
    }

    /**
     * super.onClick is called first; here only the b_func id is handled, opening the options
     * popup.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.b_func:
                showPopUpWindow();
                break;
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Forwarded so the map view pauses along with the activity.
        map_function_route_map.onPause();
    }

    /**
     * Entry point for replies to manager requests tagged with this class. analyzeAsyncResultCode
     * vets each result first, using the quiet four-argument form for likes and reports, and a
     * failed check ends handling. The JSON result code is read next, with an empty string meaning
     * success, and the response event type picks the branch.
     */
    @Override
    public void handleEvent(int resultCode, QiyuResponse response)
    {
        // Dismissed before any early return, so every exit path clears the progress bar; the last
        // line dismisses it again.
        dismissProgressBar();
        int type;
        if (response == null)
        {
            if (!analyzeAsyncResultCode(resultCode, response))
            {
                return;
                
            }
        }
        else
        {
            type = response.getResponseEvent();
            if (TravelResponse.TRAVEL_LIKE == type)
            {
                // 如果是点赞取消点赞,不弹窗口;只把小图标改下;
                if (!analyzeAsyncResultCode(resultCode, response, false, null))
                {
                    return;
                }
            }
            else if (TravelResponse.TRAVEL_REPORT == type)//举报游记,轨迹失败(已经举报过),存在的话,toast举报成功
            {
                if (!analyzeAsyncResultCode(resultCode, response, false, null))
                {
                    if (405 == resultCode)
                    {
                        showToast("举报成功");
                    }
                    return;
                }
            }
            else
            {
                if (!analyzeAsyncResultCode(resultCode, response))
                {
                    return;
                }
            }
        }
        JsonResponse jr = response.getResponseContent();
        String responseCode = jr.getResultCode();
        type = response.getResponseEvent();
        if (response instanceof TravelResponse)
        {
            switch (type)
            {
                // A successful delete posts a TRAVEL_DELETE TravelEvent carrying the travel id to
                // EventBus subscribers, then finishes this screen.
                case TravelResponse.TRAVELS_D:
                    if (responseCode.equals(""))
                    {
                        showToast("删除成功");
                        EventBus.getDefault().post(new TravelEvent(mTravel.id, EventBusCode.TRAVEL_DELETE));
                        finish();
                    }
                    else
                    {
                        showToast("删除失败");
                    }
                    break;
                case TravelResponse.TRAVEL_LIKE:
                    if (responseCode.equals(""))
                    {
                        // The response body is parsed again as a Travel4Json to read the new like
                        // count.
                        Travel4Json travel = new Gson().fromJson(response.getResponseContent().toString(),
                                new TypeToken<Travel4Json>()
                                {
                                }.getType());
                        if (travel != null && travel.like != null)
                        {
                        	// Other subscribers get the new count under likeCount. This activity's
                        	// onEvent only handles TRAVEL_COMMENT, so it ignores its own post and
                        	// updates the views directly below.
                        	TravelEvent event=new TravelEvent(travel.id, EventBusCode.TRAVEL_SUPPORT);
                        	event.valueMap.put("likeCount", travel.like.count);
                            EventBus.getDefault().post(event);
                            if (travel.like != null)
                            {
                                tv_total_support.setText(travel.like.count + "");
                                tv_support.setText(travel.like.count + "");
                            }
                            else
                            {
                                tv_total_support.setText("1");
                                tv_support.setText("1");
                            }
                        }
                    }
                    break;
                // Reply to the route-book export sent from outPutRoute.
                case TravelResponse.ROUTEBOOK:
                    if (responseCode.equals(""))
                    {
                        dismissProgressBar();
                        UIHelper.makeToast(mContext, "导入成功");
                    }
                    else
                    {
                        UIHelper.makeToast(mContext, "导入失败，请重试");
                    }
                    break;
                // TRAVEL_REPORT and TRAVEL_INFORM are handled alike: an empty code shows the
                // success toast and anything else the failure toast.
                case TravelResponse.TRAVEL_REPORT:
                    if(responseCode.equals(""))
                    {
                        showToast("举报成功");
                    }
                    else
                    {
                        showToast("举报失败");
                    }
                    break;
                case TravelResponse.TRAVEL_INFORM:
                    if(responseCode.equals(""))
                    {
                        showToast("举报成功");
                    }
                    else
                    {
                        showToast("举报失败");
                    }
                    break;
            }
        }
        dismissProgressBar();
    }

    /**
     * Starts loading the route track and returns at once; drawing happens later in DataHandler.
     * Nothing happens without mTravel.route, and remote travels also need a non-empty geojson key.
     */
    private void parseGeoJson()
    {
        if (mTravel != null && mTravel.route != null)
        {
            // Local travels skip the geojson file. They post their max speed to the handler, which
            // asks the manager for local detail data under id isLocalTravelId. That reply also
            // arrives on the TRAVEL_DETAIL_ACTIVITY handler.
            if (isLocalTravel)
            {
                double distance = 0;
                float maxSpeed = 0;
                if (mTravel.distance != null)
                {
                    distance = mTravel.distance.total;
                }
                if (mTravel.speed != null)
                {
                    maxSpeed = mTravel.speed.max;
                }
                // Because the message is queued, the manager call runs on the main thread only
                // after the current work, here onCreate, has returned.
                Message msg = new Message();
                msg.obj = maxSpeed;
                msg.what = HANDLE_LOCAL_DATA;
                mHandler.sendMessage(msg);
            }
            else
            {
                // 依照游记中的geojson解析轨迹
                if (!StringUtil.isEmpty(mTravel.route.geojson))
                {
                    // Captured in a final local, so the worker thread still has the travel even
                    // after onDestroy sets mTravel to null.
                    final Travel4Json travel = mTravel;
                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                // Short delay before the disk read; an interrupt only prints the
                                // stack trace and the read goes ahead.
                                this.sleep(100);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            // The geojson value is the cache key. On a miss, the file is fetched
                            // from the download-token URL into the same cache and then read again.
                            InputStream ip = DiskLruUtil.readCache(travel.route.geojson,
                                    QiyuApp.getInstance().mDiskLruCache);
                            if (ip == null)
                            {

                                // With no network, the thread ends after the toast and the map
                                // keeps its default view.
                                if (!QiyuUtil.isNetWorkConnected(mContext))
                                {
                                    showToast("网络不给力，请稍候重试");
                                    return;
                                }
                                DiskLruUtil.cacheFile(travel.route.geojson,
                                        QiniuUploadUitls.getUrlByDownloadToken(travel.route.geojson),
                                        QiyuApp.getInstance().mDiskLruCache);
                                ip = DiskLruUtil.readCache(travel.route.geojson,
                                        QiyuApp.getInstance().mDiskLruCache);

                            }
                            // Distance and max speed default to 0 when their sub-objects are null,
                            // and they are passed with the stream for the manager's parsing.
                            double distance = 0;
                            float maxSpeed = 0;
                            if (travel.distance != null)
                            {
                                distance = travel.distance.total;
                            }
                            if (travel.speed != null)
                            {
                                maxSpeed = travel.speed.max;
                            }
                            // The parse result comes back through the handler registered under
                            // TRAVEL_DETAIL_ACTIVITY in onCreate. The 417 and 615 branches of
                            // DataHandler draw it.
                            mTavelMananer.convertGeoJsonInputStream2Bounds2(ip, distance, maxSpeed, HandlerManager.TRAVEL_DETAIL_ACTIVITY);
                        };
                    }.start();
                }
            }
        }
    }

    /**
     * Options menu for the function button; local travels get none. The menu opens only when it
     * isn't already showing. It is built on the first call, so the owner check that picks delete
     * or report is made once.
     */
    private void showPopUpWindow()
    {
        if (isLocalTravel)
        {
            return;
        }
        if (photoWindow == null || !photoWindow.isShowing())
        {
            if (photoWindow == null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // 加载popupWindow的布局文件
                View contentView = inflater.inflate(R.layout.listview_coner, null);
                contentView.setBackgroundResource(R.drawable.btn_bg_options_discover);
                ListView mListView = (ListView) contentView.findViewById(R.id.pop_listview);
                ArrayList<PopDataItem> list = new ArrayList<PopDataItem>();
                PopDataItem item0 = new PopDataItem();
                item0.setText("分享");
                item0.setTxtColor(getResources().getColor(R.color.qiyu_basic_black_1));
                item0.setResourceId(R.drawable.btn_share_traveldetails);
                item0.setShowDivider(false);

                list.add(item0);
                // The owner sees delete and anyone else sees report; the owner id is compared with
                // the logged-in user id from preferences.
                if (mTravel.owner != null && !StringUtil.isEmpty(mTravel.owner.id)
                        && mTravel.owner.id.equals(PrefFactory.getUserPref().getUserId()))
                {
                    PopDataItem item1 = new PopDataItem();
                    item1.setText("删除");
                    item1.setTxtColor(getResources().getColor(R.color.qiyu_basic_black_1));
                    item1.setResourceId(R.drawable.btn_delete_traveldetails);
                    item1.setShowDivider(false);
                    list.add(item1);
                }
                else
                {
                    PopDataItem item1 = new PopDataItem();
                    item1.setText("举报");
                    item1.setTxtColor(getResources().getColor(R.color.qiyu_basic_black_1));
                    item1.setResourceId(R.drawable.btn_report_traval_details);
                    item1.setShowDivider(false);
                    list.add(item1);

                }

                PopDataItem item2 = new PopDataItem();
                item2.setText("导出路书");
                item2.setTxtColor(getResources().getColor(R.color.qiyu_basic_black_1));
                item2.setResourceId(R.drawable.derive_rodenotes);
                item2.setShowDivider(false);
                list.add(item2);
                // Exactly three items are always added, so the height is dip2px(3*40+15), that is
                // 135 dp.
                int popUpwindow = UIHelper.dip2px(this, list.size() * 40 + 15);
                mListView.setAdapter(new ConerViewAdapter(mContext, list));
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        photoWindow.dismiss();
                        // Positions follow the build order: 0 share, 1 delete or report, 2 export
                        // route book. Position 1 repeats the owner check instead of reading the
                        // item label.
                        switch (position)
                        {
                            case 0:
                                share(mTravel.id);
                                break;
                            case 1:
                                if (mTravel.owner != null && !StringUtil.isEmpty(mTravel.owner.id)
                                        && mTravel.owner.id.equals(PrefFactory.getUserPref().getUserId()))
                                {
                                    UIHelper.showAlertDailog("删除", "删除该条游记？", mContext, new OnAlertDialogListener()
                                    {

                                        @Override
                                        public void confirm()
                                        {
                                            // Confirmed deletion; the reply arrives in handleEvent
                                            // as TRAVELS_D.
                                            mTavelMananer.travels_delete(mTravel, TravelDetailActivity.class.getName());
                                        }

                                        @Override
                                        public void cancel()
                                        {

                                        }
                                    });
                                }
                                else
                                {
                                    showInformWindow();
                                }
                                break;
                            case 2:
                                // 导出路书
                                outPutRoute(mContext);
                                break;

                            default:
                                break;
                        }

                    }
                });

                // 120 dp wide and focusable; the empty ColorDrawable background together with
                // outside-touchable lets a tap outside the popup dismiss it.
                photoWindow = new PopupWindow(contentView, UIHelper.dip2px(this, 120), popUpwindow, true);
                photoWindow.setBackgroundDrawable(new ColorDrawable());
                photoWindow.setOutsideTouchable(true);
            }

            int[] location = new int[2];
            mXFunc.getLocationOnScreen(location);

            // Drops down below the function button, shifted 50 dp to the left.
            photoWindow.showAsDropDown(mXFunc, -UIHelper.dip2px(this, 50), 0);
        }
    }

    /**
     * Asks for a route-book name. Empty input shows a toast and leaves the dialog open; otherwise
     * routebook is sent with the travel and the name, and the dialog closes. The reply arrives in
     * handleEvent as ROUTEBOOK.
     */
    public void outPutRoute(final Context context)
    {
        final InputAlertDialog inputAlertDialog = new InputAlertDialog(context);
        inputAlertDialog.setTitleText("请编辑路书名称").setPositiveText("保存").setNegativeText("取消").setInputTextType(1)
                .setOnPositiveListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        String inputString = inputAlertDialog.getInputText();
                        if (StringUtil.isEmpty(inputString))
                        {
                            UIHelper.makeToast(context, "请输入路书名称");
                        }
                        else
                        {
                            mTavelMananer.routebook(mTravel, inputString, TravelDetailActivity.class.getName());
                            inputAlertDialog.dismiss();
                        }
                    }
                }).setOnNegativeListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {

                        inputAlertDialog.dismiss();

                    }
                });
        inputAlertDialog.show();

    }

    // 举报
    private void showInformWindow()
    {
        // Report window, shown only when it isn't already showing. It is built once at 250x200 dp
        // and reused.
        if (informWindow == null || !informWindow.isShowing())
        {
            if (informWindow == null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // 加载popupWindow的布局文件
                View contentView = inflater.inflate(R.layout.window_inform_travel_view, null);
                final EditText e_commemt = (EditText) contentView.findViewById(R.id.e_commemt);
                final Button btnOk = (Button) contentView.findViewById(R.id.btn_ok);
                Button btnCancel = (Button) contentView.findViewById(R.id.btn_canncel);
                e_commemt.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                         
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // The OK button background reflects whether the reason is empty. The click
                        // handler checks emptiness again, so the color is only a visual hint.
                        if (StringUtil.isEmpty(e_commemt.getText().toString()))
                        {
                            btnOk.setBackgroundResource(R.color.qiyu_basic_bg_color_1);
                        }
                        else
                        {
                            btnOk.setBackgroundResource(R.color.white);
                        }
                        
                    }
                });
                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String str = e_commemt.getText().toString();
                        // An empty reason is ignored and the window stays open; a non-empty one is
                        // sent, the progress dialog is shown and the window closes.
                        if (!StringUtil.isEmpty(str))
                        {
                            // The report result comes back to handleEvent as TRAVEL_REPORT.
                            mTavelMananer.travel_report(mTravel.id, str, TravelDetailActivity.class.getName());
                            showProgressDialog();
                            informWindow.dismiss();
                        }
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        informWindow.dismiss();
                    }
                });
                informWindow = new PopupWindow(contentView, UIHelper.dip2px(this, 250), UIHelper.dip2px(this, 200),
                        true);
                informWindow.setBackgroundDrawable(new ColorDrawable());
                informWindow.setOutsideTouchable(true);

            }
            // Centered over the whole window, whichever view opened it.
            informWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 分享
     */
    public void share(String Id)
    {

        // Id is only checked for emptiness; the link and texts are built from mTravel.
        if (!StringUtil.isEmpty(Id))
        {

            ShareModel shareModel = new ShareModel();
            // The share link is the fixed prefix followed by the travel id.
            String travelUrl = FusionCode.SHARE_TRAVEL_URL + mTravel.id;

            // The default title uses the travel title. A start date that parses replaces it with
            // the date-based title, and a parse failure keeps the default.
            String title = mTravel.title + ",在骑遇等你";
            if (!StringUtil.isEmpty(mTravel.date_s))
            {
                try
                {
                    Date date_s = ISO8601.toCalendar(mTravel.date_s).getTime();
                    title = DateUtil.format(date_s, "yyyy-MM-dd") + "的骑行,在骑遇等你";
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            shareModel.setTitle(title);
            String distance = "";
            if (mTravel.distance != null)
            {
                // Over 10 km the kilometres are truncated to an integer, otherwise one decimal is
                // kept: 23456 gives "23" and 8765 gives "8.8". Without a distance object the
                // number in the text is empty.
                if (mTravel.distance.total / 1000.0F > 10)
                    distance = ((int) (mTravel.distance.total / 1000.0F)) + "";
                else
                    distance = String.format("%.1f", mTravel.distance.total / 1000.0F);
            }

            String content;
            // The owner's nickname is placed at the start of the text only when it is present.
            if (mTravel.owner != null && !StringUtil.isEmpty(mTravel.owner.nickname))
            {
                content = mTravel.owner.nickname + "骑行 " + distance + "公里,只为在与你相遇。" + "趁年轻,去骑行;约骑,上骑遇！";
            }
            else
            {
                content = "骑行 " + distance + "公里,只为在与你相遇。" + "趁年轻,去骑行;约骑,上骑遇！";
            }
            shareModel.setText(content);
            shareModel.setUrl(travelUrl);
            shareModel.mode = ShareModel.MODE_TRAVAL;

            // A fresh window is built for each share, replacing the reference that the callbacks
            // below dismiss.
            sharePopwin = new SharePopupWindow(mContext);
            sharePopwin.setPlatformActionListener(this);
            sharePopwin.initShareParams(shareModel);
            sharePopwin.showShareWindow();

            // 显示窗口 (设置layout在PopupWindow中显示的位置)
            sharePopwin.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    @Override
    public void onCancel(Platform arg0, int arg1)
    {
        // Share callbacks post their toast and dismiss through runOnUiThread, so views are touched
        // on the main thread whichever thread invokes the callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                UIHelper.makeToast(mContext, "取消分享");
                if (sharePopwin != null)
                    sharePopwin.dismiss();
            }
        });
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res)
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                UIHelper.makeToast(mContext, "分享成功");
                if (sharePopwin != null)
                    sharePopwin.dismiss();
            }
        });
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2)
    {
        LogUtils.i("*******************************" + arg2.getLocalizedMessage());
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                UIHelper.makeToast(mContext, "分享失败");
                if (sharePopwin != null)
                    sharePopwin.dismiss();
            }
        });
    }

    /**
     * Undoes each registration made in onCreate (manager callback, handler and EventBus), then
     * destroys the map view and clears mTravel.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mTavelMananer.unregisterCallback(this);
        HandlerManager.unregisterHandler(HandlerManager.TRAVEL_DETAIL_ACTIVITY, mHandler);
        EventBus.getDefault().unregister(this);
        map_function_route_map.onDestroy();
        mTravel=null;
    }
   
    /**
     * EventBus subscriber for TravelEvent that handles only TRAVEL_COMMENT. It reads commentCount
     * from valueMap and writes it into mTravel, creating Comments when missing, then updates both
     * count views on the UI thread.
     */
    public void onEvent(final TravelEvent event)
    {
        if (event!=null)
        {
            if (EventBusCode.TRAVEL_COMMENT.equals(event.mOption))
            {
                runOnUiThread( new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            // valueMap must hold an Integer under commentCount; the cast unboxes
                            // it.
                            int count=(Integer) event.valueMap.get("commentCount");
                            if(mTravel!=null&&mTravel.comments!=null)
                            {
                                mTravel.comments.total=count;
                            }
                            else if(mTravel!=null)
                            {
                                mTravel.comments=new Comments();
                                mTravel.comments.total=count;
                            }
                            tv_comment_num.setText(count+ "");
                            tv_comment.setText(count + "");
                        }
                    });
                
            }
        }
    }
    /**
     * Builds two cubic, filled line sets over shared x labels: altitude on the left axis in color1
     * with fill color1, and speed on the right axis in color2 with fill color2. Circle size is 0
     * and values aren't drawn, so only the curves and fills show.
     */
    private void setData(Map<String, Object> dataMap) {
        // The keys ySpeed, yAltitude and x must match the map built by the sender of message 615.
        ArrayList<Entry> ySpeedVals = (ArrayList<Entry>) dataMap.get("ySpeed");
        ArrayList<Entry> yAltitudeVals = (ArrayList<Entry>) dataMap.get("yAltitude");
        ArrayList<String> xVals = (ArrayList<String>) dataMap.get("x");
        LineDataSet setYAltitudeVals = new LineDataSet(yAltitudeVals, "");
        setYAltitudeVals.setColor(mContext.getResources().getColor(
                R.color.travle_chart_text_color1));
        setYAltitudeVals.setCircleColor(mContext.getResources().getColor(
                R.color.travle_chart_text_color1));
        setYAltitudeVals.setAxisDependency(YAxis.AxisDependency.LEFT);
        setYAltitudeVals.setLineWidth(1f);
        setYAltitudeVals.setCircleSize(0f);
        setYAltitudeVals.setDrawCircleHole(false);
        setYAltitudeVals.setValueTextSize(9f);
        setYAltitudeVals.setFillAlpha(65);

        setYAltitudeVals.setColor(mContext.getResources().getColor(
                R.color.travle_chart_text_color1));
        setYAltitudeVals.setCircleColor(mContext.getResources().getColor(
                R.color.travle_chart_text_color1));
        setYAltitudeVals.setFillColor(mContext.getResources().getColor(
                R.color.travle_chart_fill_color1));
        setYAltitudeVals.setValueTextColor(Color.WHITE);
         setYAltitudeVals.setDrawValues(false);
        // 贝塞尔曲线是：#setDrawCubic 是否要把线变成曲线；
        setYAltitudeVals.setDrawCubic(true);
        setYAltitudeVals.setDrawFilled(true);

        // create a dataset and give it a type
        LineDataSet setYSpeedVals = new LineDataSet(ySpeedVals, "");
        setYSpeedVals.setColor(mContext.getResources().getColor(
                R.color.travle_chart_text_color2));
        setYSpeedVals.setCircleColor(mContext.getResources().getColor(
                R.color.travle_chart_text_color2));
        setYSpeedVals.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setYSpeedVals.setLineWidth(1f);
        setYSpeedVals.setCircleSize(0f);
        setYSpeedVals.setDrawCircleHole(true);
        setYSpeedVals.setValueTextSize(9f);
        setYSpeedVals.setFillAlpha(65);
        setYSpeedVals.setFillColor(mContext.getResources().getColor(
                R.color.travle_chart_fill_color2));
        setYSpeedVals.setValueTextColor(Color.WHITE);

        setYSpeedVals.setDrawValues(false);
        setYSpeedVals.setDrawCubic(true);
        setYSpeedVals.setDrawFilled(true);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        // Altitude is added first, so the speed curve draws over it.
        dataSets.add(setYAltitudeVals); // add the datasets
        dataSets.add(setYSpeedVals);

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        // Label skip is size/5 - 1, aiming for about five labels: 23 labels give 4 - 1 = 3, so
        // every fourth label is drawn.
        int toSkip = xVals.size() / 5;
        toSkip -= 1;
        line_chart.getXAxis().setLabelsToSkip(toSkip);
        // set data
        line_chart.setData(data);
        line_chart.invalidate();
    }
    
    
    /**
     * Only logs; the camera is set in onCreate and by the route messages.
     */
    @Override
    public void onMapLoaded()
    {
        LogUtils.e("onMapLoaded");
    }
}

/*
 * Shows the travel records of the user whose uid arrives in the launch intent, as a list with
 * pull-to-refresh and load-more. Requests go through the inherited TravelMananer, and replies
 * reach handleEvent, which hands the JSON back to the manager along with the load mode.
 * DataHandler, registered under the key passed with those calls, receives lists, unuploaded counts
 * and upload start and end as messages. EventBus events for deletion, upload progress and comment
 * or like counts are moved to the UI thread, where they edit mList or post to the same handler.
 * mList, mAdapter and selectedPostion are the state these paths share.
 */
package cn.evritor.qiyu.ui.travel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.TravelJsonAdapter;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.Comments;
import cn.evritor.qiyu.entity.TravelParameters;
import cn.evritor.qiyu.eventbus.HttpEvent;
import cn.evritor.qiyu.eventbus.TravelEvent;
import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.manager.CallBackValues;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.ui.function.CreatRouteActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UpLoadTravelUtil;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TravelByUidActivity extends TravelBaseActivity implements XListView.IXListViewListener{
	@ViewInject(R.id.list_records)
	private XListView list_records;
	/**
	 * Backing list for mAdapter; DataHandler can replace it with a new list object, so code reads
	 * the field each time instead of holding the old reference.
	 */
	private List<Travel4Json> mList = new ArrayList<Travel4Json>();
	private TravelJsonAdapter mAdapter;
	private TravelParameters parameters;
	
	
	@ViewInject(R.id.f_no_data)
	private FrameLayout fr_no_date;
	@ViewInject(R.id.img_add_first)
	private ImageView img_add_first;
	
	@ViewInject(R.id.r_un_upload)
	private RelativeLayout r_un_upload;
	@ViewInject(R.id.tv_un_upload_num)
	private TextView tv_un_upload_num;
	/**
	 * Last count delivered to DataHandler, reused in the uploading banner text.
	 */
	private long unUploadcount;
	@ViewInject(R.id.img_upload) 
	private ImageView img_upload;
	/**
	 * Budget for automatic uploads: reset to 1 in onStart and decremented when DataHandler starts
	 * one, so at most one automatic upload starts per onStart.
	 */
	private int uploadMaxCount = 1;
	

	/**
	 * LOAD_MOAR and REFLASH are sent with requests as the load type; STRAT_UPLOAD and END_UPLOAD
	 * also serve as DataHandler message codes.
	 */
	public static final int TRAVEL_UNDONE = 0;
	public static final int TRAVEL_DONE = 1;
	public static final int TRAVEL_FAVORITY = 2;
	public static final int TRAVEL_UNUPOLOAD = 3;
	public static final int CREATE_ROUTE = 4;//跳转到创建路线
	public static final int STRAT_UPLOAD = 5; 
	public static final int END_UPLOAD = 6;
	public static final int LOAD_MOAR = 7;
	public static final int REFLASH = 8;
	/**
	 * Created in the field initializer so it exists before initOncreate registers it.
	 */
	private final DataHandler mHandler = new DataHandler(this);
	
	/**
	 * 游记所属用户的uid
	 */
	private String owner_uid;
	/**
	 * 当前选中Item的position
	 */
	private int selectedPostion = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initOncreate then dereferences the injected
		// list_records, so the views must be available once the base setup returns.
		setContentView(R.layout.activity_my_travel);
		super.onCreate(savedInstanceState);
		initOncreate();
		Intent intent = getIntent();
		if(intent != null){
			owner_uid = intent.getExtras().getString("owner_uid");
		}else{
			owner_uid = "";
		}
		parameters = new TravelParameters();
		parameters.owner_uid = owner_uid;
		// Any result other than -1 from getAPNType requests the first page from the server and
		// shows a progress dialog; -1 renders the travel JSON cached in the GPS preferences in
		// REFLASH mode instead.
		if(QiyuUtil.getAPNType(mContext) != -1 ){
			mTravelMananer.travels(parameters, LOAD_MOAR, TravelByUidActivity.class.getName());
			showProgressDialog();
		}else{
			mTravelMananer.getTravelFromJson2Show(PrefFactory.getGpsPref().getTravelCache(),mList,REFLASH,
					HandlerManager.TRAVEL_BY_UID, 216, 135, 6, 2, 1);
		}
		
	}
	
	private void initOncreate(){
		// The class name given here is the same tag passed with every travels request in this
		// class.
		mTravelMananer.registerCallback(this, TravelByUidActivity.class.getName());
		// TRAVEL_BY_UID is the key for mHandler, and the same number is passed to the manager calls
		// in this class, so the two must match.
		HandlerManager.registerHandler(HandlerManager.TRAVEL_BY_UID, mHandler);
		EventBus.getDefault().register(this); // 注册订阅者
	
		mAdapter = new TravelJsonAdapter(mContext,mImageLoader,mOptions);
		mAdapter.setAdapter(mList);
		list_records.setAdapter(mAdapter);
		list_records.setOnItemClickListener(onItemClickListener);
		list_records.setPullLoadEnable(true);
		list_records.setXListViewListener(this);
		list_records.setPullRefreshEnable(true);
		list_records.setFooterDividersEnabled(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Restores the automatic-upload budget each time the screen starts again.
		uploadMaxCount = 1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The unuploaded count is requested on every resume, and its answer drives the upload
		// banner in DataHandler.
		mTravelMananer.getUnuploadRidingDatasCount(HandlerManager.TRAVEL_BY_UID);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTravelMananer.unregisterCallback(this);
		HandlerManager.unregisterHandler(HandlerManager.TRAVEL_BY_UID, mHandler);
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("游记");
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}
	@OnClick(R.id.r_un_upload)
	private void go2UnUpload(View v){
		// Tapping the banner does nothing while UpLoadTravelUtil reports an upload in progress.
		if(!UpLoadTravelUtil.getInstance().isUploading){
			jumpToPage(MyLocalTravelActivity.class);
		}
	}
	/**
	 * 增加点击事件
	 */
	private View.OnClickListener onclickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_func://跳转创建路线界面
				Bundle bundle = new Bundle();
				bundle.putString("ACITIVITY", TravelByUidActivity.class.getName());
				jumpToPage(CreatRouteActivity.class, bundle, true, CREATE_ROUTE,false);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * list item点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Row positions are shifted by one against mList and position 0 is skipped; for
			// example, position 3 opens mList.get(2) and sets selectedPostion to 2.
			if(position > 0){
				selectedPostion = position -1;
				Bundle bundle = new Bundle();
				bundle.putSerializable("travel", (Serializable) mList.get(position - 1));
				/**
				 * 设置topbar的样式
				 */
				bundle.putInt("show_mode",IndicatorFragmentActivity.TOP_TRANSLUCENCE_INDICATOR);
				bundle.putInt("nav", 10);
				jumpToPage(TravelDetailActivity.class, bundle, false);
			}
			
		}
	};
	
	@Override
	public void onRefresh() {
		// A pull-down reuses the parameters built in onCreate, with REFLASH as the load type.
		mTravelMananer.travels(parameters, REFLASH, TravelByUidActivity.class.getName());
	}
	@Override
	public void onLoadMore() {
		// Paging starts from the date_s of the last loaded item; with an empty list the date stays
		// "".
		String date = "";
		if(mList != null && mList.size() > 0){
			date = mList.get(mList.size() -1).date_s;
		}
		TravelParameters moreParameters = mTravelMananer.getTravelParams(date);
		moreParameters.owner_uid = owner_uid;
		mTravelMananer.travels(moreParameters, LOAD_MOAR, TravelByUidActivity.class.getName());
	}
	
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// Loading indicators and the progress display are stopped before any checks, so a failed
		// or ignored reply still ends them.
		list_records.stopLoadMore();
		list_records.stopRefresh();
		dismissProgressBar();
		if(analyzeAsyncResultCode(resultCode, response)){
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			if (response instanceof TravelResponse) {
				switch (type) {
				// Only TRAVEL with an empty result code is parsed; everything else is
				// dropped.
				case TravelResponse.TRAVEL:
					if(responseCode.equals("")){
						try {
							CallBackValues value = response.getCallBackValue();
							// The load mode defaults to LOAD_MOAR and is overridden only when the
							// callback values carry an Integer under "type".
							int typeLoad = LOAD_MOAR;
							if(value != null){
								Object typeValue = value.get("type");
								if(typeValue!= null){
									typeLoad = (Integer)typeValue;
								}
							}
							LogUtils.e("typeLoad ："+typeLoad );
							// Parsing is delegated with the current mList and the load mode; this
							// method never rebinds the adapter, which happens only when
							// DataHandler receives a list.
							mTravelMananer.getTravelFromJson2Show(response.getResponseJsonArray().toString(),mList,
									typeLoad,
									HandlerManager.TRAVEL_BY_UID,
									216, 
									135,
									6, 
									2,
									1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					
				default:
					break;
				}
				
			}
		}
	}
	
	private class DataHandler extends Handler {
		WeakReference<TravelByUidActivity> myTravelActivity;
		DataHandler(TravelByUidActivity activity){
			myTravelActivity = new WeakReference<TravelByUidActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// All activity state is reached through the weakly held reference.
			final TravelByUidActivity theClass = myTravelActivity.get();
			switch (msg.what) {
			// msg.obj must be a Long. A positive count shows the banner; when getAPNType returns 1
			// and no upload is running, one upload starts if the budget allows, and a running
			// upload switches the banner to the animated uploading state. Example: count 3 with
			// budget 1 calls uploadData() and drops the budget to 0, so the next count message
			// only updates the text.
			case 317:
				theClass.unUploadcount = (Long) msg.obj;
				if (theClass.unUploadcount > 0) {
					theClass.r_un_upload.setVisibility(View.VISIBLE);
					String text = "";
					text = "共有<font color='#ffcc33'>" + theClass.unUploadcount
							+ "</font>条未上传记录，点击上传";
					theClass.tv_un_upload_num.setText(Html.fromHtml(text));
					
					if (QiyuUtil.getAPNType(theClass.mContext) == 1) {
						if (!UpLoadTravelUtil.getInstance().isUploading) {
							if(theClass.uploadMaxCount > 0){
								UpLoadTravelUtil.getInstance().uploadData();
								theClass.uploadMaxCount--;
							}
						} else {
							text = "";
							text = "正在上传<font color='#ffcc33'>"
									+ theClass.unUploadcount
									+ "</font>条未上传记录，请稍后";
							theClass.tv_un_upload_num.setText(Html
									.fromHtml(text));
							theClass.r_un_upload.setVisibility(View.VISIBLE);
							// 先设置动画
							theClass.img_upload
									.setImageResource(R.drawable.bg_uploading_icon);
							AnimationDrawable recordingTransition = (AnimationDrawable) theClass.img_upload
									.getDrawable();
							recordingTransition.start();
						}
					}
				}else{
					// A count of zero or less hides the banner.
					theClass.r_un_upload.setVisibility(View.GONE);
				}
				break;
			case 612:
				// A non-null list replaces mList and is rebound, while a null list keeps the
				// previous data; the empty view and toast appear only when the resulting list is
				// empty.
				List<Travel4Json> list = (List<Travel4Json>) msg.obj ;
				if(list != null){
					theClass.mList = list;
					theClass.mAdapter.setAdapter(theClass.mList);
				}
				if(theClass.mList == null || theClass.mList.size() == 0){
					theClass.img_add_first.setImageResource(R.drawable.btn_null_travel);
					theClass.fr_no_date.setVisibility(View.VISIBLE);
					theClass.showToast("现在还没有骑行数据哦");
				}else{
					theClass.fr_no_date.setVisibility(View.GONE);
				}
				break;
			// The cast below succeeds only if bg_uploading_icon is an AnimationDrawable; start()
			// then runs its frames.
			case STRAT_UPLOAD:
				String text = "";
				text = "正在上传<font color='#ffcc33'>"
						+ theClass.unUploadcount
						+ "</font>条未上传记录，请稍后";
				theClass.tv_un_upload_num.setText(Html.fromHtml(text));
				theClass.r_un_upload.setVisibility(View.VISIBLE);
				// 先设置动画
				theClass.img_upload
						.setImageResource(R.drawable.bg_uploading_icon);
				
				theClass.r_un_upload.setVisibility(View.VISIBLE);
				theClass.img_upload
						.setImageResource(R.drawable.bg_uploading_icon);
				AnimationDrawable recordingTransition = (AnimationDrawable) theClass.img_upload
						.getDrawable();
				recordingTransition.start();
				break;
				
			case END_UPLOAD:
				// 说明已经上传完成了
				theClass.mTravelMananer.getUnuploadRidingDatasCount(HandlerManager.TRAVEL_BY_UID);
				theClass.mTravelMananer.travels(theClass.parameters, REFLASH, TravelByUidActivity.class.getName());
				theClass.img_upload.setImageResource(R.drawable.qiyu_uploading_01);
				break;
				
			case 614:
				// Re-binds after a deletion made on the main thread.
				theClass.mAdapter.setAdapter(theClass.mList);
				break;
			default:
				break;	
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * 发出通知的回调方法
	 * 
	 * @param event
	 *            自定义事件类型
	 */
	public void onEventAsync(final TravelEvent event) {
		// EventBus calls this off the main thread, so the removal is posted to the UI thread,
		// where the adapter and handler also work on mList.
		if (event == null) {
			return;
		}
		
		if (!StringUtil.isEmpty(event.mOption)) {
			if (EventBusCode.TRAVEL_DELETE.equals(event.mOption)) {
				if (!StringUtil.isEmpty(event.travelId)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The loop breaks right after remove, because continuing a for-each
							// over an ArrayList after removing from it throws
							// ConcurrentModificationException; only the first item with a matching
							// id is removed.
							for ( Travel4Json t : mList) {
								if (event.travelId.equals(t.id)) {
									mList.remove(t);
									mHandler.sendEmptyMessage(614);
									break;
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Upload start and end become STRAT_UPLOAD and END_UPLOAD handler messages; the two checks are
	 * independent, and any other option is ignored.
	 */
	public void onEvent(final HttpEvent event) {
		if (event != null) {
			if (EventBusCode.HTTP_UPLOAD_TRAVELS_START.equals(event.mOption)) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						mHandler.sendEmptyMessage(STRAT_UPLOAD);
					}
				});
			}
		}

		if (event != null) {
			if (EventBusCode.HTTP_UPLOAD_TRAVELS_END.equals(event.mOption)) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mHandler.sendEmptyMessage(END_UPLOAD);
					}
				});
			}
		}
	}
	
	/**
	 * Comment and like counts are written into the row at selectedPostion, the item opened last
	 * from the list.
	 */
	public void onEvent(final TravelEvent event) {
		if (event != null) {
			if (EventBusCode.TRAVEL_COMMENT.equals(event.mOption)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int count = (Integer) event.valueMap
								.get("commentCount");
						// The index is checked against the current size because a refresh can swap
						// in a shorter list after the item was opened; a missing Comments object
						// is created before the total is stored.
						if (selectedPostion != -1) {
							if(selectedPostion < mList.size()){
								if (mList.get(selectedPostion).comments != null) {
									mList.get(selectedPostion).comments.total = count;
								} else {
									mList.get(selectedPostion).comments = new Comments();
									mList.get(selectedPostion).comments.total = count;
								}
								mAdapter.setAdapter(mList);
							}
						}
					}
				});
			} else if (EventBusCode.TRAVEL_SUPPORT.equals((event.mOption))) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int count = (Integer) event.valueMap
								.get("likeCount");
						// Same steps as the comment branch, using likeCount and creating a
						// Travel4Json.Like when none exists.
						if (selectedPostion != -1) {
							if(selectedPostion < mList.size()){
								if (mList.get(selectedPostion).like != null) {
									mList.get(selectedPostion).like.count = count;
								} else {
									mList.get(selectedPostion).like = new Travel4Json.Like();
									mList.get(selectedPostion).like.count = count;
								}
								mAdapter.setAdapter(mList);
							}
						}
					}
				});
			}
		}
		
	}
	
	
	
}

/*
 * Lists the members who joined an activity in a grid, shows their count, and lets the activity's
 * owner remove members. setFunction stores the activity, decides from the owner id whether the
 * adapter allows deletion, and asks mFunctionManger for the member list. handleEvent receives that
 * reply and parses it in a background AsyncTask. The task's result replaces the users list, which
 * is shared by the adapter and the click handler. A receiver for the "function_join" and
 * "function_Quit" broadcasts reloads the list, and an overlay frame switches between loading,
 * empty and retry panels while requests are pending.
 */
package cn.evritor.qiyu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.EntransAdapter;
import cn.evritor.qiyu.entity.Entrant;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.ui.user.CheckUserInfoActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionDetailEntrantsFragment extends FunctionBaseFragment implements View.OnClickListener {
	private final String TAG = FunctionDetailDataFragment.class
			.getSimpleName();

	/** 活动名称 */
	private TextView tv_function_name;
	/** 活动人数 */
	private TextView tv_entrant_num;
	/** 加入成员 */
	private GridView g_function_entrants;

	/** 加载Fragment-数据加载失败 */
	private LinearLayout l_loading_failed;
	/** 加载Fragment-暂无数据 */
	private LinearLayout l_no_data;
	/** 加载Fragment-数据加载fragmentLayout */
	private LinearLayout l_loading_data;

	/** 中间数据加载fragmentLayout */
	private FrameLayout f_comments_info;
	/** 加载数据失败 重新加载按钮 */
	private Button btn_reload_data;
	
	// 当前界面是否已加载数据
	private boolean isLoadedData;
	
	/**
	 * Holds the rows last parsed from the server. The adapter is given this same list, so a
	 * clicked position indexes both the grid and this list.
	 */
	private List<Entrant> users=new ArrayList<Entrant>();
	
	private EntransAdapter mAdapter;
	
	private String mUserId;//当前登录的用户id
	
	public FunctionDetailEntrantsFragment(){
		this.mUserId = PrefFactory.getUserPref().getUserId();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration uses the class name, which is the same tag the entrant and quit requests
		// carry, so their replies arrive in handleEvent.
		mFunctionManger.registerCallback(this, getClass().getName());
        IntentFilter intentFilter = new IntentFilter("function_join");
        intentFilter.addAction("function_Quit");
        // Registered here and removed in onDestroy, so join and quit broadcasts trigger reloads
        // for the fragment's whole life, including while its view is gone.
        getActivity().registerReceiver(receiver, intentFilter);
		
		// Member avatars come from the memory or disk cache and fall back to the default head
		// picture when the URL is empty or loading fails. They are drawn with rounded corners of
		// radius 200 pixels.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defualt_head_picture)
				.showImageOnFail(R.drawable.defualt_head_picture)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(200))
				.build();
		// If an activity is already set, the list is requested now. The loading overlay is shown
		// only when a view exists, because on a first onCreate the views are not yet inflated.
		if(mFunction!=null){
			mFunctionManger.activities_entrants(mFunction,getClass().getName());
			if(f_comments_info!=null){
				showLoadPage();
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_function_detial_entrants,
				container, false);
		tv_function_name = (TextView) mMainView
				.findViewById(R.id.tv_function_name);
		tv_entrant_num=(TextView)mMainView.findViewById(R.id.tv_entrant_num);//活动人数
		g_function_entrants=(GridView)mMainView.findViewById(R.id.g_function_entrants);//成员列表
		
		l_loading_failed = (LinearLayout) mMainView
				.findViewById(R.id.l_loading_failed);
		l_no_data = (LinearLayout) mMainView.findViewById(R.id.l_no_data);
		l_loading_data = (LinearLayout) mMainView
				.findViewById(R.id.l_loading_data);
		f_comments_info = (FrameLayout) mMainView
				.findViewById(R.id.f_comments_info);
		btn_reload_data = (Button) mMainView.findViewById(R.id.btn_reload_data);
		
		mAdapter=new EntransAdapter(mContext,false);
		mAdapter.setmImageLoader(mImageLoader);
		mAdapter.setmOptions(options);
		g_function_entrants.setAdapter(mAdapter);

		// Must come after the lookups above, because it attaches listeners to the grid and the
		// reload button.
		setListener();
		return mMainView;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setListener() {
		g_function_entrants.setOnItemClickListener(onItemClickListener);
		btn_reload_data.setOnClickListener(this);
	}
	
	/**
	 * Relies on onCreateView having run, since mAdapter and tv_entrant_num must already exist when
	 * setFunction is called.
	 */
	private void initData(Funciton f) {
		this.mFunction = f;
		if (mFunction != null) {
			//判断是否是创建者
			if(mUserId.equals(mFunction.owner.id)){//创建者
				mAdapter.setCanDelete(true);
			}else{//普通成员
				mAdapter.setCanDelete(false);
			}
			//加载成员列表数据
			mFunctionManger.activities_entrants(mFunction,getClass().getName());
			//填充人数
			if(mFunction.entrants!=null&&!StringUtil.isEmpty(mFunction.entrants.total)){
				tv_entrant_num.setText("("+mFunction.entrants.total+"人)");
			}
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// For the owner, tapping the last grid cell toggles delete mode instead of opening a
			// profile. In delete mode, tapping any member other than the owner asks to remove
			// them, and the position is remembered for when the server confirms.
			Entrant item=mAdapter.getItem(position);
			if(mAdapter.isCanDelete()){
				if(position==(mAdapter.getCount()-1)){
					mAdapter.setShow(!mAdapter.isShow());
					return;
				}else if(!mUserId.equals(item.entrant.id)&&mAdapter.isShow()){
					deletePostion=position;
					showDeleteDialog(item.entrant.id);
					return;
				}
			}
			// Otherwise the tapped member's avatar, nickname and id are wrapped as a Travel4Json
			// owner and passed under "userdata" to CheckUserInfoActivity.
			Travel4Json jsonObject=new Travel4Json();
			jsonObject.owner=new Travel4Json.Owner();
			jsonObject.owner.avatar=users.get(position).entrant.avatar;
			jsonObject.owner.nickname=users.get(position).entrant.nickname;
			jsonObject.owner.id=users.get(position).entrant.id;
			Bundle bundle = new Bundle();
			bundle.putSerializable("userdata", jsonObject);
			jumpToPage(CheckUserInfoActivity.class, bundle, false,
					0);
		}
	};
	
	/** 隐藏中间数据加载fragmentLayout */
	private void showDataPage() {
		LogUtils.d("showDataPage");
		f_comments_info.setVisibility(View.GONE);
	}
	
	
	/**
	 * An empty result code means success. The member-list reply is parsed off the main thread, and
	 * a failed one shows the retry panel. ACTIVITIES_Q here answers a member removal and drops the
	 * remembered row. If analyzeAsyncResultCode rejects a result while the loading panel is up,
	 * the retry panel replaces the spinner so the screen does not stay stuck loading.
	 */
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		dismissProgressBar();
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i("responseCode-----" + responseCode);
			LogUtils.i("type-----" + type);
			
			if (response instanceof FunctionResponse) {
				switch (type) {
				case FunctionResponse.ACTIVITIES_ENTRANTS:
					if (responseCode.equals("")) {
						new DataHandlerAsyn().execute(response.getResponseContent().toString());
					} else {
						showRetry();
					}
					break;
				case FunctionResponse.ACTIVITIES_Q:
					if (responseCode.equals("")) {
						LogUtils.e("JSON_RSP_OK");
						if(deletePostion!=-1){
							// Uses the position recorded by the click handler. A value of -1, set
							// when the dialog is cancelled, means no removal is pending, and then
							// the list is left as it is.
							users.remove(deletePostion);
							mAdapter.setList(users);
							// Setting the adapter again makes the grid redraw with the shortened
							// list. The count then shows the new size, for example "(4人)" after
							// removing one of five members.
							g_function_entrants.setAdapter(mAdapter);
							if(null!=users){
								tv_entrant_num.setText("("+users.size()+"人)");
							}
						}
					} else {
						UIHelper.makeToast(mContext, "删除失败");
					}
					break;
				}
			}
		} else if (f_comments_info != null && f_comments_info.getVisibility() == View.VISIBLE
				&& l_loading_data.getVisibility() == View.VISIBLE) {
			showRetry();
		}
	}
	
	
	@Override
	public void setFunction(Funciton function) {
		initData(function);
	}

	private void showNoDataInfo() {
		f_comments_info.setVisibility(View.VISIBLE);
		l_no_data.setVisibility(View.VISIBLE);
		l_loading_data.setVisibility(View.GONE);
		l_loading_failed.setVisibility(View.GONE);
	}

	private void showRetry() {
		f_comments_info.setVisibility(View.VISIBLE);
		l_no_data.setVisibility(View.GONE);
		l_loading_data.setVisibility(View.GONE);
		l_loading_failed.setVisibility(View.VISIBLE);
	}

	/** 显示中间数据加载fragmentLayout */
	private void showLoadPage() {
		f_comments_info.setVisibility(View.VISIBLE);
		l_no_data.setVisibility(View.GONE);
		l_loading_data.setVisibility(View.VISIBLE);
		l_loading_failed.setVisibility(View.GONE);
	}
	
    /**
     * Position of the member awaiting removal, or -1 when none is pending.
     */
    private int deletePostion=-1;
	private void showDeleteDialog(final String userId){
		new AlertDialog.Builder(getActivity())
		.setTitle("确认")
		.setMessage("确定踢除该成员吗？")
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePostion=-1;
			    dialog.dismiss();
			}
		})
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Removal reuses the quit request, passing the chosen member's id in place of the
				// current user's.
				mFunctionManger.activities_quit(mFunction, userId,FunctionDetailEntrantsFragment.class.getName());
			}
		})
		.show();
		
	}
	
	/**
	 * Reads the "result" array of the response JSON into Entrant objects with Gson. A response
	 * without that array, or one that is not a JSON object, yields an empty list instead of an
	 * error.
	 */
	class DataHandlerAsyn extends AsyncTask<String, Void, List<Entrant>>{
        
		@Override
		protected List<Entrant> doInBackground(String... params) {
			List<Entrant> resultList=new ArrayList<Entrant>();
			JSONArray array=null;
			try {
				array=new JSONObject(params[0]).getJSONArray("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(array!=null){
				resultList=new Gson().fromJson(array.toString(),new TypeToken<List<Entrant>>() {}.getType());
			} 
			return resultList;
		}
		@Override
		protected void onPostExecute(List<Entrant> result) {
			// Runs on the main thread. It hides the overlay even for an empty result and replaces
			// users, so later clicks index the new list.
			showDataPage();
			List<Entrant> list=(result==null?new ArrayList<Entrant>():result);
			users=list;
			mAdapter.setList(users);
			g_function_entrants.setAdapter(mAdapter);
			if(null!=users){
				tv_entrant_num.setText("("+users.size()+"人)");
			}
		}
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Unregisters from the manager on detach, so replies that arrive afterwards no longer
		// reach this fragment.
		mFunctionManger.unregisterCallback(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(receiver);
	}
	
    private BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// A join reload is requested only when an activity has been set.
			if("function_join".equals(action)){//通过加入
				if(mFunction!=null){
					mFunctionManger.activities_entrants(mFunction,FunctionDetailEntrantsFragment.class.getName());
					showLoadPage();
				}
			}
			if("function_Quit".equals(action)){
				mFunctionManger.activities_entrants(mFunction,FunctionDetailEntrantsFragment.class.getName());
				showLoadPage();
			}
			
		}
	};
	

	@Override
	public void onClick(View v) {
		
	}

	
}

/*
 * Shows the details of one activity (title, start and end times, description, owner nickname,
 * phone and gathering place) and lets the current user join, quit or dismiss it. A parent passes
 * the activity in through setFunction, which fills the views and makes one action button visible,
 * chosen by whether the user owns the activity or has joined it. Button taps go to mFunctionManger
 * tagged with this class's name. The manager's replies come back through handleEvent, which
 * updates the buttons and the entity's is_entrant flag, then notifies other screens with
 * broadcasts and an EventBus FunctionEvent.
 */
package cn.evritor.qiyu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.eventbus.FunctionEvent;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.listener.OnAlertDialogListener;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.Date;

public class FunctionDetailDataFragment extends FunctionBaseFragment implements
		View.OnClickListener {
	private final String TAG = FunctionDetailDataFragment.class
			.getSimpleName();
	/** 活动名称 */
	private TextView tv_function_name;
	/** 起始时间 */
	private TextView tv_function_time_s;
	/** 结束时间 */
	private TextView tv_function_time_e;
	/** 活动详情 */
	private TextView tv_function_desc;
	/** 发布者 */
	private TextView tv_function_release;
	/** 车队 */
	private TextView tv_function_fleet;
	/** 手机号 */
	private TextView tv_function_tel;
	/** 集合地点 */
	private TextView tv_function_colletion;

	/** 加入活动 */
	private Button btn_join_function;
	/** 删除活动 */
	private Button btn_delete_function;
	/** 退出活动 */
	private Button btn_quit_function;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Read once, when the fragment is constructed. It is compared with the owner id to choose the
	 * buttons, and it is sent as the quitting user's id.
	 */
	private String mUserId;//当前登录的用户id

	public FunctionDetailDataFragment() {
		mUserId = PrefFactory.getUserPref().getUserId();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		// Registering under the class name ties this instance to the requests below, which pass
		// the same name so that their results reach handleEvent.
		mFunctionManger.registerCallback(this, getClass().getName());
		localBroadcastManager = LocalBroadcastManager.getInstance(mContext);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_function_detial_data,
				container, false);
		tv_function_name = (TextView) mMainView
				.findViewById(R.id.tv_function_name);
		tv_function_time_s = (TextView) mMainView
				.findViewById(R.id.tv_function_time_s);
		tv_function_time_e = (TextView) mMainView
				.findViewById(R.id.tv_function_time_e);
		tv_function_desc = (TextView) mMainView
				.findViewById(R.id.tv_function_desc);
		tv_function_release = (TextView) mMainView
				.findViewById(R.id.tv_function_release);
		tv_function_fleet = (TextView) mMainView
				.findViewById(R.id.tv_function_fleet);
		tv_function_tel = (TextView) mMainView
				.findViewById(R.id.tv_function_tel);
		tv_function_colletion = (TextView) mMainView
				.findViewById(R.id.tv_function_colletion);

		btn_join_function = (Button) mMainView
				.findViewById(R.id.btn_join_function);
		btn_delete_function = (Button) mMainView
				.findViewById(R.id.btn_delete_function);
		btn_quit_function = (Button) mMainView
				.findViewById(R.id.btn_quit_function);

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
		btn_join_function.setOnClickListener(this);
		btn_delete_function.setOnClickListener(this);
		btn_quit_function.setOnClickListener(this);
	}

	/**
	 * Relies on onCreateView having run, because every view field is written here. A null argument
	 * still replaces mFunction but leaves the views showing their previous contents.
	 */
	private void initData(Funciton f) {
		this.mFunction = f;
		if (mFunction != null) {

			tv_function_name.setText(mFunction.title);

			Date dateStart = null;
			// A missing or malformed date_s makes the parse throw. The exception is only printed
			// and the start field is shown blank, so the rest of the fill still happens.
			try {
				dateStart = ISO8601.toCalendar(
						mFunction.date_s).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(dateStart!=null){
				// Shows year-month-day followed by a 24-hour hour:minute, with no seconds or zone.
				tv_function_time_s.setText(DateUtil.format(dateStart, "yyyy-MM-dd HH:mm"));
			}else{
				tv_function_time_s.setText("");
			}
			
			Date dateEnd = null;
			try {
				dateEnd = ISO8601.toCalendar(
						mFunction.date_e).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(dateEnd!=null){
				tv_function_time_e.setText(DateUtil.format(dateEnd, "yyyy-MM-dd HH:mm"));
			}else{
				tv_function_time_e.setText("");
			}
			tv_function_desc.setText(mFunction.desc);
			
			if(mFunction.owner!=null&&(mFunction.owner != null)){
				tv_function_release.setText(mFunction.owner.nickname);
			}else{
				tv_function_release.setText("");
			}
			// The fleet field is set to the constant "无" (none) and is not read from the activity.
			tv_function_fleet.setText("无");
			tv_function_tel.setText(mFunction.phone);
			// Each link of location.start.name is checked, so an activity without a gathering
			// point, or one with an empty name, shows an empty field.
			if(mFunction.location!=null&&mFunction.location.start!=null&&!StringUtil.isEmpty(mFunction.location.start.name)){
				tv_function_colletion.setText(mFunction.location.start.name);
			}else{
				tv_function_colletion.setText("");
			}
			// The owner sees only delete. Anyone else sees quit if is_entrant is the string
			// "true", and join if not. Exactly one of the three buttons is visible after this
			// block.
			if (mFunction.owner.id.equals(mUserId)) {
				btn_join_function.setVisibility(View.GONE);
				btn_quit_function.setVisibility(View.GONE);
				btn_delete_function.setVisibility(View.VISIBLE);
			} else {
				boolean isJoin = false;
				// is_entrant is a string, so anything other than exactly "true", including null or
				// "false", counts as not joined.
				if (mFunction.is_entrant != null
						&& "true".equals(mFunction.is_entrant)) {
					isJoin = true;
				}
				if (isJoin) {
					btn_join_function.setVisibility(View.GONE);
					btn_quit_function.setVisibility(View.VISIBLE);
					btn_delete_function.setVisibility(View.GONE);
				} else {
					btn_join_function.setVisibility(View.VISIBLE);
					btn_quit_function.setVisibility(View.GONE);
					btn_delete_function.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join_function:
			// Join and quit are sent at once. Only dismissing asks for confirmation, and its
			// request is sent from onDeleteFunctionAlertDialogListener.confirm.
			mFunctionManger.activities_join(mFunction,getClass().getName());
			break;
		case R.id.btn_delete_function:
			UIHelper.showAlertDailog("确定解散？", "确定解散此活动？",
					mContext,
					onDeleteFunctionAlertDialogListener);
			break;
		case R.id.btn_quit_function:
			mFunctionManger.activities_quit(mFunction, mUserId,getClass().getName());
			break;
		default:
			break;
		}
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		dismissProgressBar();
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i("JsonResponse-----" + jr);
			LogUtils.i("responseCode-----" + responseCode);
			LogUtils.i("type-----" + type);
			if (response instanceof FunctionResponse) {
				switch (type) {
				case FunctionResponse.ACTIVITIES_D:
					if (responseCode.equals("")) {
						// After a successful delete, a broadcast carrying the activity id goes out
						// first. The parsed response is then posted on EventBus with
						// FUNCTION_DELETE for subscribers that list activities.
						sendBroadCast11("function_delete");
						EventBus.getDefault().post(new FunctionEvent(json2Funciton(response.getResponseContent().toString()), EventBusCode.FUNCTION_DELETE));
					} else {
						UIHelper.makeToast(mContext, "删除失败");
					}
					break;
				case FunctionResponse.ACTIVITIES_J:
					if (responseCode.equals("")) {
						// Swapping the buttons and setting is_entrant to "true" keeps the screen
						// and the cached entity in step without a refetch. A later setFunction
						// with the same object therefore shows the joined state.
						btn_join_function.setVisibility(View.GONE);
						btn_quit_function.setVisibility(View.VISIBLE);
						btn_delete_function.setVisibility(View.GONE);
						mFunction.is_entrant = "true";
						EventBus.getDefault().post(new FunctionEvent(json2Funciton(response.getResponseContent().toString()), EventBusCode.FUNCTION_JOIN));
						// "function_join" and "function_Quit" are the two actions
						// FunctionDetailEntrantsFragment's receiver listens for to reload its
						// member list.
						sendBroadCast("function_join");
					} else {
						UIHelper.makeToast(mContext, "加入失败");
					}
					break;
				case FunctionResponse.ACTIVITIES_Q:
					if (responseCode.equals("")) {
						btn_join_function.setVisibility(View.VISIBLE);
						btn_quit_function.setVisibility(View.GONE);
						btn_delete_function.setVisibility(View.GONE);
						mFunction.is_entrant = "false";
						sendBroadCast("function_Quit");
						EventBus.getDefault().post(new FunctionEvent(json2Funciton(response.getResponseContent().toString()), EventBusCode.FUNCTION_QUIT));
					} else {
						UIHelper.makeToast(mContext, "退出失败");
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Parses the text as one Funciton with Gson. Null input returns null.
	 */
	public Funciton json2Funciton(String json) {
		if (json == null) {
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Funciton>() {
		}.getType();
		return gson.fromJson(json, type);
	}

	/**
	 * Confirm sends the delete request. Cancel does nothing, so the activity is left untouched.
	 */
	private OnAlertDialogListener onDeleteFunctionAlertDialogListener = new OnAlertDialogListener() {

		@Override
		public void confirm() {
			mFunctionManger.activities_delete(mFunction,
					FunctionDetailDataFragment.class.getName());
		}

		@Override
		public void cancel() {

		}
	};

	@Override
	public void setFunction(Funciton function) {
		initData(function);
	}

	/**
	 * Puts the activity id under "function_id" and sends the action through the Context's
	 * sendBroadcast, not through the LocalBroadcastManager obtained in onAttach.
	 */
	private void sendBroadCast11(String action) {
		Intent intent = new Intent(action);
		Bundle data = new Bundle();
		data.putString("function_id", mFunction.id);
		intent.putExtras(data);
		mContext.sendBroadcast(intent);
	}

}

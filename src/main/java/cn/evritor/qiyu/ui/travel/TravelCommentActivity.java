/*
 * Shows the comment list of one travel entry, lets the user post a comment, and lets the user
 * delete a comment after a confirmation dialog. Every request goes through the TravelMananer
 * singleton, tagged with this class name, and replies come back in handleEvent; the callback is
 * registered in onCreate and unregistered in onDestroy. Successful list and post replies are
 * parsed off the UI thread by JsonParseTask, which merges the comments into mList, sorts it and
 * refreshes the adapter, while delete replies remove the remembered comment directly. Comment
 * count changes are posted as TravelEvent on the default EventBus. The travel entity must arrive
 * in the intent extras, because initViews reads its id for the first request.
 */
package cn.evritor.qiyu.ui.travel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.TravelCommentAdapter;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.AppConfig;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.data.BaseData;
import cn.evritor.qiyu.data.CommentData;
import cn.evritor.qiyu.entity.Comment;
import cn.evritor.qiyu.eventbus.TravelEvent;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.listener.OnAlertDialogListener;
import cn.evritor.qiyu.listener.OnItemViewClickListener;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.XListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游记评论
 * 
 */
public class TravelCommentActivity extends BaseActivity implements
		XListView.IXListViewListener, QiyuListener {

	@ViewInject(R.id.btn_reload)
	private Button btn_reload;
	@ViewInject(R.id.l_reload)
	private LinearLayout l_reload;

	@ViewInject(R.id.f_load)
	private FrameLayout f_load;

	@ViewInject(R.id.f_no_data)
	private FrameLayout f_no_data;
	/**
	 * Travel whose comments are shown, taken from the "travel_entity" extra and later replaced by
	 * the server copy after a successful post.
	 */
	private Travel4Json mTravel;

	@ViewInject(R.id.btn_send)
	private Button btn_send;
	@ViewInject(R.id.e_commemt)
	private EditText e_commemt;

	@ViewInject(R.id.list_comments)
	private XListView list_comments;

	private int type;

	public static final int TYPE_FUNCTION = 0;
	public static final int TYPE_TRAVEL = 1;
	public static final String TYPE_KEY = "type_key";
	private TravelMananer mTravelMananer;

	private TravelCommentAdapter commentAdapter;

	private String request_id;

	private String travelOwnerId;

	private final int REFLASH = 0;
	private final int ADDMORE = 1;
	private final int ADDONE = 2;

	/**
	 * Comments currently displayed and shared with each JsonParseTask; its size is also the
	 * starting position sent when loading more.
	 */
	private List<Comment> mList = new ArrayList<Comment>();

	private final int mPageSize = 20;

	private String mUserId;
	private View selectView;
	private Comment mDeleteComment;

	/**
	 * The adapter calls this with the tapped row's position, and nothing is removed locally here:
	 * the list changes only when a successful delete reply reaches handleEvent.
	 */
	private OnItemViewClickListener onItemViewClickListener = new OnItemViewClickListener() {

		@Override
		public void OnClick(View view, final int postion) {

			final Comment deleteComment = commentAdapter.getItem(postion);

			UIHelper.showAlertDailog("删除", "确认删除此评论", mContext,
					new OnAlertDialogListener() {

						@Override
						public void confirm() {
							// 删除游记评论
							mTravelMananer.travel_commment_delete(mTravel.id,
									deleteComment.id,
									TravelCommentActivity.class.getName());
							showProgressDialog();
							// Remembered so that handlerDataJsonDelete, run on the server's reply,
							// knows which entry to drop.
							mDeleteComment = deleteComment;
						}

						@Override
						public void cancel() {

						}
					});

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_travel_comments);
		super.onCreate(savedInstanceState);

		mTravelMananer = TravelMananer.getInstance(mContext);
		// The same class-name tag is passed with every request below, so the manager can route the
		// replies to handleEvent.
		mTravelMananer.registerCallback(this,
				TravelCommentActivity.class.getName());

		Bundle data = getIntent().getExtras();
		mUserId = PrefFactory.getUserPref().getUserId();

		if (data != null) {
			mTravel = (Travel4Json) data.getSerializable("travel_entity");
			request_id = data.getString("travel_commment_id");

		}

		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick(R.id.btn_send)
	private void sendComment(View v) {

		// The comment object carries only the text, and it is not added to the list here; the
		// TRAVEL_COMMENT reply supplies the stored version.
		if (StringUtil.isEmpty(e_commemt.getText().toString())) {
			showToast("评论内容不能为空");
		} else {
			Comment comment = new Comment();
			comment.comment = e_commemt.getText().toString();
			mTravelMananer
					.travel_commment(mTravel.id, comment,
							TravelCommentActivity.class.getName());
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		mServiceTitle.setText("游记评论");

		commentAdapter = new TravelCommentAdapter(mContext);
		// The owner id is given to the adapter only when both the travel and its owner are
		// present.
		if(mTravel != null && mTravel.owner != null ){
			commentAdapter.setTravelOwnerId(mTravel.owner.id);
		}
		commentAdapter.setOnItemViewClickListener(onItemViewClickListener);
		list_comments.setAdapter(commentAdapter);
		list_comments.setPullRefreshEnable(true);
		list_comments.setPullLoadEnable(true);
		list_comments.setXListViewListener(this);

		// The initial load is the same request as a pull-to-refresh, so its reply is handled as a
		// refresh.
		mTravelMananer.travel_commments(mTravel.id, 0, AppConfig.PAGE_SIZE,
				1, TravelCommentActivity.class.getName());
		showProgressDialog();

	}

	@Override
	public void finish() {
		super.finish();
	}

	private void showReload() {
		f_load.setVisibility(View.VISIBLE);
		l_reload.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		mTravelMananer.travel_commments(mTravel.id, 0, AppConfig.PAGE_SIZE,
				1, TravelCommentActivity.class.getName());
	}

	@Override
	public void onLoadMore() {
		// Where refresh passes 0, this passes the count already held, so with 20 comments loaded
		// the next page is asked for from 20.
		mTravelMananer.travel_commments(mTravel.id, mList.size(),
				AppConfig.PAGE_SIZE, 2,
				TravelCommentActivity.class.getName());
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// The progress indicator is dismissed for every callback, before the outcome is checked.
		dismissProgressBar();

		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i(" JsonResponse-----" + jr);
			LogUtils.i(" responseCode-----" + responseCode);
			LogUtils.i(" type-----" + type);
			if (response instanceof TravelResponse) {
				switch (type) {
				case TravelResponse.TRAVEL_COMMENTS:

					// An empty result code is treated as success for all three reply types.
					if (responseCode.equals("")) {
						int dataType = (Integer) response.getCallBackValue()
								.get("type");
						// A callback type of 1 gives parse mode 0, a type of 2 gives mode 1, and
						// any other value keeps mode 1; both modes are parsed the same way in
						// JsonParseTask.
						int hanleData = 1;
						if (dataType == 1) {
							hanleData = 0;
						} else if (dataType == 2) {
							hanleData = 1;
						}

						new JsonParseTask(hanleData, mList).execute(response
								.getResponseContent().toString());

					} else {
						// A failed list load shows the reload panel instead of touching the list.
						showReload();
					}

					break;
				case TravelResponse.TRAVEL_COMMENT:
					if (responseCode.equals("")) {
						int hanleData = ADDONE;

						new JsonParseTask(hanleData, mList).execute(response
								.getResponseContent().toString());

						// The input is cleared only after a successful post, so the text remains
						// available to resend after a failure.
						e_commemt.setText("");
					} else {
						UIHelper.makeToast(mContext, "发送失败！");
					}

					break;
				case TravelResponse.TRAVEL_COMMENT_DELETE:
					if (responseCode.equals("")) {
						if (mTravel != null && mTravel.comments != null) {
							// The count is decremented locally rather than refetched, and the new
							// value is posted so that subscribers can update their counts.
							mTravel.comments.total = mTravel.comments.total - 1;

							TravelEvent event = new TravelEvent(mTravel.id,
									EventBusCode.TRAVEL_COMMENT);
							event.valueMap.put("commentCount",
									mTravel.comments.total);
							EventBus.getDefault().post(event);
						}

						handlerDataJsonDelete();

					} else {
						UIHelper.makeToast(mContext, "删除失败！");
					}
					break;
				}
			}
		}
	}

	private void handlerDataJsonDelete() {

		// mDeleteComment is set only when the dialog is confirmed, so it refers to the comment chosen
		// in the latest confirmed delete.
		mList.remove(mDeleteComment);

		// Empty and non-empty states toggle the same two views as onPostExecute, so deleting the
		// last comment shows the no-data frame.
		if (mList.size() == 0) {
			f_no_data.setVisibility(View.VISIBLE);
			list_comments.setVisibility(View.GONE);
		} else {
			list_comments.setVisibility(View.VISIBLE);
			f_no_data.setVisibility(View.GONE);
		}

		commentAdapter.setList(mList);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the manager from calling back into a destroyed activity.
		mTravelMananer.unregisterCallback(this);
	}

	/**
	 * The list passed in is the activity's mList. onPostExecute appends the parsed comments to it
	 * and sorts it in place on the UI thread.
	 */
	class JsonParseTask extends AsyncTask<String, Void, List<Comment>> {
		/**
		 * Mode 0 or 1 reads the "result" array of the reply; mode 2 reads the whole reply as a
		 * travel and takes its top comments.
		 */
		private int mode;
		private List<Comment> list;
		/**
		 * Set only in mode 2 when the parsed travel has comments; it is applied on the UI thread
		 * in onPostExecute.
		 */
		private Travel4Json mData;

		public JsonParseTask(int mode, List<Comment> list) {
			this.mode = mode;
			this.list = list;
		}

		@Override
		protected List<Comment> doInBackground(String... params) {
			// Stays an empty list when parsing fails or the expected fields are missing, so
			// onPostExecute then adds nothing.
			List<Comment> list = new ArrayList<Comment>();

			if (mode == 2) {
				Travel4Json data = new Gson().fromJson(params[0].toString(),
						new TypeToken<Travel4Json>() {
						}.getType());
				if (data != null && data.comments != null) {

					TravelEvent event = new TravelEvent(data.id,
							EventBusCode.TRAVEL_COMMENT);
					// onPostExecute replaces the activity's travel with the server copy, so later
					// deletes adjust this copy's total.
					mData = data;
					event.valueMap.put("commentCount", data.comments.total);
					EventBus.getDefault().post(event);
				}

				if (data != null && data.comments != null
						&& data.comments.top != null) {
					list = data.comments.top;
				}

			} else if (mode == 1 || mode == 0) {

				// A missing "result" key or malformed JSON is caught here and leaves jsonArray
				// null, which yields the empty list.
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONObject(params[0])
							.getJSONArray("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonArray != null) {
					list = new Gson().fromJson(jsonArray.toString(),
							new TypeToken<List<Comment>>() {
							}.getType());
				}
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			// Runs on the UI thread, so mTravel is replaced here rather than in doInBackground.
			if (mData != null) {
				mTravel = mData;
			}

			// Only the items returned by CommentData.deleteCommentItem for the held list and the
			// new result are appended to the end of the held list.
			List<Comment> added = CommentData.deleteCommentItem(this.list, result);
			this.list.addAll(this.list.size(), added);

			// The whole list is sorted again after each merge, so appended pages and new posts
			// take their sorted place.
			CommentData.sortComment(this.list, BaseData.ORDER_DESC);

			mList = this.list;

			if (mList.size() == 0) {
				f_no_data.setVisibility(View.VISIBLE);
				list_comments.setVisibility(View.GONE);
			} else {
				list_comments.setVisibility(View.VISIBLE);
				f_no_data.setVisibility(View.GONE);
			}

			commentAdapter.setList(mList);
			// Both pull indicators are stopped, whichever action started the request.
			list_comments.stopRefresh();
			list_comments.stopLoadMore();
		}
	}

}

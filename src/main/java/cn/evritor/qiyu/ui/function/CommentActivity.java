/*
 * Shows the comment list for one item and lets the user post comments and, if they own the item,
 * delete them. All traffic goes through mFunctionManager as requests tagged with this class name,
 * and every reply comes back through handleEvent. onResume registers this activity and loads the
 * first page when isNeedReLoad is set; onPause unregisters it. handleEvent sends list and send
 * replies to JsonParseTask, which parses them off the main thread and merges the batch into mList,
 * and sends delete replies to handlerDataJsonDelete. isLoading stops refresh and load-more from
 * starting a list request while one is outstanding.
 */
package cn.evritor.qiyu.ui.function;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.CommentAdapter;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.data.BaseData;
import cn.evritor.qiyu.data.CommentData;
import cn.evritor.qiyu.entity.Comment;
import cn.evritor.qiyu.entity.CommentsParameters;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.listener.OnItemViewClickListener;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.DataUtil;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.XListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends FunctionBaseActivity implements XListView.IXListViewListener {
	/**
	 * Values of the TYPE_KEY extra; onCreate falls back to TYPE_FUNCTION when the key is absent.
	 */
	public static final int TYPE_FUNCTION = 0;
	public static final int TYPE_TRAVEL = 1;
	public static final String TYPE_KEY = "type_key";
	private int type;
	private String request_id;
	@ViewInject(R.id.f_load)
	private FrameLayout f_load;
	private List<Comment> mList = new ArrayList<Comment>();
	/**
	 * Twenty rows per page: this is the limit sent with each list request, and a page shorter than
	 * this sets isNoMore.
	 */
	private final int mPageSize = 20;
	private Funciton mFunction;
	private Travel mTravel;
	/**
	 * Starts true so the first onResume loads page one; onPause sets it again when a load was cut
	 * off, and JsonParseTask clears it to suppress the no-data toast once.
	 */
	private boolean isNeedReLoad = true;
	/**
	 * Set when a list request goes out and cleared at the top of handleEvent for any reply.
	 */
	private boolean isLoading;
	/**
	 * Set by JsonParseTask when a page returns fewer than mPageSize rows; after that, load-more
	 * only closes the footer.
	 */
	private boolean isNoMore = false;
	private CommentAdapter commentAdapter;
	private String mUserId;
	/**
	 * The single row whose delete button is showing, so the next long press or tap can hide it.
	 */
	private View selectView;
	@ViewInject(R.id.f_no_data)
	private FrameLayout f_no_data;
	@ViewInject(R.id.l_reload)
	private LinearLayout l_reload;
	/**
	 * Holds the comment between the delete request and its reply.
	 */
	private Comment mDeleteComment;
	@ViewInject(R.id.list_comments)
	private XListView list_comments;
	@ViewInject(R.id.e_commemt)
	private EditText e_commemt;
	@ViewInject(R.id.btn_reload)
	private Button btn_reload;
	@ViewInject(R.id.btn_send)
	private Button btn_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the base onCreate runs with these views
		// already in place.
		setContentView(R.layout.activity_function_comments);
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// The current user's id, compared with the owner's id in initViews to decide whether
		// delete controls are enabled.
		mUserId = PrefFactory.getUserPref().getUserId();
		if (b != null) {
			type = b.getInt(TYPE_KEY, TYPE_FUNCTION);
			if (type == TYPE_FUNCTION) {
				// For a function, request_id is the Function's own id; for a travel, it comes from
				// a separate string extra.
				mFunction = (Funciton) b.getSerializable("function");
				request_id = mFunction.id;
			} else if (type == TYPE_TRAVEL) {
				mTravel = (Travel) b.getSerializable("travel_entity");
				request_id = b.getString("travel_commment_id");
			}
		}
		isLoading = false;
		// Runs after the extras are read, so the owner check in initViews can see mFunction.
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering stops replies reaching a paused screen, so a list load still in flight is
		// treated as abandoned and is requested again on the next onResume.
		mFunctionManager.unregisterCallback(this);
		if (isLoading) {
			isLoading = false;
			isNeedReLoad = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tag is the class name, the same one every request in this activity passes.
		mFunctionManager.registerCallback(CommentActivity.this, CommentActivity.class.getName());
		if (isNeedReLoad) {
			// -1 selects offset "0", which is the first page.
			mFunctionManager.activities_comments(getCommentsParameters(-1), CommentActivity.class.getName());
			showProgressDialog();
			isNeedReLoad = false;
			isLoading = true;
		}
	}

	@OnClick(R.id.btn_send)
	private void sendComment(View v) {
		if (StringUtil.isEmpty(e_commemt.getText().toString())) {
			showToast("评论内容不能为空");
		} else {
			Comment mComment = new Comment();
			mComment.comment = e_commemt.getText().toString();
			// The reply comes back as FunctionResponse.COMMENTS_A and is merged by JsonParseTask
			// in mode 0.
			mFunctionManager.activities_comment(mFunction, mComment, CommentActivity.class.getName());
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		mServiceTitle.setText("活动评论");
		commentAdapter = new CommentAdapter(mContext, 2);
		// The long-press, tap and row-button listeners are attached only when the current user
		// owns the function, so other users see a list they cannot delete from.
		if (mFunction != null && mFunction.owner != null && mFunction.owner.id != null && mFunction.owner.id.equals(mUserId)) {
			list_comments.setOnItemLongClickListener(onItemLongClickListener);
			list_comments.setOnItemClickListener(onItemClickListener);
			commentAdapter.setOnItemViewClickListener(onItemViewClickListener);
		}
		list_comments.setAdapter(commentAdapter);
		// A pull-down calls onRefresh and a pull-up calls onLoadMore.
		list_comments.setPullRefreshEnable(true);
		list_comments.setPullLoadEnable(true);
		list_comments.setXListViewListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		isNeedReLoad = true;
	}

	private void showReload() {
		f_load.setVisibility(View.VISIBLE);
		l_reload.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// While another list load runs, the pull is ignored and the header is closed at once.
		if (!isLoading) {
			mFunctionManager.activities_comments(getCommentsParameters(-1), CommentActivity.class.getName());
			isLoading = true;
		} else {
			list_comments.stopRefresh();
		}

	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			if (isNoMore) {
				list_comments.stopLoadMore();
			} else {
				mFunctionManager.activities_comments(getCommentsParameters(1), CommentActivity.class.getName());
				isLoading = true;
			}
		} else {
			list_comments.stopRefresh();
		}

	}

	/**
	 * Maps -1 to offset "0" and any other value to the current row count. For example, with 40
	 * comments loaded, a load-more sends offset "40" and limit "20".
	 */
	private CommentsParameters getCommentsParameters(int load) {
		CommentsParameters mCommentsParameters = new CommentsParameters();
		mCommentsParameters.id = mFunction.id;
		if (load == -1) {
			mCommentsParameters.offset = "0";
		} else {
			mCommentsParameters.offset = String.valueOf(mList.size());
		}
		mCommentsParameters.limit = String.valueOf(mPageSize);
		return mCommentsParameters;
	}

	private void addMore(List<Comment> mListloat) {
		CommentData.sortComment(mListloat, BaseData.ORDER_DESC);
		int poi = CommentData.getAddTypeComment(mListloat, mList);
		if (poi == CommentData.ADD_TYPE_BUTTOM) {
			mList.addAll(mList.size(), mListloat);
		} else {
			mList.addAll(0, mListloat);
		}

	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// Cleared for every reply type, including send and delete replies.
		isLoading = false;
		super.handleEvent(resultCode, response);
		f_load.setVisibility(View.GONE);
		// When the base check fails, nothing below runs, and the overlay has already been hidden
		// above.
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse mJsonResponse = response.getResponseContent();
			String state = mJsonResponse.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i(" JsonResponse-----" + mJsonResponse);
			LogUtils.i(" responseCode-----" + state);
			LogUtils.i(" type-----" + type);
			if (response instanceof FunctionResponse) {
				switch (type) {
				// comment list loaded
				case FunctionResponse.COMMENTS:
					// An empty result code means success in all three cases; here mode 1 parses
					// the "result" array of the reply.
					if (state.equals("")) {
						JsonParseTask mJsonParseTask = new JsonParseTask(
								1, mList);
						mJsonParseTask.execute(response.getResponseContent()
								.toString());
					} else {
						showReload();
					}
					break;
				// comment sent
				case FunctionResponse.COMMENTS_A:
					if (state.equals("")) {
						// Mode 0 parses the whole reply as a Function and merges its latest
						// comments; the input box is cleared only after a successful send.
						JsonParseTask mJsonParseTask = new JsonParseTask(
								0, mList);
						mJsonParseTask.execute(response.getResponseContent()
								.toString());
						e_commemt.setText("");
					} else {
						UIHelper.makeToast(mContext, "发送失败！");
					}
					break;

				// comment deleted
				case FunctionResponse.COMMENTS_D:
					if (state.equals("")) {
						handlerDataJsonDelete((FunctionResponse) response);
					} else {
						UIHelper.makeToast(mContext, "删除失败！");
					}
					break;
				}
			}
		}
	}

	/**
	 * A plain tap on any row only hides the delete button that a long press exposed.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (selectView != null) {
				Button btn_delete = (Button) selectView
						.findViewById(R.id.btn_delete);
				btn_delete.setVisibility(View.GONE);
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true consumes the long press, so it does not also fire the item click.
			switch (parent.getId()) {
			case R.id.list_comments:
				// Hides the previous row's button, shows this row's button, and remembers this
				// row.
				if (selectView != null) {
					Button btn_delete = (Button) selectView
							.findViewById(R.id.btn_delete);
					btn_delete.setVisibility(View.GONE);
				}
				Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
				btn_delete.setVisibility(View.VISIBLE);
				selectView = view;
				break;
			default:
				break;
			}
			return true;
		}
	};
	private OnItemViewClickListener onItemViewClickListener = new OnItemViewClickListener() {
		@Override
		public void OnClick(View v, int postion) {
			// The adapter's row 0 is its send row, so mList index is one less.
			Comment mComment = mList.get(postion - 1);
			mFunctionManager.activities_comment_delete(
					mFunction, mComment,
					CommentActivity.class.getName());
			// The comment is kept until the delete reply arrives, and handlerDataJsonDelete removes
			// it. A second delete before the reply replaces it.
			mDeleteComment = mComment;
			showProgressDialog("正在删除");
		}
	};

	private void handlerDataJsonDelete(FunctionResponse mFunctionResponse) {
		// Removes the first element equal to the stored comment; if no delete was requested,
		// mDeleteComment is null and nothing is removed.
		mList.remove(mDeleteComment);
		// An empty list swaps the list view for the no-data frame.
		if (mList.size() == 0) {
			f_no_data.setVisibility(View.VISIBLE);
			list_comments.setVisibility(View.GONE);
		} else {
			list_comments.setVisibility(View.VISIBLE);
			f_no_data.setVisibility(View.GONE);
		}
		commentAdapter.setList(mList);
	}

	/**
	 * Parses one reply on a background thread and, back on the main thread, merges the parsed
	 * comments into the list it was given, sorts that list newest first and pushes it to the
	 * adapter. Mode 0 reads a Function body; mode 1 reads a "result" array and may set isNoMore.
	 */
	class JsonParseTask extends AsyncTask<String, Void, List<Comment>> {
		private final int REFLASH = 0;
		private final int UPDATELIST = 1;
		private int mode;
		/**
		 * This is mList itself, passed from handleEvent, so merges change the activity's list in
		 * place.
		 */
		private List<Comment> list;

		public JsonParseTask(int Mode, List<Comment> list) {
			this.mode = Mode;
			this.list = list;
		}

		@Override
		protected List<Comment> doInBackground(String... data) {
			List<Comment> mComments = new ArrayList<Comment>();
			// A send reply carries the whole Function; comments.top is used only when every link
			// in the chain is non-null, and otherwise the result is an empty list.
			if (mode == REFLASH) {
				Gson gson = new Gson();

				Funciton mFuciton = gson.fromJson(data[0].toString(),
						new TypeToken<Funciton>() {
						}.getType());
				if (mFuciton != null && mFuciton.comments != null
						&& mFuciton.comments.top != null)
					mComments = mFuciton.comments.top;

			} else if (mode == UPDATELIST) {
				JSONArray mJsonArray = null;
				try {
					// On a JSONException the trace is printed, mJsonArray stays null and an empty
					// list is returned.
					mJsonArray = new JSONObject(data[0]).getJSONArray("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (mJsonArray != null) {
					Gson gson = new Gson();
					mComments = gson.fromJson(mJsonArray.toString(),
							new TypeToken<List<Comment>>() {
							}.getType());
					// For example, 12 rows against a page size of 20 marks the end of the data.
					if (mComments.size() < mPageSize) {
						isNoMore = true;
					}
				}
			}
			return mComments;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			// The batch is merged into the list here, so an empty merged batch triggers the
			// no-data toast.
			result = DataUtil.deleteCommentItem(list, result);
			addMore(result);
			// Sorts the whole list after merging, so newest-first order holds whichever end the
			// batch joined.
			DataUtil.sortComment(list, DataUtil.ORDER_DESC);
			if (result == null || result.size() == 0) {
				// An empty batch raises the no-data toast unless isNeedReLoad is set, in which
				// case the flag is just cleared.
				if (isNeedReLoad) {
					isNeedReLoad = false;
				} else {
					UIHelper.makeToast(mContext, "没有数据了");
				}
			}
			mList = list;
			if (mList.size() == 0) {
				f_no_data.setVisibility(View.VISIBLE);
				list_comments.setVisibility(View.GONE);
			} else {
				list_comments.setVisibility(View.VISIBLE);
				f_no_data.setVisibility(View.GONE);
			}
			commentAdapter.setList(mList);
			// Both the header and the footer are closed, because the task does not know which
			// gesture started the load.
			list_comments.stopRefresh();
			list_comments.stopLoadMore();
		}

		/**
		 * Sorts the batch first. A result of ADD_TYPE_BUTTOM from getAddTypeComment appends it; any
		 * other value puts it at the front.
		 */
		private void addMore(List<Comment> mListloat) {
			CommentData.sortComment(mListloat, BaseData.ORDER_DESC);
			int poi = CommentData.getAddTypeComment(mListloat, list);
			if (poi == CommentData.ADD_TYPE_BUTTOM) {
				list.addAll(list.size(), mListloat);
			} else {
				list.addAll(0, mListloat);
			}
		}
	}
}

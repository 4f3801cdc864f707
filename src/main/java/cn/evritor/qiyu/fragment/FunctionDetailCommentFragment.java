/*
 * Shows the comment list for one function and lets the user post and delete comments. Each request
 * goes through mFunctionManger, which is registered under this class name in onAttach, and each
 * reply comes back to handleEvent, which branches on the response type: add, delete or page fetch.
 * Comment pages are parsed in JsonParseTask off the UI thread. The task merges each batch into the
 * shared comment list and sorts it, and then gives the list to the adapter on the UI thread. After
 * a successful add or delete, the updated function is also posted on EventBus. mFunction must be
 * set, either before attach or through setFunction, before any request can be built.
 */
package cn.evritor.qiyu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.CommentAdapter;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.data.BaseData;
import cn.evritor.qiyu.data.CommentData;
import cn.evritor.qiyu.entity.Comment;
import cn.evritor.qiyu.entity.CommentsParameters;
import cn.evritor.qiyu.eventbus.FunctionEvent;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.listener.OnItemViewClickListener;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.DataUtil;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.CommentSendDialog;
import cn.evritor.qiyu.view.CommentSendDialog.OnDialogListener;
import cn.evritor.qiyu.view.XListView;
import cn.evritor.qiyu.view.XListView.IXListViewListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as mMainView, mContext, mFunction and mFunctionManger are used here but not
 * declared, so they come from FunctionBaseFragment.
 */
public class FunctionDetailCommentFragment extends FunctionBaseFragment
		implements OnClickListener, IXListViewListener {

	private final String TAG = FunctionDetailCommentFragment.class
			.getSimpleName();

	private EditText e_commemt;
	private Button btn_send;
	private TextView tv_function_name;
	private TextView tv_commit_num;
	private XListView list_function_comments;
	private FrameLayout f_comments_info;

	private CommentAdapter commentAdapter;

	private LinearLayout l_loading_failed;
	private LinearLayout l_loading_data;
	private LinearLayout l_no_data;
	private Button btn_reload_data;

	/**
	 * Read by onAttach and initData. While it is false, either path starts the first-page request.
	 */
	private boolean isLoadedData;

	/**
	 * The shared comment list. JsonParseTask gets this same object, changes it in the background,
	 * and onPostExecute assigns it back and hands it to the adapter. List positions in the click
	 * handlers are mapped onto its indexes.
	 */
	private List<Comment> mList = new ArrayList<Comment>();

	/**
	 * 选中的View
	 */
	private View selectView;

	/**
	 * 当前用户的Id
	 */
	private String mUserId;

	/**
	 * 分页，每页20条
	 */
	private final int mPageSize = 20;
	/**
	 * Created lazily in showCommentsWIndow and reused after that. It is dismissed when an add
	 * succeeds.
	 */
	private CommentSendDialog commmentsPopupDialog;

	/**
	 * 当前删除的下标
	 */
	private Comment mDeleteComment;

	/**
	 * The user id is read once, here. The long-press ownership check compares against this value.
	 */
	public FunctionDetailCommentFragment() {
		mUserId = PrefFactory.getUserPref().getUserId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mMainView = inflater.inflate(R.layout.fragment_function_detial_comment,
				container, false);

		tv_function_name = (TextView) mMainView
				.findViewById(R.id.tv_function_name);

		tv_commit_num = (TextView) mMainView.findViewById(R.id.tv_commit_num);

		list_function_comments = (XListView) mMainView
				.findViewById(R.id.list_function_comments);

		l_loading_failed = (LinearLayout) mMainView
				.findViewById(R.id.l_loading_failed);
		l_no_data = (LinearLayout) mMainView.findViewById(R.id.l_no_data);
		l_loading_data = (LinearLayout) mMainView
				.findViewById(R.id.l_loading_data);

		f_comments_info = (FrameLayout) mMainView
				.findViewById(R.id.f_comments_info);

		btn_send = (Button) mMainView.findViewById(R.id.btn_send);
		btn_reload_data = (Button) mMainView.findViewById(R.id.btn_reload_data);

		e_commemt = (EditText) mMainView.findViewById(R.id.e_commemt);
		commentAdapter = new CommentAdapter(mContext, 1);
		list_function_comments.setAdapter(commentAdapter);
		setListener();
		return mMainView;
	}

	/**
	 * Registering before the request means the reply, sent under the same class-name key, reaches
	 * handleEvent. If mFunction is still null, the first load waits until setFunction calls
	 * initData.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mFunctionManger.registerCallback(this, getClass().getName());
		if (mFunction != null && !isLoadedData) {
			mFunctionManger.activities_comments(getCommentsParameters(-1),
					getClass().getName());

			showLoadPage();
		}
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

		list_function_comments.setOnItemClickListener(onItemClickListener);

		list_function_comments
				.setOnItemLongClickListener(onItemLongClickListener);

		btn_reload_data.setOnClickListener(this);

		/** 发送评论 */
		btn_send.setOnClickListener(this);

		commentAdapter.setOnItemViewClickListener(onItemViewClickListener);

		// Pull-to-refresh calls onRefresh and pull-to-load calls onLoadMore, and both come back as
		// COMMENTS responses.
		list_function_comments.setPullRefreshEnable(true);
		list_function_comments.setPullLoadEnable(true);
		list_function_comments.setXListViewListener(this);
		list_function_comments.setFooterDividersEnabled(true);
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// A plain tap hides any delete button left visible by an earlier long press.
			if (selectView != null) {
				Button secc_btn_detele = (Button) selectView
						.findViewById(R.id.btn_delete);

				secc_btn_detele.setVisibility(View.GONE);
			}
			// Position 1 is the send row, so tapping it opens the comment dialog.
			if (position == 1) {
				showCommentsWIndow();
			}
		}
	};

	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			switch (parent.getId()) {
			case R.id.list_function_comments:

				if (selectView != null) {
					Button secc_btn_detele = (Button) selectView
							.findViewById(R.id.btn_delete);
					secc_btn_detele.setVisibility(View.GONE);
				}

				if (position <= 1) {
					return false;
				}

				// Positions 0 and 1 are the list header and the send row, so row n maps to mList
				// index n - 2. The bounds check skips footer rows past the data.
				if (position - 2 < mList.size()) {

					Comment item = (Comment) mList.get(position - 2);

					// The delete button appears only for the comment's author or the function's
					// owner. For example, a long press at position 4 checks mList index 2.
					if (mUserId.equals(item.commenter.id)
							|| mUserId.equals(mFunction.owner.id)) {
						Button btn_delete = (Button) view
								.findViewById(R.id.btn_delete);
						btn_delete.setVisibility(View.VISIBLE);
						selectView = view;
					}

				}
				break;
			}
			// Returning true consumes the long press so the item click does not also fire.
			// Positions 0 and 1 returned false above.
			return true;
		}
	};

	private OnItemViewClickListener onItemViewClickListener = new OnItemViewClickListener() {

		@Override
		public void OnClick(View view, int postion) {
			// The adapter reports its own index, which counts its send row 0, so mList index is
			// one less.
			Comment comment = mList.get(postion - 1);
			showDeleteDialog(comment, postion - 1);
		}
	};

	/**
	 * Called through setFunction. The count label is set only after onCreateView has created it,
	 * which is why tv_commit_num is checked for null.
	 */
	private void initData(Funciton f) {
		mFunction = f;
		if (mFunction != null && !isLoadedData) {
			mFunctionManger.activities_comments(getCommentsParameters(-1),
					getClass().getName());
			if (mFunction.comments != null && tv_commit_num != null) {
				tv_commit_num.setText("(" + mFunction.comments.total + ")");
			}
		}
	}

	/**
	 * @param add
	 *            : -1为刷新，其他为加载更多
	 */
	private CommentsParameters getCommentsParameters(int add) {
		// Offsets are sent as strings. A refresh sends offset "0". Any other add value means load
		// more: with 20 comments loaded, it sends offset "20" and limit "20".
		CommentsParameters parameters = new CommentsParameters();
		parameters.id = mFunction.id;

		if (add == -1) {
			parameters.offset = "0";
		} else {
			parameters.offset = mList.size() + "";
		}
		parameters.limit = mPageSize + "";
		return parameters;
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// The progress dialog and the loading panel are cleared before the result is checked, so a
		// failed reply also leaves the data page showing.
		dismissProgressBar();
		showDataPage();
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i(" JsonResponse-----" + jr);
			LogUtils.i(" responseCode-----" + responseCode);
			LogUtils.i(" type-----" + type);

			if (response instanceof FunctionResponse) {
				switch (type) {
				// Reply to posting a comment. The body is a whole function, so mFunction is
				// replaced with the server's copy.
				case FunctionResponse.COMMENTS_A: {
					mFunction = json2Funciton(response.getResponseContent()
							.toString());
					if (responseCode.equals("")) {
						// A successful add re-parses the returned function's comments.top in
						// REFLASH mode and merges them into mList, instead of inserting the posted
						// text locally.
						new JsonParseTask(JsonParseTask.REFLASH, mList)
								.execute(response.getResponseContent()
										.toString());
						if (commmentsPopupDialog != null) {
							commmentsPopupDialog.dismiss();
						}
						EventBus.getDefault().post(
								new FunctionEvent(mFunction,
										EventBusCode.FUNCTION_COMMENT_ADD));
					} else {
						UIHelper.makeToast(mContext, "发送失败！");
					}
					// The count label follows the server's comments.total whether or not the add
					// succeeded.
					if (mFunction.comments != null) {
						tv_commit_num.setText("(" + mFunction.comments.total
								+ ")");
					}
				}
					break;
				// Reply to a delete. On success the recorded mDeleteComment is removed and other
				// listeners are told through EventBus.
				case FunctionResponse.COMMENTS_D:
					mFunction = json2Funciton(response.getResponseContent()
							.toString());
					if (responseCode.equals("")) {
						handlerDataJsonDelete((FunctionResponse) response);
						EventBus.getDefault().post(
								new FunctionEvent(mFunction,
										EventBusCode.FUNCTION_COMMENT_DELETE));
					} else {
						UIHelper.makeToast(mContext, "删除失败！");
					}
					if (mFunction.comments != null) {
						tv_commit_num.setText("(" + mFunction.comments.total
								+ ")");
					}
					break;
				// Reply to a page fetch, for either refresh or load more. Both pull indicators are
				// stopped here, and again in onPostExecute once parsing is done.
				case FunctionResponse.COMMENTS:

					if (responseCode.equals("")) {
						new JsonParseTask(JsonParseTask.UPDATELIST, mList)
								.execute(response.getResponseContent()
										.toString());

					}
					list_function_comments.stopLoadMore();
					list_function_comments.stopRefresh();
					break;
				default:
					break;
				}
			}

		}
	}

	@Override
	public void setFunction(Funciton function) {
		initData(function);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No listener for this id is set in setListener, so only a listener registered somewhere
		// else would reach this branch.
		case R.id.btn_join_function:

			mFunctionManger.activities_join(mFunction,
					FunctionDetailCommentFragment.class.getName());

			break;

		// Posts the inline box's text. The reply arrives in handleEvent as COMMENTS_A.
		case R.id.btn_send:
			/** 发布评论． */
			if (StringUtil.isEmpty(e_commemt.getText().toString())) {
				showToast("评论内容不能为空");
			} else {
				Comment comment = new Comment();
				comment.comment = e_commemt.getText().toString();
				mFunctionManger.activities_comment(mFunction, comment,
						FunctionDetailCommentFragment.class.getName());
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		mFunctionManger.activities_comments(getCommentsParameters(-1),
				FunctionDetailCommentFragment.class.getName());
	}

	@Override
	public void onLoadMore() {
		mFunctionManger.activities_comments(getCommentsParameters(1),
				FunctionDetailCommentFragment.class.getName());
	}

	private void showNoDataInfo() {
		f_comments_info.setVisibility(View.VISIBLE);
		l_no_data.setVisibility(View.VISIBLE);
		l_loading_data.setVisibility(View.GONE);
		l_loading_failed.setVisibility(View.GONE);
	}

	/**
	 * 显示重新加载
	 */
	private void showRetry() {
		f_comments_info.setVisibility(View.VISIBLE);
		l_no_data.setVisibility(View.GONE);
		l_loading_data.setVisibility(View.GONE);
		l_loading_failed.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示数据页面
	 */
	private void showDataPage() {
		f_comments_info.setVisibility(View.GONE);
	}

	/**
	 * 显示正在加载页面
	 */
	private void showLoadPage() {
		f_comments_info.setVisibility(View.VISIBLE);
		l_no_data.setVisibility(View.GONE);
		l_loading_data.setVisibility(View.VISIBLE);
		l_loading_failed.setVisibility(View.GONE);
	}

	/**
	 * Parses a reply into comments and merges them into the list it was given. doInBackground
	 * filters the parsed batch against the existing list through DataUtil.deleteCommentItem, adds
	 * it with addMore, and then sorts the whole list in descending order.
	 */
	class JsonParseTask extends AsyncTask<String, Void, List<Comment>> {
		final static int REFLASH = 0;
		final static int UPDATELIST = 1;
		private int mode;
		private List<Comment> list;

		public JsonParseTask(int mode, List<Comment> list) {
			this.mode = mode;
			this.list = list;
		}

		@Override
		protected List<Comment> doInBackground(String... params) {
			List<Comment> resultList = new ArrayList<Comment>();
			// REFLASH expects a whole function object and takes comments.top. UPDATELIST expects
			// an object with a "result" array. If either is missing, the batch stays empty and
			// only the sort runs.
			if (mode == REFLASH) {
				Gson gson = new Gson();
				Funciton fuciton = gson.fromJson(params[0].toString(),
						new TypeToken<Funciton>() {
						}.getType());

				if (fuciton != null && fuciton.comments != null
						&& fuciton.comments.top != null) {
					resultList = fuciton.comments.top;
				}
			} else if (mode == UPDATELIST) {
				JSONArray array = null;
				try {
					array = new JSONObject(params[0]).getJSONArray("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (array != null) {
					Gson gson = new Gson();
					resultList = gson.fromJson(array.toString(),
							new TypeToken<List<Comment>>() {
							}.getType());
				}
			}
			resultList = DataUtil.deleteCommentItem(list, resultList);
			addMore(resultList);
			DataUtil.sortComment(list, DataUtil.ORDER_DESC);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			// Runs on the UI thread. list is the mList object passed in the constructor, so the
			// adapter receives the merged and sorted data.
			mList = list;
			commentAdapter.setList(mList);
			list_function_comments.stopRefresh();
			list_function_comments.stopLoadMore();
		}

		/**
		 * Sorts the new batch first. It goes at the end of the list only when getAddTypeComment
		 * returns ADD_TYPE_BUTTOM; any other value puts it at the front.
		 */
		private void addMore(List<Comment> addList) {
			CommentData.sortComment(addList, BaseData.ORDER_DESC);
			if (CommentData.getAddTypeComment(addList, list) == CommentData.ADD_TYPE_BUTTOM) {
				list.addAll(list.size(), addList);
			} else {
				list.addAll(0, addList);
			}
		}
	}

	private void handlerDataJsonDelete(FunctionResponse response) {
		// Removes the comment chosen in showDeleteDialog. The list is changed only after the server
		// confirms.
		mList.remove(mDeleteComment);
		// Deleting the last comment switches to the no-data panel. Otherwise the list stays
		// visible and that panel is hidden.
		if (mList.size() == 0) {
			showNoDataInfo();
		} else {
			list_function_comments.setVisibility(View.VISIBLE);
			l_no_data.setVisibility(View.GONE);
		}
		commentAdapter.setList(mList);
	}

	/**
	 * 删除评论
	 * 
	 * @param comment
	 * @param position
	 */
	private void showDeleteDialog(final Comment comment, final int position) {

		// Cancel only closes the dialog. Confirm sends the delete request and shows a progress
		// dialog, which handleEvent dismisses when the reply arrives.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("确认")
				.setMessage("确定删除此评论吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mFunctionManger.activities_comment_delete(mFunction,
								comment,
								FunctionDetailCommentFragment.class.getName());
						// Only the comment is recorded here. Its row is removed later in
						// handlerDataJsonDelete, and only if the server accepts the delete.
						mDeleteComment = comment;
						showProgressDialog("正在删除");
					}
				});
		builder.show();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, replies under this key no longer reach handleEvent, so the fragment's
		// views are not touched.
		mFunctionManger.unregisterCallback(this);
	}

	private OnDialogListener onDialogListener = new OnDialogListener() {

		@Override
		public void onConfirmed(String comment) {
			// The same empty check as the inline send button. A valid text is sent as a new
			// Comment, and its reply is handled as COMMENTS_A.
			if (StringUtil.isEmpty(comment)) {
				showToast("评论内容不能为空");
			} else {
				Comment cComment = new Comment();
				cComment.comment = comment;
				mFunctionManger.activities_comment(mFunction, cComment,
						FunctionDetailCommentFragment.class.getName());
			}
		}
	};

	private void showCommentsWIndow() {
		// The first call builds the dialog and wires it to onDialogListener. Later calls reuse
		// that same instance.
		if (commmentsPopupDialog == null) {
			commmentsPopupDialog = new CommentSendDialog(mContext);
			commmentsPopupDialog.setCallBackListener(onDialogListener);
		}
		// Clears the text left from any earlier post before the dialog is shown again.
		commmentsPopupDialog.clearComment();
		commmentsPopupDialog.show();
		UIHelper.showSoftInput(commmentsPopupDialog.getEditText(), 500);
	}

	/**
	 * JSON转成Function
	 * 
	 * @param json
	 * @return
	 */
	public Funciton json2Funciton(String json) {
		// Returns null when the input is null. Otherwise Gson maps the JSON onto a Funciton.
		return json == null ? null : new Gson().fromJson(json,
				new TypeToken<Funciton>() {
				}.getType());
	}
}

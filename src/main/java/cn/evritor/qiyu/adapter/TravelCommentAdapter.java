/*
 * Shows comments on a travel as rows with the commenter's rounded avatar, a bold nickname followed
 * by the comment text, a timestamp and a delete button. The signed-in user's id is read from
 * preferences once, at construction. Together with travelOwnerId from setTravelOwnerId, it decides
 * which rows show the delete button. setList copies comments into the adapter's own list and
 * refreshes, and delete clicks reach onItemViewClickListener with the row position. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.entity.Comment;
import cn.evritor.qiyu.listener.OnItemViewClickListener;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TravelCommentAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<Comment> list = new ArrayList<Comment>();

	/**
	 * This adapter uses the shared ImageLoader.getInstance loader rather than one passed in by the
	 * caller.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	protected DisplayImageOptions mOptions;
	/**
	 * The id is captured once, so if the signed-in user changes, a new adapter is needed for the
	 * delete check to follow.
	 */
	private String mUserId;
	private OnItemViewClickListener onItemViewClickListener;

	/**
	 * Until setTravelOwnerId is called this is null, and only the user's own comments get a delete
	 * button.
	 */
	private String travelOwnerId;

	public TravelCommentAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mUserId = PrefFactory.getUserPref().getUserId();
		// For avatars, the default head picture stands in for empty URIs, loading and failed
		// loads, and RoundedBitmapDisplayer(200) rounds the bitmap corners.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defualt_head_picture)
				.showImageOnLoading(R.drawable.defualt_head_picture)
				.showImageOnFail(R.drawable.defualt_head_picture)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}

	public int getCount() {
		return list.size();
	}

	public Comment getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Comment item = list.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_travel_comments_view,
					null);
			holder = new ViewHolder();

			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.img = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.btn_del = (Button) convertView
					.findViewById(R.id.btn_delete);
			holder.commented_at = (TextView) convertView
					.findViewById(R.id.btn_delete);

			holder.v_divider = convertView.findViewById(R.id.v_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// rebind on every call so a recycled row reports its current position
		final ViewHolder clickHolder = holder;
		holder.btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemViewClickListener != null) {
					onItemViewClickListener.OnClick(clickHolder.btn_del,
							position);
				}
			}
		});
		// nicknameLastIdx marks where the "nickname:" prefix ends. For example, nickname "abc"
		// gives "abc:" and index 4, so characters 0 to 4 are bold and the rest is normal. With no
		// nickname the index stays 0 and no spans are set.
		int nicknameLastIdx = 0;
		StringBuffer commentString = new StringBuffer();
		if (item.commenter != null
				&& !StringUtil.isEmpty(item.commenter.nickname)) {
			commentString.append(item.commenter.nickname + ":");
			nicknameLastIdx = commentString.length();
		}
		commentString.append(item.comment);
		int lastIdx = commentString.length();
		Spannable WordtoSpan = new SpannableString(commentString.toString());
		if (nicknameLastIdx != 0) {

			WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
					nicknameLastIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),
					nicknameLastIdx, lastIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		holder.content.setText(WordtoSpan);

		try {
			// A ParseException from commented_at leaves the time blank instead of failing the
			// whole row.
			Date commented_at_date = ISO8601.toCalendar(item.commented_at)
					.getTime();
			holder.time.setText(DateUtil.format(commented_at_date,
					"yyyy-MM-dd HH:mm"));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.time.setText("");
		}

		if (item != null && item.commenter != null
				&& !StringUtil.isEmpty(item.commenter.avatar)) {
			// Avatars whose URL contains the fixed host string go through displayEncrypImage with
			// the URL from getUrlByDownloadToken; all other avatars load directly.
			if (item.commenter.avatar.contains("photo.cdn-host.example")) {
				mImageLoader.displayEncrypImage(item.commenter.avatar,
						QiniuUploadUitls.getUrlByDownloadToken(item.commenter.avatar),
						holder.img, mOptions);
			} else {
				mImageLoader.displayImage(item.commenter.avatar, holder.img,
						mOptions);
			}

		} else {
			// A null URI makes the loader show the empty-URI image, which here is the default head
			// picture.
			mImageLoader.displayImage(null, holder.img, mOptions);
		}

		holder.v_divider.setVisibility(View.VISIBLE);

		// Delete is shown only when the commenter id equals the signed-in user's id or the travel
		// owner's id. A missing commenter or id hides it. Every branch sets the visibility, so a
		// recycled row never keeps a stale state.
		if (item.commenter != null
				&& !StringUtil.isEmpty(item.commenter.id)) {
			if (item.commenter.id.equals(mUserId)
					|| item.commenter.id.equals(travelOwnerId)) {
				holder.btn_del.setVisibility(View.VISIBLE);
			} else {
				holder.btn_del.setVisibility(View.GONE);
			}
		} else {
			holder.btn_del.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView time;
		public TextView content;
		public ImageView img;
		public TextView commented_at;
		public View v_divider;
		public Button btn_del;
	}

	/**
	 * This returns the adapter's own list, so changes made through it need notifyDataSetChanged to
	 * appear.
	 */
	public List<Comment> getList() {
		return list;
	}

	/**
	 * list must not be null, because ArrayList.addAll throws NullPointerException on null; the
	 * contents are copied, not the list object.
	 */
	public void setList(List<Comment> list) {
		this.list.clear();
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	public OnItemViewClickListener getOnItemViewClickListener() {
		return onItemViewClickListener;
	}

	public void setOnItemViewClickListener(
			OnItemViewClickListener onItemViewClickListener) {
		this.onItemViewClickListener = onItemViewClickListener;
	}

	/**
	 * Setting the owner does not refresh anything; visible rows pick up the new owner the next
	 * time they are bound.
	 */
	public void setTravelOwnerId(String travelOwnerId) {
		this.travelOwnerId = travelOwnerId;
	}

}

/*
 * Renders a group's members as avatar-and-name cells, optionally followed by one delete-button
 * cell. setList copies the members and, when deletion is allowed, appends one blank Entrant that
 * getView recognizes only by its last position and draws as the delete icon instead of a member.
 * setShow toggles per-member delete badges and redraws. The image loader and display options start
 * unset and arrive only through setmImageLoader and setmOptions, so both must be set before
 * getView draws a member cell.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.entity.Entrant;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊成员适配器
 * 
 */
public class EntransAdapter extends BaseAdapter {

	private final String TAG = "FunctionEntransAdapter";
	/**
	 * The adapter owns this list: setList copies into it rather than keeping the caller's list,
	 * while getList hands out this same instance, including any trailing blank entry.
	 */
	private List<Entrant> list = new ArrayList<Entrant>();
	private LayoutInflater inflater;
	private Context mContext;
	private boolean isCanDelete;
	private boolean isShow = false;
	/**
	 * Read once in the constructor; getView compares it with each member's id so the current user
	 * never gets a delete badge.
	 */
	private String mUserId;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;
	private int mode;

	public EntransAdapter(Context mContext, boolean isCanDelete) {
		super();
		this.mContext = mContext;
		this.isCanDelete = isCanDelete;
		inflater = LayoutInflater.from(mContext);
		this.mUserId = PrefFactory.getUserPref().getUserId();
	}

	class ViewHolder {
		public ImageView img_photo;
		public TextView name;
		public ImageView img_delete;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Entrant getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Entrant item = list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_entrant_view, null);
			viewHolder = new ViewHolder();
			viewHolder.img_photo = (ImageView) convertView
					.findViewById(R.id.img_photo);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);

			viewHolder.img_delete = (ImageView) convertView
					.findViewById(R.id.img_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The trailing slot is judged only by position and the current isCanDelete, so it lines up
		// with the blank entry setList added while isCanDelete held; e.g. three members give four
		// rows and row 3 shows the delete icon.
		if (list.size() - 1 == position && isCanDelete) {
			viewHolder.img_photo
					.setImageResource(R.drawable.btn_entrant_delete_icon);
			viewHolder.name.setText("");
			viewHolder.img_delete.setVisibility(View.GONE);
		} else {

			if (item.entrant == null
					|| StringUtil.isEmpty(item.entrant.avatar)) {
				// A null URI makes the loader fall back to whatever empty-URI image mOptions
				// defines, replacing any avatar left on a recycled view.
				mImageLoader
						.displayImage(null, viewHolder.img_photo, mOptions);
			} else {

				// Avatars hosted on photo.cdn-host.example go through
				// QiniuUploadUitls.getUrlByDownloadToken; any other avatar URL is passed to the
				// loader unchanged.
				if (item.entrant.avatar.contains("photo.cdn-host.example")) {
					

					mImageLoader.displayEncrypImage(item.entrant.avatar,
							QiniuUploadUitls
									.getUrlByDownloadToken(item.entrant.avatar),
							viewHolder.img_photo, mOptions);

				} else {
					mImageLoader.displayImage(item.entrant.avatar,
							viewHolder.img_photo, mOptions);
				}

			}
			viewHolder.name.setVisibility(View.VISIBLE);
			if (item.entrant != null) {
				viewHolder.name.setText(item.entrant.nickname);
			} else {
				viewHolder.name.setText("");
			}

			if (isShow) {
				// Badges show only while isShow is true, and then only for members that have
				// entrant data and are not the current user.
				if (item.entrant == null || mUserId.equals(item.entrant.id)) {
					viewHolder.img_delete.setVisibility(View.GONE);
				} else {
					viewHolder.img_delete.setVisibility(View.VISIBLE);
				}
				
			} else {
				viewHolder.img_delete.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	public List<Entrant> getList() {
		return list;
	}

	public void setList(List<Entrant> list) {
		this.list.clear();
		this.list.addAll(list);
		// An empty list gets no trailing cell, so an empty group shows nothing rather than a lone
		// delete button.
		if (this.list.size() > 0 && isCanDelete) {
			this.list.add(new Entrant());
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置控件隐藏状态
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
		notifyDataSetChanged();
	}

	/**
	 * 获得控件隐藏状态
	 * 
	 * @return
	 */
	public boolean isShow() {
		return isShow;
	}

	/**
	 * 设置头像是否可以删除
	 */
	public void setCanDelete(boolean isCanDelete) {
		// Only stores the flag without redrawing; the trailing blank entry is added or left out
		// only on the next setList.
		this.isCanDelete = isCanDelete;
	}

	/**
	 * 获得头像是否可以删除
	 * 
	 * @return
	 */
	public boolean isCanDelete() {
		return isCanDelete;
	}

	public DisplayImageOptions getmOptions() {
		return mOptions;
	}

	public void setmOptions(DisplayImageOptions mOptions) {
		this.mOptions = mOptions;
	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}

	public void setmImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

}

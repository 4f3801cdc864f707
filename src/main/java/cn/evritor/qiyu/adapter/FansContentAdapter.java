/*
 * Lists people as round avatars with nicknames. setAdapter replaces the adapter's own copy of the
 * rows and redraws; getView reads each row's profile for the name and avatar, loading remote
 * avatars through a download-token URL and treating any other avatar as a local file. The caller
 * supplies the image loader, while the display options are built in the constructor.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.gson.entity.Person4Json;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发聊天页面适配器（群聊，好友）
 * 
 */
public class FansContentAdapter extends BaseAdapter {
	private List<Person4Json> mList = new ArrayList<Person4Json>();
	private Context mContext;
	private DisplayImageOptions options2;

	protected ImageLoader mImageLoader;

	/**
	 * 构造函数（使用上下文 Context）
	 * 
	 * @param mContext
	 */
	public FansContentAdapter(Context mContext, ImageLoader mImageLoader) {
		
		this.mContext = mContext;
		this.mImageLoader=mImageLoader;

		// Corner radius 200 rounds the avatar; the default head picture covers both empty URIs and
		// failed loads, with a separate placeholder while loading.
		options2 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defualt_head_picture)
				.showImageOnLoading(R.drawable.map_image_loading)
				.showImageOnFail(R.drawable.defualt_head_picture)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();		
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Person4Json getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chat_fans_item, null);
			viewHolder = new ViewHolder();
			viewHolder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.user_image = (ImageView) convertView
					.findViewById(R.id.user_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null row or missing profile blanks the name, so a recycled view never keeps the
		// previous person's nickname.
		if (mList.get(position) != null && mList.get(position).profile != null) {
			viewHolder.user_name.setText(mList.get(position).profile.nickname);
		} else {
			viewHolder.user_name.setText("");
		}
		if (mList.get(position) != null
				&& mList.get(position).profile != null
				&& !StringUtil
						.isEmpty(mList.get(position).profile.avatar)) {
			if (mList.get(position).profile.avatar.startsWith("http:")
					|| mList.get(position).profile.avatar.startsWith("https:")) {
				mImageLoader.displayEncrypImage(
						mList.get(position).profile.avatar,
						QiniuUploadUitls.getUrlByDownloadToken(mList.get(
								position).profile.avatar), viewHolder.user_image,
						options2);
				LogUtils.e("mImageLoader :" + mList.get(position).profile.avatar);
			} else {
				mImageLoader.displayImage("file://"
						+ mList.get(position).profile.avatar,
						viewHolder.user_image, options2);
			}
		} else {
			// With no avatar a null URI is passed, so the empty-URI default head picture is shown
			// in place of anything a recycled view held.
			mImageLoader.displayImage(null, viewHolder.user_image, options2);
		}

		return convertView;
	}

	/**
	 * 设置列表数据并刷新
	 * 
	 * @param data
	 */
	public void setAdapter(List<Person4Json> data) {

		// data must not be null, since addAll is called on it directly; its rows are copied, so
		// later changes to the caller's list do not reach the adapter.
		mList.clear();
		mList.addAll(data);

		notifyDataSetChanged();

	}

	/**
	 * 界面跳转
	 */
	public void jumpToPage(Class<?> activity, Bundle bundle, boolean isFinish,
			int requestCode) {
		// Starts the given activity from the adapter's context with the bundle's extras attached;
		// a null activity class does nothing.
		if (activity != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, activity);
			if (bundle != null) {
				intent.putExtras(bundle);
			}

			mContext.startActivity(intent);

		}
	}

	/**
	 * viewholder对象
	 */
	public static class ViewHolder {
		private TextView user_name;
		private ImageView user_image;
	}

}

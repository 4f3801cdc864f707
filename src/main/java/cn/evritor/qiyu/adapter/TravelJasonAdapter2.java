/*
 * Lays out Travel4Json records as feed cards. Each card has a 16:9 route image with the city, a
 * title, the start time, the distance, like and comment counts, and the owner's rounded avatar.
 * The constructor builds two sets of display options, one for route images and one for avatars.
 * getView recycles rows through a ViewHolder stored in the view tag. setAdapter copies a new list
 * in and refreshes, and jumpToPage is a separate helper that starts an activity from the adapter's
 * context.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TravelJasonAdapter2 extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<Travel4Json> mList = new ArrayList<Travel4Json>();
	/**
	 * Route image options: the map placeholder covers empty URIs, loading and failed loads, and
	 * corners are rounded by 5.
	 */
	private DisplayImageOptions options;
	/**
	 * Avatar options: the default head picture covers empty URIs, loading and failed loads, and
	 * corners are rounded by 200.
	 */
	private DisplayImageOptions options2;

	private String cityName;
	protected ImageLoader mImageLoader;

	public TravelJasonAdapter2(Context context, ImageLoader mImageLoader) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.mImageLoader = mImageLoader;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.map_image_loading)
				.showImageOnLoading(R.drawable.map_image_loading)
				.showImageOnFail(R.drawable.map_image_loading)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defualt_head_picture)
				.showImageOnLoading(R.drawable.defualt_head_picture)
				.showImageOnFail(R.drawable.defualt_head_picture)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Travel4Json getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_travel_view2, null);
			holder = new ViewHolder();

			holder.tv_path_layout = (RelativeLayout) convertView
					.findViewById(R.id.tv_path_layout);
			holder.total_miles = (TextView) convertView
					.findViewById(R.id.total_miles);
			holder.city_name = (TextView) convertView
					.findViewById(R.id.city_name);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.date_text);
			holder.user_image = (ImageView) convertView
					.findViewById(R.id.user_image);
			holder.tv_path = (ImageView) convertView.findViewById(R.id.tv_path);
			holder.like_count = (TextView) convertView
					.findViewById(R.id.like_count);
			holder.message_count = (TextView) convertView
					.findViewById(R.id.message_count);
			holder.info_layout = (RelativeLayout) convertView
					.findViewById(R.id.info_layout);
			// The half-transparent background is set once, at inflation, since it does not depend
			// on the item.
			holder.info_layout.setBackgroundResource(R.drawable.corner_alpha_half);

			convertView.setTag(holder);

			// These tags hold the position the row had when it was inflated; rebinding a recycled
			// row does not change them.
			holder.user_image.setTag(position);
			holder.tv_path.setTag(position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is reapplied on every bind: the width is the device width and the height 9/16 of
		// it, e.g. 720 px gives 405 px.
		holder.tv_path_layout.setLayoutParams(new LinearLayout.LayoutParams(
				FusionField.devicePixelsWidth,
				(FusionField.devicePixelsWidth * 9) / 16));

		Travel4Json item = mList.get(position);
		LogUtils.i(item.date_s + (item.owner != null ? item.owner.nickname : null));
		// A missing title falls back to the raw date_s string followed by a fixed suffix.
		if (item.title != null) {
			holder.user_name.setText(item.title);
		} else {
			holder.user_name.setText(item.date_s + " 的骑行");
		}
		if (item.comments != null) {
			LogUtils.i("*******&&&&77777" + item.comments.total);
			holder.message_count
					.setText(new StringBuilder().append(item.comments.total)
							.toString());
		} else {
			holder.message_count.setText("0");
			LogUtils.i("000000000000000000000");
		}
		// A like count of zero or below, or a missing like object, displays "0".
		if (item.like != null && item.like.count > 0) {
			holder.like_count
					.setText(new StringBuilder().append(item.like.count)
							.toString());
		} else {
			holder.like_count.setText("0");
		}
		// Metres are converted to kilometres with two decimals, e.g. 2500 shows "2.50"; the field
		// is blank when there is no distance.
		if (item.distance != null)
			holder.total_miles.setText(String.format("%.2f",item.distance.total
					/ 1000f));
		else
			holder.total_miles.setText("");
		try {
			Date day = ISO8601.toCalendar(item.date_s).getTime();
			holder.tv_date.setText(DateUtil.format(day, "yyyy-MM-dd HH:mm"));
		} catch (ParseException e) {
			holder.tv_date.setText("");
			e.printStackTrace();
		}

		// Route thumbnails go to the loader unchanged, with no scheme check. Without a thumbnail
		// the placeholder shows and the city is cleared, so a recycled row doesn't keep stale
		// text.
		if (item != null && item.route != null
				&& !StringUtil.isEmpty(item.route.thumbnail)) {
			mImageLoader.displayImage(item.route.thumbnail, holder.tv_path,
					options);

			holder.city_name.setText(item.route.city);
		} else {
			mImageLoader.displayImage(null, holder.tv_path, options);
			holder.city_name.setText("");
		}

		if (item != null && item.owner != null
				&& !StringUtil.isEmpty(item.owner.avatar)) {
			if (item.owner.avatar.startsWith("http:")
					|| item.owner.avatar.startsWith("https:")) {
				mImageLoader.displayEncrypImage(item.owner.avatar,
						QiniuUploadUitls.getUrlByDownloadToken(item.owner.avatar),
						holder.user_image, options2);
				LogUtils.e("mImageLoader :" + item.owner.avatar);
			} else {
				mImageLoader.displayImage("file://" + item.owner.avatar,
						holder.user_image, options2);
			}
		} else {
			mImageLoader.displayImage(null, holder.user_image, options2);
		}

		return convertView;
	}

	/**
	 * list must not be null, since addAll throws on null; its items are copied into the adapter's
	 * own list.
	 */
	public void setAdapter(List<Travel4Json> list) {
		this.mList.clear();
		this.mList.addAll(list);
		this.notifyDataSetChanged();
	}

	public static class ViewHolder {
		private TextView total_miles;
		private TextView city_name;
		private TextView user_name;
		private TextView tv_date;
		private ImageView user_image;
		private ImageView tv_path;
		private RelativeLayout tv_path_layout;
		private TextView message_count;
		private TextView like_count;
		private RelativeLayout info_layout;
		
	}

	/**
	 * Builds an explicit intent for clazz from mContext, adds the bundle's extras when a bundle is
	 * given, and starts the activity; a null clazz does nothing.
	 */
	public void jumpToPage(Class<?> clazz, Bundle bundle, boolean closeCurrent,
			int requestCode) {
		if (clazz != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, clazz);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			mContext.startActivity(intent);
		}
	}

}

/*
 * Binds a list of Travel4Json records to list rows. Each row shows the title, the distance in
 * kilometres, a formatted start time, a route thumbnail loaded through the injected ImageLoader,
 * and a marker for records flagged as fake. setAdapter swaps in the data and triggers a redraw,
 * and getView then reads rows by position, reusing inflated rows through a ViewHolder kept in each
 * row's tag. A click on a row's upload-status view is passed on, with the row position, to an
 * OnItemViewClickListener if one is set.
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
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.listener.OnItemViewClickListener;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TravelJsonAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 before setAdapter. setAdapter replaces this reference with
	 * the caller's list instead of copying it.
	 */
	private List<Travel4Json> mList = new ArrayList<Travel4Json>();
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	protected ImageLoader mImageLoader;
	private OnItemViewClickListener onItemViewClickListener;
	
	/**
	 * These options are used for every thumbnail load in getView, including the loads with a null
	 * URI.
	 */
	public TravelJsonAdapter(Context mContext, ImageLoader mImageLoader,  DisplayImageOptions options) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.options = options;
		this.mImageLoader = mImageLoader;
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.map_image_loading)
		.showImageOnLoading(R.drawable.map_image_loading)
		.showImageOnFail(R.drawable.map_image_loading).cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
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
		// Views are looked up once per inflated row and cached in the tag. A recycled convertView
		// reuses that holder, so every field below must be set on each call, or the row keeps
		// values from its previous item.
		ViewHolder holder;
		Travel4Json item = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_travel_view, null);
			holder = new ViewHolder();
			holder.travel_name = (TextView) convertView.findViewById(R.id.tv_travel_name);
			holder.instance = (TextView) convertView.findViewById(R.id.tv_instance);
			holder.date_s = (TextView) convertView.findViewById(R.id.tv_date_start);
			holder.img_map = (ImageView) convertView.findViewById(R.id.img_map);
			holder.un_upload = (TextView) convertView.findViewById(R.id.tv_riding_upload_status);
			holder.v_divier = convertView.findViewById(R.id.v_divier);
			holder.img_isfake = (ImageView) convertView.findViewById(R.id.img_isfake);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.travel_name.setText(item.title);
		// Distance text is blanked when no distance object exists. Example: total 12345 gives
		// "12.35".
		if(item.distance != null){
			holder.instance.setText(String.format("%.2f", item.distance.total/1000f));
		}else{
			holder.instance.setText("");
		}		
		try {
			// date_s is parsed as ISO 8601 and shown as year-month-day hour:minute. A string that
			// fails to parse blanks the field instead of leaving text from a recycled row.
			holder.date_s.setText(DateUtil.format(ISO8601.toCalendar(item.date_s).getTime(), "yyyy-MM-dd HH:mm"));
		} catch (ParseException e) {
			holder.date_s.setText("");
			e.printStackTrace();
		}
		// Only a thumbnail starting with "http:" or "https:" is loaded. With no route, an empty or any other
		// thumbnail, a null URI goes to the loader, which then uses the passed options for the empty case.
		if(item != null && item.route != null && !StringUtil.isEmpty(item.route.thumbnail)){
			if(item.route.thumbnail.startsWith("http:") || item.route.thumbnail.startsWith("https:")){
				mImageLoader.displayImage(item.route.thumbnail, holder.img_map, options);
			}else{
				mImageLoader.displayImage(null, holder.img_map, options);
			}
		}else{
			mImageLoader.displayImage(null, holder.img_map, options);
		}
		// Only the exact string "true" shows the fake marker; null, empty or any other value hides
		// it.
		if(item != null && !StringUtil.isEmpty(item.is_fake)){
			if(("true").equals(item.is_fake)){
				holder.img_isfake.setVisibility(View.VISIBLE);
			}else{
				holder.img_isfake.setVisibility(View.GONE);
			}
		}else{
			holder.img_isfake.setVisibility(View.GONE);
		}	
		// holder is assigned in two branches, so it is copied into a final local for the anonymous
		// listener to capture.
		final ViewHolder holder1 = holder;
		// Each bind replaces the previous listener, so a recycled row reports its current
		// position. With no listener set, a click does nothing.
		holder.un_upload.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				if(onItemViewClickListener != null){
					onItemViewClickListener.OnClick(holder1.un_upload, position);
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView instance;
		public TextView time;
		public TextView date_s;
		public TextView travel_name;
		private ImageView img;
		private TextView un_upload;
		private View v_divier;
		private ImageView img_map;
		private ImageView img_isfake;
	}
	
	/**
	 * The list must not be null, because getCount and getView use it without a check. Later
	 * changes the caller makes to the same list appear when the view next refreshes.
	 */
	public void setAdapter(List<Travel4Json> list){
		mList = list;
		notifyDataSetChanged();
	}
}

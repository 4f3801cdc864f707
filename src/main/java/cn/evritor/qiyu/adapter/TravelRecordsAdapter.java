/*
 * Shows ride history rows built from TravelRecord4Json items: a two-line date, calories, distance
 * and duration. setList copies the given records into an internal list and refreshes, and getView
 * reads that list by position, reusing inflated rows through a ViewHolder stored in each row's
 * tag.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.data.TravelRecord4JsonData;
import cn.evritor.qiyu.gson.entity.TravelRecord4Json;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TravelRecordsAdapter extends BaseAdapter {
	private final String TAG = "TravelHistoryAdapter";
	private Context mContext;
	private LayoutInflater inflater;
	private List<TravelRecord4Json> list = new ArrayList<TravelRecord4Json>();
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader;
	private int mode;
	public TravelRecordsAdapter(Context context, int mode){
		mContext = context;
		this.mode = mode;
		inflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TravelRecord4Json getItem(int position) {
		return list.get(position);
	}

	@Override 
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		TravelRecord4Json item = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_history_view1, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_calories = (TextView) convertView.findViewById(R.id.tv_calories);
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.r_blank_view = (RelativeLayout) convertView.findViewById(R.id.r_blank_view);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The record's UTC time string is parsed as ISO 8601, and Html.fromHtml turns the br tag
		// into a line break, putting the year on one line and month/day on the next. Any exception
		// while getting, parsing or formatting the time blanks the date instead of keeping the
		// recycled row's text.
		try {
			Date day = ISO8601.toCalendar(TravelRecord4JsonData.getUTCTime(item)).getTime();
			viewHolder.tv_date.setText(Html.fromHtml(DateUtil.getYear(day)+"<br>"+DateUtil.getMonth(day))+"/"+DateUtil.getDay(day));
		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.tv_date.setText("");
		}
		viewHolder.tv_calories.setText(String.format("%.2f", item.calories));
		// Distance is divided by 1000 through Arith.div and shown with two decimals, the same
		// format used for calories.
		viewHolder.tv_distance.setText(String.format("%.2f", Arith.div(item.distance,1000)));
		// duration is truncated to a whole long before DateUtil formats it.
		viewHolder.tv_time.setText(DateUtil.diffDateFormatString3((long)item.duration)+"");
		// Set on every bind, so a recycled row always shows the spacer.
		viewHolder.r_blank_view.setVisibility(View.VISIBLE);
		return convertView;
	}

	class ViewHolder{
		TextView tv_date;
		TextView tv_calories;
		TextView tv_distance;
		TextView tv_time;
		RelativeLayout r_blank_view;
	}

	/**
	 * Returns the live internal list, not a copy; after changing it, notifyDataSetChanged is
	 * needed to refresh.
	 */
	public List<TravelRecord4Json> getList() {
		return list;
	}

	/**
	 * Copies the records, so the caller's list stays separate. The old items are cleared first, so
	 * a null argument empties the adapter before addAll throws.
	 */
	public void setList(List<TravelRecord4Json> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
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

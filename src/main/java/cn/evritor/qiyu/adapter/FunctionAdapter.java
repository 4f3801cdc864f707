/*
 * Shows activity cards with a route thumbnail, title, organizer, start address, distance, comment
 * and participant counts, start time and up to five tag slots. The constructor and setAdapter copy
 * the given list into the adapter's own, and getView fills each card from one Funciton, parsing
 * its ISO 8601 start and end dates to set the time text and decide which status tags appear. The
 * user id, read once at construction, decides the creator tag, and the display options used for
 * thumbnails are the ones built in the constructor with a small corner radius.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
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
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FunctionAdapter extends BaseAdapter {
	private List<Funciton> functionList = new ArrayList<Funciton>();
	private Context mContext;
	LayoutInflater inflater;
	private String mUserId;

	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;

	/**
	 * The list is copied, so a null list just starts the adapter empty.
	 */
	public FunctionAdapter(Context mContext, List<Funciton> functionList,
			ImageLoader mImageLoader, DisplayImageOptions mOptions) {
		super();
		this.mContext = mContext;
		if (functionList != null) {
			this.functionList.addAll(functionList);
		}

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mUserId = PrefFactory.getUserPref().getUserId();
		this.mImageLoader = mImageLoader;
		this.mOptions = mOptions;
		this.mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.map_image_loading)
				.showImageOnLoading(R.drawable.map_image_loading)
				.showImageOnFail(R.drawable.map_image_loading)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(8)).build();
	}

	/**
	 * Clears and refills from mListItems; a null argument leaves the adapter empty rather than
	 * failing.
	 */
	public void setAdapter(List<Funciton> mListItems) {

		functionList.clear();

		if (mListItems != null) {
			functionList.addAll(mListItems);
		}

		notifyDataSetChanged();

	}

	class ViewHolder {
		ImageView image;
		RelativeLayout r_image;
		TextView tv_title;
		TextView tv_time;
		TextView tv_release;
		TextView tv_address;
		TextView tv_join;
		TextView tv_topic;
		TextView tv_tag1;
		TextView tv_tag2;
		TextView tv_tag3;
		TextView tv_tag4;
		TextView tv_tag5;
		TextView tv_distance;
	}

	@Override
	public int getCount() {

		return ((functionList == null) || functionList.size() <= 0) ? 0
				: functionList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHold = null;
		int addViewIndex = 0;
		// Rebuilt on every call in slot order tag1 to tag5, so addViewIndex always points at the
		// leftmost unused slot.
		List<TextView> viewList = new ArrayList<TextView>();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_function_view, parent,
					false);
			viewHold = new ViewHolder();
			viewHold.image = (ImageView) convertView
					.findViewById(R.id.function_iamge);

			viewHold.r_image = (RelativeLayout) convertView
					.findViewById(R.id.r_image);
			viewHold.tv_title = (TextView) convertView
					.findViewById(R.id.tv_function_name);
			viewHold.tv_time = (TextView) convertView
					.findViewById(R.id.tv_start_time);
			viewHold.tv_release = (TextView) convertView
					.findViewById(R.id.tv_release_name);
			viewHold.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHold.tv_join = (TextView) convertView
					.findViewById(R.id.tv_jion_num);
			viewHold.tv_topic = (TextView) convertView
					.findViewById(R.id.tv_topic_num);
			viewHold.tv_tag1 = (TextView) convertView
					.findViewById(R.id.tv_tag1);
			viewHold.tv_tag2 = (TextView) convertView
					.findViewById(R.id.tv_tag2);
			viewHold.tv_tag3 = (TextView) convertView
					.findViewById(R.id.tv_tag3);
			viewHold.tv_tag4 = (TextView) convertView
					.findViewById(R.id.tv_tag4);
			viewHold.tv_tag5 = (TextView) convertView
					.findViewById(R.id.tv_tag5);
			viewHold.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			// 图片区域宽为屏宽减去边距，高宽比 9:16
			int imagewidth = FusionField.devicePixelsWidth
					- UIHelper.dip2px(mContext, 20);
			// For example, with devicePixelsWidth 1080 and a 20dp margin that dip2px turns into
			// 60px, the box is 1020 by 1020*9/16 = 573 pixels, integer division dropping the
			// fraction; sizing happens only on inflation, since recycled views keep these params.
			int imageHeight = (FusionField.devicePixelsWidth - UIHelper
					.dip2px(mContext, 20)) * 9 / 16;
			viewHold.r_image.setLayoutParams(new LinearLayout.LayoutParams(
					imagewidth, imageHeight));

		} else {
			viewHold = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(viewHold);
		viewList.add(viewHold.tv_tag1);
		viewList.add(viewHold.tv_tag2);
		viewList.add(viewHold.tv_tag3);
		viewList.add(viewHold.tv_tag4);
		viewList.add(viewHold.tv_tag5);

		Funciton item = functionList.get(position);
		viewHold.tv_title.setText(item.title);

		if (item.owner == null || StringUtil.isEmpty(item.owner.nickname)) {
			viewHold.tv_release.setText("");
		} else {
			viewHold.tv_release.setText(item.owner.nickname);
		}

		if (item.route != null && !StringUtil.isEmpty(item.route.distance)) {
			// distance must be a numeric string; it is divided by 1000 and shown with two decimals
			// plus km, e.g. "1500" becomes "1.50km", while zero hides the label, as does a missing
			// route or distance.
			double distance = Double.parseDouble(item.route.distance) / 1000d;
			if (distance != 0) {
				viewHold.tv_distance.setVisibility(View.VISIBLE);
				viewHold.tv_distance.setText(String.format("%.2f", distance)
						+ "km");
			} else {
				viewHold.tv_distance.setVisibility(View.GONE);
			}

		} else {
			viewHold.tv_distance.setVisibility(View.GONE);
		}

		if (item.location != null && item.location.start != null
				&& !StringUtil.isEmpty(item.location.start.name)) {
			viewHold.tv_address.setText(item.location.start.name);
		} else {
			viewHold.tv_address.setText("");
		}

		if (item.comments != null) {
			// comments.total is shown as given; without a comments object a zero count is shown
			// instead.
			viewHold.tv_topic.setText(item.comments.total + " 评论");
		} else {
			viewHold.tv_topic.setText("0  评论");
		}

		if (item.entrants != null
				&& !StringUtil.isEmpty(item.entrants.total)) {
			viewHold.tv_join.setText("已经有" + item.entrants.total + "人参加");
		} else {
			viewHold.tv_join.setText("还没有人参加");
		}
		// A route thumbnail is loaded through its download-token URL; without one, the null URI
		// shows map_image_loading, which mOptions uses for empty URIs, loading and failure alike.
		if (item.route != null && !StringUtil.isEmpty(item.route.thumbnail)) {

			mImageLoader.displayEncrypImage(item.route.thumbnail,
					QiniuUploadUitls.getUrlByDownloadToken(item.route.thumbnail),
					viewHold.image, mOptions);
		} else {
			mImageLoader.displayImage(null, viewHold.image, mOptions);
		}
		Date startData = null;
		// A failed start parse leaves startData null, which blanks the time text and drops both
		// the in-progress and today tags.
		try {
			startData = ISO8601.toCalendar(item.date_s).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Date endData = null;
		// A failed end parse leaves endData null, which drops only the in-progress tag.
		try {
			endData = ISO8601.toCalendar(item.date_e).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// All five slots are hidden first so a recycled card shows only tags set in this call.
		for (TextView view : viewList) {
			view.setVisibility(View.GONE);
		}

		// The first slot goes to the user's role: the owner gets the create tag whether or not
		// is_entrant is "true", and a non-owner gets the join tag only when it is; any other
		// is_entrant value, null included, counts as not joined.
		if ("true".equals(item.is_entrant)) {
			if (item.owner != null && mUserId.equals(item.owner.id)) {
				viewList.get(addViewIndex).setVisibility(View.VISIBLE);
				viewList.get(addViewIndex).setText("创建");
				viewList.get(addViewIndex).setBackgroundResource(
						R.drawable.corner_function_create_bg);
			} else {
				viewList.get(addViewIndex).setVisibility(View.VISIBLE);
				viewList.get(addViewIndex).setText("参与");
				viewList.get(addViewIndex).setBackgroundResource(
						R.drawable.corner_function_join_bg);
			}
			addViewIndex++;
		} else {
			if (item.owner != null && mUserId.equals(item.owner.id)) {
				viewList.get(addViewIndex).setVisibility(View.VISIBLE);
				viewList.get(addViewIndex).setText("创建");
				viewList.get(addViewIndex).setBackgroundResource(
						R.drawable.corner_function_create_bg);
				addViewIndex++;
			}
		}
		// In progress means now lies strictly between start and end; e.g. a start an hour ago and
		// an end in an hour adds this tag right after any role tag.
		if (startData != null && endData != null) {
			Date now = new Date();
			if (startData.getTime() < now.getTime()
					&& endData.getTime() > now.getTime()) {
				viewList.get(addViewIndex).setVisibility(View.VISIBLE);
				viewList.get(addViewIndex).setText("进行中");
				viewList.get(addViewIndex).setBackgroundResource(
						R.drawable.corner_function_start_bg);
				addViewIndex++;
			}
		}
		// The time reads as date, weekday and hour-minute joined by commas; the today tag is the
		// last one added, so at most three of the five slots are ever used.
		if (startData != null) {
			viewHold.tv_time.setText(DateUtil.format(startData, "yyyy.MM.dd")
					+ "," + DateUtil.getWeekDayString(startData) + ","
					+ DateUtil.getHourMinute(startData));
			if (DateUtil.isSameDay(startData, new Date())) {
				viewList.get(addViewIndex).setVisibility(View.VISIBLE);
				viewList.get(addViewIndex).setText("今天");
				viewList.get(addViewIndex).setBackgroundResource(
						R.drawable.corner_function_today_bg);
				addViewIndex++;
			}

		} else {
			viewHold.tv_time.setText("");
		}
		return convertView;
	}

}

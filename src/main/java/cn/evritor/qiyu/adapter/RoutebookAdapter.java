/*
 * Binds a list of RouteBook entries to list rows, each showing a 16:9 route map image, the title,
 * an id label, the distance and a relative creation date. The caller supplies the image loader and
 * display options at construction and hands over data through setAdapter, which also triggers a
 * refresh. getView then reads the stored list by position. The loader can be replaced later with
 * setmImageLoader, and only rows bound after that use the new one.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.gson.entity.RouteBook;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class RoutebookAdapter extends BaseAdapter{

	private final String TAG = "RouteAdapter";
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * setAdapter replaces this list rather than copying into it; it must be non-null, since
	 * getCount reads its size.
	 */
	private List<RouteBook> mlist = new ArrayList<RouteBook>();
	private DisplayImageOptions options;
	protected ImageLoader mImageLoader;

	public RoutebookAdapter(Context context,ImageLoader mImageLoader,DisplayImageOptions options) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.options = options;
		this.mImageLoader = mImageLoader;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public RouteBook getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RouteBook item = mlist.get(position);

		// A new row is inflated on every call, and the holder only groups that row's views
		// locally, so nothing from an earlier row carries over.
		View view = inflater.inflate(R.layout.item_route_book_view, null);
		ViewHolder holder = new ViewHolder();
		holder.route_id = (TextView) view.findViewById(R.id.tv_routeId);
		holder.travel_name = (TextView) view.findViewById(R.id.tv_travel_name);
		holder.instance = (TextView) view.findViewById(R.id.tv_instance);
		holder.date_s = (TextView) view.findViewById(R.id.tv_date_start);
		holder.img_map = (ImageView) view.findViewById(R.id.img_map);
		holder.v_divier = view.findViewById(R.id.v_divier);
		
		// The image is the full device width and 9/16 of it high, e.g. 1080 px wide gives
		// 1080*9/16 = 607 px after integer division.
		holder.img_map.setLayoutParams(new FrameLayout.LayoutParams(
				FusionField.devicePixelsWidth, (FusionField.devicePixelsWidth*9)/16));

		if (item != null
				&& item.route.thumbnail != null && !StringUtil.isEmpty(item.route.thumbnail)) {
			if ( item.route.thumbnail.startsWith("http:") || item.route.thumbnail.startsWith("https:")) {
				mImageLoader.displayEncrypImage(item.route.thumbnail, item.route.thumbnail,
						holder.img_map, options);
			}else {
				mImageLoader.displayImage("file://"+item.route.thumbnail,
						holder.img_map, options);
			}
			holder.img_map.setTag(item.route.thumbnail);
		} else {
			// With no thumbnail the tag is cleared and the loader gets an empty URI, so the
			// display options decide what shows.
			holder.img_map.setTag("");
			mImageLoader.displayImage("",
					holder.img_map, options);
		}

		if (item != null) {
			holder.travel_name.setText(item.title);
			holder.route_id.setText(" 编号:"+item.book_id);
			//半透明
			holder.route_id.getBackground().setAlpha(128);
			
			// The distance string is parsed and passed with 1000 to Arith.div, and the result is
			// printed with two decimals; a null or non-numeric distance, or any failure in the
			// division, shows "0.00" instead.
			try {
				double dis = Arith.div(Float.parseFloat(item.distance),
						1000d);
				holder.instance
						.setText(String.format("%.2f", dis));
			} catch (Exception e) {
				e.printStackTrace();
				holder.instance.setText("0.00");
			}

			// created_at is parsed as ISO 8601 and shown as a relative date; an empty or
			// unparsable value leaves the field blank.
			if (!StringUtil.isEmpty(item.created_at)) {
				try {
					holder.date_s.setText(DateUtil.friendlyDate(ISO8601
							.toCalendar(item.created_at).getTime()));
				} catch (ParseException e) {
					holder.date_s.setText("");
					e.printStackTrace();
				}
			} else {
				holder.date_s.setText("");
			}
		}
		return view;
	}

	/**
	 * The adapter keeps the caller's list object itself, so later changes to it appear after the
	 * next notifyDataSetChanged.
	 */
	public void setAdapter(List<RouteBook> list){
		mlist = list;
		this.notifyDataSetChanged();
	}
	
	public static class ViewHolder {
		public TextView travel_name;
		public TextView instance;
		public TextView date_s;
		public ImageView img;
		public ImageView img_map;
		private LinearLayout l_content;
		private View v_divier;
		private TextView un_upload;
		public TextView route_id;
	}
	
	public void setmImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}
}

/*
 * Binds Travel records to reusable list rows showing the title, the distance in kilometres, the
 * start time and a route thumbnail. Rows recycle convertView, and a ViewHolder stored as the view
 * tag means the view lookups run once per inflated row. The isLocal flag, set through setLocal,
 * chooses how date_s is parsed. setAdapter copies a new list into the adapter's own list and
 * refreshes. Clicks on the upload-status view are forwarded to onItemViewClickListener with the
 * row position whenever a listener is present.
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
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.listener.OnItemViewClickListener;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TravelAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The adapter owns this list; setAdapter clears and refills it rather than replacing it.
	 */
	private List<Travel> mList = new ArrayList<Travel>();
	private DisplayImageOptions options;
	protected ImageLoader mImageLoader;
	/**
	 * False means date_s is ISO 8601 text; true means it is in the SQL-style format read by
	 * DateUtil.parseDatebySqlDateFormate.
	 */
	private boolean isLocal = false;
	private OnItemViewClickListener onItemViewClickListener;

	public TravelAdapter(Context context, ImageLoader mImageLoader,
			DisplayImageOptions options) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.options = options;
		this.mImageLoader = mImageLoader;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Travel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Travel item = mList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_travel_view, null);
			holder = new ViewHolder();
			holder.travel_name = (TextView) convertView
					.findViewById(R.id.tv_travel_name);
			holder.instance = (TextView) convertView
					.findViewById(R.id.tv_instance);
			holder.date_s = (TextView) convertView
					.findViewById(R.id.tv_date_start);
			holder.img_map = (ImageView) convertView.findViewById(R.id.img_map);
			holder.un_upload = (TextView) convertView.findViewById(R.id.tv_riding_upload_status);
			holder.v_divier = convertView.findViewById(R.id.v_divier);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The final copy lets the click listener below reach this row's holder.
		final ViewHolder fholder = holder;

		holder.travel_name.setText(item.title);
		// total is in metres, e.g. 2500 becomes 2500/1000f = 2.5 and shows as "2.50"; with no
		// distance object the field is blank.
		if (item.distance != null) {
			holder.instance.setText(String.format("%.2f", item.distance.total
					/ 1000f));
		} else {
			holder.instance.setText("");
		}

		try {
			// Both branches print yyyy-MM-dd HH:mm, and a ParseException from either one blanks
			// the field.
			if (!isLocal) {
				holder.date_s.setText(DateUtil.format(ISO8601.toCalendar(
						item.date_s).getTime(), "yyyy-MM-dd HH:mm"));
			} else {
				holder.date_s.setText(DateUtil.formatDateByFormat(
						DateUtil.parseDatebySqlDateFormate(item.date_s),
						"yyyy-MM-dd HH:mm"));
			}

		} catch (ParseException e) {
			holder.date_s.setText("");
			e.printStackTrace();
		}
		if (item != null && item.route != null
				&& !StringUtil.isEmpty(item.route.thumbnail)) {
			if (item.route.thumbnail.startsWith("http:")
					|| item.route.thumbnail.startsWith("https:")) {
				mImageLoader.displayEncrypImage(item.route.thumbnail,
						QiniuUploadUitls.getUrlByDownloadToken(item.route.thumbnail),
						holder.img_map, options);

			} else {
				mImageLoader.displayImage("file://" + item.route.thumbnail,
						holder.img_map, options);
			}
		} else {
			// Setting the placeholder explicitly keeps a recycled row from still showing the
			// previous item's map.
			holder.img_map.setImageResource(R.drawable.map_image_loading);
		}

		// A fresh listener on each bind captures this call's position and holder, so a click on a
		// recycled row maps to the item it now shows.
		holder.un_upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemViewClickListener!=null){
					onItemViewClickListener.OnClick(fholder.un_upload, position);
				}
			}
		});
		return convertView;
	}

	public void setAdapter(List<Travel> list) {
		this.mList.clear();
		// A null list simply leaves the adapter empty.
		if (list != null) {
			this.mList.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView travel_name;
		public TextView instance;
		public TextView time;
		public TextView name;
		public TextView date_s;
		private ImageView img;
		private ImageView img_map;
		private View v_divier;
		private TextView un_upload;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
}

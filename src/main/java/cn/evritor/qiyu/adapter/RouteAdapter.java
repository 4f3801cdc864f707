/*
 * Lists Route records as rows showing the route name, distance and a map thumbnail. The image
 * loader and its display options are supplied by the caller, and setmImageLoader can swap the
 * loader for later rows. Each getView call builds a fresh row, and the thumbnail source depends on
 * whether the stored value is a web URL or a local path.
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
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RouteAdapter extends BaseAdapter {

	private final String TAG = "RouteAdapter";

	/**
	 * After setAdapter this holds the caller's own list, so the caller's later edits show up on
	 * the next refresh.
	 */
	private List<Route> mlist = new ArrayList<Route>();
	private Context mContext;
	private LayoutInflater inflater;
	protected ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public RouteAdapter(Context context,
			ImageLoader imageLoader,DisplayImageOptions options) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.options = options;
		this.mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Route getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Route item = mlist.get(position);
				// A new row is inflated on every call and convertView is not reused, so no state
				// carries over from another position; the holder is never stored in a tag.
				convertView = inflater.inflate(R.layout.item_travel_view, null);
			ViewHolder holder = new ViewHolder();
			holder.travel_name = (TextView) convertView
					.findViewById(R.id.tv_travel_name);
			holder.instance = (TextView) convertView
					.findViewById(R.id.tv_instance);
			holder.date_s = (TextView) convertView
					.findViewById(R.id.tv_date_start);
			holder.img_map = (ImageView) convertView.findViewById(R.id.img_map);
			holder.un_upload = (TextView) convertView.findViewById(R.id.tv_riding_upload_status);
			holder.v_divier = convertView.findViewById(R.id.v_divier);

			if (item != null) {
				holder.travel_name.setText(item.route_name);
				holder.instance.setText(item.distance);
			}
			// The start date and upload status views are hidden on every row.
			holder.date_s.setVisibility(View.GONE);
			if(item != null && item.thumbnail != null && !StringUtil.isEmpty(item.thumbnail) ){
				if(item.thumbnail.startsWith("http:") || item.thumbnail.startsWith("https:")){
					mImageLoader.displayImage(QiniuUploadUitls.getUrlByDownloadTokenByThumbnail(item.thumbnail,180,108),
							holder.img_map, options);
				}else{
					mImageLoader.displayImage("file://"+item.thumbnail,
							holder.img_map, options);
				}
			}else{
				// A null or empty thumbnail, or a null item, shows the map loading drawable
				// instead.
				holder.img_map.setImageResource(R.drawable.map_image_loading);
			}
			holder.un_upload.setVisibility(View.GONE);


		return convertView;
	}

	/**
	 * Keeps the given list itself rather than a copy, then refreshes.
	 */
	public void setAdapter(List<Route> list) {
		this.mlist = list;
		notifyDataSetChanged();
	}

	/**
	 * Affects only rows built after this call; rows already on screen keep the images they were
	 * given.
	 */
	public void setmImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

	public static class ViewHolder {
		public TextView travel_name;
		public TextView date_s;
		public ImageView img;
		public TextView instance;
		public ImageView img_map;
		private TextView un_upload;
		private View v_divier;
	}
}

/*
 * Binds Route objects to item_travel_view rows that show the route name, distance and a map
 * thumbnail. The owner replaces the data with setAdapter, which also notifies the list. The owner
 * must supply the ImageLoader through setmImageLoader before any row with a thumbnail is drawn.
 * Thumbnails given as web URLs go through QiniuUploadUitls at 180 by 108; any other value is
 * loaded as a local file, and rows without one show a loading drawable.
 */
package cn.evritor.qiyu.fragment;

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

class RouteAdapter extends BaseAdapter {
	private final String TAG = "TravelAdapter";
	protected ImageLoader mImageLoader;
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private List<Route> mlist = new ArrayList<Route>();
	
	public RouteAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		// Empty URIs and failed loads both fall back to ic_newbie, and loaded images are cached in
		// memory and on disk.
		this.options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_newbie)
		.showImageOnFail(R.drawable.ic_newbie)
		.cacheInMemory(true).cacheOnDisk(true)
		.build();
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
		// Row ids are just positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Route travel = mlist.get(position);
		// A new row and holder are inflated on each call; convertView is not reused and the holder
		// is not attached to the view.
		View view = inflater.inflate(R.layout.item_travel_view, null);
		ViewHolder holder = new ViewHolder();
		holder.travel_name = (TextView) view.findViewById(R.id.tv_travel_name);
		holder.instance = (TextView) view.findViewById(R.id.tv_instance);
		holder.date_s = (TextView) view.findViewById(R.id.tv_date_start);
		holder.img_map = (ImageView) view.findViewById(R.id.img_map);
		holder.un_upload = (TextView) view.findViewById(R.id.tv_riding_upload_status);
		holder.v_divier = view.findViewById(R.id.v_divier);
		
		if (travel != null) {
			holder.travel_name.setText(travel.route_name);
			holder.instance.setText(travel.distance);
		}
		
		// The date and upload-status views are hidden for every route.
		holder.date_s.setVisibility(View.GONE);
		if (travel != null && travel.thumbnail != null && !StringUtil.isEmpty(travel.thumbnail)) {
			if(travel.thumbnail.startsWith("http:") || travel.thumbnail.startsWith("https:")){
				mImageLoader.displayImage(QiniuUploadUitls.getUrlByDownloadTokenByThumbnail(travel.thumbnail, 180, 108), holder.img_map, options);
			}else{
				mImageLoader.displayImage("file://" + travel.thumbnail, holder.img_map, options);
			}
		} else {
			holder.img_map.setImageResource(R.drawable.map_image_loading);
		}
		holder.un_upload.setVisibility(View.GONE);
		return view;
	}

	public static class ViewHolder {
		public TextView travel_name;
		public TextView instance;
		public TextView date_s;
		public ImageView img;
		public ImageView img_map;
		private TextView un_upload;
		private View v_divier;
	}

	public void setAdapter(List<Route> mList) {
		// Keeps the caller's list reference rather than a copy, so later changes to that list
		// appear after the next notify.
		this.mlist = mList;
		notifyDataSetChanged();
	}
	
	public void setmImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

}

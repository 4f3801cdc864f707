/*
 * Shows message rows with a round sender avatar, title, content, relative time and an optional
 * cropped media thumbnail. setList copies the messages into the adapter's own list and redraws;
 * getView fills one row per message using the shared ImageLoader instance and two display option
 * sets built in the constructor, one for avatars and one for thumbnails.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.entity.QiyuMessage;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.listener.OnItemViewClickListener;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MessageDynamicAdapter extends BaseAdapter {

	private final String TAG = "MessageNoticeAdapter";
	private List<QiyuMessage> list = new ArrayList<QiyuMessage>();
	private LayoutInflater inflater;
	private Context mContext;
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader;
	private OnItemViewClickListener onItemViewClickListener;
	public static final int FUNCTION_DETAIL = 1;
	public static final int FUNCTION_COMMENT = 2;
	protected DisplayImageOptions mOptions2;
	private Users mUser;

	public MessageDynamicAdapter(Context mContext) {
		super();
		mImageLoader = ImageLoader.getInstance();
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		// Avatar options: corner radius 200 and the default head picture for empty, loading and
		// failed images alike.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defualt_head_picture)
				.showImageOnLoading(R.drawable.defualt_head_picture)
				.showImageOnFail(R.drawable.defualt_head_picture)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();

		// Thumbnail options: corner radius 10 and the vertical loading drawable in every fallback
		// case.
		mOptions2 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.map_image_loading_vertical)
				.showImageOnLoading(R.drawable.map_image_loading_vertical)
				.showImageOnFail(R.drawable.map_image_loading_vertical)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		mUser = QiyuApp.getInstance().getUser_2();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public QiyuMessage getItem(int location) {

		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QiyuMessage item = list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message_child_view,
					null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.count = (TextView) convertView
					.findViewById(R.id.tv_count);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.img_icon);
			viewHolder.v_divider = convertView.findViewById(R.id.v_divider);
			viewHolder.l_content = (LinearLayout) convertView
					.findViewById(R.id.l_content);
			viewHolder.img_photo = (ImageView) convertView
					.findViewById(R.id.img_photo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.l_content.setVisibility(View.VISIBLE);

		// The avatar URL goes to the loader unchanged, without a download token; a null or empty
		// one shows the empty-URI default head picture.
		if (item == null || item.avatar == null
				|| StringUtil.isEmpty(item.avatar)) {
			mImageLoader.displayImage(null, viewHolder.img, mOptions);
		} else {
			// 显示图像
			mImageLoader.displayImage(item.avatar, viewHolder.img, mOptions);
		}

		// The thumbnail URL asks for a centre crop 60dp square in pixels, e.g. 120 by 120 where
		// dip2px maps 60dp to 120.
		if (item != null && item.medis_link != null
				&& !StringUtil.isEmpty(item.medis_link)) {
			mImageLoader.displayImage(
					QiniuUploadUitls.getUrlByDownloadTokenByCrop(item.medis_link, "Center",
							UIHelper.dip2px(mContext, 60),
							UIHelper.dip2px(mContext, 60)), viewHolder.img_photo,
					mOptions2);
		}

		viewHolder.v_divider.setVisibility(View.VISIBLE);

		viewHolder.title.setText(item.title);

		viewHolder.content.setText(item.content);

		try {
			// created_at is parsed as ISO 8601 and shown as a friendly relative date; a
			// ParseException blanks the time rather than leaving a recycled view's old text.
			viewHolder.time.setText(DateUtil.friendlyDate(ISO8601
					.toCalendar(item.created_at).getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
			viewHolder.time.setText("");
		}

		// Without a media link the pending thumbnail load is cancelled and the image cleared, so a
		// recycled row neither keeps the previous message's thumbnail nor receives it late.
		if (StringUtil.isEmpty(item.medis_link)) {
			mImageLoader.cancelDisplayTask(viewHolder.img_photo);
			viewHolder.img_photo.setImageDrawable(null);
		}

		return convertView;
	}

	public List<QiyuMessage> getList() {
		return list;
	}

	/**
	 * The list passed in must not be null and is copied; getList returns the adapter's own list,
	 * so changes made through it appear after the next redraw.
	 */
	public void setList(List<QiyuMessage> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView title;
		public TextView count;
		public TextView content;
		public TextView time;
		public ImageView img;
		public View v_divider;
		public LinearLayout l_content;
		public ImageView img_photo;
	}

}

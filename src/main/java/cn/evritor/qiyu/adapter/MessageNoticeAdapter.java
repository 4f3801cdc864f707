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

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.entity.MessageNotice;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.listener.OnItemViewClickListener;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.StringUtil;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs the notice list. Each row shows an icon chosen by the item's type, a title, the content,
 * an unread-count badge and a relative time.
 */
public class MessageNoticeAdapter extends BaseAdapter {

	public static final int FUNCTION_DETAIL = 1;

	public static final int FUNCTION_COMMENT = 2;
	private final String TAG = "MessageNoticeAdapter";

	private List<MessageNotice> list = new ArrayList<MessageNotice>();
	private Context mContext;
	private LayoutInflater inflater;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;
	private OnItemViewClickListener onItemViewClickListener;
	private Users mUser;

	public MessageNoticeAdapter(Context context) {
		mImageLoader = ImageLoader.getInstance();
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defualt_head_picture)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnLoading(R.drawable.defualt_head_picture)
				// 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.defualt_head_picture)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(200))
				// 设置成圆角图片
				.build(); // 创建配置过的DisplayImageOption对象
		
		mUser = QiyuApp.getInstance().getUser_2();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MessageNotice getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageNotice item = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_main_notice_view,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.img = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.v_divider = convertView.findViewById(R.id.v_divider);
			holder.l_content = (LinearLayout) convertView
					.findViewById(R.id.l_content);
			holder.r_show_new = (RelativeLayout) convertView
					.findViewById(R.id.r_show_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, and a "like" row hides the content block. This reset runs before the
		// type branch so a reused view shows content again for the other types.
		holder.l_content.setVisibility(View.VISIBLE);
		// ===========头像==========
		int icon = R.drawable.defualt_head_picture;
		// "chart" rows and any type not listed below load the item's icon URL through the image
		// loader. "dynamic", "system" and "like" rows use fixed drawables instead.
		if("chart".equals(item.type)){
			if(item != null){
				if(item.icon != null && !StringUtil.isEmpty(item.icon) ){
					mImageLoader.displayImage(item.icon, holder.img, mOptions);
				}
			}
		}else if("dynamic".equals(item.type)){
			icon = R.drawable.btn_notification_chat;
			
			holder.img.setImageResource(icon);
		}else if("system".equals(item.type)){
			icon = R.drawable.ic_newbie_circle;
			
			holder.img.setImageResource(icon);
		}else if("like".equals(item.type)){
			icon = R.drawable.btn_praise_notification;
			
			holder.img.setImageResource(icon);
			holder.l_content.setVisibility(View.GONE);
		}else if(item != null){
			if(item.icon != null && !StringUtil.isEmpty(item.icon) ){
				mImageLoader.displayImage(item.icon, holder.img, mOptions);
			}
		}
		holder.v_divider.setVisibility(View.VISIBLE);
		holder.title.setText(item.title);
		LogUtils.i( "**************the item content is " +item.content);
		holder.content.setText(item.content);
		// The badge appears only for a positive count. A count of zero or less hides the whole
		// badge layout.
		if(item.count > 0){
			holder.r_show_new.setVisibility(View.VISIBLE);
			holder.count.setText(item.count+"");
		}else{
			holder.r_show_new.setVisibility(View.GONE);
		}
		
		// create_time is read as ISO 8601. If it cannot be parsed, the label is cleared so a
		// recycled row does not keep another item's time.
		try {
			holder.time.setText(DateUtil.friendlyDate(ISO8601.toCalendar(item.create_time).getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.time.setText("");
		}
		

		return convertView;
	}

	/**
	 * Returns the adapter's own list, not a copy. Changes made through it reach the view only
	 * after notifyDataSetChanged.
	 */
	public List<MessageNotice> getList() {
		return list;
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list do not
	 * alter the rows. A null argument throws in addAll.
	 */
	public void setList(List<MessageNotice> list) {

		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView title;
		public TextView count;
		public TextView time;
		public ImageView img;
		public TextView content;
		public LinearLayout l_content;
		public RelativeLayout r_show_new;
		public View v_divider;
	}

}

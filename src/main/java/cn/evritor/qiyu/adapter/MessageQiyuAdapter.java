/*
 * Backs a list view of QiyuMessage items, showing each message's text and a time header that
 * appears only when a message starts a new time group. Callers load data through setList, which
 * copies the elements into the adapter's own list and refreshes the view. getView then reads that
 * list and compares each item's created_at with the previous item's to decide whether to show the
 * header.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.entity.QiyuMessage;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MessageQiyuAdapter extends BaseAdapter {

	public static final int FUNCTION_DETAIL = 1;

	public static final int FUNCTION_COMMENT = 2;
	private final String TAG = "MessageNoticeAdapter";

	/**
	 * Owned by the adapter and never replaced, so getList hands out this same instance; a caller
	 * that edits it directly must call notifyDataSetChanged itself.
	 */
	private List<QiyuMessage> list = new ArrayList<QiyuMessage>();
	private Context mContext;
	private LayoutInflater inflater;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;

	public MessageQiyuAdapter(Context context) {
		mImageLoader = ImageLoader.getInstance();
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		// The default head picture covers empty, loading and failed images; loaded images are
		// cached in memory and on disk and drawn with rounded corners.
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

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public QiyuMessage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QiyuMessage item = list.get(position);
		ViewHolder holder = null;
		// Rows are recycled: a row is inflated and its views looked up once, and later calls reuse
		// the holder stored in the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_qiyu_message_view,
					null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_chart_context);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.img = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.r_time_row = (RelativeLayout) convertView.findViewById(R.id.r_time_row);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(item.content);
		boolean isShow = false;
		String lastTime = null;
		// The first row has no predecessor, so lastTime stays null and the header is always shown
		// for it.
		if(position != 0){
			lastTime = list.get(position - 1).created_at;
		}
		if(StringUtil.isEmpty(lastTime)){
			isShow = true;
		}else{
			try {
				// The header shows when the two timestamps are at least five minutes apart in
				// either direction: a diff of 4 or -4 hides it, 5 or -5 shows it. A parse failure
				// also shows it.
				int diff = DateUtil.diffMinute(ISO8601.toCalendar(item.created_at).getTime(), ISO8601.toCalendar(lastTime).getTime());
				if(diff >= 5 || diff <= -5){
					isShow = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				isShow = true;
			}
		}
		// Both branches set visibility explicitly because a recycled row may still carry another
		// row's header state. If the item's own time fails to parse, the header is hidden and its
		// text emptied.
		if(isShow){
			try {
				holder.time.setText(DateUtil.friendlyDate(ISO8601.toCalendar(item.created_at).getTime()));
				holder.r_time_row.setVisibility(View.VISIBLE);
			} catch (ParseException e) {
				e.printStackTrace();
				holder.time.setText("");
				holder.r_time_row.setVisibility(View.GONE);
			}
		}else{
			holder.r_time_row.setVisibility(View.GONE);
		}

		return convertView;
	}

	public List<QiyuMessage> getList() {
		return list;
	}

	/**
	 * Copies the elements instead of keeping the caller's list, so later changes to the argument
	 * do not reach the adapter.
	 */
	public void setList(List<QiyuMessage> list) {

		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView time;
		public ImageView img;
		public TextView content;
		public RelativeLayout r_time_row;
	}

}

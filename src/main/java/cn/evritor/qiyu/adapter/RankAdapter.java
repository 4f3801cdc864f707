/*
 * Fills a ranking list, one row per RankJson entry, with position number, distance, last update
 * time, nickname and avatar. setAdapter copies the entries into the adapter's own list and
 * refreshes. getView reuses recycled rows through a tagged holder and resets every field it sets.
 * This is needed because a recycled row can still show another entry's values. The first three
 * positions get a coloured badge behind the number.
 */
package cn.evritor.qiyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.gson.entity.RankJson;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.QiniuUploadUitls;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<RankJson> mList = new ArrayList<RankJson>();
	private DisplayImageOptions options2;
	protected ImageLoader mImageLoader;
	
	public RankAdapter(Context context,ImageLoader mImageLoader) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.mImageLoader = mImageLoader;

		// Every avatar state, whether empty, loading or failed, falls back to the default head
		// picture; loaded avatars are cached in memory and on disk and drawn rounded.
		options2 = new DisplayImageOptions.Builder()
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
		return mList.size();
	}
	
	@Override
	public RankJson getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its views looked up only when no recycled row is passed in;
		// otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rank_adapter, null);
			holder = new ViewHolder();
            holder.sort_num = (TextView) convertView.findViewById(R.id.sort_num);
            holder.total_miles = (TextView) convertView.findViewById(R.id.total_miles);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.last_time = (TextView) convertView.findViewById(R.id.date_text);
            holder.user_image = (ImageView) convertView.findViewById(R.id.user_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final RankJson item = mList.get(position);
		// rank_num is treated as zero-based, so "0" displays as 1. A null or non-numeric value
		// leaves rank at 0 and also displays as 1.
		int rank = 0;
		try {
			rank = Integer.parseInt(item.rank_num);
		} catch (Exception e) {
		}
		holder.sort_num.setText((rank+1)+"");
		// Cleared first so a recycled row shows nothing when riding_data is null or its update
		// time fails to parse, instead of the previous entry's values.
		holder.total_miles.setText("");
		holder.last_time.setText("");
		if(item.riding_data != null){
			// The distance goes through Arith.div with 1000.0 and 1 and is shown with a km suffix.
			// The update time is formatted as yyyy-MM-dd HH:mm.
			holder.total_miles.setText(Arith.div(item.riding_data.distance, 1000.0, 1)+" km");
			try {
				holder.last_time.setText(DateUtil.format(ISO8601.toCalendar(item.riding_data.updated_at).getTime(),"yyyy-MM-dd HH:mm"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(item.profile != null){
			holder.user_name.setText(item.profile.nickname);
			// The raw avatar value and the URL built by getUrlByDownloadToken are both passed to
			// the loader.
			mImageLoader.displayEncrypImage(item.profile.avatar, QiniuUploadUitls.getUrlByDownloadToken(item.profile.avatar), holder.user_image, options2);
		}else{
			holder.user_name.setText("");
			// A null URI makes the loader show the empty-uri image, the default head, which
			// replaces any avatar left on a recycled row.
			mImageLoader.displayImage(null, holder.user_image, options2);
		}
		// Badges follow list position, not the parsed rank, so the first three rows get them
		// whatever their rank_num says.
		if(position == 0){//前三名
			holder.sort_num.setBackgroundResource(R.drawable.corner_yellow1_bg);
			holder.sort_num.setTextColor(mContext.getResources().getColor(R.color.white));
		}else if(position==1){
			holder.sort_num.setBackgroundResource(R.drawable.corner_gray2_bg);
			holder.sort_num.setTextColor(mContext.getResources().getColor(R.color.white));
		}else if(position==2){
			holder.sort_num.setBackgroundResource(R.drawable.corner_gray3_bg);
			holder.sort_num.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
			holder.sort_num.setTextColor(mContext.getResources().getColor(R.color.black));
			// Removing the background and setting black text undo a badge that a recycled row may
			// still carry from one of the first three positions.
			holder.sort_num.setBackground(null);
		}
		
		return convertView;
	}

	/**
	 * Copies the elements into the adapter's own list, so later changes to the argument do not
	 * affect the display.
	 */
	public void setAdapter(List<RankJson> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		private TextView sort_num;// 排名
		private TextView user_name;// 名字
		private TextView total_miles;// 累计里程
		private TextView last_time;// 最后时间
		private ImageView user_image;// 头像
	}
}

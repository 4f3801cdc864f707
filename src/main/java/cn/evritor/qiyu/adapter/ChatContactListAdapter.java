/*
 * Binds a list of Person4Json contacts to rows that show a nickname, a rounded avatar and, above
 * the first row of each run of equal profile.alif values, a letter header. Headers come from
 * comparing each row with the one before it, so they group correctly only when the list is sorted
 * by alif. The SectionIndexer side exposes the 27 labels in mSections and maps a label to a row by
 * scanning for the first alif that starts with that character. setAdapter refills the same List
 * object the constructor received, so that list is shared with the caller.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.gson.entity.Person4Json;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ChatContactListAdapter extends BaseAdapter implements SectionIndexer {
	private List<Person4Json> mPersonList;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The index of a character in this string is the section number used by getSections and
	 * getPositionForSection.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private DisplayImageOptions options;
	protected ImageLoader mImageLoader;
	
	public ChatContactListAdapter(Context context,ImageLoader mImageLoader_,
			List<Person4Json> cityList) {
		this.mPersonList = cityList;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.mImageLoader = mImageLoader_;
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.defualt_head_picture)
		.showImageOnLoading(R.drawable.map_image_loading)
		.showImageOnFail(R.drawable.defualt_head_picture).cacheInMemory(true)
		.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(200))
		.build(); 
	}

	@Override
	public int getPositionForSection(int section) {
		Log.i("devuser", "*******************jfiodjsoiajfiojdioj");
		int position = 0;
		for (int i = 0; i < getCount(); i++) {
			Log.i("devuser", "******"+mSections.charAt(section)+"*******"+mPersonList.get(i).profile.alif.charAt(0));
			if (mSections.charAt(section) == mPersonList.get(i).profile.alif.charAt(0)) {
				Log.i("devuser", "get it******"+i);
				position = i+1;
				return position;
			} 
		}
		Log.i("devuser", "*******************the position is ");
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	@Override
	public int getCount() {
		return mPersonList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPersonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows reuse the ViewHolder kept in the tag, so every visibility and text below
		// is set on each call to overwrite the previous row's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_contact_item, null);
			viewHolder = new ViewHolder();
			viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.user_image = (ImageView) convertView.findViewById(R.id.user_image);
			viewHolder.l_city_catalog = (LinearLayout)convertView.findViewById(R.id.l_city_catalog);
			viewHolder.name_catalog = (TextView)convertView.findViewById(R.id.name_catalog);
			viewHolder.seperationline=(LinearLayout)convertView.findViewById(R.id.seperationline);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 绑定数据
		if (position == 0) {
			// 当position为0的时候，直接显示首字母
			String spell = mPersonList.get(position).profile.alif;
            // 显示分类
			viewHolder.l_city_catalog.setVisibility(View.VISIBLE);
			viewHolder.seperationline.setVisibility(View.VISIBLE);
			viewHolder.name_catalog.setText(spell);
		} else {
			// 取出上一个position的数据
			String preSpell = mPersonList.get(position - 1).profile.alif;
			// 取出当前改变的首字母
			String spell = mPersonList.get(position).profile.alif;
			// 判断当前首字母是否和上一个首字母相同，不同，则显示首字母
			if (!spell.equals(preSpell)) {
				// The first row of a later group shows the header and hides the separator, and
				// rows inside a group do the reverse. Row 0 shows both. The whole alif string is
				// compared, so any difference starts a new group.
				viewHolder.l_city_catalog.setVisibility(View.VISIBLE);
				viewHolder.seperationline.setVisibility(View.GONE);
				viewHolder.name_catalog.setText(spell);
			} else {
				// 隐藏分类栏
				viewHolder.l_city_catalog.setVisibility(View.GONE);
				viewHolder.seperationline.setVisibility(View.VISIBLE);
			}
		}
		// 绑定数据
		viewHolder.user_name.setText(mPersonList.get(position).profile.nickname);
		// Avatars beginning with http: or https: go to displayEncrypImage together with the URL
		// from QiniuUploadUitls.getUrlByDownloadToken. Any other non-empty value is loaded as a
		// local file path. A missing avatar passes null, so the default head image replaces the
		// recycled one.
		if(mPersonList.get(position)!=null&&mPersonList.get(position).profile!=null&&!StringUtil.isEmpty(mPersonList.get(position).profile.avatar)){
			 
  	      if(mPersonList.get(position).profile.avatar.startsWith("http:")||mPersonList.get(position).profile.avatar.startsWith("https:")){
  	    	
 		 mImageLoader.displayEncrypImage(mPersonList.get(position).profile.avatar, QiniuUploadUitls.getUrlByDownloadToken(mPersonList.get(position).profile.avatar),
						viewHolder.user_image, options);
 		 LogUtils.e("mImageLoader :"+mPersonList.get(position).profile.avatar);
			}else{
  	     mImageLoader.displayImage("file://"+mPersonList.get(position).profile.avatar, viewHolder.user_image,options);
			}
		}else{
			 mImageLoader.displayImage(null, viewHolder.user_image,options);
		}
		
		return convertView;
	}
	/**
	 * If pList is the very list already held, clear() empties it before addAll, and the adapter
	 * ends up empty.
	 */
	public void setAdapter(List<Person4Json> pList) {
		mPersonList.clear();
		mPersonList.addAll(pList);
		notifyDataSetChanged();
	}
	public static class ViewHolder{
		private TextView user_name;
		private ImageView user_image;
		private LinearLayout l_city_catalog;
		private TextView name_catalog;
		private LinearLayout seperationline;
	}
}

/*
 * Binds each MessagePeople of the list to a row showing its picture, name, last message and time,
 * keeping the row's views in a holder so recycled rows skip the lookups.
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
import cn.evritor.qiyu.entity.MessagePeople;

import java.util.List;

/**
 * 消息列表适配器: 头像, 名字, 最后一句话, 时间
 */
public class MessagePeopleAdapter extends BaseAdapter {

	private List<MessagePeople> mList;
	private LayoutInflater inflater;

	public MessagePeopleAdapter(Context context, List<MessagePeople> list) {
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MessagePeople getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its four child views are looked up once; a recycled row gets
		// them back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message_people_view, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_title);
			holder.message = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessagePeople item = mList.get(position);
		// photoId is used as a drawable resource id.
		holder.img.setImageResource(item.photoId);
		holder.name.setText(item.name);
		holder.message.setText(item.message);
		holder.time.setText(item.time);
		return convertView;
	}

	/**
	 * Held in the row's tag; static so it keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView message;
		public TextView time;
	}
}

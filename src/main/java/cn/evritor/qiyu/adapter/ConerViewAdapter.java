/*
 * Fills popup-menu rows from a list of PopDataItem, reusing recycled rows while putting each row's
 * defaults back when an item sets no colour.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.view.PopDataItem;

import java.util.List;

/**
 * Rows of a popup menu: each PopDataItem gives the text, its colour, the icon left of it and
 * whether a divider shows under the row.
 */
public class ConerViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<PopDataItem> mList;

	public ConerViewAdapter(Context context, List<PopDataItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_coner, parent, false);
			TextView newText = (TextView) convertView.findViewById(R.id.pop_item_txt);
			// The layout's own text colours and background are saved in tags only when a row is
			// first inflated, so a recycled row can return to them after another item coloured it.
			newText.setTag(newText.getTextColors());
			Drawable bg = convertView.getBackground();
			convertView.setTag(bg == null ? null : bg.getConstantState());
		}
		PopDataItem item = mList.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.pop_item_txt);
		text.setText(item.getText());
		// A colour of 0 means the item sets none, so the saved default is restored.
		if (item.getTxtColor() != 0) {
			text.setTextColor(item.getTxtColor());
		} else {
			text.setTextColor((ColorStateList) text.getTag());
		}
		// A resource id of 0 shows no icon.
		text.setCompoundDrawablesWithIntrinsicBounds(item.getResourceId(), 0, 0, 0);
		if (item.getBgColor() != 0) {
			convertView.setBackgroundColor(item.getBgColor());
		} else {
			Drawable.ConstantState bgState = (Drawable.ConstantState) convertView.getTag();
			// newDrawable gives each row its own copy of the saved background rather than sharing
			// one drawable.
			convertView.setBackgroundDrawable(bgState == null ? null : bgState.newDrawable());
		}
		convertView.findViewById(R.id.item_bottom_divider).setVisibility(item.isShowDivider() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

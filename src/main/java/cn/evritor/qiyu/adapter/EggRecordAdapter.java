/*
 * Draws each StatSport day as a chart column with a month/day label and a bar whose height is
 * proportional to that day's distance. Columns have a fixed width, so nine of them span the screen
 * width less 30 dp. Bar heights are scaled against a list height dimension less 50 px. The row
 * count comes from the list handed to ArrayAdapter, while getItem reads a private copy made in the
 * constructor, so the two agree only while that list stays unchanged.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.entity.StatSport;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EggRecordAdapter extends ArrayAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
      private List<StatSport> mStatSports=new ArrayList<StatSport>();
      public int itemWidth;
      private int totalHight;
	public EggRecordAdapter(Context context,List<StatSport> values) {
        super(context, R.layout.item_egg_record_data_view, values);
        mStatSports.clear();
        mStatSports.addAll(values);
        mContext=context;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm =mContext.getResources().getDisplayMetrics();
	    // For example, a screen 1080 px wide with dip2px(30) giving 90 yields (1080-90)/9 = 110 px
	    // per column.
	    itemWidth = (dm.widthPixels - UIHelper.dip2px(mContext, 20 + 10)) / 9;
	    totalHight=(int) (mContext.getResources().getDimension(R.dimen.egg_record_listview_height)-50);
    }

	@Override
	public StatSport getItem(int position) {
		return mStatSports.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_egg_record_data_view, parent, false);

			holder = new Holder();
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			holder.v_view=convertView.findViewById(R.id.v_view);
			holder.r_content=(RelativeLayout)convertView.findViewById(R.id.r_content);
			convertView.setTag(holder);
			// The column width is applied once, at inflation, and recycled rows keep it.
			convertView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			holder = (Holder) convertView.getTag();
		}
        Date date = DateUtil.parseDate(getItem(position).date);
		if (date != null) {
			StringBuffer time = new StringBuffer();
			// Date.getMonth is zero-based, hence the +1. When parseDate yields null, the raw date
			// string is shown instead.
			time.append(date.getMonth() + 1).append("/").append(date.getDate());
			holder.textView.setText(time.toString());
		} else {
			holder.textView.setText(getItem(position).date);
		}
		// A distance of 100000 fills totalHight. For example, 50000 with totalHight 400 gives a
		// 200 px bar, and larger distances exceed totalHight. The bar is aligned to the parent's
		// bottom, so it rises from the base.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth,(int) (getItem(position).distance/100000.0 * totalHight));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		holder.v_view.setLayoutParams(params);
		return convertView;
	}

	private static class Holder {
		public TextView textView;
		public View v_view;
		public RelativeLayout r_content;
	}

}

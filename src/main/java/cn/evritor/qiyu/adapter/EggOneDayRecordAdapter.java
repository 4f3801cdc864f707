/*
 * Lists one day's rides, one TravelHistory4Json per row. Each row shows a title with the start and
 * end times and the distance, and a line with riding time, rest time, stop count and calories.
 * setList replaces the contents with a copy of the given list. setSelectedPostion marks one row,
 * painted in base_yellow while the others get the selector background, and both methods redraw.
 * The selection starts at 0, so the first row is highlighted until another is chosen.
 */
package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.gson.entity.TravelHistory4Json;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EggOneDayRecordAdapter extends BaseAdapter {

	private List<TravelHistory4Json> list=new ArrayList<TravelHistory4Json>();
	private Context mContext;
	private int selectedPostion;
	private LayoutInflater inflater;
	
	public EggOneDayRecordAdapter(Context context) {
		this.mContext = context;
			inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TravelHistory4Json getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		TravelHistory4Json mTravelHistory4Json=list.get(postion);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_egg_record_view, null);
			viewHolder = new ViewHolder();
			
			viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			viewHolder.tv_desc=(TextView)convertView.findViewById(R.id.tv_desc);
			viewHolder.l_item=(LinearLayout)convertView.findViewById(R.id.l_item);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			Date sDay=ISO8601.toCalendar(mTravelHistory4Json.date_s).getTime();
			Date eDay=ISO8601.toCalendar(mTravelHistory4Json.date_e).getTime();
			
			 String sTime=DateUtil.getHourMinute(sDay);
	    	 String eTime=DateUtil.getHourMinute(eDay);
			if(mTravelHistory4Json.distance!=null){
	    		// distance.total is divided by 1000 and printed with two decimals as km, so 12340
	    		// becomes 12.34km.
	    		viewHolder.tv_title.setText(sTime+"-"+eTime+" 的骑行"+" | "+String.format("%.2f", ((double)mTravelHistory4Json.distance.total)/1000)+"km");
	    	 }else{
	    		 viewHolder.tv_title.setText(sTime+"-"+eTime+" 的骑行");
	    	 }
        } catch (Exception e) {
        	// Any failure while parsing date_s or date_e, or while formatting, ends here. The
        	// title then drops the times and keeps only the distance text, or is left empty when
        	// there is no distance.
        	e.printStackTrace();
    		if(mTravelHistory4Json.distance!=null){
    			viewHolder.tv_title.setText( " 的骑行"+String.format("%.2f", ((double)mTravelHistory4Json.distance.total)/1000)+"km");
	    	 }else{
	    		 viewHolder.tv_title.setText("");
	    	 }
        }
	
		int allTime=(int)(mTravelHistory4Json.duration/60);

		// Both durations are formatted by DateUtil.diffDateFormatString21, and calories are
		// printed with two decimals.
		String timeStr=DateUtil.diffDateFormatString21(mTravelHistory4Json.duration);
    	String time_rest=DateUtil.diffDateFormatString21(mTravelHistory4Json.stop_duration);        
        viewHolder.tv_desc.setText("骑行"+timeStr+" | 休息"+time_rest+" | 停车"+mTravelHistory4Json.stop_count+"次 | 消耗"+String.format("%.2f", mTravelHistory4Json.calories)+"kcal");

        
        // The background is set on every bind because rows are recycled, so a reused row would
        // otherwise keep the highlight of its earlier position.
        if(postion==selectedPostion){
			viewHolder.l_item.setBackgroundResource(R.color.base_yellow);
		}else{
			viewHolder.l_item.setBackgroundResource(R.drawable.select_wihite_and_yellow);
		}
		return convertView;
	}

	public void setList(List<TravelHistory4Json> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public int getSelectedPostion() {
		return selectedPostion;
	}

	public void setSelectedPostion(int selectedPostion) {
		this.selectedPostion = selectedPostion;
		notifyDataSetChanged();
	}

	
	class ViewHolder{
		LinearLayout l_item;
		TextView tv_title;
		TextView tv_desc;
	}
}

/*
 * Splits the change between two AMapLocation fixes into climb and drop. calculateAlitude reports
 * the altitude change itself. calculateUpandDownDistance instead books the whole distance between
 * the fixes as climbing or descending once the slope passes the threshold.
 */
package cn.evritor.qiyu.util;

import cn.evritor.qiyu.aidl.TravelDistance;
import cn.evritor.qiyu.aidl.TravelElevation;

import com.amap.api.location.AMapLocation;

public class AlitudeUtil {
	public static TravelElevation calculateAlitude(AMapLocation ever ,AMapLocation now){
		double totalAscend = 0 ;//爬升
		double tatalDesend = 0 ;//下降
		TravelElevation te = new TravelElevation();
		// Equal altitudes take the else branch and leave both fields at zero.
		if(ever.getAltitude()>now.getAltitude()){
			tatalDesend = Arith.sub(ever.getAltitude(), now.getAltitude());
		}else{
			totalAscend = Arith.sub(now.getAltitude(),ever.getAltitude());
		}
		te.ascend=totalAscend;
		te.descend=tatalDesend;
		return te;
	}
	/**
	 * 累计爬升和下降距离
	 * @param ever
	 * @param now
	 * @return 爬升和下降距离
	 */
	public static TravelDistance calculateUpandDownDistance(AMapLocation ever,AMapLocation now){
		double totalAscend = 0 ;//爬升
		double tatalDesend = 0 ;//下降
		TravelDistance d = new TravelDistance();
		double alitudeDiff = Arith.sub(now.getAltitude(), ever.getAltitude());
		double distanceDiff = ever.distanceTo(now);
		double hl = 0;
		// Two fixes at the same spot leave hl at 0, so neither total is set.
		if(distanceDiff!=0){
			hl = Arith.div(alitudeDiff, distanceDiff);
		}
		//坡率大于0.03为上升
		if(hl>0.03){
			totalAscend = ever.distanceTo(now);
		}//坡率小于-0.03为下降
		else if(hl<-0.03){
			tatalDesend = ever.distanceTo(now);
		}
		d.ascend = (float)totalAscend;
		d.descend = (float)tatalDesend;
		
		return d;
	}
}

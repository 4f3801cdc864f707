/*
 * Declares the operations the riding record service exposes: choosing a GPS mode, starting,
 * pausing and stopping a recording, saving, reading its status, and getting the live RidingBinder
 * figures, the current Travel and the collected LatLng path.
 */
package cn.evritor.qiyu.service;

import cn.evritor.qiyu.entity.RidingBinder;
import cn.evritor.qiyu.entity.Travel;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * This interface is package-private, so only code in cn.evritor.qiyu.service can refer to this
 * type.
 */
interface Binder {
	public void setGpsModle(int gpsModle);
	
	public void startRecord(int isFirst);
	
	public void stopRecord();
	
    public void saveData();
    
    public int getRecordStatus();
    
    public RidingBinder getRingBinder();
    
    public Travel getRidingTravel();
    
    public void unBindService();
    
    public List<LatLng> getLatLngs();
    
    public void resetRindingTravel();
    
    public void pauseRecord();
    
    public void pauseToCommit();
}

/*
 * Maps one ride record in riding_travel, with its title, start and end dates as strings,
 * visibility, calories, source and duration as columns. Its route and its speed, distance and
 * elevation summaries each live in their own table, and the library attaches the row whose
 * parentId holds this travel's id. The @Transient fields (collection flag, photos, service id,
 * owner) are never written to the table, so a Travel read back from the database has them at their
 * defaults until code sets them again.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.List;

@Table(name = "riding_travel")
public class Travel extends BaseEntity{
	
	private static final long serialVersionUID = -5719326723676539950L;

	/*旅程标题*/
	@Column(column = "title")
	public String title;
	
	/*开始日期*/
	@Column(column = "date_s")
	public String date_s;
	
	/*结束日期*/
	@Column(column = "date_e")
	public String date_e;
	
	/*可见范围*/
	@Column(column = "visible_limit")
	public int visible_limit;

	/*消耗热量*/
	@Column(column = "calories")
	public float calories;
	
	/*来源平台*/
	@Column(column = "src")
	public String src;
	
	/*持续时长*/
	@Column(column = "duration")
	public long duration;
	

	/**
	 * Loaded as the Route whose parentId equals this travel's id; Route.parent is the other side
	 * of the same link.
	 */
	@Finder(targetColumn = "parentId",valueColumn = "id")
	public Route route;
	
	/*是否收藏*/
	@Transient
	public boolean isCollected;
	
	/*图片列表*/
	@Transient
	public List<String> photos;
	
	@Transient
	public String service_id;

	@Transient
	public Owner owner;
    
	/**
	 * Each of the three summaries below is a row in its own table (travel_speed, travel_distance,
	 * travel_elevation) whose parentId holds this travel's id.
	 */
	@Finder(targetColumn = "parentId",valueColumn = "id")
	public TravelSpeed speed; 
	
	@Finder(targetColumn = "parentId",valueColumn = "id")
	public TravelDistance distance;
	
	@Finder(targetColumn = "parentId",valueColumn = "id")
	public TravelElevation elevation;
	
	public static String TABLE_NAME  = "riding_travel";
	
	@Column(column = "isUpload")
	public int isUpload;
	
	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public float getCalories() {
		return calories;
	}

	public String getDate_e() {
		return date_e;
	}

	public String getDate_s() {
		return date_s;
	}

	/**
	 * Returns the TravelDistance summary object, unlike Route.getDistance, which returns a String.
	 */
	public TravelDistance getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}

	public TravelElevation getElevation() {
		return elevation;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public Route getRoute() {
		return route;
	}

	public TravelSpeed getSpeed() {
		return speed;
	}

	public String getSrc() {
		return src;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCollected() {
		return isCollected;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	public void setDate_e(String date_e) {
		this.date_e = date_e;
	}

	public void setDate_s(String date_s) {
		this.date_s = date_s;
	}

	public void setDistance(TravelDistance distance) {
		this.distance = distance;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setElevation(TravelElevation elevation) {
		this.elevation = elevation;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public void setSpeed(TravelSpeed speed) {
		this.speed = speed;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

/*
 * Database entity for a ride's route, mapped by xUtils to the riding_route table. Its parentId
 * column links it to the owning Travel, and the coordinates and gpsPositions lists are found as
 * rows whose parentId equals this route's id. The getters and setters only read and write the
 * public fields.
 */
package cn.evritor.qiyu.aidl;

import cn.evritor.qiyu.entity.BaseEntity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "riding_route")
public class Route extends BaseEntity {

	private static final long serialVersionUID = 8120817204889455182L;

	@Column(column = "creat_time")
	public String creat_time;
	@Column(column = "create_by")
	public int createBy;
	@Column(column = "distance")
	public String distance;
	@Column(column = "geojson")
	public String geojson;
	@Column(column = "isUpload")
	public int isUpload;		
	/**
	 * Holds the Travel this route belongs to, saved as that Travel's id in parentId.
	 */
	@Foreign(column = "parentId", foreign = "id")
	public Travel parent;
	@Column(column = "route_name")
	public String route_name;
	@Column(column = "status")
	public int status;
	/**
	 * Kept in the pic_id column, so the field name and the column name differ.
	 */
	@Column(column = "pic_id")
	public String thumbnail;
	/**
	 * Both lists start empty, so their getters return a non-null list until a setter passes null.
	 */
	@Finder(targetColumn = "parentId", valueColumn = "id")
	public List<Coordinates> coordinates = new ArrayList<Coordinates>();
	@Finder(targetColumn = "parentId", valueColumn = "id")
	public List<GpsPosition> gpsPositions = new ArrayList<GpsPosition>();
	public List<Coordinates> getCoordinates() {
		return coordinates;
	}
	public String getCreat_time() {
		return creat_time;
	}
	public int getCreateBy() {
		return createBy;
	}
	public String getDistance() {
		return distance;
	}
	public String getGeojson() {
		return geojson;
	}
	public List<GpsPosition> getGpsPositions() {
		return gpsPositions;
	}
	public int getIsUpload() {
		return isUpload;
	}
	public Travel getParent() {
		return parent;
	}
	/**
	 * Alias of getParent; both return the same parent Travel.
	 */
	public Travel getRidingData() {
		return parent;
	}
	public String getRoute_name() {
		return route_name;
	}
	public int getStatus() {
		return status;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setCoordinates(List<Coordinates> coordinates) {
		this.coordinates = coordinates;
	}
	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}
	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setGeojson(String geojson) {
		this.geojson = geojson;
	}
	public void setGpsPositions(List<GpsPosition> gpsPositions) {
		this.gpsPositions = gpsPositions;
	}
	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
	public void setParent(Travel parent) {
		this.parent = parent;
	}

	/**
	 * Alias of setParent; either call replaces the single parent reference.
	 */
	public void setRidingData(Travel ridingData) {
		this.parent = ridingData;
	}
	public void setRoute_name(String route_name) {
		this.route_name = route_name;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
		
}

/*
 * Maps one row of riding_route through the xUtils DbUtils annotations, keeping the route's name,
 * thumbnail, distance text, geojson and status flags. The route points at its owning Travel
 * through the parentId column. Its Coordinates and GpsPosition lists are not columns: the library
 * fills them from other tables whose parentId matches this route's id. The getters and setters
 * only read and write the public fields.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;
import java.util.List;

@Table(name = "riding_route")
public class Route extends BaseEntity {
	
	@Column(column = "route_name")
	public String route_name;

	/**
	 * The thumbnail is stored under the column pic_id, not under a column named after the field.
	 */
	@Column(column = "pic_id")
	public String thumbnail;
	
	/*距离*/
	@Column(column = "distance")
	public String distance;
	
	/*坐标数组*/
	@Column(column = "geojson")
	public String geojson;

	@Column(column = "creat_time")
	public Date creat_time;
	
	@Column(column = "create_by")
	public int createBy;
	
	/**
	 * Written as the parentId column, holding the id of the owning Travel; Travel.route finds this
	 * row through the same column.
	 */
	@Foreign(column = "parentId",foreign = "id")
	public Travel parent;
	
	/**
	 * Filled with the Coordinates rows whose parentId equals this route's id; nothing is stored
	 * for it in riding_route itself.
	 */
	@Finder(targetColumn = "parentId",valueColumn = "id")
	public List<Coordinates> coordinates ;

	/**
	 * Same lookup as coordinates, over GpsPosition rows.
	 */
	@Finder(targetColumn = "parentId",valueColumn = "id")
	public List<GpsPosition> gpsPositions;

	public static String TABLE_NAME  = "riding_route";
	
	@Column(column = "status")
	public int status;
	
	@Column(column = "isUpload")
	public int isUpload;
	

	public List<Coordinates> getCoordinates() {
		return coordinates;
	}


	public Date getCreat_time() {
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
	 * Alias of getParent; this pair and setRidingData read and write the same parent field.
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


	public void setCreat_time(Date creat_time) {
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

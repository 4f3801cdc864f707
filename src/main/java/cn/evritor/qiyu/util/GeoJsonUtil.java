/*
 * Converts between a list of GpsPosition track points and GeoJSON. Reading collects the
 * coordinates of every LineString feature in a FeatureCollection, in file order, into one flat
 * list. Writing builds one LineString from the positions plus one Point feature per Coordinates
 * entry carrying title and desc properties, and returns the whole collection as UTF-8 JSON bytes.
 */
package cn.evritor.qiyu.util;

import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.GpsPosition;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Position;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 航迹文件工具类
 */
public class GeoJsonUtil {
	
	/**
	 * 从geojson文件解析航迹点
	 * @param inputStream
	 * @throws IOException
	 * @throws JSONException
	 */
	public static List<GpsPosition> prarseLinStringFormGeoJson(InputStream inputStream) throws IOException, JSONException{
		// A null stream yields null, not an empty list.
		List<GpsPosition> positions=null;
		if (inputStream==null){
			return positions;
		}
		positions=new ArrayList<GpsPosition>();
		GeoJSONObject object = GeoJSON.parse(inputStream);
		// Any other top-level GeoJSON type returns an empty list.
		if (object!=null&object.getType().equals("FeatureCollection")){
			FeatureCollection features = (FeatureCollection)object;
			List<Feature> featurelatLngs = features.getFeatures();
			for (Feature featurelatLng : featurelatLngs)
			{
				if (featurelatLng.getGeometry()==null){
					continue;
				}
				// Features without geometry, or with any other geometry type, are skipped.
				if (!"LineString".equals(featurelatLng.getGeometry().getType())){
					continue;
				}

				// The geometry is turned back into JSON to read its raw coordinates array.
				JSONArray coords = featurelatLng.getGeometry().toJSON().getJSONArray("coordinates");
				if (coords != null)
				{
					for (int i = 0; i < coords.length(); i++)
					{
						GpsPosition temp=new GpsPosition();
						// A failure on one position, such as a value that is not a Double, is
						// printed, and only that point is lost.
						try {
							JSONArray arr=(JSONArray)coords.get(i);
                            // Values are read as longitude, latitude, then optional altitude and
                            // time; with fewer than two values the point is dropped, and with more
                            // than four a point is added with no field set.
                            if (arr!=null&&arr.length()>=2){
                                if (arr.length()==2){
                                    temp.longitude = (Double) arr.get(0);
                                    temp.latitude = (Double) arr.get(1);
                                }
                                else if (arr.length()==3){
                                    temp.longitude = (Double) arr.get(0);
                                    temp.latitude = (Double) arr.get(1);
                                    temp.altitude = (Double) arr.get(2);
                                }
                                else if (arr.length()==4){
                                    temp.longitude = (Double) arr.get(0);
                                    temp.latitude = (Double) arr.get(1);
                                    temp.altitude = (Double) arr.get(2);
                                    temp.time = (Double) arr.get(3);
                                }
                                positions.add(temp);
                            }
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		return positions;
	}


	public static byte[] makeGeoJson(List<GpsPosition> positions, List<Coordinates> coordinateses) {
		byte[] resultByte =null;
		FeatureCollection fc=new FeatureCollection();
		LineString ls=new LineString();
		// positions must be non-null, since it is iterated without a check.
		for (GpsPosition position : positions) {
			Position p=new Position(position.latitude,position.longitude,position.altitude,position.time);
			ls.addPosition(p);
		}
		Feature featureLs=new Feature(ls);
		fc.addFeature(featureLs);
        // A null or empty coordinateses adds no Point features.
        if (coordinateses!=null&&coordinateses.size()>0){
            for (Coordinates coordinates : coordinateses) {
                Point point=new Point(coordinates.latitude,coordinates.longitude);
                Feature featureP=new Feature(point);
                // A put failure is printed, and the Point still gets the properties set so far.
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("title",coordinates.title);
                    jsonObject.put("desc",coordinates.desc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                featureP.setProperties(jsonObject);
                fc.addFeature(featureP);
            }
        }
		JSONObject jsonObject = null;
		try {
			jsonObject = fc.toJSON();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns null if the collection could not be serialized.
		if (jsonObject!=null){
			try {
				resultByte = jsonObject.toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return resultByte;
	}
}

/*
 * Reads and writes the local province, city and city-area reference data, plus per-table data
 * version numbers, through the ContentResolver using the table URIs and column names from
 * DataModel. Three private factories turn the current cursor row into a City, Province or
 * CityArea. The lookup methods run a query, return an empty list or null when the cursor is empty,
 * and otherwise walk the rows through a factory and close the cursor. The two update methods and
 * updateDataVersion update first and insert only when no row matched the key, so a repeat call
 * with the same key rewrites the row instead of adding one.
 */
package cn.evritor.qiyu.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import cn.evritor.qiyu.entity.City;
import cn.evritor.qiyu.entity.CityArea;
import cn.evritor.qiyu.entity.Province;
import cn.evritor.qiyu.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import com.lidroid.xutils.util.IOUtils;

/**
 * 
 * 处理关于本地数据库的通用操作，如城市列表等
 * 
 */
public class QiyuCommonDbHelper {

	private static final String TAG = "Qiyu-AladingCommonDbHelper";

	private Context mContext;
	private ContentResolver mContentResolver;
	private QiyuDBHelper db = null;

	/**
	 * Takes the ContentResolver from the given context; every read and write below goes through it
	 * and the DataModel content URIs. The shared QiyuDBHelper instance is also obtained here.
	 */
	public QiyuCommonDbHelper(Context context) {
		if (db == null) {
			db = QiyuDBHelper.getInstance(context);
		}
		mContext = context;
		mContentResolver = mContext.getContentResolver();
	}

	/**
	 * 
	 * 创建城市对象
	 * 
	 * @param cursor
	 */
	private City createBasicCityFromCursor(Cursor cursor) {
		// Copies only the id, name, English name and province id of the row the cursor is on.
		// Status and flag are not read, so the caller must position the cursor first and cannot
		// rely on those two fields from this method.
		City city = new City();
		city.cityId = cursor.getString(cursor
				.getColumnIndex(DataModel.TableBasicCity.CITY_ID));
		city.cityName = cursor.getString(cursor
				.getColumnIndex(DataModel.TableBasicCity.CITY_NAME));
		city.cityNameEn = cursor.getString(cursor
				.getColumnIndex(DataModel.TableBasicCity.CITY_NAME_EN));
		city.provinceId = cursor.getString(cursor
				.getColumnIndex(DataModel.TableBasicCity.PROVINCE_ID));
		return city;
	}

	/**
	 * 
	 * 创建省对象
	 * 
	 * @param cursor
	 */
	private Province createBasicProvinceFromCursor(Cursor cursor) {
		// Reads only the id and name; the status column is not copied.
		Province province = new Province();
		province.provinceId = cursor.getString(cursor
				.getColumnIndex(DataModel.TableBasicProvince.PROVINCE_ID));
		province.provinceName = cursor.getString(cursor
				.getColumnIndex(DataModel.TableBasicProvince.PROVINCE_NAME));
		return province;
	}

	/**
	 * 
	 * 创建区域对象
	 * 
	 * @param cursor
	 */
	private CityArea createBasicAreaFromCursor(Cursor cursor) {
		// Reads the id, the name and the parent city id; the status column is not copied.
		CityArea cityArea = new CityArea();
		cityArea.cityAreaId = cursor.getString(cursor
				.getColumnIndex(DataModel.TableBasicArea.AREA_ID));
		cityArea.cityAreaName = cursor.getString(cursor
				.getColumnIndex(DataModel.TableBasicArea.AREA_NAME));
		cityArea.cityId = cursor.getString(cursor
				.getColumnIndex(DataModel.TableBasicArea.CITY_ID));
		return cityArea;
	}

	/**
	 * 
	 * 更新各表的数据版本号
	 * 
	 * @param code
	 * @param version
	 */
	public void updateDataVersion(String code, int version) {
		// Upsert keyed on the code: the row is updated first and inserted only when no row
		// matched. For example, a first call with code c and version 3 updates 0 rows and so
		// inserts (c, 3); a later call with (c, 4) updates that row in place.
		String where = DataModel.TableDbVersion.VERSION_CODE + " = ?";

		ContentValues value = new ContentValues();
		value.put(DataModel.TableDbVersion.VERSION_CODE, code);
		value.put(DataModel.TableDbVersion.VERSION_VALUE, version);

		int count = mContentResolver.update(
				DataModel.TableDbVersion.CONTENT_URI, value, where,
				new String[] { code });
		if (count < 1) {
			mContentResolver.insert(DataModel.TableDbVersion.CONTENT_URI, value);
		}
	}

	/**
	 * 
	 * 获取各表的数据版本号
	 * 
	 * @return
	 */
	public HashMap<String, Integer> getDataVersion() {
		// Walks every version row into a map from code to version, and when two rows share a code
		// the later one wins. A null or empty cursor yields an empty map. The cursor is passed to
		// closeQuietly whether or not any rows were found.
		HashMap<String, Integer> versionMap = new HashMap<String, Integer>();

		Cursor cursor = mContentResolver.query(
				DataModel.TableDbVersion.CONTENT_URI, null, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String code = cursor
						.getString(cursor
								.getColumnIndex(DataModel.TableDbVersion.VERSION_CODE));
				int version = cursor.getInt(cursor
						.getColumnIndex(DataModel.TableDbVersion.VERSION_VALUE));

				versionMap.put(code, version);
			} while (cursor.moveToNext());
		}
		IOUtils.closeQuietly(cursor);
		return versionMap;
	}

	/**
	 * 
	 * 更新城市对象信息
	 * 
	 * @param city
	 */
	public int updateCity(City city) {
		// Starts at -1 and changes only when the insert branch runs and gets back a URI; the
		// result is then the new row id from ContentUris.parseId, narrowed to int. An update that
		// matched an existing city therefore also returns -1, as does a caught SQLException.
		int result = -1;

		String where = DataModel.TableBasicCity.CITY_ID + " = ?";

		try {
			ContentValues cv = new ContentValues();
			cv.put(DataModel.TableBasicCity.CITY_ID, city.cityId);
			cv.put(DataModel.TableBasicCity.CITY_NAME, city.cityName);
			cv.put(DataModel.TableBasicCity.PROVINCE_ID, city.provinceId);
			cv.put(DataModel.TableBasicCity.CITY_STATUS, city.status);
			// The English name is not among these values, so an update leaves that column as
			// stored and an insert does not set it.
			cv.put(DataModel.TableBasicCity.CITY_FLAG, city.getCityFlag());

			int count = mContentResolver.update(
					DataModel.TableBasicCity.CONTENT_URI, cv, where,
					new String[] { city.cityId });
			if (count < 1) {
				Uri newCity = mContentResolver.insert(
						DataModel.TableBasicCity.CONTENT_URI, cv);

				if (newCity != null) {
					result = (int) ContentUris.parseId(newCity);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public int updateCityArea(CityArea cityArea) {
		// Same update-then-insert flow as updateCity, keyed on the area id: it returns -1 after a
		// successful update or an SQLException, and the new row id after an insert.
		int result = -1;

		String where = DataModel.TableBasicArea.AREA_ID + " = ?";

		try {
			ContentValues cv = new ContentValues();
			cv.put(DataModel.TableBasicArea.AREA_ID, cityArea.cityAreaId);
			cv.put(DataModel.TableBasicArea.AREA_NAME, cityArea.cityAreaName);
			cv.put(DataModel.TableBasicArea.CITY_ID, cityArea.cityId);
			cv.put(DataModel.TableBasicArea.AREA_STATUS, cityArea.status);

			int count = mContentResolver.update(
					DataModel.TableBasicArea.CONTENT_URI, cv, where,
					new String[] { cityArea.cityAreaId });
			if (count < 1) {
				Uri newCity = mContentResolver.insert(
						DataModel.TableBasicArea.CONTENT_URI, cv);

				if (newCity != null) {
					result = (int) ContentUris.parseId(newCity);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * 获取城市列表
	 * 
	 * @return
	 */
	public ArrayList<City> getCommonCityList() {
		/** 设置返回结果的格式为全大写 */
		HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
		/** 全大写 */
		outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		/** 返回字符串不带声调 */
		outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		// Reads the whole city table in provider order; a null or empty cursor returns an empty
		// list after closing it.
		ArrayList<City> cityList = new ArrayList<City>();

		String selection = null;
		String[] selectionArgs = null;

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicCity.CONTENT_URI, null, selection,
				selectionArgs, null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return cityList;
		}

		cursor.moveToFirst();

		do {
			City city = createBasicCityFromCursor(cursor);
			if (city != null) {

				// Rows stored without an English name get one computed by
				// StringUtil.converterToFirstSpell from the Chinese name, so such cities carry a
				// derived value rather than the stored empty one.
				if (city.cityNameEn == null || city.cityNameEn.equals("")) {
					city.cityNameEn = StringUtil.converterToFirstSpell(
							city.cityName);
				}

				cityList.add(city);
			}
		} while (cursor.moveToNext());

		cursor.close();
		return cityList;
	}

	/**
	 * 
	 * 获取热门城市
	 * 
	 * @return
	 */
	public ArrayList<City> getHotCityList() {
		/** 设置返回结果的格式为全大写 */
		HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
		/** 全大写 */
		outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		/** 返回字符串不带声调 */
		outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		ArrayList<City> cityList = new ArrayList<City>();

		// LIKE '%1%' keeps any flag that contains the digit 1 anywhere, such as 1, 10 or 01, not
		// only an exact 1.
		String selection = DataModel.TableBasicCity.CITY_FLAG + " like '%1%'";

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicCity.CONTENT_URI, null, selection, null,
				null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return cityList;
		}

		cursor.moveToFirst();

		do {
			City city = createBasicCityFromCursor(cursor);
			if (city != null) {

				if (city.cityNameEn == null || city.cityNameEn.equals("")) {
					city.cityNameEn = StringUtil.converterToFirstSpell(
							city.cityName);
				}
				// Every row that passed the flag filter is marked with setIsHot(true) before it is
				// added.
				city.setIsHot(true);
				cityList.add(city);
			}
		} while (cursor.moveToNext());

		cursor.close();
		return cityList;
	}

	public City getBasicCityById(String cityId) {

		// Returns null when no row matches, and uses only the first row when several match. The
		// English name is filled in the same way as in getCommonCityList.
		City city = null;
		String where = DataModel.TableBasicCity.CITY_ID + " = ?";

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicCity.CONTENT_URI, null, where,
				new String[] { cityId }, null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return city;
		}
		cursor.moveToFirst();

		city = createBasicCityFromCursor(cursor);
		cursor.close();

		if (city != null) {
			if (city.cityNameEn == null || city.cityNameEn.equals("")) {
				city.cityNameEn = StringUtil.converterToFirstSpell(
						city.cityName);
			}
		}

		return city;
	}

	public City getBasicCityByName(String cityName) {
		City city = null;
		// Substring match: the name is wrapped in % on both sides, so a partial name matches any
		// city that contains it. The first such row is returned, with no sort order given. Unlike
		// the id lookup, this method does not fill in the English name.
		String where = DataModel.TableBasicCity.CITY_NAME + " like ?";

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicCity.CONTENT_URI, null, where,
				new String[] { "%" + cityName + "%" }, null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return city;
		}
		cursor.moveToFirst();

		city = createBasicCityFromCursor(cursor);
		cursor.close();
		return city;
	}

	public CityArea getBasicAreaById(String areaId) {
		// Exact id match: returns null when there is no match, otherwise the first matching row.
		CityArea cityArea = null;

		String where = DataModel.TableBasicArea.AREA_ID + " = ?";

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicArea.CONTENT_URI, null, where,
				new String[] { areaId }, null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return cityArea;
		}
		cursor.moveToFirst();

		cityArea = createBasicAreaFromCursor(cursor);
		cursor.close();

		return cityArea;
	}

	public Province getBasicProvinceById(String provinceId) {
		// Exact province id match: returns the first matching row, or null.
		Province province = null;

		String where = DataModel.TableBasicProvince.PROVINCE_ID + " = ?";

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicProvince.CONTENT_URI, null, where,
				new String[] { provinceId }, null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return province;
		}
		cursor.moveToFirst();

		province = createBasicProvinceFromCursor(cursor);
		cursor.close();

		return province;
	}

	public List<Province> getProvinceList() {
		// Returns every province row; the list is empty, not null, when the table has no rows.
		List<Province> provinceList = new ArrayList<Province>();

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicProvince.CONTENT_URI, null, null, null,
				null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return provinceList;
		}

		cursor.moveToFirst();

		do {
			Province province = createBasicProvinceFromCursor(cursor);
			if (province != null) {
				provinceList.add(province);
			}
		} while (cursor.moveToNext());

		cursor.close();
		return provinceList;
	}

	public List<City> getCityListByProvinceId(String provinceId) {
		// Cities are returned as stored, so their English name may be empty; unlike
		// getCommonCityList, this method computes no first-spell name.
		List<City> cityList = new ArrayList<City>();

		String where = DataModel.TableBasicCity.PROVINCE_ID + " = ?";

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicCity.CONTENT_URI, null, where,
				new String[] { provinceId }, null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return cityList;
		}
		cursor.moveToFirst();

		do {
			City city = createBasicCityFromCursor(cursor);
			if (city != null) {
				cityList.add(city);
			}
		} while (cursor.moveToNext());

		cursor.close();
		return cityList;
	}

	public List<CityArea> getAreaListByCityId(String cityId) {
		// Returns the areas whose CITY_ID column equals the given id, in provider order, or an
		// empty list when there are none.
		List<CityArea> areaList = new ArrayList<CityArea>();

		String where = DataModel.TableBasicArea.CITY_ID + " = ?";

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicArea.CONTENT_URI, null, where,
				new String[] { cityId }, null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return areaList;
		}
		cursor.moveToFirst();

		do {
			CityArea area = createBasicAreaFromCursor(cursor);
			if (area != null) {
				areaList.add(area);
			}
		} while (cursor.moveToNext());

		cursor.close();
		return areaList;
	}

	public City getBasicCityByNameAndProvinceId(String cityName, String provinceId) {
		City city = null;
		// Both the name and the province id must match exactly, which tells apart cities that
		// share a name in different provinces.
		String where = DataModel.TableBasicCity.CITY_NAME + " = ? and "
				+ DataModel.TableBasicCity.PROVINCE_ID + " = ?";

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicCity.CONTENT_URI, null, where,
				new String[] { cityName, provinceId }, null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return city;
		}
		cursor.moveToFirst();

		city = createBasicCityFromCursor(cursor);
		cursor.close();

		if (city != null) {
			if (city.cityNameEn == null || city.cityNameEn.equals("")) {
				city.cityNameEn = StringUtil.converterToFirstSpell(
						city.cityName);
			}
		}

		return city;
	}

	public CityArea getBasicAreaByNameAndCityId(String areaName, String cityId) {
		CityArea cityArea = null;

		// Exact match on area name and parent city id together; returns the first matching row, or
		// null.
		String where = DataModel.TableBasicArea.AREA_NAME + " = ? and "
				+ DataModel.TableBasicArea.CITY_ID + " = ?";

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicArea.CONTENT_URI, null, where,
				new String[] { areaName, cityId }, null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return cityArea;
		}
		cursor.moveToFirst();

		cityArea = createBasicAreaFromCursor(cursor);
		cursor.close();

		return cityArea;
	}

	public Province getBasicProvinceByName(String provinceName) {
		Province province = null;

		// Exact name match, unlike getBasicCityByName, which uses a LIKE substring search.
		String where = DataModel.TableBasicProvince.PROVINCE_NAME + " = ?";

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicProvince.CONTENT_URI, null, where,
				new String[] { provinceName }, null);

		if (cursor == null || cursor.getCount() == 0) {
			IOUtils.closeQuietly(cursor);
			return province;
		}
		cursor.moveToFirst();

		province = createBasicProvinceFromCursor(cursor);
		cursor.close();

		return province;
	}

	/**
	 * 
	 * 获取城市下的区域列表
	 * 
	 * @param cityId
	 * @return
	 */
	public ArrayList<CityArea> getCityAreaByCityId(String cityId) {
		// Runs the same query as getAreaListByCityId but returns an ArrayList.
		ArrayList<CityArea> areaList = new ArrayList<CityArea>();

		Cursor cursor = mContentResolver.query(
				DataModel.TableBasicArea.CONTENT_URI, null, DataModel.TableBasicArea.CITY_ID + " = ?",
				new String[] { cityId }, null);

		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();

			do {
				CityArea cityArea = createBasicAreaFromCursor(cursor);
				if (cityId != null) {
					areaList.add(cityArea);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		return areaList;
	}
}

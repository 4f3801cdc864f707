/*
 * Describes the local database schema as constants: each nested class names one table, its columns
 * and a content URI under the cn.evritor authority. QiyuCommonDbHelper passes the version,
 * province, city and area URIs to the ContentResolver. Each nested class implements BaseColumns,
 * so it also carries the standard _ID and _COUNT column names. Private constructors keep both the
 * outer and the nested classes from being instantiated, so they serve only as holders of static
 * fields.
 */
package cn.evritor.qiyu.dao;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 系统中所有表的数据库模型操作
 * 
 */
public class DataModel {

	private DataModel() {
	}

	public final static class TableDbVersion implements BaseColumns {
		private TableDbVersion() {
		}

		public final static String TABLE_NAME = "table_db_version";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "cn.evritor" + "/" + TABLE_NAME);

		/**
		 * Key column: updateDataVersion matches rows on this value and stores the integer version
		 * in VERSION_VALUE.
		 */
		public static final String VERSION_CODE = "version_code";

		public final static String VERSION_VALUE = "version_value";
	}

	public final static class TableBasicProvince implements BaseColumns {
		private TableBasicProvince() {
		}

		public final static String TABLE_NAME = "table_basic_province";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "cn.evritor" + "/" + TABLE_NAME);
		public static final String PROVINCE_ID = "province_id";
		public static final String PROVINCE_NAME = "province_name";
		public static final String PROVINCE_STATUS = "province_status";
	}

	public final static class TableBasicCity implements BaseColumns {
		private TableBasicCity() {
		}

		public final static String TABLE_NAME = "table_basic_city";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "cn.evritor" + "/" + TABLE_NAME);
		public static final String CITY_ID = "city_id";
		public static final String CITY_NAME = "city_name";
		public static final String CITY_NAME_EN = "city_name_en";
		/**
		 * Holds the same string as TableBasicProvince.PROVINCE_ID, and getCityListByProvinceId
		 * filters the cities of one province on it.
		 */
		public final static String PROVINCE_ID = "province_id";
		public final static String CITY_STATUS = "city_status";
		/**
		 * getHotCityList selects rows whose value in this column contains the character 1.
		 */
		public final static String CITY_FLAG = "city_flag";
	}

	public final static class TableBasicArea implements BaseColumns {
		private TableBasicArea() {
		}

		public final static String TABLE_NAME = "table_basic_area";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "cn.evritor" + "/" + TABLE_NAME);
		public static final String AREA_ID = "area_id";
		public static final String AREA_NAME = "area_name";
		/**
		 * Same string as TableBasicCity.CITY_ID; area lookups by city filter on it.
		 */
		public final static String CITY_ID = "city_id";
		public final static String AREA_STATUS = "area_status";
	}

	/**
	 * 
	 * 骑行数据模型
	 * 
	 */
	public final static class TableRidingData implements BaseColumns {
		private TableRidingData() {
		}

		public final static String TABLE_NAME = "riding_data";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "cn.evritor" + "/" + TABLE_NAME);
		/**
		 * The column names are the string values, date_s and date_e, not the field names.
		 */
		public final static String DATA_S = "date_s";
		public final static String DATA_E = "date_e";
		public final static String SRC = "src";
		public final static String CALORIES = "calories";
	}

	/**
	 * 
	 * 骑行数据模型 - GPS 位置
	 * 
	 */
	public final static class TableGpsLocation implements BaseColumns {
		private TableGpsLocation() {
		}

		public final static String TABLE_NAME = "gps_locations";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "cn.evritor" + "/" + TABLE_NAME);

		public final static String LATITUDE = "latitude";
		public final static String LONGITUDE = "longitude";
		public final static String SPEED = "speed";
		public final static String BEARING = "bearing";
		public final static String ALTITUDE = "altitude";
		public final static String ACCURACY = "accuracy";
		public final static String TIME = "time";
		/**
		 * The stored column name is parentId in camel case, unlike the underscore style of the
		 * other columns.
		 */
		public final static String PARENT_ID = "parentId";
	}

	/**
	 * 
	 * 骑行数据模型 - 里程
	 * 
	 */
	public final static class TableDistance implements BaseColumns {
		private TableDistance() {
		}

		public final static String TABLE_NAME = "riding_distance";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "cn.evritor" + "/" + TABLE_NAME);
		public final static String CALCULATED = "calculated";
		public final static String TOTAL = "total";
		public final static String ASCEND = "ascend";
		public final static String DESCEND = "descend";
		public final static String SEG_STEP = "seg_step";
		public final static String SEGS = "segs";
	}

	/**
	 * 
	 * 骑行数据模型 - 速度
	 * 
	 */
	public final static class TableSpeed implements BaseColumns {
		private TableSpeed() {
		}

		public final static String TABLE_NAME = "riding_speed";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "cn.evritor" + "/" + TABLE_NAME);
		/**
		 * Names such as max and avg recur in several tables, so each constant is only meaningful
		 * together with its own class's TABLE_NAME and CONTENT_URI.
		 */
		public final static String MAX = "max";
		public final static String AVG = "avg";
		public final static String SPEED = "speed";
	}

	/**
	 * 
	 * 骑行数据模型 - 海拔
	 * 
	 */
	public final static class TableElevation implements BaseColumns {
		private TableElevation() {
		}

		public final static String TABLE_NAME = "riding_elevation";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "cn.evritor" + "/" + TABLE_NAME);
		public final static String MAX = "max";
		public final static String ASCEND = "ascend";
		public final static String DESCEND = "descend";
	}
}

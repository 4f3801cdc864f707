/*
 * Shows a city list and returns the chosen city to the caller through setResult. On each resume,
 * LocationDataLoader builds mList on a background thread: index 0 is a whole-country entry, index
 * 1 the GPS city, then hot cities, then the sorted common cities. ContentAdapter draws group
 * headers from those fixed positions and from the first letter of cityNameEn. While the screen is
 * resumed, AMap updates put the located city at index 1 and save its id for the next load. Text
 * typed in the search box filters mList by prefix into a second list. mFrom decides whether a tap
 * returns a City object or only a name.
 */
package cn.evritor.qiyu.base;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.entity.City;
import cn.evritor.qiyu.indexablelist.IndexableListView;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.util.StringMatcher;
import cn.evritor.qiyu.view.QiyuAlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SelectCityActivity extends UserBaseActivity implements AMapLocationListener{

	private QiyuManager mQiyuManager;
	
	private EditText mSearchCondition;
	private ListView mSearchListView;
	private IndexableListView mListView;
	/**
	 * Replaced as a whole in onPostExecute. It stays empty until then, so location updates
	 * arriving earlier are ignored.
	 */
	private List<City> mList = new ArrayList<City>();
	
	private LocationManagerProxy mAMapLocManager = null;
	
	private boolean mLocationConfirmed = false;
	
	protected String TAG = "Qiyu-SelectCityActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout, flag, manager and list view are all set before super.onCreate, which runs
		// last in this method.
		setContentView(R.layout.activity_select_city);
		bShowControlBar = false;
		
		mQiyuManager = QiyuManager.getInstance(mContext);
		
		mListView = (IndexableListView) findViewById(R.id.indexable_listview);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter wraps this same list, so the row position indexes mList directly.
				City city = mList.get(position);
				
				// For the invoice form, the whole City is returned under selected_city with no
				// cityId check.
				if (mFrom.equals("fill_invoice")) {
					Intent intent = new Intent();
					intent.putExtra("selected_city", city);
		            setResult(RESULT_OK,intent);
		            finish();
				} else {
		
					// Taps on entries whose cityId is null or empty do nothing, and the screen
					// stays open.
					if (city.cityId == null || city.cityId.equals("")) {
						return;
					}
					String cityName = city.cityName;
					// Position 0 is the country entry built by LocationDataLoader. Its label 查看全国
					// is returned as 全国, and an empty selected city name is stored.
					if (position == 0) {
						cityName = "全国";
						PrefFactory.getDefaultPref().setSelectedCityName("");
					} else {
						PrefFactory.getDefaultPref().setSelectedCityName(cityName);
					}
					Intent intent = new Intent();
					Bundle bundle= new Bundle();
					bundle.putString("cityName",cityName);
					intent.putExtras(bundle);
		            setResult(RESULT_OK,intent);
		            finish();
				}
				
			}
		});
		
		// Location requests start in onResume and are removed in onPause.
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		
		// When location is off, a dialog offers the system location settings. The screen carries
		// on either way.
		if (!QiyuManager.isGpsEnabled(this)) {
			LogUtils.i("gps or network unavailable!");
			final QiyuAlertDialog dialog = new QiyuAlertDialog(this);
			dialog.setTitleText(getString(R.string.unable_to_locate))
					.setPositiveText(getString(R.string.app_set))
					.setNegativeText(getString(R.string.app_cancel))
					.setOnPositiveListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							dialog.dismiss();
						}
					}).setOnNegativeListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}).show();
		}
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// An AsyncTask runs only once, so each resume starts a new loader that rebuilds the list.
		// Location updates are then requested from the "lbs" provider with a 5000 ms time and 10 m
		// distance.
		new LocationDataLoader().execute(new Void[]{null});
		mAMapLocManager.setGpsEnable(true);
		mAMapLocManager.requestLocationData("lbs", 5000, 10, this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Removing updates here stops onLocationChanged from touching mList while the screen is
		// not visible.
		super.onPause();
		if(mAMapLocManager != null){
			mAMapLocManager.removeUpdates(this);
		}
	}
	
	@Override
	protected void initWidgetEvent() {
		
		// mSearchCondition is assigned in initWidgetProperty, so that method has to run before
		// this one.
		mSearchCondition.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// Upper-casing leaves Chinese characters unchanged, so cityNameEn matches only if
				// it is stored in upper case. For example, typing "bei" becomes "BEI".
				String condition = mSearchCondition.getText().toString().toUpperCase(Locale.getDefault());
				if (condition != null && !condition.equals("")) {
					for (City city : mList) {
						// Hot and GPS entries are skipped, so matches come from the country entry
						// and the common list. For example, typing 查 matches the country entry
						// 查看全国.
						if (city.isHot) {
							continue;
						}
						if (city.isGpsCity) {
							continue;
						}
						if (city.cityName.startsWith(condition)
								|| (city.cityNameEn != null && city.cityNameEn.startsWith(condition))) {
							Map<String, String> m = new HashMap<String, String>();  
							m.put("cityName", city.cityName);
							list.add(m);
						}
					}
					if (list.size() > 0) {
						String[] from = {"cityName"};
						
						int[] to = {R.id.city_name};
						SimpleAdapter adapter = new SimpleAdapter (SelectCityActivity.this, list, R.layout.city_item, from, to);
						mSearchListView.setAdapter(adapter);
						mSearchListView.setVisibility(View.VISIBLE);
						// A new listener is set on every keystroke and captures that keystroke's
						// result list.
						mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								
								// Looks the tapped name up again in mList to get a full City.
								// Unlike the main list, this path also sets FusionField.city and
								// the selected city id.
								FusionField.city = getCityByName(list.get(position).get("cityName"));
								PrefFactory.getDefaultPref().setSelectedCityId(FusionField.city.cityId);
								
								String cityName = list.get(position).get("cityName");
								// When the country entry was matched, its cityId 全国 turns the
								// result into 全国 with an empty stored name.
								if ("全国".equals(FusionField.city.cityId)) {
									cityName = "全国";
									PrefFactory.getDefaultPref().setSelectedCityName("");
								} else {
									PrefFactory.getDefaultPref().setSelectedCityName(cityName);
								}
								
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("cityName", cityName);
								intent.putExtras(bundle);
					            setResult(RESULT_OK,intent);
					            finish();
							}
						});
					} else {
						mSearchListView.setVisibility(View.GONE);
					}
				} else {
					mSearchListView.setVisibility(View.GONE);
				}
			}
		});
		
		super.initWidgetEvent();
	}
	
	@Override
	protected void initWidgetProperty() {
		
		super.initWidgetProperty();
		
		mServiceTitle.setText(R.string.city_select_title);
		mXFunc.setVisibility(View.GONE);
		
		// Both views are found here because initWidgetEvent uses them.
		mSearchCondition = (EditText) findViewById(R.id.e_search_condition);
		mSearchListView = (ListView) findViewById(R.id.l_city_list);
	}
	
	/**
	 * Scans all of mList except hot entries and returns a new City built from the last entry with
	 * an equal name, or null if none matches. Because the common list comes after index 1, a
	 * common city wins over the GPS entry with the same name.
	 */
	private City getCityByName(String cityName) {
		City city = null;
		for (City c : mList) {
			if (c.isHot) {
				continue;
			}
			if (c.cityName.equals(cityName)) {
				city = new City(c);
			}
		}
		return city;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 适配器
	 * 
	 */
	private class ContentAdapter extends BaseAdapter implements SectionIndexer {

		private List<City> mCityList;
		private Context mContext;
		/**
		 * Index 0, '#', stands for names that start with a digit 0–9. Indexes 1–26 are the
		 * letters. getSections exposes each character as one fast-scroll section.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public ContentAdapter(Context context, List<City> list) {
			this.mCityList = list;
			this.mContext = context;
		}

		@Override
		public int getPositionForSection(int section) {
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();  
	        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE); 
	        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			for (int i = section ; i >= 0; i --) {  
				for (int j = 0; j < getCount(); j ++) {  
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
			                if (StringMatcher.match(String.valueOf(((City) getItem(j)).cityName.charAt(0)), String.valueOf(k))) {
			                	if (!((City)getItem(j)).isGpsCity && !((City)getItem(j)).isHot) {
									return j;
								}
			                }
						} 
					} else {
						String value = "";
						try {
							String temp[] = PinyinHelper.toHanyuPinyinStringArray(((City) getItem(j)).cityName.charAt(0), defaultFormat);
							if (temp != null) {
								value = String.valueOf(temp[0].charAt(0));
							}
						} catch (BadHanyuPinyinOutputFormatCombination e) {
							e.printStackTrace();
						}
						
		                if (StringMatcher.match(value, String.valueOf(mSections.charAt(i)))) {
		                	if (!((City)getItem(j)).isGpsCity && !((City)getItem(j)).isHot) {
								return j;
							}
		                }  
					}
	            }
			}
			return 0;
		}

		public int getSectionForPosition(int position) {
			return 0;
		}

		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public int getCount() {
			return mCityList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.city_item, null);
				viewHolder = new ViewHolder();
				viewHolder.cityCatalog = (TextView) convertView
						.findViewById(R.id.city_catalog);
				viewHolder.cityName = (TextView) convertView.findViewById(R.id.city_name);
				viewHolder.cityCatalogNode = (LinearLayout) convertView.findViewById(R.id.l_city_catalog);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Every branch sets the header's visibility, so a recycled row never keeps an earlier
			// row's header. Positions 0, 1 and 2 get fixed country, GPS and hot headers, which
			// assumes at least one hot city.
			if (position == 0) {
				viewHolder.cityCatalogNode.setVisibility(View.VISIBLE);
				viewHolder.cityCatalog.setText("全国");
				City city = mCityList.get(position);
				viewHolder.cityName.setText(city.cityName);
			} else if (position == 1) {
				viewHolder.cityCatalogNode.setVisibility(View.VISIBLE);
				viewHolder.cityCatalog.setText(R.string.city_gps_catalog);
				City city = mCityList.get(position);
				viewHolder.cityName.setText(city.cityName);
			} else if (position == 2)  {
				viewHolder.cityCatalogNode.setVisibility(View.VISIBLE);
				viewHolder.cityCatalog.setText(R.string.city_hot_catalog);
				viewHolder.cityName.setText(mCityList.get(position).cityName);
			} else if (!mCityList.get(position).isHot
					&& mCityList.get(position-1).isHot) {
				// The first common row after the hot rows gets the "all cities" label and its
				// initial on a second line. From here on, each common row needs a non-empty
				// cityNameEn.
				String firstSpell = mCityList.get(position).cityNameEn.substring(0, 1);
				viewHolder.cityCatalogNode.setVisibility(View.VISIBLE);
				viewHolder.cityCatalog.setText(new StringBuilder().append(getString(R.string.city_all_catalog)).append("\n").append(firstSpell).toString());
				viewHolder.cityName.setText(mCityList.get(position).cityName);
			} else {
				if (!mCityList.get(position).isHot) {
					String previousFisrtSpell = mCityList.get(position-1).cityNameEn.substring(0, 1);
					String firstSpell = mCityList.get(position).cityNameEn.substring(0, 1);
					// A header shows only when the initial changes. Rows with initials B, B, C
					// show a header on the first B and on C.
					if (!firstSpell.equals(previousFisrtSpell)) {
						viewHolder.cityCatalogNode.setVisibility(View.VISIBLE);
						viewHolder.cityCatalog.setText(firstSpell);
					} else {
						viewHolder.cityCatalogNode.setVisibility(View.GONE);
					}
				} else {
					viewHolder.cityCatalogNode.setVisibility(View.GONE);
				}
				
				viewHolder.cityName.setText(mCityList.get(position).cityName);
			}
			return convertView;
		}

	}
	
	private class LocationDataLoader extends AsyncTask<Void, Void, List<City>> {

		@Override
		protected List<City> doInBackground(Void... params) {

			// The timestamp only measures the load time for the log line below.
			FusionField.timestamp = System.currentTimeMillis();
			List<City> mCityList = new ArrayList<City>();
			List<City> hotList = mQiyuManager.getHotCityList();
			List<City> allList = mQiyuManager.getCommonCityList();
			
			// Sorts in place with City's natural ordering. The adapter's letter headers and the
			// first-match search in getPositionForSection rely on that order to keep cities with
			// the same initial next to each other.
			Collections.sort(allList);
			
			// A stored last-located id shows that city at once. Otherwise a placeholder reading
			// "locating" holds index 1 until onLocationChanged replaces it.
			String cityId = PrefFactory.getDefaultPref().getLastLoactedCityId();
			City gpsCity;
			if (!cityId.equals("")) {
				gpsCity = mQiyuManager.getBasiCityById(cityId);
				mLocationConfirmed = true;
			} else {
				gpsCity = new City();
				gpsCity.cityName =  getString(R.string.city_gps_locating);
			}
			City country = new City();
			// The cityId 全国 is what the search path checks to recognise this entry.
			country.cityId = "全国";
			country.cityName = "查看全国";
			// Set after the branch so both the stored city and the placeholder are flagged, which
			// keeps them out of search results and section lookup.
			gpsCity.isGpsCity = true;
			mCityList.add(country);
			mCityList.add(gpsCity);
			mCityList.addAll(hotList);
			mCityList.addAll(allList);
			
			LogUtils.i("time used: " + (System.currentTimeMillis() - FusionField.timestamp));
			
			return mCityList;
		}
		
		@Override
		protected void onPostExecute(List<City> result) {
			dismissProgressBar();
			// Runs on the UI thread. From this point on, location updates can fill index 1.
			mList = result;
			LogUtils.i(mList.toString());
			ContentAdapter adapter = new ContentAdapter(SelectCityActivity.this, mList);
			mListView.setAdapter(adapter);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}
		
	}

	/**
	 * The four android.location callbacks are left empty; only the AMapLocation overload below
	 * acts on updates.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			mLocationConfirmed = true;
			// Readings with an accuracy of zero are not saved as the last location, but still set
			// the city.
			if(location.getAccuracy() > 0) {
				QiyuApp.getInstance().saveLastLocation(location);
			}
			String cityName = location.getCity();
			LogUtils.i("Location changed: " + cityName);
			if (cityName != null) {
				// Drops the last 市 before the lookup, so a name like X市 is searched as X.
				if (cityName.endsWith("市")) {
					cityName = cityName.substring(0, cityName.lastIndexOf("市"));
				}
				City city = QiyuManager.getInstance(this).getBasicCityByName(cityName);
				// The update is ignored, and nothing is saved, while the loader has not yet filled
				// mList.
				if (mList == null || mList.size() <= 0) {
					return;
				}
				if (city == null)
					return;
				
				PrefFactory.getDefaultPref().setLastLoactedCityId(
						city.cityId);
				PrefFactory.getDefaultPref().setLastLoactedTime(
						String.valueOf(System
								.currentTimeMillis()));
				city.isGpsCity = true;
				// Index 1 is always the GPS slot. The saved id puts this city there directly on
				// the next load.
				mList.set(1, city);
				if (mListView.getAdapter() != null)
					((ContentAdapter) mListView.getAdapter()).notifyDataSetChanged();
			} 
		}
	}
	
	/**
	 * Caches each row's views on its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView cityCatalog;
		TextView cityName;
		LinearLayout cityCatalogNode;
	}
	
}

/*
 * Sets up process-wide services when the app starts and keeps state shared by all screens.
 * onCreate publishes the instance, gives the preference classes their context, registers with the
 * WeChat API, stores the screen metrics and version in FusionField, starts the image loader, makes
 * the user directories and opens a disk cache for route geojson. It then starts QiyuService and
 * binds RecorderService, whose interface arrives later in mIService through mRecordConnection. The
 * user, avatar, navigation geojson, last location and city are plain fields read and written
 * through the accessors.
 */
package cn.evritor.qiyu;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.DisplayMetrics;

import cn.evritor.qiyu.aidl.IService;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.pref.BasePref;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.service.QiyuService;
import cn.evritor.qiyu.service.RecorderService;
import cn.evritor.qiyu.util.FileUtil;
import cn.evritor.qiyu.util.QiyuUtil;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;

/**
 * 应用入口: 微信、缓存、服务与全局的用户和位置
 */
public class QiyuApp extends Application {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Set in onCreate and null before it; other classes reach the WeChat API through this static.
	 */
	public static IWXAPI api;

	/**
	 * Assigned first in onCreate, so getInstance returns null only before the Application has been
	 * created.
	 */
	private static QiyuApp mInstance;

	/**
	 * Stays null when the cache directory cannot be opened, so users must check it.
	 */
	public DiskLruCache mDiskLruCache = null;

	/**
	 * Filled only when the bind started in onCreate completes, which happens asynchronously, so it
	 * is null for a while after start and again after a disconnect or unBindRecordService.
	 */
	public IService mIService;

	private Users mUser;
	private Bitmap mUserBitmap;
	private String mNavigateGeoJson;
	private AMapLocation mLastAMapLocation;
	private String mLocationCity;

	private ServiceConnection mRecordConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mIService = IService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mIService = null;
		}
	};

	public static QiyuApp getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		BasePref.mContext = this;

		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		FusionField.devicePixelsWidth = dm.widthPixels;
		FusionField.devicePixelsHeight = dm.heightPixels;
		FusionField.deviceDensity = dm.density;
		FusionField.currentVersion = QiyuUtil.getVersion(this);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		FileUtil.makeRootDirectory(FusionCode.USER_PIC_PATH);
		FileUtil.makeRootDirectory(FusionCode.USER_LOG_PATH);
		FileUtil.makeRootDirectory(FusionCode.USER_SCREENSHOT_PATH);

		try {
			File cacheDir = DiskLruUtil.getDiskCacheDir(this, "geojson");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// Cache version 1, one value per entry, at most 10 * 1024 * 1024 = 10485760 bytes
			// before old entries are evicted.
			mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}

		startService(new Intent(this, QiyuService.class));
		bindService(new Intent(this, RecorderService.class), mRecordConnection, Context.BIND_AUTO_CREATE);
	}

	public void unBindRecordService() {
		unbindService(mRecordConnection);
		// Cleared here because Android calls onServiceDisconnected only when the connection is
		// lost, not when the client unbinds.
		mIService = null;
	}

	/**
	 * 当前用户; 未设置时从保存的json重建
	 */
	public Users getUser_2() {
		if (mUser == null) {
			// Read once and then cached; if the preference holds no JSON, Gson returns null and
			// the next call tries again.
			mUser = new Gson().fromJson(PrefFactory.getUserPref().getJson(), Users.class);
		}
		return mUser;
	}

	public void setUser(Users user) {
		mUser = user;
	}

	public Bitmap getUserBitmap() {
		return mUserBitmap;
	}

	public void setUserBitmap(Bitmap bitmap) {
		mUserBitmap = bitmap;
	}

	public String getmNavigateGeoJson() {
		return mNavigateGeoJson;
	}

	public void setmNavigateGeoJson(String geoJson) {
		mNavigateGeoJson = geoJson;
	}

	public AMapLocation getLastAMapLocation() {
		return mLastAMapLocation;
	}

	/**
	 * 保存最近位置, 经纬度同时写入缓存
	 */
	public void saveLastLocation(AMapLocation location) {
		// location must not be null: its latitude and longitude are read right after it is stored.
		mLastAMapLocation = location;
		PrefFactory.getGpsPref().cacheLocationLatitude(location.getLatitude());
		PrefFactory.getGpsPref().cacheLocationLongitude(location.getLongitude());
	}

	public String getLocationCity() {
		return mLocationCity;
	}

	public void setLocationCity(String city) {
		mLocationCity = city;
	}
}

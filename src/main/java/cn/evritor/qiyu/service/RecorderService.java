/*
 * Records a bike ride as an Android service. AMap location fixes arrive in onLocationChanged,
 * which drops unusable fixes and drives the pause and resume state held in the static
 * RIDING_STATUS. It passes pairs of consecutive fixes to AyncDataTask, which adds distance, speed,
 * elevation and calories into mTravel and the shared mRidingBinder, and caches GpsPositions for
 * saveData to write. Clients drive it through the IService stub: startRecord runs StartRiding to
 * resume or create a Travel, and UIHandler then sets status 55 so that the next accepted fix
 * starts the clock. Ride time comes from startTime, totalPauseTime and everRidingTime, and
 * broadcasts keep the UI up to date.
 */
package cn.evritor.qiyu.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.FuckAmapLatLng;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.IService;
import cn.evritor.qiyu.aidl.RidingBinder;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.aidl.TravelDistance;
import cn.evritor.qiyu.aidl.TravelElevation;
import cn.evritor.qiyu.aidl.TravelSpeed;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.config.BroadcastCode;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.ui.ride.FinishRidingActivity;
import cn.evritor.qiyu.util.AlitudeUtil;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.DbHelp;
import cn.evritor.qiyu.util.StringUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecorderService extends Service implements
		AMapLocationListener {
	/**
	 * Set to the service itself in init; used for broadcasts, receiver registration and starting
	 * activities.
	 */
	public Context mContext;
	/**
	 * Rounded coordinates last accepted by filter; null until the first call, so the first
	 * location always counts as new.
	 */
	protected BigDecimal lastLongitude;
	protected BigDecimal lastLatitude;
	public LocationManagerProxy mLocationManagerProxy;

	/**
	 * Previous accepted fix: the base for the duplicate check, the jump check, the distance
	 * between points and the distance measured across a pause.
	 */
	public AMapLocation exAmapLocation;

	/**
	 * Positions built by buidlRidingBinder wait here until saveData writes them and clears the
	 * list; the list is synchronized because it is filled on AsyncTask worker threads and drained
	 * on another thread.
	 */
	private List<GpsPosition> gpsPositionsCacheList = Collections
			.synchronizedList(new ArrayList<GpsPosition>());

	public PowerManager.WakeLock mWakeLock;

	/**
	 * Speed threshold in km/h: a slower fix after the clock has started triggers auto pause, and
	 * it also decides how a pause interval is counted on resume.
	 */
	public static final int CRITICAL_SPEED = 3;// km/h
	/**
	 * Decimal places filter rounds to before it compares, so a point counts as new only if a
	 * coordinate differs at the third decimal after half-up rounding.
	 */
	public static final int ACCURACY = 3;
	public static final int SYNC_DATA_TO_UI = 17;
	/**
	 * onPostExecute calls saveData once the cache holds more than 6 positions, that is from the
	 * 7th on.
	 */
	public static final int CACHE_SIZE = 6;

	public DbHelp mDbHelp;
	// flag control
	public static final int M_START_ASK_FOR_CHIOCE = 1;
	public static final int M_START_NEW = 2;
	public static final int M_RESTART = 3;
	public Notification mNotification;

	/**
	 * Millisecond timestamps; startTime is 0 until a clock has been started, and getRingBinder
	 * relies on that.
	 */
	public long startTime;
	public long endTime;
	public long startPauseTime;
	public long endPauseTime;
	public long lastStartPauseTime;

	/**
	 * Pause time accumulated in milliseconds by pauseToCalculateRidingTotalPauseTime.
	 */
	public long totalPauseTime;

	/**
	 * Seconds of riding carried over from a resumed travel's duration; multiplied by 1000 before
	 * it is added to the millisecond span.
	 */
	public long everRidingTime;

	/**
	 * Either 11 or 22. In mode 22 every moving fix is processed; in mode 11 only every fifth one
	 * is, and auto-pause broadcasts are sent.
	 */
	public static int GPS_MODE = 22;
	public static int VIEW_MODE_CONTINUE_TIME = 0; // 当为view模式，不是取一个记录点，而是取得几个记录点做计算
	/**
	 * Static and shared: 22 stopped, 33 set by stepToPause, 44 set by stepToAutoPause, 55 set by
	 * UIHandler once a travel is ready, 11 riding after the first fix or a resume.
	 */
	public static int RIDING_STATUS = 22;

	public static final int RECORD_SERVICE_NOTIFACTION_ID = 51;

	/**
	 * Created with 10000 in initTimer, restarted on every processed fix and stopped on any pause;
	 * its messages arrive at PauseDetectHandler.
	 */
	private QiyuPauseTimer mQiyuPauseTimer;
	/**
	 * Current ride; null while nothing is recorded. Both resetRindingTravel and AyncDataTask lock
	 * the service monitor when they touch it.
	 */
	public Travel mTravel;
	/**
	 * Snapshot of live figures sent to the UI; buidlRidingBinder mutates and returns this same
	 * instance.
	 */
	public RidingBinder mRidingBinder;
	private final UIHandler mHandler = new UIHandler(this);
	private final PauseDetectHandler mPauseDetectHandler = new PauseDetectHandler(
			this);

	/**
	 * 用于存储记录的轨迹点
	 */
	public List<FuckAmapLatLng> fuckAmapLats = Collections
			.synchronizedList(new ArrayList<FuckAmapLatLng>());

	/**
	 * A "finish_record" broadcast stops recording by calling the stub, the same path a bound
	 * client uses.
	 */
	private final BroadcastReceiver mRidingBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.i(" onReceive()");
			String string = intent.getAction();
			if ("finish_record".equals(string)) {
				try {
					mLocationServiceStub.stopRecord();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * 重新记录时，数据重置
	 */
	private void resetTime() {
		// Zeroes every timing field so the next ride starts its clock from scratch; only
		// stopRecord calls it.
		startTime = 0;
		endTime = 0;
		totalPauseTime = 0;
		everRidingTime = 0;
		startPauseTime = 0;
		endPauseTime = 0;
		lastStartPauseTime = 0;
	}

	@Override
	public void onCreate() {
		// init must run before initTimer, because init sets the status and the location proxy.
		super.onCreate();
		LogUtils.i("onCreate()");
		init();
		initTimer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after a kill; onCreate then runs again
		// and init resets the status to 22.
		return Service.START_STICKY;
	}

	public final IService.Stub mLocationServiceStub = new IService.Stub() {

		@Override
		public void stopRecord() throws RemoteException {
			// Does nothing when already stopped. Otherwise it clears the track, drops foreground,
			// stops GPS and discards the travel without calling saveData.
			if (getRecordStatus() != 22) {
				fuckAmapLats.clear();
				RIDING_STATUS = 22;
				stopForeground(true);
				sendBroadCast(BroadcastCode.REFRESH_RIDING_STATUS);
				resetTime();
				destroyGps();
				resetRindingTravel();
				LogUtils.i("Gps is stop to record");
			}

		}

		@Override
		public void startRecord(int mode) throws RemoteException {
			// The notification is rebuilt on every call. From 22, GPS starts with the mode-11
			// preferences and StartRiding loads or creates a travel. From 44, GPS is still
			// running. From 33, pauseRecord removed updates, so they are requested again. Statuses
			// 11 and 55 only refresh the notification.
			buildNofication(mContext);
			if (RIDING_STATUS == 22) {
				startGps(11);
				LogUtils.e(" startRecord() ");
				new StartRiding(mode).execute();
			} else if (RIDING_STATUS == 44) {// 自动暂停后恢复记录
				backToRecord(exAmapLocation);
			} else if (RIDING_STATUS == 33) {
				startGps(11);
				backToRecord(exAmapLocation);
			}

		}

		@Override
		public void setGpsModle(int modle) throws RemoteException {
			LogUtils.e("_ setGpsModle():" + RIDING_STATUS);
			// Updates are only requested again while GPS is active (11, 44, 55); in 22 or 33 the
			// mode is only stored for the next startGps.
			if (RIDING_STATUS == 11
					|| RIDING_STATUS == 44
					|| RIDING_STATUS == 55) {
				startGps(modle);
			}
			GPS_MODE = modle;
		}

		@Override
		public void pauseToCommit() throws RemoteException {
			LogUtils.e("Gps is pause to commit");
			// Picks endTime so the current pause is left out. For 33 or 44, endTime is
			// startPauseTime. For example, start 1,000,000, pause started 1,600,000,
			// totalPauseTime 60,000 and everRidingTime 0 gives (600,000 - 60,000) / 1000 = 540 s.
			if (RIDING_STATUS == 11) {
				endTime = System.currentTimeMillis();
			} else if (RIDING_STATUS == 44
					|| RIDING_STATUS == 33) {
				endTime = endPauseTime = startPauseTime;
			} else if (RIDING_STATUS == 22) {
				endTime = endPauseTime = System.currentTimeMillis();
			} else if (RIDING_STATUS == 55) {
				endTime = startTime;
			}
			mTravel.duration = mRidingBinder.timeMil = stopToCalculateRidingTimeMiles(
					startTime, endTime, totalPauseTime, everRidingTime);

			// Skipping zero values avoids dividing by zero; distance is the metres sum of
			// distanceTo, so avg is metres per second to 2 places.
			if (mRidingBinder.timeMil != 0 && mTravel.distance.total != 0) {
				mTravel.speed.avg = (float) Arith.div(mTravel.distance.total,
						mRidingBinder.timeMil, 2);
			}
			LogUtils.e("_ startTime:" + startTime);
			LogUtils.e("_ endTime:" + endTime);
			LogUtils.e("_ startPauseTime:" + startPauseTime);
			LogUtils.e("_ endPauseTime:" + endPauseTime);
			LogUtils.e("_ lastStartPauseTime:" + lastStartPauseTime);
			LogUtils.e("_ totalPauseTime:" + totalPauseTime);
			LogUtils.e(" _ mTravel.ridingTime " + mTravel.duration);
			LogUtils.e(" _ mRidingBinder.timeMil  " + mRidingBinder.timeMil);
			// Example: avg 5 m/s over 3600 s gives 5 x 3.6 x 67 x 3600 / 7848, about 553.2.
			mTravel.calories = (float) Arith.div(
					Arith.mul(Arith.mul(Arith.mul(mTravel.speed.avg, 3.6), 67),
							mRidingBinder.timeMil), 7848);// 卡路里=体重x速度(km/h)x骑行小时=速度x3.6x体重x骑行小时
			// saveData writes on its own thread, so the finish screen is opened with a JSON
			// snapshot at once instead of waiting for the database.
			saveData();
			Intent intent = new Intent();
			// Needed because the activity is started from a Service context, which has no task of
			// its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Travel4Json travel4Json = Travel4Json.getTravel4Json(mTravel);
			intent.putExtra("riding_travel", travel4Json);
			intent.setClass(mContext, FinishRidingActivity.class);
			mContext.startActivity(intent);

		}

		@Override
		public void pauseRecord() throws RemoteException {
			LogUtils.i("Gps is pause to record");
			// stepToPause stamps startPauseTime and sets status 33 before updates are removed; the
			// travel row is then written off the binder thread.
			stepToPause();
			destroyGps();
			sendBroadCast(BroadcastCode.REFRESH_RIDING_STATUS);

			new Thread() {
				@Override
				public void run() {
					mDbHelp.saveOrUpdataeTravel(mTravel);
				}
			}.start();

		}

		@Override
		public RidingBinder getRingBinder() throws RemoteException {
			LogUtils.e("getRingBinder()");
			// Recreated here because onDestroy sets the binder to null.
			if (mRidingBinder == null) {
				mRidingBinder = new RidingBinder();
			}

			// Same endTime rules as pauseToCommit; note that this overwrites the endTime and
			// endPauseTime fields as a side effect of reading.
			if (RIDING_STATUS == 11) {
				endTime = System.currentTimeMillis();
			} else if (RIDING_STATUS == 44
					|| RIDING_STATUS == 33) {
				endTime = endPauseTime = startPauseTime;
			} else if (RIDING_STATUS == 22) {
				endTime = endPauseTime = System.currentTimeMillis();
			} else if (RIDING_STATUS == 55) {
				endTime = startTime;
			}

			if (mTravel != null && mRidingBinder != null) {
				// With no clock started, both ends are 0, so the duration reduces to the
				// carried-over and pause terms.
				if (startTime == 0) {
					endTime = 0;
				}
				mTravel.duration = mRidingBinder.timeMil = stopToCalculateRidingTimeMiles(
						startTime, endTime, totalPauseTime, everRidingTime);
			}

			LogUtils.i("  -mRidingBinder " + mRidingBinder.toString());

			return mRidingBinder;
		}

		@Override
		public int getRecordStatus() throws RemoteException {
			LogUtils.e("_ getRecordStatus():" + RIDING_STATUS);
			return RIDING_STATUS;
		}

		@Override
		public List<FuckAmapLatLng> getFuckAmapLatLngs()
				throws RemoteException {
			// The copy is taken while holding the list's lock, so it cannot interleave with adds
			// from the location callback.
			synchronized (fuckAmapLats) {
				return new ArrayList<FuckAmapLatLng>(fuckAmapLats);
			}
		}

	};

	/**
	 * Synchronized on the service, the same monitor AyncDataTask holds, so a running computation
	 * sees either the whole travel or null.
	 */
	public synchronized void resetRindingTravel() {
		mTravel = null;
		mRidingBinder = null;
		mRidingBinder = new RidingBinder();
	}

	/**
	 * 只记录骑行时的时间
	 * 
	 * @param startTime
	 * @param endTime
	 * @return 秒
	 */
	protected long stopToCalculateRidingTimeMiles(long startTime,
			long endTime, long pauseTime, long everRidingTime) {
		// Example: start 0, end 3,600,000, pause 600,000 and everRidingTime 1200 gives (3,600,000
		// - 600,000 + 1,200,000) / 1000 = 4200 s.
		return (endTime - startTime - pauseTime + everRidingTime * 1000) / 1000;
	}

	protected long pauseToCalculateRidingTotalPauseTime(long startPauseTime,
			long endPauseTime, long pauseTime) {
		// Adds one pause interval in milliseconds: start 1,000, end 31,000 and prior 5,000 give
		// 35,000.
		return endPauseTime - startPauseTime + pauseTime;
	}

	private void acquireWakeLock() {
		// A partial wake lock keeps the CPU running with the screen off; it is taken once in init
		// and released only in onDestroy.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
					.getClass().getCanonicalName());
			mWakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	private void init() {
		mContext = this;
		acquireWakeLock();
		mLocationManagerProxy = LocationManagerProxy
				.getInstance(RecorderService.this);
		mDbHelp = DbHelp.getInstance(mContext);
		// Any status from an earlier instance of the static field is discarded when the service is
		// created.
		RIDING_STATUS = 22;
		mRidingBinder = new RidingBinder();

		// 注册广播接收者
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finish_record");
		mContext.registerReceiver(mRidingBroadcastReceiver, intentFilter);

	}

	private void initTimer() {
		// Registered under the class name; the timer reports to mPauseDetectHandler.
		mQiyuPauseTimer = QiyuPauseTimer.getInStance(1000 * 10);

		mQiyuPauseTimer.registTimer(mPauseDetectHandler,
				RecorderService.class.getName());
	}

	/**
	 * 保存数据
	 */
	public synchronized void saveData() {
		// Runs on a fresh thread. Cached positions are saved and cleared inside one lock, so
		// positions added meanwhile wait instead of being cleared unsaved; the summary entities
		// are saved after them.
		if (mTravel != null) {
			new Thread() {
				@Override
				public void run() {
					List<Object> list = new ArrayList<Object>();
					list.add(mTravel.elevation);
					list.add(mTravel.distance);
					list.add(mTravel.speed);
					list.add(mTravel.route);
					list.add(mTravel);

					synchronized (gpsPositionsCacheList) {
						mDbHelp.saveBindingIdInAllCommon(gpsPositionsCacheList);
						gpsPositionsCacheList.clear();
					}

					mDbHelp.saveOrUpdateAllDiff(list);
				}
			}.start();
		}
	}

	/**
	 * 初始化通知
	 * 
	 * @param context
	 */
	private void buildNofication(Context context) {
		// 新建状态栏通知
		mNotification = new Notification(R.drawable.ic_newbie, "骑遇运行中",
				System.currentTimeMillis());
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Opens the main tab screen, reusing it through CLEAR_TOP when the notification is tapped.
		PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, 0);
		// 设置通知的事件消息
		mNotification.setLatestEventInfo(context, "骑遇", "骑遇运行中", pintent);
		startForeground(RECORD_SERVICE_NOTIFACTION_ID, mNotification); // id
																		// 不能为零
	}

	private void startGps(int modle) {
		// Mode 22 reads the getServiceDefault preferences and mode 11 the getViewDefault ones; any
		// other value leaves both limits at 0.
		long minTime = 0;
		float minDistance = 0;
		if (modle == 22) {
			minTime = PrefFactory.getGpsPref().getServiceDefaultGpsMintue();
			minDistance = PrefFactory.getGpsPref()
					.getServiceDefaultGpsDistance();
		} else if (modle == 11) {
			minTime = PrefFactory.getGpsPref().getViewDefaultGpsMintue();
			minDistance = PrefFactory.getGpsPref().getViewDefaultGpsDistance();
		}

		mLocationManagerProxy.requestLocationData(
				"gps", minTime, minDistance,
				RecorderService.this);
		LogUtils.e("  _ minTime :" + minTime + " _minDistance:" + minDistance);
		LogUtils.e(" year! Gps开启 ");
	}

	private void destroyGps() {
		// Called on stop, pause and destroy; startGps must be called again before fixes arrive.
		mLocationManagerProxy.removeUpdates(RecorderService.this);
		LogUtils.e(" opps! Gps已关闭 ");
	}

	/**
	 * 过滤离的太近的点
	 * 
	 * @param location
	 * @return
	 */
	protected boolean filter(AMapLocation location) {
		// Example: 116.1234 rounds to 116.123 and 116.1236 to 116.124, so those two differ and the
		// second is remembered and returns true.
		BigDecimal longitude = new BigDecimal(location.getLongitude()).setScale(
				ACCURACY, BigDecimal.ROUND_HALF_UP);
		BigDecimal latitude = new BigDecimal(location.getLatitude()).setScale(
				ACCURACY, BigDecimal.ROUND_HALF_UP);
		if (!latitude.equals(lastLatitude) || !longitude.equals(lastLongitude)) { // significant
			lastLatitude = latitude;
			lastLongitude = longitude;
			return true;
		}
		return false;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyGps();
		saveData();
		LogUtils.e("onDestroy()");
		releaseWakeLock();
		unregisterReceiver(mRidingBroadcastReceiver);
		mRidingBinder = null;
		stopForeground(true);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtils.i("onLowMemory()");
		saveData();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.e("onBind()");
		return mLocationServiceStub;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		LogUtils.e("unbindService()");
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		LogUtils.e("onRebind()");
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		LogUtils.e("onTaskRemoved()");
	}

	private void sendBroadCast(String srting) {
		Intent intent = new Intent(srting);
		mContext.sendBroadcast(intent);
	}

	private void sendBroadCast(String srting, String extraString,
			RidingBinder ridingBinder) {
		Intent intent = new Intent(srting);
		intent.putExtra(extraString, ridingBinder);
		mContext.sendBroadcast(intent);
	}

	private void sendBroadCast(String srting, String extraString, float speed) {
		Intent intent = new Intent(srting);
		intent.putExtra(extraString, speed);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		LogUtils.i(" onLocationChanged() " + location.toString());
		LogUtils.i("  onLocationChanged()  RIDING_STATUS: " + RIDING_STATUS);
		// Fixes are ignored until StartRiding has built or loaded a travel.
		if (mTravel == null) {
			return;
		}
		// A fix at 0,0 is treated as having no position.
		if (location.getLatitude() == 0 && location.getLongitude() == 0) {
			return;
		}
		if (exAmapLocation != null
				&& location.getLatitude() == exAmapLocation.getLatitude()
				&& location.getLongitude() == exAmapLocation.getLongitude()) {// 定位相同
			return;
		}
		// Drops a fix that filterCrazeyPoint rejects as an implausible jump from the previous one.
		if (exAmapLocation != null && location != null
				&& !filterCrazeyPoint(exAmapLocation, location)) {// 过滤疯狂点
			return;
		}

		// While manually paused, the newest fix becomes the base that backToRecord measures from.
		if (RIDING_STATUS == 33) {// 暂停后，计算结束点
			exAmapLocation = location;
			return;
		} else if (RIDING_STATUS == 22) {// 当暂停的时候启动了视图模式，那么再次启动记录则把当前这个点当做暂停时的第一个点
			exAmapLocation = location;
			return;
		} else if (RIDING_STATUS == 55) {// 从服务启动时，
			startTime = System.currentTimeMillis();
			exAmapLocation = location;
			RIDING_STATUS = 11;
			sendBroadCast(BroadcastCode.REFRESH_RIDING_STATUS);
		}

		// Restarts the pause timer, so it only reports after a spell without processed fixes.
		mQiyuPauseTimer.onDestory();
		mQiyuPauseTimer.onStart();
		// getSpeed is metres per second; 0.8 m/s gives 2.88 km/h, which is below 3 and
		// auto-pauses.
		float speed = (float) Arith.mul(location.getSpeed(), 3.6);

		if (speed < CRITICAL_SPEED && startTime != 0) {// 自动暂停
			// Skipping an existing auto pause keeps startPauseTime at the first slow fix instead
			// of moving it forward on every slow fix.
			if (RIDING_STATUS != 44) {// 当暂停恢复时，如果暂停事件不结束，那么时间一直没办法继续
				stepToAutoPause();
			}
			LogUtils.e(" _GPS_MODE:" + GPS_MODE);
			if (GPS_MODE == 11) {
				sendBroadCast(BroadcastCode.AUTO_PAUSE);
				LogUtils.e("sendBroadCast(BroadcastCode.AUTO_PAUSE)");
			}

		} else {
			// A fast enough fix ends an auto pause before its data is computed.
			if (RIDING_STATUS == 44) {// 自动恢复
				autoPauseBackToRecord(location);
			}

			if (GPS_MODE == 22) {
				VIEW_MODE_CONTINUE_TIME = 0;
				caculateDataInTime(location);
			} else if (GPS_MODE == 11) {

				// Counts moving fixes in mode 11: values 1 to 4 are skipped and 5 is computed, so
				// only every fifth fix adds distance.
				VIEW_MODE_CONTINUE_TIME++;
				if (VIEW_MODE_CONTINUE_TIME % 5 == 0) {
					caculateDataInTime(location);
				}
			}
			sendBroadCast(BroadcastCode.REFRESH_RIDING_SPEED, "riding_speed",
					speed);
		}

	}

	/**
	 * 抗疯狂过滤点
	 * 
	 * @param exAmMapLocation
	 * @param aMapLocation
	 * @return 如果疯狂点 return false
	 */
	private boolean filterCrazeyPoint(AMapLocation exAmMapLocation,
			AMapLocation aMapLocation) {
		// Distance in metres divided by the square of the time gap in milliseconds; for example
		// 100 m over 2000 ms gives 0.000025 and passes, while ratios above 4.5 are rejected.
		float distance = aMapLocation.distanceTo(exAmMapLocation);// 当前点与上一点的距离
		long exTime = aMapLocation.getTime() - exAmMapLocation.getTime();
		long exRidingTime = exTime;
		if (Arith.div(distance, Arith.mul(exRidingTime, exRidingTime)) > 4.5) {
			return false;
		}

		return true;
	}

	/**
	 * 记录轨迹点并计算骑行数据
	 * 
	 * @param location
	 */
	private void caculateDataInTime(AMapLocation location) {
		// The point goes onto the map track at once. The first point only becomes the base; later
		// ones are paired with the base for the background task, and the base moves on straight
		// away so the next fix pairs with this one.
		if (location != null) {
			FuckAmapLatLng mFuckAmapLatLng = new FuckAmapLatLng(
					location.getLatitude(), location.getLongitude());
			fuckAmapLats.add(mFuckAmapLatLng);

			if (exAmapLocation == null) {
				exAmapLocation = location;
			} else {
				new AyncDataTask().execute(exAmapLocation, location);
				exAmapLocation = location;
			}
		}

	}

	/**
	 * 暂停
	 */
	private void stepToPause() {
		// Stopping the timer keeps PauseDetectHandler from changing a manual pause into an auto
		// pause.
		mQiyuPauseTimer.onDestory();
		startPauseTime = System.currentTimeMillis();// 开始暂停时间
		RIDING_STATUS = 33;
		sendBroadCast(BroadcastCode.REFRESH_RIDING_STATUS);

	}

	/**
	 * 自动暂停
	 */
	private void stepToAutoPause() {
		startPauseTime = System.currentTimeMillis();// 开始暂停时间
		LogUtils.i("  stepToAutoPause()  startPauseTime " + startPauseTime);
		RIDING_STATUS = 44;
		mQiyuPauseTimer.onDestory();
		sendBroadCast(BroadcastCode.REFRESH_RIDING_STATUS);
	}

	/**
	 * 暂停恢复
	 */
	private void backToRecord(AMapLocation aMapLocation) {
		// The pause speed is the distance from the base fix over whole pause seconds, in km/h.
		// Example: 200 m in 120 s gives 6 km/h, so the interval counts as riding. startRecord
		// passes exAmapLocation itself, so its distance is 0 and the interval is counted as pause.
		endPauseTime = System.currentTimeMillis();
		if (RIDING_STATUS == 44) {// 根据速度来计算是否变成骑行

			double betweenDistance = aMapLocation.distanceTo(exAmapLocation);
			double pauseSpeed = Arith.mul(Arith.div(betweenDistance,
					(endPauseTime - startPauseTime) / 1000), 3.6);
			if ((pauseSpeed < CRITICAL_SPEED)) {// 速度低于最低速度，仍然当做暂停时间
				totalPauseTime = pauseToCalculateRidingTotalPauseTime(
						startPauseTime, endPauseTime, totalPauseTime);
			} else if ((CRITICAL_SPEED <= pauseSpeed) && pauseSpeed <= 55) {// 正常速度归为骑行

			} else {// 速度高出正常速度
				totalPauseTime = pauseToCalculateRidingTotalPauseTime(
						startPauseTime, endPauseTime, totalPauseTime);
				// Moving the base keeps the distance covered during the pause out of the next
				// distance sum.
				exAmapLocation = aMapLocation;
			}
		} else if (RIDING_STATUS == 33) {// 当上次走的是暂停
			// A manual pause is always counted as paused, whatever the distance.
			totalPauseTime = pauseToCalculateRidingTotalPauseTime(
					startPauseTime, endPauseTime, totalPauseTime);
			exAmapLocation = aMapLocation;
		}

		RIDING_STATUS = 11;
		sendBroadCast(BroadcastCode.REFRESH_RIDING_STATUS);

	}

	/**
	 * 暂停恢复
	 */
	private void autoPauseBackToRecord(AMapLocation aMapLocation) {
		// 暂停恢复
		RIDING_STATUS = 11;
		sendBroadCast(BroadcastCode.REFRESH_RIDING_STATUS);

		endPauseTime = System.currentTimeMillis();

		double betweenDistance = aMapLocation.distanceTo(exAmapLocation);
		double pauseSpeed = Arith.mul(Arith.div(betweenDistance,
				(endPauseTime - startPauseTime) / 1000), 3.6);
		if (pauseSpeed < CRITICAL_SPEED) {// 低与正常行驶速度
			totalPauseTime = pauseToCalculateRidingTotalPauseTime(startPauseTime, endPauseTime, totalPauseTime);
		} else if (pauseSpeed > 55) {// 高出正常骑行速度，
			totalPauseTime = pauseToCalculateRidingTotalPauseTime(startPauseTime, endPauseTime, totalPauseTime);
			exAmapLocation = aMapLocation;
		}
	}

	/**
	 * Runs on a worker thread. The clock restarts now, with the stored duration carried as
	 * everRidingTime; child entities missing from the database are created and queued in
	 * resumeList, and stored positions refill the map track.
	 */
	private void buildResumeRidingData(Travel travel) {
		mTravel = travel;
		startTime = System.currentTimeMillis();

		List<Object> resumeList = new ArrayList<Object>();
		everRidingTime = mRidingBinder.timeMil = mTravel.duration;
		TravelDistance travelDistance = null;
		travelDistance = (TravelDistance) mDbHelp.findEntityByParentId(
				TravelDistance.class, mTravel.id);

		if (travelDistance != null) {
			mTravel.distance = travelDistance;
		} else {
			travelDistance = new TravelDistance();
			mTravel.distance = travelDistance;
			resumeList.add(travelDistance);
		}

		TravelSpeed mTravelSpeed = null;
		mTravelSpeed = (TravelSpeed) mDbHelp.findEntityByParentId(
				TravelSpeed.class, mTravel.id);
		if (mTravelSpeed != null) {
			mTravel.speed = mTravelSpeed;
		} else {
			mTravelSpeed = new TravelSpeed();
			mTravel.speed = mTravelSpeed;
			mTravelSpeed.parent_travel = mTravel;
			resumeList.add(mTravelSpeed);
		}

		TravelElevation mTravelElevation = null;

		mTravelElevation = (TravelElevation) mDbHelp.findEntityByParentId(
				TravelElevation.class, mTravel.id);
		if (mTravelElevation != null) {
			mTravel.elevation = mTravelElevation;
		} else {
			mTravelElevation = new TravelElevation();
			mTravel.elevation = mTravelElevation;
			mTravelElevation.parent = mTravel;
			resumeList.add(mTravelElevation);
		}

		Route mRoute = null;

		mRoute = (Route) mDbHelp.findEntityByParentId(Route.class, mTravel.id);
		List<GpsPosition> dbGpsPositions = new ArrayList<GpsPosition>();
		if (mRoute != null) {
			mTravel.route = mRoute;
			dbGpsPositions = mDbHelp
					.getGpsPositionsByParentId(mTravel.route.id);
			if (dbGpsPositions != null && dbGpsPositions.size() > 0) {
				for (GpsPosition mGpsPosition : dbGpsPositions) {
					FuckAmapLatLng mFuckAmapLatLng = new FuckAmapLatLng(
							mGpsPosition.latitude, mGpsPosition.longitude);
					fuckAmapLats.add(mFuckAmapLatLng);
				}

			}
		}

		Message msg = new Message();
		msg.obj = mTravel;
		msg.what = SYNC_DATA_TO_UI;
		// UIHandler copies the summary into the binder and sets status 55 on the main thread.
		mHandler.sendMessage(msg);

		// Only written when at least one child had to be created.
		if (resumeList.size() > 0) {
			mDbHelp.saveBindingIdInAllDiff(resumeList);
			mDbHelp.saveOrUpdataeTravel(mTravel);
		}

	}

	private void initNewRidingData() {
		// Builds a fresh travel and its speed, distance, route and elevation children, tells
		// UIHandler, then binds and saves the children before the travel row.
		startTime = System.currentTimeMillis();
		mTravel = new Travel();
		mTravel.user_id = PrefFactory.getUserPref().getUserId();
		mTravel.title = DateUtil.format(new Date(), "yyyy-MM-dd")
				+ "的骑行";
		mTravel.date_s = DateUtil.getCrurentTimeString();// 开始时间
		mTravel.src = "gps";// 来源

		TravelSpeed speed = new TravelSpeed();// 速度entity
		speed.parent_travel = mTravel;
		mTravel.speed = speed;

		TravelDistance distance = new TravelDistance();// 距离entity
		mTravel.distance = distance;
		distance.parent_travel = mTravel;

		List<GpsPosition> gpsPositions = new ArrayList<GpsPosition>();
		Route route = new Route();
		Coordinates coordinates2 = new Coordinates();
		coordinates2.parent = route;
		route.gpsPositions = gpsPositions;
		route.parent = mTravel;
		mTravel.route = route;

		TravelElevation mTravelElevation = new TravelElevation();
		mTravel.elevation = mTravelElevation;
		mTravelElevation.parent = mTravel;

		List<Object> newRidingList = new ArrayList<Object>();
		newRidingList.add(speed);
		newRidingList.add(mTravelElevation);
		newRidingList.add(route);
		newRidingList.add(distance);

		Message msg = new Message();
		msg.obj = mTravel;
		msg.what = SYNC_DATA_TO_UI;
		mHandler.sendMessage(msg);
		mDbHelp.saveBindingIdInAllDiff(newRidingList);
		mDbHelp.saveOrUpdataeTravel(mTravel);

	}

	/**
	 * doInBackground holds the service monitor and returns null if the travel or any of its four
	 * children is missing. onPostExecute runs on the main thread, flushes the cache when it is
	 * over CACHE_SIZE, and broadcasts the result even when it is null.
	 */
	private class AyncDataTask extends AsyncTask<Object, Integer, RidingBinder> {

		private AMapLocation everAmapLocation;
		private AMapLocation nowAmapLocation;

		@Override
		protected RidingBinder doInBackground(Object... params) {
			everAmapLocation = (AMapLocation) params[0];
			nowAmapLocation = (AMapLocation) params[1];

			synchronized (RecorderService.this) {
				if (mTravel == null) {
					return null;
				}
				TravelElevation mTravelElevation = mTravel.elevation;
				TravelSpeed mTravelSpeed = mTravel.speed;
				TravelDistance travelDistance = mTravel.distance;
				Route route = mTravel.route;

				if (mTravelElevation != null && mTravelSpeed != null
						&& travelDistance != null && route != null) {
					RidingBinder updateBinder = buidlRidingBinder(everAmapLocation,
							nowAmapLocation);
					return updateBinder;
				}

				return null;
			}
		}

		@Override
		protected void onPostExecute(RidingBinder result) {
			if (gpsPositionsCacheList.size() > CACHE_SIZE) {
				saveData();
			}
			if (result != null) {
				mRidingBinder = result;
			}
			sendBroadCast(BroadcastCode.LISTER_RINGIND_BINDER, "riding_binder",
					result);
		}
	}

	/**
	 * 构建要刷新到View的binder
	 */
	private RidingBinder buidlRidingBinder(AMapLocation everAMapLocation,
			AMapLocation nowAmapLocation) {

		// Adds the step in metres to the total and sets endTime to now, so the duration includes
		// the current step.
		float tempDistance = everAMapLocation.distanceTo(nowAmapLocation);
		mTravel.distance.total = (float) Arith.add(mTravel.distance.total,
				tempDistance);// 距离

		// The maximum is kept in raw getSpeed units, metres per second.
		if (nowAmapLocation.getSpeed() > mTravel.speed.max) {
			mTravel.speed.max = nowAmapLocation.getSpeed();// 最大速度
		}

		// 骑行时间
		endTime = System.currentTimeMillis();

		mTravel.duration = mRidingBinder.timeMil = stopToCalculateRidingTimeMiles(
				startTime, endTime, totalPauseTime, everRidingTime);

		if (mRidingBinder.timeMil != 0 && mTravel.distance.total != 0) {
			mTravel.speed.avg = (float) Arith.div(mTravel.distance.total,
					mRidingBinder.timeMil, 2);// 平均速度
		}

		// distance
		mTravel.distance.ascend = (float) Arith.add(
				AlitudeUtil.calculateUpandDownDistance(everAMapLocation,
						nowAmapLocation).ascend, mTravel.distance.ascend);
		mTravel.distance.descend = (float) Arith.add(
				AlitudeUtil.calculateUpandDownDistance(everAMapLocation,
						nowAmapLocation).descend, mTravel.distance.descend);

		mTravel.elevation.ascend = Arith
				.add(
						AlitudeUtil.calculateAlitude(everAMapLocation,
								nowAmapLocation).ascend,
						mTravel.elevation.ascend);
		mTravel.elevation.descend = Arith
				.add(
						AlitudeUtil.calculateAlitude(everAMapLocation,
								nowAmapLocation).descend,
						mTravel.elevation.descend);

		if (nowAmapLocation.getAltitude() > mTravel.elevation.max) {
			mTravel.elevation.max = nowAmapLocation.getAltitude();
		}

		GpsPosition gpsPosition = new GpsPosition();
		// Altitude is rounded to 1 decimal and coordinates to 5; time is seconds since the epoch
		// with a fraction.
		gpsPosition.altitude = Arith.round(nowAmapLocation.getAltitude(), 1);// 海拔
		gpsPosition.latitude = Arith.round(nowAmapLocation.getLatitude(), 5);
		gpsPosition.longitude = Arith.round(nowAmapLocation.getLongitude(), 5);
		gpsPosition.time = Arith
				.div(System.currentTimeMillis(), 1000.0);
		gpsPosition.parent = mTravel.route;
		synchronized (gpsPositionsCacheList) {
			gpsPositionsCacheList.add(gpsPosition);
		}

		mTravel.calories = (float) Arith.div(
				Arith.mul(Arith.mul(Arith.mul(mTravel.speed.avg, 3.6), 67),
						mRidingBinder.timeMil), 7848);// 卡路里=体重x速度(km/h)x骑行小时=速度x3.6x体重x骑行小时

		// The binder gets the distance ascent as updown and the raw m/s speed of the current fix.
		mRidingBinder.updown = mTravel.distance.ascend;
		mRidingBinder.altitude = (float) nowAmapLocation.getAltitude();
		mRidingBinder.kcal = mTravel.calories;
		mRidingBinder.avg = mTravel.speed.avg;
		mRidingBinder.speed_max = mTravel.speed.max;
		mRidingBinder.distance = mTravel.distance.total;
		mRidingBinder.speed = nowAmapLocation.getSpeed();
		mRidingBinder.latitude = nowAmapLocation.getLatitude();
		mRidingBinder.longitude = nowAmapLocation.getLongitude();
		return mRidingBinder;
	}

	/**
	 * Loads the latest travel in the background, then chooses on the main thread: no travel or a
	 * finished one (date_e set) starts a new one, and an unfinished one is handled by mode.
	 */
	private class StartRiding extends AsyncTask<Object, Integer, Object> {
		private int mode;

		public StartRiding(int mode) {
			this.mode = mode;
		}

		@Override
		protected Object doInBackground(Object... params) {

			Travel travel = mDbHelp.getLastTravel();
			return travel;
		}

		@Override
		protected void onPostExecute(Object result) {

			final Travel t = (Travel) result;
			if (t == null) {
				new Thread() {
					@Override
					public void run() {
						initNewRidingData();
					}
				}.start();
			} else {
				String date_e = t.date_e;
				if (StringUtil.isEmpty(date_e)) {

					// Only broadcasts, so mTravel stays null, the status stays 22 and fixes are
					// ignored until startRecord is called again.
					if (M_START_ASK_FOR_CHIOCE == mode) {// 中断提示
						sendBroadCast("riding_no_finish_broadcast");
					} else if (M_START_NEW == mode) {// 结束上条记录，新建记录
						new Thread() {
							@Override
							public void run() {
								// 里程大于10则保存上条记录，否则删除
								TravelDistance tempDistance = (TravelDistance) mDbHelp
										.findEntityByParentId(
												TravelDistance.class, t.id);
								String dataNow = DateUtil
										.getCrurentTimeString();
								// An unfinished ride is closed with an end time if its metres
								// total is over 10, and deleted on yet another thread if not.
								if (tempDistance != null
										&& tempDistance.total > 10) {
									t.date_e = dataNow;
									mDbHelp.saveOrUpdataeTravel(t);
								} else {
									new Thread() {
										@Override
										public void run() {
											deleteTravelById(t.id);
										}
									}.start();
								}

								// The old track is cleared before a new travel replaces it.
								fuckAmapLats.clear();

								initNewRidingData();
							}
						}.start();
					} else if (M_RESTART == mode) {// 重新进入，从中断记录的上条记录继续记录
						new Thread() {
							@Override
							public void run() {
								buildResumeRidingData(t);
							}
						}.start();
					}

				} else {
					new Thread() {
						@Override
						public void run() {
							// 新建骑行记录
							initNewRidingData();
						}
					}.start();
				}
			}

		}

	}

	private void deleteTravelById(int id) {
		// Id 0 is skipped. Positions are deleted by route id before the route row, then the other
		// children, then the travel.
		if (id != 0) {
			Route route = (Route) mDbHelp.findEntityByParentId(Route.class, id);
			if (route != null) {
				mDbHelp.deleteEntityByParentId(GpsPosition.class, route.id);
			}
			mDbHelp.deleteEntityByParentId(TravelDistance.class, id);
			mDbHelp.deleteEntityByParentId(TravelElevation.class, id);
			mDbHelp.deleteEntityByParentId(TravelSpeed.class, id);
			mDbHelp.deleteEntityByParentId(Route.class, id);
			mDbHelp.deleteRidingTravelById(id + "");
		}

	}

	/**
	 * Built in a field initializer, so it uses the looper of the thread creating the service; the
	 * weak reference keeps pending messages from holding the service.
	 */
	private static class UIHandler extends Handler {
		WeakReference<RecorderService> recordService;

		UIHandler(RecorderService service) {
			recordService = new WeakReference<RecorderService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			RecorderService theClass = recordService.get();
			switch (msg.what) {
			case SYNC_DATA_TO_UI:
				Travel travel = (Travel) msg.obj;
				if (travel != null) {
					// It reads the service's own mTravel rather than msg.obj, which is only
					// checked for null.
					if (theClass.mTravel.distance != null) {
						theClass.mRidingBinder.updown = theClass.mTravel.distance.ascend;// 累计上升
						theClass.mRidingBinder.distance = theClass.mTravel.distance.total;
					}

					theClass.mRidingBinder.kcal = theClass.mTravel.calories;
					if (theClass.mTravel.speed != null) {
						theClass.mRidingBinder.avg = theClass.mTravel.speed.avg;
						theClass.mRidingBinder.speed_max = theClass.mTravel.speed.max;// 最大速度
					}
					// Status 55 makes the next accepted fix in onLocationChanged start the clock.
					RIDING_STATUS = 55;
					theClass.sendBroadCast(BroadcastCode.REFRESH_RIDING_STATUS);
					theClass.sendBroadCast(
							BroadcastCode.FIRST_RINGIND_BINDER,
							"riding_binder", theClass.mRidingBinder);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Turns message 1 from QiyuPauseTimer into an auto pause, but only while riding (11).
	 */
	private static class PauseDetectHandler extends Handler {
		WeakReference<RecorderService> recordService;

		PauseDetectHandler(RecorderService recordService) {
			this.recordService = new WeakReference<RecorderService>(
					recordService);
		}

		@Override
		public void handleMessage(Message msg) {
			RecorderService theClass = recordService.get();
			switch (msg.what) {
			case 1:
				if (RIDING_STATUS == 11) {// 暂停
					theClass.stepToAutoPause();
				}
				break;
			default:
				break;
			}
		}
	};
}

package cn.evritor.qiyu;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import android.location.GpsStatus;
import android.location.LocationManager;

import cn.evritor.qiyu.stubs.backend.BackendServer;

/**
 * Base of the app's tests: a fresh backend stand-in for each test, with ServerInfo pointed at it.
 * QiyuApp reads no URL at start-up, so pointing after the application is created is in time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QiyuTestCase.GpsStatusShadow.class)
public abstract class QiyuTestCase {

	/** The GpsStatus listener the dashboard adds is refused by Robolectric above API 30; the app targets older phones. */
	@Implements(LocationManager.class)
	public static class GpsStatusShadow extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}
	}

	protected BackendServer backend;

	@Before
	public void startBackend() throws IOException {
		backend = BackendServer.start();
		BackendServer.pointAppAt(backend);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}
}

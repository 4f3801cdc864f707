package cn.evritor.qiyu;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evritor.qiyu.stubs.backend.BackendServer;

/**
 * Base of the app's tests: a fresh backend stand-in for each test, with ServerInfo pointed at it.
 * QiyuApp reads no URL at start-up, so pointing after the application is created is in time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QiyuTestCase {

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

package com.quavomex.android.isocketsmartplugs;

import static com.quavomex.android.isocketsmartplugs.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private String splashTarget() throws Exception {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = nextStarted(splash.get())) != null);
		return started[0].getComponent().getClassName();
	}

	@Test
	public void splashOpensLanguageSetupWithoutDeviceAndMainScreenWithOne() throws Exception {
		assertEquals(SetLanguageActivity.class.getName(), splashTarget());
		addDevice("Kitchen", "+100", "1234", "706", "iSocket GSM 706");
		assertEquals(ISocketManagerSMSActivity.class.getName(), splashTarget());
	}
}

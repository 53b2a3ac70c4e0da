/*
 * Robolectric tests for the first-run path: the splash screen, language choice, first device
 * setup, and the main screen's redirect when no device is stored. The splash helper builds the
 * splash, touches it, and polls until it starts an activity, then returns that activity's class
 * name. This lets one test compare the splash target before and after a device is stored.
 */
package com.quavomex.android.isocketsmartplugs;

import static com.quavomex.android.isocketsmartplugs.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private String splashTarget() throws Exception {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// The start may come after a delay, so the helper polls until an intent is recorded,
		// keeping it in a one-element array that the lambda can assign.
		splash.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = nextStarted(splash.get())) != null);
		return started[0].getComponent().getClassName();
	}

	@Test
	public void splashOpensLanguageSetupWithoutDeviceAndMainScreenWithOne() throws Exception {
		// With no device stored, the splash opens language setup; once Kitchen is added, it opens
		// the main screen.
		assertEquals(SetLanguageActivity.class.getName(), splashTarget());
		addDevice("Kitchen", "+100", "1234", "706", "iSocket GSM 706");
		assertEquals(ISocketManagerSMSActivity.class.getName(), splashTarget());
	}

	@Test
	public void backDuringTheSplashStartsNothing() throws Exception {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Sleeping 3.5 seconds and then draining the main looper lets any delayed start run, so a
		// null here means none was queued.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted(splash.get()));
	}

	@Test
	public void mainScreenWithoutDeviceOpensDeviceSetup() {
		ISocketManagerSMSActivity main = Robolectric.buildActivity(ISocketManagerSMSActivity.class).setup().get();
		assertEquals(SetDeviceActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// The main screen finishes itself as it hands over to device setup.
		assertTrue(main.isFinishing());
	}

	@Test
	public void languagePickStoresIndexAndLocaleThenNextOpensDeviceSetup() {
		SetLanguageActivity activity = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.language_spinner)).setSelection(HelperApp.Language.DE);
		shadowOf(Looper.getMainLooper()).idle();
		// The spinner position itself is stored as the language index.
		assertEquals(HelperApp.Language.DE, PreferenceManager.getDefaultSharedPreferences(activity).getInt(HelperApp.AppKey.language, -1));
		assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());

		activity.findViewById(R.id.next_button).performClick();
		assertEquals(SetDeviceActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstDeviceNeedsANameAndIsStoredWithItsModel() {
		SetDeviceActivity activity = Robolectric.buildActivity(SetDeviceActivity.class).setup().get();
		Spinner models = (Spinner) activity.findViewById(R.id.device_spinner);
		// Seven models, so position 6 in the add dialog is the last one.
		assertEquals(7, models.getCount());
		// Position 2 is stored as code 707, model iSocket GSM 707.
		models.setSelection(2);
		type(activity, R.id.edit_phone_number, "+100");
		type(activity, R.id.edit_password, "1234");

		activity.findViewById(R.id.next_button).performClick();
		// Phone, password and model are set but the alias is empty, so Next shows a toast, starts
		// nothing and stores nothing.
		assertEquals("Name is required", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity));
		assertEquals(Arrays.asList(), storedDevices());

		type(activity, R.id.edit_alias, "Kitchen");
		activity.findViewById(R.id.next_button).performClick();
		assertEquals(ISocketManagerSMSActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// The first device gets index 1 and keeps the typed phone and password.
		assertEquals(Arrays.asList("1|Kitchen|+100|1234|707|iSocket GSM 707"), storedDevices());
	}
}

package com.quavomex.android.isocketsmartplugs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.quavomex.android.isocketmanagersms.database.HelperDatabase;
import com.quavomex.android.isocketmanagersms.database.ISocketDatabase;

import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: stored devices, waiting for the app's own threads. */
final class AppTestSupport {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void addDevice(String name, String phone, String password, String code, String model) {
		ISocketDatabase database = new ISocketDatabase(context());
		HelperDatabase.insertDevice(database, name, phone, password, code, model);
		database.close();
	}

	/** Runs the main looper until the condition holds: filters and the splash run on threads. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not reached");
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}

package com.quavomex.android.isocketsmartplugs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host: `mvn -B test -Dtest=AppStart`. Like Android at launch it starts
 * the manifest's launcher activity, ends its wait with a touch, then starts each activity that
 * the running one asks for, printing every screen that it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("== " + type.getSimpleName());
			print(activity.findViewById(android.R.id.content));
			// A touch at (1,1) ends the splash's wait.
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			intent = null;
			// A screen that starts nothing by itself ends the run; the splash waits 3 s at most.
			for (long end = System.currentTimeMillis() + 30000; intent == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(activity).getNextStartedActivity();
				// After 4 s with nothing started, a live screen ends the run; a finishing one gets
				// up to 30 s.
				if (intent == null && !activity.isFinishing() && System.currentTimeMillis() > end - 26000) {
					break;
				}
				Thread.sleep(10);
			}
		}
	}

	private static void print(View view) {
		// Hidden views and all their children are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews print nothing, and a Spinner shows only its selection.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof Spinner) {
			System.out.println("   Spinner: " + ((Spinner) view).getSelectedItem());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

package com.quavomex.android.isocketsmartplugs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.quavomex.android.isocketmanagersms.database.HelperDatabase;
import com.quavomex.android.isocketmanagersms.database.ISocketDatabase;

public class SplashScreen extends Activity {
	// Set Splash screen duration
	int _splashTime = 3000;
	volatile boolean _active = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Touching the screen clears _active, which ends the wait at the next 100 ms
					// check.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Runs whether the wait ends by timeout, touch or interrupt. The database
					// check runs on this background thread, not the UI thread. A splash already
					// left with Back starts nothing.
					if (SplashScreen.this.isFinishing()) {
						return;
					}
					SplashScreen.this.finish();
					
					ISocketDatabase database = new ISocketDatabase(SplashScreen.this);
					boolean isISocketDeviceAdded = HelperDatabase.isISocketDeviceAdded(database);
					database.close();
					
					// A first run with no device stored starts the language setup; otherwise the
					// main screen opens.
					if (!isISocketDeviceAdded) {
						SplashScreen.this.startActivity(new Intent(SplashScreen.this, SetLanguageActivity.class));
					} else {
						SplashScreen.this.startActivity(new Intent(SplashScreen.this, ISocketManagerSMSActivity.class));
					}
				}
			}
		};
		splashThread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

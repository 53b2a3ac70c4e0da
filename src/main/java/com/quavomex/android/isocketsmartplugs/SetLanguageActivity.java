/*
 * First-run language picker. It preselects the stored language, and each spinner selection saves
 * the index, switches the app locale and relabels this screen. Next finishes this screen and opens
 * SetDeviceActivity.
 */
package com.quavomex.android.isocketsmartplugs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

public class SetLanguageActivity extends Activity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_setting_language);
		
		int index = PreferenceManager.getDefaultSharedPreferences(this).getInt(HelperApp.AppKey.language, HelperApp.Language.EN);		
		((Spinner) findViewById(R.id.language_spinner)).setSelection(index);
		
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.language).replaceAll(":", ""));
		
		((Spinner) findViewById(R.id.language_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// The position indexes language_codes, so the spinner entries must follow the same
				// order as that array.
				onSetLanguage(SetLanguageActivity.this.getResources().getStringArray(R.array.language_codes)[position], position);
			}

			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});
		
		findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				finish();
				Intent k = new Intent(SetLanguageActivity.this, SetDeviceActivity.class);
				startActivity(k);
			}
		});
	}
	
	
	private void onSetLanguage(String code, int index) {
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// The stored position is later read by SetDeviceActivity to choose the language of the
		// device list.
		editor.putInt(HelperApp.AppKey.language, index);
        // commit writes synchronously, so the value is saved before the next screen reads it.
        editor.commit();
		
		Locale locale = new Locale(code); 
        Configuration config = new Configuration();
        config.locale = locale;
        // Changes the base context's resources so later getString calls return the chosen
        // language. Views already on screen keep their old text, so the two labels below are set
        // again by hand.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        
        // Update text in this screen
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.language).replaceAll(":", ""));
		((Button) findViewById(R.id.next_button)).setText(getResources().getString(R.string.string_next).replaceAll(":", ""));
	}
}

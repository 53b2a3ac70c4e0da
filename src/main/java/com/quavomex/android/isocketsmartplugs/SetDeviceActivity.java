/*
 * First-run screen that registers one device. It loads the supported models for the stored
 * language, lists their names in a spinner, and on Next stores the entered alias, phone, password
 * and chosen model through HelperDatabase. The database is opened at the end of onCreate and
 * closed in onDestroy.
 */
package com.quavomex.android.isocketsmartplugs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavomex.android.isocketmanagersms.database.HelperDatabase;
import com.quavomex.android.isocketmanagersms.database.ISocketDatabase;
import com.quavomex.android.isocketmanagersms.xmlparser.HelperXMLParser;

import java.util.ArrayList;

public class SetDeviceActivity extends Activity {
	
	ISocketDatabase database;
	private ArrayList<Device> mSupportedDevices;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_set_first_device);
		
		// Language index saved by SetLanguageActivity, with English as the fallback. It selects
		// the XML language tag for the model names.
		int index = PreferenceManager.getDefaultSharedPreferences(this).getInt(HelperApp.AppKey.language, HelperApp.Language.EN);
		
		if (mSupportedDevices == null) {
			mSupportedDevices = HelperXMLParser.loadDevices(this, HelperXMLParser.TAG_LANGUAGES[index]);
		}
		
		Spinner spinner = (Spinner) findViewById(R.id.device_spinner);
		loadSupportedDeviceSpinner(spinner);
		
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.string_button_first).replace(":", ""));
		
		// The listener reads database only when clicked, so the assignment at the end of onCreate
		// still happens first.
		findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// The new device becomes the selected one at index 0.
				HelperApp.selected_device = 0;

				String phone = "";
				String password = "";
				String deviceCode;
				String deviceName;
				
				String name = ((EditText) findViewById(R.id.edit_alias)).getText().toString();
				phone = ((EditText) findViewById(R.id.edit_phone_number)).getText().toString();
				password = ((EditText) findViewById(R.id.edit_password)).getText().toString();
				int selectedIndex = ((Spinner) findViewById(R.id.device_spinner)).getSelectedItemPosition();
				
				// Only the alias is required; phone and password may be empty.
				if (name.length() > 0) {
					
					// Spinner positions follow mSupportedDevices order, so the same index gives
					// the model's code and name.
					deviceCode = mSupportedDevices.get(selectedIndex).getDeviceCode();
					deviceName = mSupportedDevices.get(selectedIndex).getDeviceName();
					
					HelperDatabase.insertDevice(database, name, phone, password, deviceCode, deviceName);

					// Finishing first takes this screen off the back stack before the main screen
					// opens.
					finish();
					Intent k = new Intent(SetDeviceActivity.this, ISocketManagerSMSActivity.class);
					startActivity(k);
				}
				else {
					// Prefixes the localized required message with "Name".
					Toast.makeText(SetDeviceActivity.this, "Name " + getResources().getString(R.string.msg_isrequired), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		database = new ISocketDatabase(this);
	}
	
	
	private void loadSupportedDeviceSpinner(Spinner spinner) {

		ArrayList<String> deviceNames = new ArrayList<String>();

		// Names are added in list order so spinner position i matches element i of
		// mSupportedDevices.
		for (int i = 0; i < mSupportedDevices.size(); i++) {
			deviceNames.add(mSupportedDevices.get(i).getDeviceName());			
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, deviceNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		database.close();
	}
}

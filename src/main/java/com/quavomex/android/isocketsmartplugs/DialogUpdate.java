/*
 * Runs the same device form as the add screen, but edits an existing record. The intent's extras
 * supply the stored name, phone, password, model code and _ID, which prefill the form. onCreate
 * reads these and fills mSupportedDevices from the intent or the XML parser. It then calls
 * Dialog(), which selects the stored model and wires the buttons. OK writes every field back to
 * the record with that _id and closes the screen.
 */
package com.quavomex.android.isocketsmartplugs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.quavomex.android.isocketmanagersms.database.HelperDatabase;
import com.quavomex.android.isocketmanagersms.database.ISocketDatabase;
import com.quavomex.android.isocketmanagersms.xmlparser.HelperXMLParser;

import java.util.ArrayList;

public class DialogUpdate extends Activity {
	/**
	 * Row id of the device being edited, taken from the "_ID" extra; it stays 0 when no extras are
	 * passed.
	 */
	int _id;
	Button btnOk;
	Button btnCancel;
	GetDevicesAdapter adapter;
	private Spinner mSpinner;
	private ListView mListView;
	private Cursor cursor;
	ISocketDatabase database;
	Bundle extras;
	private ArrayList<Device> mSupportedDevices;
	  String name ;
	   String phone ;
	   String password ;
	   /**
	    * The stored device code, compared with each Device's code to choose the preselected
	    * spinner entry.
	    */
	   String model ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_add_device_layout);

		extras = getIntent().getExtras();
		if (extras != null) {

			name = extras.getString("NAME");
			phone = extras.getString("PHONE");
			password = extras.getString("PASSWORD");
			model = extras.getString("MODEL");
			_id = extras.getInt("_ID");
			

		}
		mSupportedDevices = this.getIntent().getParcelableArrayListExtra(
				Device.SUPPORTED_DEVICES);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		this.database = new ISocketDatabase(this);
		int defLang = sharedPrefs.getInt("language", HelperApp.Language.EN);

		// Load devices
		if (mSupportedDevices == null) {
			mSupportedDevices = HelperXMLParser.loadDevices(this,
					HelperXMLParser.TAG_LANGUAGES[defLang]);
		}
		
		
		// Called last because Dialog() iterates mSupportedDevices, which must already be loaded.
		Dialog();

	}

	public void Dialog() {
		// Takes the first device whose code equals the stored model. If none matches, including
		// when model is null, the selection stays at index 0.
		int selected_id =0;
		for(int i=0;i<mSupportedDevices.size();i++){
			if(mSupportedDevices.get(i).getDeviceCode().equals(model)){
				selected_id = i;
				break;
			}
		}
		
		
		// The adapter is set before setSelection below, since a selection index only refers to an
		// item once the spinner has its items.
		loadSupportedDeviceSpinner((Spinner) this
				.findViewById(R.id.device_spinner));
		EditText alias = (EditText) findViewById(R.id.edit_alias);
		EditText number = (EditText) findViewById(R.id.edit_phone_number);
		EditText pass = (EditText) findViewById(R.id.edit_password);
		Spinner deviceSpinner = (Spinner) findViewById(R.id.device_spinner);
		
		alias.setText(name);
		number.setText(phone);
		pass.setText(password);
		
		deviceSpinner.setSelection(selected_id);
		
		findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						EditText alias = (EditText) findViewById(R.id.edit_alias);
						EditText number = (EditText) findViewById(R.id.edit_phone_number);
						EditText pass = (EditText) findViewById(R.id.edit_password);
						Spinner deviceSpinner = (Spinner) findViewById(R.id.device_spinner);
						int selectedDeviceIndex = deviceSpinner
								.getSelectedItemPosition();

						// The spinner position is read at click time, so a model the user picks
						// overrides the preselection. The code and the name both come from the
						// same list entry.
						HelperDatabase.updateDevice(DialogUpdate.this.database, _id, 
								alias.getText().toString(), number.getText()
										.toString(), pass.getText().toString(),
								 mSupportedDevices
										.get(selectedDeviceIndex)
										.getDeviceCode(), mSupportedDevices
										.get(selectedDeviceIndex).getDeviceName());
						finish();
					}
				});
		findViewById(R.id.cancel_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						finish();
					}
				});
	}
	
	private void loadSupportedDeviceSpinner(Spinner deviceSpinner) {
		// Load the Spinner
		ArrayList<String> deviceNames = new ArrayList<String>();
		for (int i = 0; i < mSupportedDevices.size(); i++) {
			deviceNames.add(mSupportedDevices.get(i).getDeviceName());
		}

		// populate devices into the spinners
		ArrayAdapter<String> deviceSpinnerAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, deviceNames);
		deviceSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deviceSpinner.setAdapter(deviceSpinnerAdapter);
	}

}

/*
 * Runs a settings screen with a language panel and a device panel, which two tab buttons switch
 * between, plus a delivery-report checkbox saved in the default shared preferences. onCreate takes
 * the supported-device list from the launching intent, or parses it for the saved language if the
 * intent has none. It then opens the database and calls updateSettingsScreen, which restores the
 * saved values, binds a cursor of stored devices to the list and wires the buttons; onResume
 * repeats that call. Choosing a language saves its index, reloads the devices for that language,
 * swaps the list cursor and relabels the views. Every query uses the one database opened in
 * onCreate and closed in onDestroy.
 */
package com.quavomex.android.isocketsmartplugs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavomex.android.isocketmanagersms.database.HelperDatabase;
import com.quavomex.android.isocketmanagersms.database.ISocketDatabase;
import com.quavomex.android.isocketmanagersms.xmlparser.HelperXMLParser;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends Activity {

	/**
	 * Holds the list's current cursor; updateSettingsScreen closes it before building a new
	 * adapter, and onLanguageChange replaces it through changeCursor.
	 */
	GetDevicesAdapter adapter;
	ISocketDatabase database;
	private Spinner mSpinner;
	private ListView mListView;
	/**
	 * Device list for the current language, passed to the adapter and the device query;
	 * showAddDeviceDialog indexes it by spinner position, so its order must match the spinner
	 * built from it.
	 */
	private ArrayList<Device> mSupportedDevices;

	@Override
	public void onDestroy() {
		database.close();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_main);

		Intent intent = getIntent();
		// Null when the extra is absent, which the check below covers by parsing the devices
		// itself.
		mSupportedDevices = intent.getParcelableArrayListExtra("supported_devices");
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The saved value is a position index, used both as the spinner selection and as the index
		// into TAG_LANGUAGES, so it must be valid for both; it falls back to HelperApp.Language.EN
		// when nothing was saved.
		int langID = sharedPrefs.getInt("language", HelperApp.Language.EN);
		
		if (mSupportedDevices == null) {
			mSupportedDevices = HelperXMLParser.loadDevices(this, HelperXMLParser.TAG_LANGUAGES[langID]);
		}

		// The database must be open before updateSettingsScreen queries it, and mSpinner is only
		// assigned inside that call, so the listener below has to be set after it.
		database = new ISocketDatabase(this);
		updateSettingsScreen();

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner position serves as the language ID: for example, position 1 selects
				// entry 1 of R.array.language_codes and entry 1 of TAG_LANGUAGES.
				SettingsActivity.this.onLanguageChange(SettingsActivity.this.getResources().getStringArray(R.array.language_codes)[pos], pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		CheckBox deliveryCheckBox = (CheckBox) this.findViewById(R.id.check_delivery);
		deliveryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
				mEditor.putBoolean("delivery", isChecked);// saving new value
															// into
															// preferences
				mEditor.commit();
			}
		});

		Button _okButton = (Button) this.findViewById(R.id.ok_button);
		_okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// OK and Cancel both fake a full Back press, down then up, so both simply leave
				// the screen; the checkbox and language were already saved when they changed, so
				// neither button has anything left to store.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});

		Button _cancelButton = (Button) this.findViewById(R.id.cancel_button);
		_cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume, so the list shows devices added in DialogAdd. Each call
		// closes the previous list cursor and queries a new one from the database that onCreate
		// opened and onDestroy closes.
		updateSettingsScreen();
	}

	/**
	 * Method called when user chooses a new language to the device.
	 * 
	 * @param language
	 *            iso639 code.
	 */
	private void onLanguageChange(String language, int langID) {
		// Storing new value of language in preferences.
		SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Stores the spinner position, not the language code, because onCreate and
		// updateSettingsScreen read it back as an index.
		mEditor.putInt("language", langID);
		mEditor.commit();

		// The locale is built here but only applied further down, after the device list has been
		// reloaded.
		Locale mLang = new Locale(language);
		Configuration mConfig = new Configuration();
		mConfig.locale = mLang;

		// Device names are reparsed for the new language and the list is requeried with them, so
		// the rows show the new names.
		mSupportedDevices = HelperXMLParser.loadDevices(this, HelperXMLParser.TAG_LANGUAGES[langID]);
		adapter.setSupportedDevices(mSupportedDevices);
		Cursor cursor = HelperDatabase.getISocketDevices(database, mSupportedDevices);
		adapter.changeCursor(cursor);

		// The getString calls below read the resources after this update, so the labels come out
		// in the new language; a label set before this line would keep the old text.
		getBaseContext().getResources().updateConfiguration(mConfig, getBaseContext().getResources().getDisplayMetrics());

		((TextView) this.findViewById(R.id.label_lang)).setText(this.getResources().getString(R.string.language));
		((TextView) this.findViewById(R.id.cancel_button)).setText(this.getResources().getString(R.string.string_cancel));
		((TextView) this.findViewById(R.id.title)).setText(this.getResources().getString(R.string.string_settings));
		((CheckBox) this.findViewById(R.id.check_delivery)).setText(this.getResources().getString(R.string.string_delivery_report));
		((TextView) this.findViewById(R.id.label_header_devices)).setText(this.getResources().getString(
				R.string.string_header_devices));
		((Button) this.findViewById(R.id.ok_button)).setText(this.getResources().getString(R.string.string_ok));
		((Button) this.findViewById(R.id.btn_add)).setText(this.getResources().getString(R.string.string_add_button));
		((Button) this.findViewById(R.id.language_button)).setText(this.getResources().getString(R.string.language));
		((Button) this.findViewById(R.id.isocket_button)).setText(this.getResources().getString(R.string.string_header_devices));
	}

	/**
	 * Updates the settings screen with all values from preferences
	 */
	private void updateSettingsScreen() {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Delivery reports count as on until the user unchecks the box.
		boolean hasDelivery = sharedPrefs.getBoolean("delivery", true);
		CheckBox deliveryCheckBox = (CheckBox) this.findViewById(R.id.check_delivery);
		deliveryCheckBox.setChecked(hasDelivery);

		// Set user saved language
		mSpinner = (Spinner) findViewById(R.id.language_spinner);
		// Each refresh highlights the tab whose panel is shown.
		setSelectedTab(this.findViewById(R.id.setting2).getVisibility() == View.VISIBLE ? HelperApp.SettingsTab.ISOCKET_TAB : HelperApp.SettingsTab.LANGUAGE_TAB);
		int langID = sharedPrefs.getInt("language", HelperApp.Language.EN);

		// Restores the saved language index as the spinner's selection.
		mSpinner.setSelection(langID);

		// On the first call adapter is still null; each later call closes the old cursor before a
		// new one is queried, so only one list cursor stays open.
		if (adapter != null) {
			adapter.getCursor().close();
		}
		Cursor cursor = HelperDatabase.getISocketDevices(database, mSupportedDevices);

		// new instance: devices list adapter
		adapter = new GetDevicesAdapter(this, cursor, mSupportedDevices);

		Button _okButton = (Button) this.findViewById(R.id.ok_button);
		_okButton.setText(this.getResources().getString(R.string.string_ok));

		mListView = (ListView) this.findViewById(R.id.listView); // set devices
																	// list
																	// adapter
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		Button _addButton = (Button) this.findViewById(R.id.btn_add);
		// Listeners are set again on every refresh, and each set replaces the one before.
		_addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Adding runs in a separate activity; when it returns, onResume rebuilds the list
				// so the new device appears.
				Intent _dialog = new Intent(SettingsActivity.this, DialogAdd.class);
				SettingsActivity.this.startActivity(_dialog);
			}
		});

		Button _isocketButton = (Button) this.findViewById(R.id.isocket_button);
		_isocketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSelectedTab(HelperApp.SettingsTab.ISOCKET_TAB);
				// setting1 is the language panel and setting2 the device panel;
				// updateSettingsScreen reads setting2's visibility to pick which tab to highlight.
				SettingsActivity.this.findViewById(R.id.setting1).setVisibility(View.GONE);
				SettingsActivity.this.findViewById(R.id.setting2).setVisibility(View.VISIBLE);
			}
		});

		Button _langButton = (Button) this.findViewById(R.id.language_button);
		_langButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSelectedTab(HelperApp.SettingsTab.LANGUAGE_TAB);
				SettingsActivity.this.findViewById(R.id.setting2).setVisibility(View.GONE);
				SettingsActivity.this.findViewById(R.id.setting1).setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void showAddDeviceDialog() {
		// Builds an in-screen dialog for adding a device, with its own OK and Cancel handlers.
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.dlg_add_device_layout);
		dialog.setTitle(getResources().getString(R.string.string_header_devices));

		// Loads all the supported devices
		loadSupportedDeviceSpinner((Spinner) dialog.findViewById(R.id.device_spinner));

		dialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String alias = ((EditText) dialog.findViewById(R.id.edit_alias)).getText().toString();
				String phonenumber = ((EditText) dialog.findViewById(R.id.edit_phone_number)).getText().toString();
				String password = ((EditText) dialog.findViewById(R.id.edit_password)).getText().toString();

				Spinner deviceSpinner = (Spinner) dialog.findViewById(R.id.device_spinner);
				int selectedDevicePos = deviceSpinner.getSelectedItemPosition();

				// The spinner position maps straight onto mSupportedDevices, because
				// loadSupportedDeviceSpinner filled the spinner in the same order.
				String deviceCode = mSupportedDevices.get(selectedDevicePos).getDeviceCode();
				String deviceName = mSupportedDevices.get(selectedDevicePos).getDeviceName();

				// Only the alias is required; an empty phone number or password is stored as is.
				// After the insert, the current cursor is requeried so the list shows the new row.
				if (alias.length() > 0) {
					HelperDatabase.insertDevice(SettingsActivity.this.database, alias, phonenumber, password, deviceCode, deviceName);
					adapter.getCursor().requery();
					dialog.dismiss();
				} else {
					Toast toast = Toast.makeText(SettingsActivity.this, "Name " + getResources().getString(R.string.msg_isrequired),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Loads the all supported device spinner.
	 * 
	 * @param deviceSpinner
	 *            the spinner to fill with the supported device names.
	 */
	private void loadSupportedDeviceSpinner(Spinner deviceSpinner) {
		// load spinner data
		ArrayList<String> supportedDevices = new ArrayList<String>();
		// Names are copied in list order so that position i in the spinner is device i.
		for (int i = 0; i < mSupportedDevices.size(); i++) {
			supportedDevices.add(mSupportedDevices.get(i).getDeviceName());
		}

		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, supportedDevices);
		adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		deviceSpinner.setAdapter(adapterSpinner);
	}
	
	/**
	 * Gives the chosen tab white text and the selected background and the other tab black text and
	 * the unselected background; any other ID leaves both buttons unchanged.
	 */
	private void setSelectedTab(int tabID) {
		if (tabID == HelperApp.SettingsTab.LANGUAGE_TAB) {
			((Button) this.findViewById(R.id.language_button)).setTextColor(getResources().getColor(android.R.color.white));
			((Button) this.findViewById(R.id.isocket_button)).setTextColor(getResources().getColor(android.R.color.black));
			this.findViewById(R.id.language_button).setBackgroundResource(R.drawable.piece_tab_selected_bg);
			this.findViewById(R.id.isocket_button).setBackgroundResource(R.drawable.piece_tab_unselected_bg);
		} else if (tabID == HelperApp.SettingsTab.ISOCKET_TAB) {
			((Button) this.findViewById(R.id.language_button)).setTextColor(getResources().getColor(android.R.color.black));
			((Button) this.findViewById(R.id.isocket_button)).setTextColor(getResources().getColor(android.R.color.white));
			this.findViewById(R.id.language_button).setBackgroundResource(R.drawable.piece_tab_unselected_bg);
			this.findViewById(R.id.isocket_button).setBackgroundResource(R.drawable.piece_tab_selected_bg);
		}
	}
}

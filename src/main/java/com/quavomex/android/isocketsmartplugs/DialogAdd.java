/*
 * Runs a form for adding a device: the user enters an alias, phone number and password, picks a
 * model from a spinner, and OK stores them in the database. Dialog() wires the buttons first.
 * onCreate then fills mSupportedDevices from the intent, or from the XML parser in the saved
 * language, and builds the spinner from that same list. Because the spinner's positions follow the
 * list's order, the OK handler maps the selected position straight back to a Device to read its
 * code and name.
 */
package com.quavomex.android.isocketsmartplugs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quavomex.android.isocketmanagersms.database.HelperDatabase;
import com.quavomex.android.isocketmanagersms.database.ISocketDatabase;
import com.quavomex.android.isocketmanagersms.xmlparser.HelperXMLParser;

import java.util.ArrayList;

public class DialogAdd extends Activity {

    /**
     * Spinner items are built from this list in order, so a spinner position is also an index into
     * it.
     */
    private ArrayList<Device> mSupportedDevices;
    ISocketDatabase database;
    Button btnOk;
    Button btnCancel;
    GetDevicesAdapter adapter;
    private Spinner mSpinner;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_add_device_layout);
        // Listeners are attached before mSupportedDevices is set; this works because the OK
        // handler reads the field only when clicked, after onCreate has finished.
        Dialog();

        mSupportedDevices = this.getIntent().getParcelableArrayListExtra(Device.SUPPORTED_DEVICES);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        this.database = new ISocketDatabase(this);
        // The saved language index, defaulting to English, selects the entry of TAG_LANGUAGES used
        // to load devices when the intent carried none.
        int defLang = sharedPrefs.getInt("language", HelperApp.Language.EN);

        // Load devices
        if (mSupportedDevices == null) {
            mSupportedDevices = HelperXMLParser.loadDevices(this, HelperXMLParser.TAG_LANGUAGES[defLang]);
        }
        loadSupportedDeviceSpinner((Spinner) this.findViewById(R.id.device_spinner));

    }

    public void Dialog() {
        btnOk = (Button) findViewById(R.id.ok_button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText alias = (EditText) findViewById(R.id.edit_alias);
                EditText number = (EditText) findViewById(R.id.edit_phone_number);
                EditText pass = (EditText) findViewById(R.id.edit_password);
                Spinner deviceSpinner = (Spinner) findViewById(R.id.device_spinner);
                int selectedDeviceIndex = deviceSpinner.getSelectedItemPosition();
                String deviceModelCode = mSupportedDevices.get(selectedDeviceIndex).getDeviceCode();
                String deviceModelName = mSupportedDevices.get(selectedDeviceIndex).getDeviceName();
                
                // Only the alias is required. An empty alias shows a toast and keeps the form
                // open, while the number and password may be empty.
                if(alias.getText().toString().length() > 0){
                    HelperDatabase.insertDevice(DialogAdd.this.database,
                            alias.getText().toString(),
                            number.getText().toString(),
                            pass.getText().toString(), 
                            deviceModelCode,
                            deviceModelName);
                    finish();
                }else{
                    Toast.makeText(DialogAdd.this,"Name "+getResources().getString(R.string.msg_isrequired), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCancel = (Button) findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds one spinner item per device name, in list order; e.g. list [A, B] gives "A" at
     * position 0 and "B" at 1.
     */
    private void loadSupportedDeviceSpinner(Spinner deviceSpinner) {
        // Load the Spinner
        ArrayList<String> deviceNames = new ArrayList<String>();
        for (int i = 0; i < mSupportedDevices.size(); i++) {
            deviceNames.add(mSupportedDevices.get(i).getDeviceName());
        }

        // populate devices into the spinners
        ArrayAdapter<String> deviceSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, deviceNames);
        deviceSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(deviceSpinnerAdapter);
    }
}

/*
 * Shows each stored device row from a database cursor as a list item with its name, a remove
 * button and a tap action. getView does all the work itself: it moves the shared cursor to the
 * row, caches the name view in a ViewHolder tag, and captures that row's columns for its
 * listeners. Removing a row shifts the app-wide HelperApp.selected_device index, deletes the row
 * through HelperDatabase and requeries the cursor so the list reloads. A tap opens DialogUpdate
 * with the row's values, and the dialog helper edits a row by picking its model from
 * mSupportedDevices.
 */
package com.quavomex.android.isocketsmartplugs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavomex.android.isocketmanagersms.database.HelperDatabase;
import com.quavomex.android.isocketmanagersms.database.ISocketDatabase;

import java.util.ArrayList;

public class GetDevicesAdapter extends CursorAdapter {

	private Context mContext;
	/**
	 * Supported models. Spinner position i maps to element i because the spinner is filled from
	 * this list in order.
	 */
	private ArrayList<Device> mSupportedDevices;
	/**
	 * Opened with the adapter's context and passed to the HelperDatabase delete and update calls
	 * below.
	 */
	private ISocketDatabase database;
	private Cursor cursor;


	public GetDevicesAdapter(Context context, Cursor c, ArrayList<Device> supportedDevices) {
		super(context, c);

		this.mContext = context;
		database = new ISocketDatabase(mContext);
		this.cursor = c;
		this.mSupportedDevices = supportedDevices;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// One cursor serves every row, so it must be moved to this position before any column is
		// read.
		if (getCursor().moveToPosition(position)) {

			ViewHolder holder;

			// A null convertView means no recycled row is available, so a new one is inflated and
			// its name view is cached in the tag. Recycled rows reuse that cached holder.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.device_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.device_name);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Column values are copied into final locals because the listeners run later, when the
			// cursor may sit on another row.
			final String name = getCursor().getString(getCursor().getColumnIndex("name"));
			final String phone = getCursor().getString(getCursor().getColumnIndex("phone"));
			final String password = getCursor().getString(getCursor().getColumnIndex("password"));
			final String type = getCursor().getString(getCursor().getColumnIndex("type"));
			final int _id = getCursor().getInt(getCursor().getColumnIndex("_id"));

			holder.name.setText(name);

			// The listener is set again on every bind, so a recycled view deletes the row it
			// currently shows.
			convertView.findViewById(R.id.remove_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(mContext.getResources().getString(R.string.msg_sure));
                    builder.setTitle(mContext.getResources().getString(R.string.msg_sure));
                    builder.setPositiveButton(mContext.getResources().getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The global selected index moves up when the removed row is the
                            // selected one or above it, but never below zero.
                            if (HelperApp.selected_device > 0 && position <= HelperApp.selected_device) {
                                HelperApp.selected_device -= 1;
                            }
                            // Deletes by the _id column rather than by list position, which shifts
                            // after each removal.
                            HelperDatabase.removeISocketDevices(database, _id);
                            // Requerying reloads the rows, so the list redraws without the deleted
                            // device.
                            getCursor().requery();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(mContext.getResources().getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
            
            convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The type column travels as the MODEL extra, and the row's _id lets the
					// dialog address the same row.
					Intent intent = new Intent(mContext, DialogUpdate.class);
                    intent.putExtra("NAME", name);
                    intent.putExtra("PHONE", phone);
                    intent.putExtra("PASSWORD", password);
                    intent.putExtra("MODEL", type);
                    intent.putExtra("_ID", _id);
                    mContext.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	class ViewHolder {
		TextView name;
	}

	private void showAddDeviceDialog(final int _id, String alias, String phone, String password, String deviceCode) {

		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dlg_add_device_layout);
		dialog.setTitle(mContext.getResources().getString(R.string.string_header_devices));

		// Stays 0 when no supported model has a matching code, so the first model is preselected.
		// For codes [A, B, C] and deviceCode B, the loop stops with 1.
		int selectIndex = 0;

		// Select currently selected device
		for (int i = 0; i < mSupportedDevices.size(); i++) {

			if (mSupportedDevices.get(i).getDeviceCode().equals(deviceCode)) {
				selectIndex = i;
				break;
			}
		}

		Spinner spinner = (Spinner) dialog.findViewById(R.id.device_spinner);
		// Runs before setSelection below, which needs the adapter in place to select an index.
		loadSupportedDeviceSpinner(spinner);

        ((EditText) dialog.findViewById(R.id.edit_alias)).setText(alias);
        ((EditText) dialog.findViewById(R.id.edit_phone_number)).setText(phone);
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);                
        ((Spinner) dialog.findViewById(R.id.device_spinner)).setSelection(selectIndex);
        
		dialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String alias = ((EditText) dialog.findViewById(R.id.edit_alias)).getText().toString();
				String phone = ((EditText) dialog.findViewById(R.id.edit_phone_number)).getText().toString();
				String password = ((EditText) dialog.findViewById(R.id.edit_password)).getText().toString();
				// The spinner position doubles as the index into mSupportedDevices, so the stored
				// code and name come from the same entry.
				int selectedIndex = ((Spinner) dialog.findViewById(R.id.device_spinner)).getSelectedItemPosition();


				HelperDatabase.updateDevice(database, _id, alias, phone, password, mSupportedDevices.get(selectedIndex).getDeviceCode(), 
						mSupportedDevices.get(selectedIndex).getDeviceName());

				// Reloads the rows so the edited values show in the list.
				cursor.requery();
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Replaces the list that later edit dialogs and their spinners read.
	 */
	public void setSupportedDevices(ArrayList<Device> supportedDevices) {		
		mSupportedDevices = supportedDevices;		
	}

	private void loadSupportedDeviceSpinner(Spinner spinner) {

		ArrayList<String> deviceNames = new ArrayList<String>();

		for (int i = 0; i < mSupportedDevices.size(); i++) {
			deviceNames.add(mSupportedDevices.get(i).getDeviceName());			
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, deviceNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
	}

	/**
	 * Requeries the cursor given to the constructor so the list reflects database changes made
	 * elsewhere.
	 */
	public void refresh() {
		cursor.requery();		
	}
}

/*
 * Lists the SMS commands for one smart-plug device and turns a tapped command, plus any typed
 * value, into an SMS text for that device's phone number. Devices come from a database cursor, and
 * the row index in HelperApp.selected_device is shared with other screens. The commands come from
 * XML for the device's type in the chosen language, and three tabs narrow the list through the
 * adapter's filter. onCreate, onResume and the device picker each reload the commands and then
 * build a new adapter, because loading replaces the commands list. Every send goes through
 * showSendSMSDialog, with the device password put in front when one is stored.
 */
package com.quavomex.android.isocketsmartplugs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavomex.android.isocketmanagersms.database.HelperDatabase;
import com.quavomex.android.isocketmanagersms.database.ISocketDatabase;
import com.quavomex.android.isocketmanagersms.xmlparser.HelperXMLParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The only screen shown while at least one device is stored; with no rows, onResume hands over to
 * SetDeviceActivity.
 */
public class ISocketManagerSMSActivity extends ListActivity
{

	/**
	 * Owned here: closed in onDestroy after the cursor that reads from it.
	 */
	private ISocketDatabase database;
	/**
	 * One cursor over all devices, shared by the device picker, the name header and every command
	 * click. Each reader moves it to HelperApp.selected_device first.
	 */
	private Cursor cursor;
	private int selected_tab;  // 1=setting 2=sensor 3=control	
	/**
	 * Replaced, not refilled, by loadCommandsAndConfigs, so an adapter built earlier still holds
	 * the old list.
	 */
	private ArrayList<COMMAND> commands = new ArrayList<COMMAND>();
	CommandAdapter adapter = null;
	/**
	 * Index into both HelperXMLParser.TAG_LANGUAGES and the language_codes resource array, read
	 * from the "language" preference.
	 */
	private int current_lang;	
	/**
	 * Parsed device descriptions, used only to build mAboutText.
	 */
	private ArrayList<Device> mSupportedDevices;
	/**
	 * Rebuilt with each command load and passed to AboutActivity as the "about_text" extra.
	 */
	private String mAboutText;

    /**
     * Action strings that tie each PendingIntent to its receiver's IntentFilter; the two differ,
     * so the two PendingIntents stay separate.
     */
    private String SENT = "SMS_SENT";
    private String DELIVERED = "SMS_DELIVERED";

    private PendingIntent sentPI;
    private PendingIntent deliveredPI;

    /**
     * Registered in onResume and unregistered in onPause, so they only show dialogs while the
     * screen is in front.
     */
    private BroadcastReceiver sent_receiver;
    private BroadcastReceiver delivered_receiver;

    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are treated
     * as not granted.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;


	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	// Starts empty so the adapter has a list even if loadCommandsAndConfigs finds no device
    	// row.
    	commands = new ArrayList<COMMAND>();
    	
    	database = new ISocketDatabase(this);
    	// Runs before current_lang is read below, so it uses the field's default of 0; onResume
    	// calls it again with the stored language.
    	loadSupportedDevices();
		// The cursor must exist before loadCommandsAndConfigs and setDeviceName, which both move
		// it to the selected row.
		cursor = HelperDatabase.getISocketDevices(database, null);
		
		current_lang = PreferenceManager.getDefaultSharedPreferences(this).getInt("language", HelperApp.Language.EN);
		// Called before setContentView, so the button lookups inside it find nothing and are
		// skipped; the locale it sets still applies to the layout inflated next.
		loadCommandsAndConfigs();
       	
    	setContentView(R.layout.command_list);
    	setDeviceName();
    	// The adapter is given the list that loadCommandsAndConfigs has just produced.
    	adapter = new CommandAdapter(this, R.layout.command_item, commands);
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        selected_tab = HelperApp.Tab.CTRL_TAB; // default "Control" tab
        setSelectedTab(selected_tab);
        // The marker passed to the filter picks the tab's commands: "(e)" for control, "(c)" for
        // configuration, "(?)" for information.
        adapter.getFilter().filter("(e)");
    	
    	
    	findViewById(R.id.setting_button).setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(ISocketManagerSMSActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
    	
    	findViewById(R.id.about_button).setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(ISocketManagerSMSActivity.this, AboutActivity.class);
				intent.putExtra("about_text", mAboutText);
				startActivity(intent);
			}
		});
    	
    	    	
    	findViewById(R.id.conf_button).setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				selected_tab = HelperApp.Tab.CONF_TAB;
				setSelectedTab(selected_tab);
				adapter.getFilter().filter("(c)");
			}
		});
    	
    	findViewById(R.id.inf_button).setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				selected_tab = HelperApp.Tab.INF_TAB;
				setSelectedTab(selected_tab);
				adapter.getFilter().filter("(?)");			
			}
		});
    	
    	findViewById(R.id.ctrl_button).setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				selected_tab = HelperApp.Tab.CTRL_TAB;
				setSelectedTab(selected_tab);
				adapter.getFilter().filter("(e)");
			}
		});
    	
    	
    	// Tapping the device header opens the picker of all stored devices.
    	findViewById(R.id.layout_device_title).setOnClickListener(new View.OnClickListener()
    	{				
			@Override
			public void onClick(View v) 
			{
				showDialog();					
			}
		});
	    
	    //---when the SMS has been sent---
	    sentPI = PendingIntent.getBroadcast(this, 0,
	        new Intent(SENT), 0);
	
	    //---when the SMS has been delivered---
	    deliveredPI = PendingIntent.getBroadcast(this, 0,
	        new Intent(DELIVERED), 0);
	    
	    // Maps the result of an SMS send to a dialog; result codes not listed here show nothing.
	    sent_receiver = new BroadcastReceiver()
	   	{    	
	    	@Override
	    	public void onReceive(Context context, Intent intent) 
	    	{
	    		switch (getResultCode())
	    		{
	            case Activity.RESULT_OK:
	            	HelperApp.showDialog(getResources().getString(R.string.string_success), getResources().getString(R.string.msg_sms_sent), ISocketManagerSMSActivity.this);	
	                break;
	            // The four SmsManager error codes all show the same "not sent" message.
	            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	            	HelperApp.showDialog(getResources().getString(R.string.string_error), getResources().getString(R.string.msg_sms_not_sent), ISocketManagerSMSActivity.this);
	                break;
	            case SmsManager.RESULT_ERROR_NO_SERVICE:
	            	HelperApp.showDialog(getResources().getString(R.string.string_error), getResources().getString(R.string.msg_sms_not_sent), ISocketManagerSMSActivity.this);
	                break;
	            case SmsManager.RESULT_ERROR_NULL_PDU:
	            	HelperApp.showDialog(getResources().getString(R.string.string_error), getResources().getString(R.string.msg_sms_not_sent), ISocketManagerSMSActivity.this);
	                break;
	            case SmsManager.RESULT_ERROR_RADIO_OFF:
	            	HelperApp.showDialog(getResources().getString(R.string.string_error), getResources().getString(R.string.msg_sms_not_sent), ISocketManagerSMSActivity.this);
	                break;
	    		}	    		
	    	}
	   	};
	
	   	// Reports delivery: RESULT_OK as delivered, RESULT_CANCELED as not delivered, anything
	   	// else silently.
	   	delivered_receiver = new BroadcastReceiver()
	   	{
	    	@Override
	    	public void onReceive(Context context, Intent intent)
	    	{
	    		switch (getResultCode())
	    		{
	            case Activity.RESULT_OK:
	            	HelperApp.showDialog(getResources().getString(R.string.string_success), getResources().getString(R.string.msg_sms_delivered), ISocketManagerSMSActivity.this);
	                break;
	            case Activity.RESULT_CANCELED:
	            	HelperApp.showDialog(getResources().getString(R.string.string_error), getResources().getString(R.string.msg_sms_not_delivered) , ISocketManagerSMSActivity.this);
	                break;
	    		}
	    	}
	   	};
    }
    
    /**
     * Lists every cursor row by its "name" column; the picked position becomes the shared selected
     * device.
     */
    private void showDialog()
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setCursor(cursor, new DialogInterface.OnClickListener()
    	{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// "which" is the row's position in the cursor, the same index every later
				// moveToPosition uses.
				HelperApp.selected_device = which;
		    	
		    	// Reloads for the new device's type; a new adapter is needed because this replaces
		    	// the commands list.
		    	loadCommandsAndConfigs();
		    	
		    	adapter = new CommandAdapter(ISocketManagerSMSActivity.this, R.layout.command_item, commands);
		        getListView().setAdapter(adapter);
		        adapter.notifyDataSetChanged();
		        
		        // Picking a device always returns the list to the Control tab.
		        selected_tab = HelperApp.Tab.CTRL_TAB; // default "Control" tab
		        setSelectedTab(selected_tab);
		        adapter.getFilter().filter("(e)");
		        setDeviceName();

                dialog.dismiss();
			}
		}, "name");
		builder.show();
    }

    
    /* (non-Javadoc)
	 * @see android.app.ListActivity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		// Closed before the database so the cursor is released while its source is still open.
		cursor.close();
		database.close();
		super.onDestroy();
	}
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Re-reads the device rows so devices added or removed on other screens appear in the
		// picker and the count check below.
		cursor.requery();

		// Registered before the empty check, so the unregister in onPause always has a matching
		// registration, even when the activity finishes here.
		registerReceiver();
		
		// With no devices there is nothing to list; the index is reset to 0 so the next device
		// added is the one selected.
		if(cursor.getCount() == 0)
		{			
			finish();
			HelperApp.selected_device = 0;
			startActivity(new Intent(ISocketManagerSMSActivity.this, SetDeviceActivity.class));
			
			// Skips the reload below, which would find no row to move to.
			return;
		}
		
		// Read again on each resume so a changed "language" preference takes effect before devices
		// and commands are reloaded.
		current_lang = PreferenceManager.getDefaultSharedPreferences(this).getInt("language", HelperApp.Language.EN);
    	
    	loadSupportedDevices();
    	
    	loadCommandsAndConfigs();
		
		// Notifies the old adapter, which is replaced on the next line by one bound to the freshly
		// loaded list.
		adapter.notifyDataSetChanged();
		adapter = new CommandAdapter(ISocketManagerSMSActivity.this, R.layout.command_item, commands);
		getListView().setAdapter(adapter);
    	// Resuming always resets to the Control tab and reapplies its "(e)" filter.
    	selected_tab = HelperApp.Tab.CTRL_TAB;
    	setSelectedTab(selected_tab);
    	adapter.getFilter().filter("(e)");
    	setDeviceName();
	}
	
	private void loadSupportedDevices()
	{
		// Passes the language tag in lower case, while loadCommandsAndConfigs passes the same tag
		// unchanged.
		mSupportedDevices = HelperXMLParser.loadDevices(this, HelperXMLParser.TAG_LANGUAGES[current_lang].toLowerCase());
	}
	
	private void registerReceiver()
	{
		// Each receiver only hears broadcasts whose action matches its PendingIntent's action
		// string.
		registerReceiver(sent_receiver, new IntentFilter(SENT));
		registerReceiver(delivered_receiver, new IntentFilter(DELIVERED));		
	}
	

	

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Pairs with registerReceiver in onResume; onPause runs after every onResume, so each
		// unregister has a registration to match.
		unregisterReceiver(sent_receiver);
		unregisterReceiver(delivered_receiver);

	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Highlights one of the three tab buttons with white text and the selected background, and
	 * resets the other two; a value matching no tab changes nothing.
	 */
	private void setSelectedTab(int selected_tab)
	{
		if(selected_tab == HelperApp.Tab.CONF_TAB)
		{
			((Button)findViewById(R.id.conf_button)).setTextColor(getResources().getColor(android.R.color.white));
			((Button)findViewById(R.id.inf_button)).setTextColor(getResources().getColor(android.R.color.black));
			((Button)findViewById(R.id.ctrl_button)).setTextColor(getResources().getColor(android.R.color.black));

			findViewById(R.id.conf_button).setBackgroundResource(R.drawable.piece_tab_selected_bg);
			findViewById(R.id.inf_button).setBackgroundResource(R.drawable.piece_tab_unselected_bg);
			findViewById(R.id.ctrl_button).setBackgroundResource(R.drawable.piece_tab_unselected_bg);
		}
		else if(selected_tab == HelperApp.Tab.INF_TAB)
		{
			((Button)findViewById(R.id.conf_button)).setTextColor(getResources().getColor(android.R.color.black));
			((Button)findViewById(R.id.inf_button)).setTextColor(getResources().getColor(android.R.color.white));
			((Button)findViewById(R.id.ctrl_button)).setTextColor(getResources().getColor(android.R.color.black));

			findViewById(R.id.conf_button).setBackgroundResource(R.drawable.piece_tab_unselected_bg);
			findViewById(R.id.inf_button).setBackgroundResource(R.drawable.piece_tab_selected_bg);
			findViewById(R.id.ctrl_button).setBackgroundResource(R.drawable.piece_tab_unselected_bg);
		}
		else if(selected_tab == HelperApp.Tab.CTRL_TAB)
		{
			((Button)findViewById(R.id.conf_button)).setTextColor(getResources().getColor(android.R.color.black));
			((Button)findViewById(R.id.inf_button)).setTextColor(getResources().getColor(android.R.color.black));
			((Button)findViewById(R.id.ctrl_button)).setTextColor(getResources().getColor(android.R.color.white));

			findViewById(R.id.conf_button).setBackgroundResource(R.drawable.piece_tab_unselected_bg);
			findViewById(R.id.inf_button).setBackgroundResource(R.drawable.piece_tab_unselected_bg);
			findViewById(R.id.ctrl_button).setBackgroundResource(R.drawable.piece_tab_selected_bg);
		}		
	}
	
	
	/**
	 * Moves the shared cursor to the selected device row and reloads that device's commands in the
	 * current language. It then switches the resource locale so later getString calls use that
	 * language. Without a row at selected_device nothing is loaded.
	 */
	private void loadCommandsAndConfigs()
	{
		// Fails when the index is past the last row, for example selected_device 3 with only 2
		// devices, and then the previous commands and locale are kept.
		if(!cursor.moveToPosition(HelperApp.selected_device))
		{
			return;
		}
	    // The device's "type" column chooses which command set the XML parser loads.
	    String type = cursor.getString(cursor.getColumnIndex("type"));
    	
    	CommandList command_list = HelperXMLParser.loadCommands(this, HelperXMLParser.TAG_LANGUAGES[current_lang], type);
    	// Swaps in a new list; adapters built before this call keep showing the old one.
    	commands = command_list.commands;
    	mAboutText = HelperApp.getAboutText(this, mSupportedDevices, command_list.about);
    	
    	// language_codes and TAG_LANGUAGES are both indexed by current_lang, so their entries must
    	// be in the same order.
    	Locale locale = new Locale(getResources().getStringArray(R.array.language_codes)[current_lang]);
    	Configuration c = new Configuration();
    	c.locale = locale;
    	// Changes the locale of the app's resources, so every later getString, including dialog
    	// texts, uses the chosen language.
    	getResources().updateConfiguration(c, getBaseContext().getResources().getDisplayMetrics());
    	// findViewById gives null until setContentView has run, which is the case on the first
    	// call from onCreate.
    	if(findViewById(R.id.setting_button) != null)
    	{
			((Button)findViewById(R.id.setting_button)).setText(getResources().getString(R.string.string_settings));
    	}
    	if(findViewById(R.id.about_button) != null)
    	{
			((Button)findViewById(R.id.about_button)).setText(getResources().getString(R.string.string_about));
    	}
	}


	/**
	 * Fills the caller's Dialog with a one-field form whose value must look like a USSD-style
	 * code; the caller shows the dialog.
	 */
	private void acceptUMSInput(LayoutInflater inflater, final COMMAND command, final Dialog dialog, final String phone, final String pass)
	{
		final View get_param = inflater.inflate(R.layout.get_string_param, null);
		((TextView)get_param.findViewById(R.id.desc)).setText(command.desc);
		((TextView)get_param.findViewById(R.id.title)).setText(command.params.get(0).name+":");
		
		get_param.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Empty input is reported with the parameter's name and the "is required" text,
				// and the form stays open.
				int length = ((EditText)get_param.findViewById(R.id.edit_val)).getEditableText().toString().length();
				
				if(length != 0)
				{
					// The whole text must be a '*', any number of digits, then '#': "*123#" and
					// "*#" pass, while "123#" and "*12a#" fail.
					Pattern p = Pattern.compile("\\*[0-9]*#");
					String check_val = ((EditText)get_param.findViewById(R.id.edit_val)).getEditableText().toString();
					Matcher matcher = p.matcher(check_val);
					
					if(matcher.matches())
					{					
						if(pass != null)
						{
							// The SMS is password + command text + the code as typed, with no
							// separators.
							showSendSMSDialog(phone, pass + command.sms_text + check_val);
						}
						else
						{
							showSendSMSDialog(phone, command.sms_text + check_val);
						}
						// Closed only after a valid send; invalid input leaves the form open for
						// correction.
						dialog.dismiss();
					}
					else
					{
						HelperApp.showDialog(getResources().getString(R.string.string_error), getResources().getString(R.string.string_invalid_value), ISocketManagerSMSActivity.this);
					}					
				}
				else
				{
					HelperApp.showDialog(getResources().getString(R.string.string_error),  command.params.get(0).name +" "+getResources().getString(R.string.msg_isrequired), ISocketManagerSMSActivity.this);
				}
			}
		});
		
		get_param.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		dialog.setTitle(getResources().getString(R.string.string_send));
		dialog.setContentView(get_param);
		
	}

	/**
	 * Fills the caller's Dialog with a schedule form: hour, minute, day and action, titled by the
	 * first four params, so the command needs at least four params.
	 */
	private void acceptSchedulerInput(LayoutInflater inflater, final COMMAND command, final Dialog dialog, final String phone, final String pass)
	{
		final View get_param = inflater.inflate(R.layout.get_sched_param, null);
		((TextView)get_param.findViewById(R.id.desc)).setText(command.desc);
		((TextView)get_param.findViewById(R.id.title_1)).setText(command.params.get(0).name+":");
		((TextView)get_param.findViewById(R.id.title_2)).setText(command.params.get(1).name+":");
		((TextView)get_param.findViewById(R.id.title_3)).setText(command.params.get(2).name+":");
		((TextView)get_param.findViewById(R.id.title_4)).setText(command.params.get(3).name+":");
		
		get_param.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				int hour_length = ((EditText)get_param.findViewById(R.id.edit_val1)).getEditableText().toString().length();
				String hour_val = ((EditText)get_param.findViewById(R.id.edit_val1)).getEditableText().toString();
				
				int min_length = ((EditText)get_param.findViewById(R.id.edit_val2)).getEditableText().toString().length();
				String min_val = ((EditText)get_param.findViewById(R.id.edit_val2)).getEditableText().toString();
				
				// Checks run in order: empty hour, empty minute, unparsable numbers, then both
				// ranges. The first failure shows its message and keeps the form open.
				if(hour_length == 0)
				{
					HelperApp.showDialog(getResources().getString(R.string.string_error),  command.params.get(0).name +" "+getResources().getString(R.string.msg_isrequired), ISocketManagerSMSActivity.this);
					return;
				}
				else if(min_length == 0)
				{
					HelperApp.showDialog(getResources().getString(R.string.string_error),  command.params.get(1).name +" "+getResources().getString(R.string.msg_isrequired), ISocketManagerSMSActivity.this);
					return;
				}
				
				Integer hour_val_int = parseEnteredInt(hour_val);
				if(hour_val_int == null)
				{
					return;
				}
				Integer min_val_int = parseEnteredInt(min_val);
				if(min_val_int == null)
				{
					return;
				}
				Spinner spinner_day = (Spinner)get_param.findViewById(R.id.spinner_day);
				// The spinner's position indexes the day_val array, so that array must line up
				// with the spinner's entries; action_val works the same way.
				String str_day = getResources().getStringArray(R.array.day_val)[spinner_day.getSelectedItemPosition()];
				Spinner spinner_action = (Spinner)get_param.findViewById(R.id.spinner_action);
				String str_action = getResources().getStringArray(R.array.action_val)[spinner_action.getSelectedItemPosition()];
				
				// Zero-padded to two digits: hour 7 and minute 5 become "07" and "05".
				String hourText =String.format("%02d", hour_val_int);  
				String minText =String.format("%02d", min_val_int);
				
				boolean error = false;
				// Only the first two params' minVal and maxVal are used; the day and action come
				// from fixed arrays.
				if(hour_val_int < command.params.get(0).minVal || hour_val_int > command.params.get(0).maxVal)
				{
					error = true;
				}
				
				if(min_val_int < command.params.get(1).minVal || min_val_int > command.params.get(1).maxVal)
				{
					error = true;
				}
				
				if(!error)
				{
					// For example sms_text + "07:05," + day + "," + action, with the password in
					// front when one is stored.
					String sms_text_final = command.sms_text+hourText+":"+minText+","+str_day +","+str_action; 
					if(pass != null)
					{
						showSendSMSDialog(phone, pass + sms_text_final);
					}
					else
					{
						showSendSMSDialog(phone, sms_text_final);
					}
					dialog.dismiss();
				}
				else
				{
					HelperApp.showDialog(getResources().getString(R.string.string_error), getResources().getString(R.string.string_invalid_value), ISocketManagerSMSActivity.this);
				}				
			}
		});
		
		get_param.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		dialog.setTitle(getResources().getString(R.string.string_send));
		dialog.setContentView(get_param);
		
	}

	/**
	 * Shows each command row and opens the matching input dialog when the row is tapped. get_param
	 * and get_temp are shared across rows, and each click reassigns them.
	 */
	private class CommandAdapter extends FilterAdapter<COMMAND>
	{
		View get_param;
		View get_temp;

		/**
		 * @param context
		 * @param textViewResourceId
		 * @param objects
		 */
		public CommandAdapter(Context context, int textViewResourceId, List<COMMAND> objects)
		{
			super(context, textViewResourceId, objects);
		}

		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row view when given one, and inflates command_item otherwise.
			View view = convertView;
			if (view == null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.command_item, null);
			}
			
			// The "(c)" and "(?)" markers are removed from the shown text; other text, "(e)"
			// included, is shown as is.
			String command_text = getItem(position).short_text;
			command_text = command_text.replaceAll("\\(c\\)", "");
			command_text = command_text.replaceAll("\\(\\?\\)", "");
			((TextView)view.findViewById(R.id.short_text)).setText(command_text);
			// Alternates backgrounds by position: row 0 even, row 1 odd.
			if(position % 2 == 0)
			{
				view.setBackgroundResource(R.drawable.list_even_item_selector);
			}
			else
			{
				view.setBackgroundResource(R.drawable.list_odd_item_selector);
			}
			
			// Listeners are set again on every bind so a recycled view answers for its current
			// position.
			view.findViewById(R.id.button_help).setOnClickListener(new View.OnClickListener()
	    	{
							
				@Override
				public void onClick(View v) 
				{				
					AlertDialog.Builder builder = new AlertDialog.Builder(ISocketManagerSMSActivity.this);
					
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
					           public void onClick(DialogInterface dialog, int id) 
					           {
					        	   dialog.dismiss();
					           }
					});
					
					builder.setTitle(getResources().getString(R.string.string_desc));
					// The help dialog shows the command's full description.
					builder.setMessage(getItem(position).desc);
					builder.create().show();
				}
			});

			view.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{
					// The cursor is shared, so it is moved back to the selected device before its
					// phone and password are read.
					cursor.moveToPosition(HelperApp.selected_device);
					final String phone = cursor.getString(cursor.getColumnIndex("phone"));
					final String pass = cursor.getString(cursor.getColumnIndex("password"));
					
					// Without a phone number no SMS can be addressed; the else branch sends the
					// user to settings instead.
					if(phone != null && phone.length() != 0)
					{ 
						// A command without params is sent straight away as password + sms_text,
						// or sms_text alone when no password is stored.
						if(getItem(position).params == null)
						{
							if(pass != null)
							{
								showSendSMSDialog(phone, pass + getItem(position).sms_text);
							}
							else
							{
								showSendSMSDialog(phone, getItem(position).sms_text);
							}
						}
						else
						{
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final Dialog dialog = new Dialog(ISocketManagerSMSActivity.this);
							
							// The command text's prefix picks a special form before input_type is
							// looked at; "SCHEDULER" and "SALDOUMS" have their own builders.
							if(getItem(position).sms_text.startsWith("SCHEDULER"))
							{
								acceptSchedulerInput(inflater, getItem(position), dialog, phone, pass);
							}
							else if(getItem(position).sms_text.startsWith("SALDOUMS"))
							{
								acceptUMSInput(inflater, getItem(position), dialog, phone, pass);								
							}
							else if(getItem(position).sms_text.startsWith("DATE="))
							{
								// date commands get no input form
							}
							else
							{								
								// Integer commands whose id is in this list use the get_int_param
								// layout; all other integer commands use the get_temp layout. Both
								// forms are checked the same way.
								if(getItem(position).input_type.compareTo(HelperApp.InputType.int_type) == 0)
								{
									if(getItem(position).id.equalsIgnoreCase("3") || 
											getItem(position).id.equalsIgnoreCase("4") ||
											getItem(position).id.equalsIgnoreCase("201") ||
											getItem(position).id.equalsIgnoreCase("202") ||
											getItem(position).id.equalsIgnoreCase("16") ||
											getItem(position).id.equalsIgnoreCase("17") ||
											getItem(position).id.equalsIgnoreCase("24") ||
											getItem(position).id.equalsIgnoreCase("25") ||
											getItem(position).id.equalsIgnoreCase("315") ||
											getItem(position).id.equalsIgnoreCase("316") ||
											getItem(position).id.equalsIgnoreCase("102") ||
											getItem(position).id.equalsIgnoreCase("56") ||
											getItem(position).id.equalsIgnoreCase("219") ||
											getItem(position).id.equalsIgnoreCase("221") ||
											getItem(position).id.equalsIgnoreCase("58") ||
											getItem(position).id.equalsIgnoreCase("59") ||
											getItem(position).id.equalsIgnoreCase("300") ||
											getItem(position).id.equalsIgnoreCase("301") ||
											getItem(position).id.equalsIgnoreCase("302") ||
											getItem(position).id.equalsIgnoreCase("75") ||
											getItem(position).id.equalsIgnoreCase("89") ||
											getItem(position).id.equalsIgnoreCase("200"))
									{
										// Stored in the adapter field, which the OK handler below
										// reads when clicked, so it uses the form inflated most
										// recently.
										get_param = inflater.inflate(R.layout.get_int_param, null);
										((TextView)get_param.findViewById(R.id.desc)).setText(getItem(position).desc);
										((TextView)get_param.findViewById(R.id.title)).setText(getItem(position).params.get(0).name+":");
										get_param.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() 
										{
											
											@Override
											public void onClick(View v) 
											{
												int length = ((EditText)get_param.findViewById(R.id.edit_val)).getEditableText().toString().length();
												
												// char_count of -1 allows any non-empty length; any
												// other value requires that exact length. With
												// char_count 2, "5" is rejected with the "is
												// required" message.
												if(length != 0 && (getItem(position).char_count == -1 || length == getItem(position).char_count))
												{

													// Bounds of Integer.MIN_VALUE and Integer.MAX_VALUE
													// mean no range check, and the text is sent exactly
													// as typed.
													if((getItem(position).params.get(0).minVal == Integer.MIN_VALUE) && (getItem(position).params.get(0).maxVal == Integer.MAX_VALUE))
													{
														String edit_val_text = ((EditText)get_param.findViewById(R.id.edit_val)).getEditableText().toString();
														if(pass != null)
														{
															showSendSMSDialog(phone, pass + getItem(position).sms_text + edit_val_text);
														}
														else
														{
															showSendSMSDialog(phone, getItem(position).sms_text + edit_val_text);
														}
													}
													else
													{
														// Going through int and back drops leading zeros:
														// "007" is sent as "7". Non-numeric text is an
														// invalid value.
														Integer edit_val_int = parseEnteredInt(((EditText)get_param.findViewById(R.id.edit_val)).getEditableText().toString());
														if(edit_val_int == null)
														{
															return;
														}
														boolean error = false;
														// For example, with minVal 0 and maxVal 99, "150"
														// shows "Invalid value" and the form stays open.
														if(edit_val_int < getItem(position).params.get(0).minVal || edit_val_int > getItem(position).params.get(0).maxVal)
														{
															error = true;
														}
														
														if(!error)
														{
															if(pass != null)
															{
																showSendSMSDialog(phone, pass + getItem(position).sms_text + String.valueOf(edit_val_int));
															}
															else
															{
																showSendSMSDialog(phone, getItem(position).sms_text + String.valueOf(edit_val_int));
															}																	
														}
														else
														{
															HelperApp.showDialog(getResources().getString(R.string.string_error), getResources().getString(R.string.string_invalid_value), ISocketManagerSMSActivity.this);
															return;
														}
													}
													// Reached only after a send; every error path above
													// returns or shows a message, so the form stays
													// open.
													dialog.dismiss();
												}
												else
												{
													HelperApp.showDialog(getResources().getString(R.string.string_error),  getItem(position).params.get(0).name +" "+getResources().getString(R.string.msg_isrequired), ISocketManagerSMSActivity.this);
												}
											}
										});
										get_param.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener()
										{
											    				
											@Override
											public void onClick(View v) 
											{
												dialog.dismiss();
											}
										});
										
										dialog.setTitle(getResources().getString(R.string.string_send));
										dialog.setContentView(get_param);
									}
									else
									{
										// Same checks as the int form above, on a separate
										// get_temp view kept in its own adapter field.
										get_temp = inflater.inflate(R.layout.get_temp, null);
										((TextView)get_temp.findViewById(R.id.desc)).setText(getItem(position).desc);
										((TextView)get_temp.findViewById(R.id.title)).setText(getItem(position).params.get(0).name+":");
										get_temp.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() 
										{
											
											@Override
											public void onClick(View v) 
											{
												int length = ((EditText)get_temp.findViewById(R.id.edit_val)).getEditableText().toString().length();
												
												if(length != 0 && (getItem(position).char_count == -1 || length == getItem(position).char_count))
												{

													if((getItem(position).params.get(0).minVal == Integer.MIN_VALUE) && (getItem(position).params.get(0).maxVal == Integer.MAX_VALUE))
													{
														String edit_val_text = ((EditText)get_temp.findViewById(R.id.edit_val)).getEditableText().toString();
														if(pass != null)
														{
															showSendSMSDialog(phone, pass + getItem(position).sms_text + edit_val_text);
														}
														else
														{
															showSendSMSDialog(phone, getItem(position).sms_text + edit_val_text);
														}
													}
													else
													{
														Integer edit_val_int = parseEnteredInt(((EditText)get_temp.findViewById(R.id.edit_val)).getEditableText().toString());
														if(edit_val_int == null)
														{
															return;
														}
														boolean error = false;
														if(edit_val_int < getItem(position).params.get(0).minVal || edit_val_int > getItem(position).params.get(0).maxVal)
														{
															error = true;
														}
														
														if(!error)
														{
															if(pass != null)
															{
																showSendSMSDialog(phone, pass + getItem(position).sms_text + String.valueOf(edit_val_int));
															}
															else
															{
																showSendSMSDialog(phone, getItem(position).sms_text + String.valueOf(edit_val_int));
															}																	
														}
														else
														{
															HelperApp.showDialog(getResources().getString(R.string.string_error), getResources().getString(R.string.string_invalid_value), ISocketManagerSMSActivity.this);
															return;
														}
													}
													dialog.dismiss();
												}
												else
												{
													HelperApp.showDialog(getResources().getString(R.string.string_error),  getItem(position).params.get(0).name +" "+getResources().getString(R.string.msg_isrequired), ISocketManagerSMSActivity.this);
												}
											}
										});
										
										get_temp.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener()
										{
											    				
											@Override
											public void onClick(View v) 
											{
												dialog.dismiss();
											}
										});
										dialog.setTitle(getResources().getString(R.string.string_send));
										dialog.setContentView(get_temp);
									}
								}
								else if(getItem(position).input_type.compareTo(HelperApp.InputType.char_type) == 0)
								{
									// A local final view rather than the adapter field, so this
									// handler always reads its own form.
									final View get_param = inflater.inflate(R.layout.get_string_param, null);
									((TextView)get_param.findViewById(R.id.desc)).setText(getItem(position).desc);
									((TextView)get_param.findViewById(R.id.title)).setText(getItem(position).params.get(0).name+":");
									get_param.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener()
									{									
										@Override
										public void onClick(View v) 
										{
											int length = ((EditText)get_param.findViewById(R.id.edit_val)).getEditableText().toString().length();
											
											// Free text is not checked for numbers or ranges; only
											// the empty and char_count rules apply.
											if(length != 0 && (getItem(position).char_count == -1 || length == getItem(position).char_count))
											{
												String edit_val_text = ((EditText)get_param.findViewById(R.id.edit_val)).getEditableText().toString();
												if(pass != null)
												{
													showSendSMSDialog(phone, pass + getItem(position).sms_text + edit_val_text);
												}
												else
												{
													showSendSMSDialog(phone, getItem(position).sms_text + edit_val_text);
												}
												dialog.dismiss();
											}
											else
											{
												HelperApp.showDialog(getResources().getString(R.string.string_error),  getItem(position).params.get(0).name +" "+getResources().getString(R.string.msg_isrequired), ISocketManagerSMSActivity.this);
											}
										}
									});
									
									get_param.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener()
									{
										    				
										@Override
										public void onClick(View v) 
										{
											dialog.dismiss();
										}
									});
									dialog.setTitle(getResources().getString(R.string.string_send));
									dialog.setContentView(get_param);
								}
							}
							
							// Shown for every command that has params, including "DATE=" commands
							// and input types matching neither branch, which never get a content
							// view.
							dialog.show();
							
						}
					}
					else
					{
						// OK on this dialog opens SettingsActivity, where the phone number can be
						// entered.
						AlertDialog.Builder builder = new AlertDialog.Builder(ISocketManagerSMSActivity.this);
						
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
						{
						           public void onClick(DialogInterface dialog, int id) 
						           {
						        	    Intent intent = new Intent(ISocketManagerSMSActivity.this, SettingsActivity.class);
										startActivity(intent);
										dialog.dismiss();
						           }
						});
						
						builder.setTitle(getResources().getString(R.string.string_error));
						builder.setMessage(getResources().getString(R.string.msg_phone_empty));
						builder.create().show();
					}
					
					
					
				}
			});

			return view;
		}
	}
	
	/**
	 * True only if both SEND_SMS and READ_PHONE_STATE are granted; one missing grant makes it
	 * false.
	 */
	private boolean hasSmsPerms() 
	{
        String[] perms = {"android.permission.SEND_SMS","android.permission.READ_PHONE_STATE"};
        boolean res = true;

        for (String perm : perms)
        {
            if (checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
            {
                res = false;
            }
        }

        return res;
    }

    private void requestSmsPerms()
    {
        String[] perms = {"android.permission.SEND_SMS","android.permission.READ_PHONE_STATE"};
        // requestPermissions exists only from API 23; on older versions nothing is requested.
        if (Build.VERSION.SDK_INT >= 23)
        {
            this.requestPermissions(perms, PERMISSION_REQUEST_CODE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults)
    {

        boolean allAllowed = true;

        // For PERMISSION_REQUEST_CODE every result must be PERMISSION_GRANTED; an empty
        // grantResults array leaves allAllowed true because the loop never runs.
        switch (requestCode)
        {
            case PERMISSION_REQUEST_CODE:
                for (int res : grantResults){
                    // if user granted all permissions.
                    allAllowed = allAllowed && (res == PackageManager.PERMISSION_GRANTED);
                }
                break;
            default:
                // if user not granted permissions.
                allAllowed = false;
                break;
        }

        // When all are granted, the pending phone and text are sent.
        if (allAllowed)
        {
            //user granted sms permissions
            showSendSMSDialog(currentPhone, currentSmsText);
        }
    }

    /**
     * The phone and SMS text that onRequestPermissionsResult sends once permissions are granted.
     */
    private String currentPhone=null;
    private String currentSmsText=null;

	/**
	 * Reads a number typed in a form. Non-numeric text, or a value beyond the int range, shows
	 * "Invalid value" and gives null, so the form stays open.
	 */
	private Integer parseEnteredInt(String text)
	{
		try
		{
			// Accepts an optional sign and decimal digits only, so "12" gives 12, while " 12",
			// "1.5" and "3000000000" take the error path.
			return Integer.parseInt(text);
		}
		catch(NumberFormatException e)
		{
			HelperApp.showDialog(getResources().getString(R.string.string_error), getResources().getString(R.string.string_invalid_value), ISocketManagerSMSActivity.this);
			return null;
		}
	}

	private void showSendSMSDialog(String phone, String sms_text)
	{
		// Every send path in this class goes through this one call with the finished phone number
		// and SMS text.
		HelperApp.smsSendByIntent(this,phone,sms_text);
	}

	private void setDeviceName()
	{
		// Leaves the header unchanged when the index has no row.
		if(!cursor.moveToPosition(HelperApp.selected_device))
		{
			return;
		}
		String device_model = cursor.getString(cursor.getColumnIndex("model_name"));
		// Shown in parentheses after the model: a name of Kitchen appears as "(Kitchen)".
		String device_name = cursor.getString(cursor.getColumnIndex("name"));
		((TextView)findViewById(R.id.device_model)).setText(device_model);
		((TextView)findViewById(R.id.device_name)).setText("(" + device_name + ")");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		
		// Back is replaced by a confirmation; super.onBackPressed is not called, so only OK closes
		// the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setMessage(getResources().getString(R.string.msg_sure));
		builder.setTitle(getResources().getString(R.string.msg_sure));	
		 
		builder.setPositiveButton(getResources().getString(R.string.string_ok), new DialogInterface.OnClickListener() 
		{
		  	public void onClick(DialogInterface dialog, int which) 
		  	{
		  		dialog.dismiss();		  		
		  		// finish is called once the dialog is dismissed; Cancel only dismisses it.
		  		finish();
		    }
		});
		 
		builder.setNegativeButton(getResources().getString(R.string.string_cancel), new DialogInterface.OnClickListener() 
		{
		  	public void onClick(DialogInterface dialog, int which)
		  	{
		    	dialog.dismiss();
		    }
		});
		 
		builder.show();
	}
}

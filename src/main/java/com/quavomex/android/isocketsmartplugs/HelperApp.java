/*
 * Gathers static helpers shared across screens: an app-wide selected device index, two ways to
 * send an SMS, a one-button alert, and HTML about text built from the supported devices. The
 * nested classes only hold constants: tab and settings-tab ids, input type names, preference keys
 * and language indexes. EN at 0 is the default used when no language has been stored.
 */
package com.quavomex.android.isocketsmartplugs;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;

public class HelperApp {
	
	/**
	 * Index of the chosen device. It is set to 0 when a first device is added and shifted down
	 * when a row at or above it is removed.
	 */
	public static int selected_device = 0;
	
	public static void sendSMS(String phoneNumber, String message, boolean requestConfirmation, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		
		SmsManager sms = SmsManager.getDefault();
		
		// Without confirmation the delivery intent is dropped, so only the sent intent reports
		// back. The null service center argument makes SmsManager use the default.
		if (requestConfirmation) {
			sms.sendTextMessage(phoneNumber, null, message, sentIntent, deliveryIntent);
		}
		else { 			
			sms.sendTextMessage(phoneNumber, null, message, sentIntent, null);
		}
	}
	
	public static void smsSendByIntent(Context context, String phone, String sms) {
	
		Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		// Encoding the number keeps characters such as + or spaces from breaking the smsto URI.
		smsIntent.setData(Uri.parse("smsto:" + Uri.encode(phone)));
		smsIntent.putExtra("sms_body", sms);
		
		try {
			context.startActivity(smsIntent);
		}
		catch (Exception e) {
			// Any failure to start an activity, such as no app handling SENDTO, ends in this toast
			// instead of a crash.
			Toast.makeText(context, "Sms not send", Toast.LENGTH_LONG).show();
		}
	}
	
	public static void showDialog(String title, String msg, Context context) {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}
	
	/**
	 * Method to retrieve from array of supported devices and format it in the html format for about screen
	 */
	public static String getAboutText(Context context, ArrayList<Device> devices, String aboutFormat) {
		
		String aboutText = null;
		
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            
            String pageName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
            
            String supportedDevices = "";
                        
            if (devices.size() > 0) {
            	supportedDevices = devices.get(0).getDeviceName();
            }
            
            // Starts at 1 because the first name was set above. Devices X, Y, Z give
            // "X<br/>Y<br/>Z", and an empty list gives "".
            for (int i = 1; i < devices.size(); i++) {
            	supportedDevices += "<br/>" + devices.get(i).getDeviceName(); 
            }
            
            // aboutFormat receives three arguments in order: the application label, the version
            // name and the joined device names.
            aboutText = String.format(aboutFormat, pageName, version, supportedDevices);            
		}
		catch (Exception e) {
			// A lookup or format failure is only printed, so the caller gets null back.
			e.printStackTrace();
		}
		
		return aboutText;
	}

	public static class Tab {
		
		public static final int CONF_TAB = 1;
		public static final int INF_TAB = 2;
		public static final int CTRL_TAB = 3;
	}
	
	public static class InputType {
		
		public static String char_type = "char";
		public static String int_type = "int";
	};
	
	public static class AppKey {
		
		public static final String language = "language";
		public static final String first_time_launch = "first_time_launch";
		public static final String phone_number = "phone_number";
		public static final String delivery = "delivery";
		public static final String password = "password";
		public static final String selected_device = "selected_device";
	}
	
	public static class SettingsTab {
		
		public static final int LANGUAGE_TAB = 1;
		public static final int ISOCKET_TAB = 2;
	}
	
	/**
	 * Values match the spinner positions that SetLanguageActivity stores under AppKey.language.
	 */
	public static class Language {
		
		public static final int EN = 0;
		public static final int FI = 1;
		public static final int RU = 2;
		public static final int DE = 3;
		public static final int ES = 4;
		public static final int FR = 5;
		public static final int IT = 6;
		public static final int RO = 7;
		public static final int PL = 8;
		public static final int IS = 9;
		public static final int NO = 10;
		public static final int PT = 11;
		public static final int NL = 12;
		public static final int FA = 13;
	}
	
	
}

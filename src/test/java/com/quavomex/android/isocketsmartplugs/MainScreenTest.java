/*
 * Drives the main activity with two stored devices: one with a phone and password, and one with
 * neither. Clicking a command row opens the SMS app through a SENDTO intent whose body is the
 * password followed by the command text. Commands with parameters open a form whose OK shows an
 * error alert or sends. Filtering runs on a thread, so each change of tab or device waits for the
 * rows to appear.
 */
package com.quavomex.android.isocketsmartplugs;

import static com.quavomex.android.isocketsmartplugs.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Built again before each test; one test replaces it after adding a device.
	 */
	private ISocketManagerSMSActivity activity;

	@Before
	public void storeDeviceAndOpen() throws Exception {
		// Reset so that the activity opens on the first stored device, whatever an earlier test
		// left in this static.
		HelperApp.selected_device = 0;
		addDevice("Kitchen", "+100", "1234", "707", "iSocket GSM 707");
		// Empty phone and password, for the error path and the body without a password.
		addDevice("Hall", "", "", "706", "iSocket GSM 706");
		activity = Robolectric.buildActivity(ISocketManagerSMSActivity.class).setup().get();
		// Waits for the control tab rows, which filtering fills in later.
		showsCommands(activity, "Switch on", "Switch off");
	}

	/**
	 * The name view's text includes its parentheses, as the expected titles show.
	 */
	private String title() {
		return ((TextView) activity.findViewById(R.id.device_model)).getText() + " " + ((TextView) activity.findViewById(R.id.device_name)).getText();
	}

	private String sent() {
		Intent sms = nextStarted(activity);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The "+" of "+100" is URI-encoded as %2B.
		assertEquals("smsto:%2B100", sms.getDataString());
		return sms.getStringExtra("sms_body");
	}

	/**
	 * Switches to the configuration tab, waits for its five rows, clicks the named one, and
	 * returns the form that this opens.
	 */
	private Dialog openForm(String command) throws Exception {
		activity.findViewById(R.id.conf_button).performClick();
		showsCommands(activity, "New password", "Low temperature alarm", "SIM PIN code", "Scheduler", "Balance code");
		row(activity.getListView(), R.id.short_text, command).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTitleAndTheModelsCommandsOfEachTab() throws Exception {
		assertEquals("iSocket GSM 707 (Kitchen)", title());
		activity.findViewById(R.id.inf_button).performClick();
		showsCommands(activity, "Status", "Temperature");
		activity.findViewById(R.id.conf_button).performClick();
		showsCommands(activity, "New password", "Low temperature alarm", "SIM PIN code", "Scheduler", "Balance code");
		activity.findViewById(R.id.ctrl_button).performClick();
		showsCommands(activity, "Switch on", "Switch off");
	}

	@Test
	public void commandWithoutParamsOpensTheSmsAppWithPasswordAndText() {
		row(activity.getListView(), R.id.short_text, "Switch on").performClick();
		// Password "1234" followed by the command text "ON".
		assertEquals("1234ON", sent());
	}

	@Test
	public void withoutPhoneAnErrorLeadsToSettingsAndWithoutPasswordTheTextGoesAlone() throws Exception {
		selectDevice(1);
		row(activity.getListView(), R.id.short_text, "Switch off").performClick();
		// The second device has no phone, so an error alert replaces the SMS.
		assertEquals("Error: " + activity.getString(R.string.msg_phone_empty), alertText());
		pressAlertOk();
		// Confirming the alert opens the settings screen.
		assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

		addDevice("Porch", "+100", "", "706", "iSocket GSM 706");
		// Rebuilt so that the device list includes Porch, at index 2, which has a phone but no
		// password.
		activity = Robolectric.buildActivity(ISocketManagerSMSActivity.class).setup().get();
		selectDevice(2);
		row(activity.getListView(), R.id.short_text, "Switch off").performClick();
		assertEquals("OFF", sent());
	}

	@Test
	public void numberCommandChecksEmptyValueAndLengthAndSendsTheTextAsTyped() throws Exception {
		Dialog form = openForm("New password");
		assertEquals("Error: Password is required", pressOk(form));
		type(form, R.id.edit_val, "12");
		// A value that is too short gives the same message as an empty one.
		assertEquals("Error: Password is required", pressOk(form));
		assertNull(nextStarted(activity));
		type(form, R.id.edit_val, "0042");
		assertNull(pressOk(form));
		// Leading zeros stay, since the text is sent as typed.
		assertEquals("1234PSW=0042", sent());
	}

	@Test
	public void temperatureCommandChecksTheRange() throws Exception {
		Dialog form = openForm("Low temperature alarm");
		type(form, R.id.edit_val, "51");
		assertEquals("Error: Invalid value", pressOk(form));
		type(form, R.id.edit_val, "99999999999");
		// A number beyond int range is reported as invalid, and the form stays open.
		assertEquals("Error: Invalid value", pressOk(form));
		assertTrue(form.isShowing());
		assertNull(nextStarted(activity));
		type(form, R.id.edit_val, "-05");
		assertNull(pressOk(form));
		// "-05" is sent as "-5".
		assertEquals("1234TEMPMIN=-5", sent());
	}

	@Test
	public void textCommandChecksItsLength() throws Exception {
		Dialog form = openForm("SIM PIN code");
		type(form, R.id.edit_val, "AB");
		// "AB" is too short for a PIN.
		assertEquals("Error: PIN is required", pressOk(form));
		type(form, R.id.edit_val, "A1B2");
		assertNull(pressOk(form));
		assertEquals("1234PIN=A1B2", sent());
	}

	@Test
	public void schedulerNeedsHourAndMinuteInRangeAndSendsPaddedTimeDayAndAction() throws Exception {
		Dialog form = openForm("Scheduler");
		type(form, R.id.edit_val2, "5");
		// Only a minute is given, so the hour is reported missing.
		assertEquals("Error: Hour is required", pressOk(form));
		type(form, R.id.edit_val1, "7");
		type(form, R.id.edit_val2, "60");
		assertEquals("Error: Invalid value", pressOk(form));
		type(form, R.id.edit_val2, "99999999999");
		assertEquals("Error: Invalid value", pressOk(form));
		assertNull(nextStarted(activity));
		type(form, R.id.edit_val2, "5");
		((Spinner) form.findViewById(R.id.spinner_day)).setSelection(1);
		((Spinner) form.findViewById(R.id.spinner_action)).setSelection(1);
		assertNull(pressOk(form));
		// Hour 7 and minute 5 are padded to "07:05"; index 1 of each spinner gives MON and OFF.
		assertEquals("1234SCHEDULER07:05,MON,OFF", sent());
	}

	@Test
	public void balanceCodeMustBeStarDigitsHash() throws Exception {
		Dialog form = openForm("Balance code");
		type(form, R.id.edit_val, "123");
		// "123" lacks the leading * and trailing #.
		assertEquals("Error: Invalid value", pressOk(form));
		assertNull(nextStarted(activity));
		type(form, R.id.edit_val, "*123#");
		assertNull(pressOk(form));
		assertEquals("1234SALDOUMS*123#", sent());
	}

	@Test
	public void helpShowsTheDescription() {
		// The help button inside the row shows the command's description, not the row click.
		row(activity.getListView(), R.id.short_text, "Switch on").findViewById(R.id.button_help).performClick();
		assertEquals("Description: Turns the socket on.", alertText());
	}

	/**
	 * Clicking the title opens a list alert; clickOnItem picks a device by index, and the wait
	 * covers its refiltered rows.
	 */
	private void selectDevice(int index) throws Exception {
		activity.findViewById(R.id.layout_device_title).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		showsCommands(activity, "Switch on", "Switch off");
	}

	@Test
	public void deviceTitleSwitchesToAnotherDeviceAndItsModelsCommands() throws Exception {
		activity.findViewById(R.id.layout_device_title).performClick();
		// One list item for each stored device.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		selectDevice(1);
		assertEquals("iSocket GSM 706 (Hall)", title());
		activity.findViewById(R.id.inf_button).performClick();
		// The other model's info tab has only Status.
		showsCommands(activity, "Status");
	}

	@Test
	public void backAsksBeforeFinishing() {
		activity.onBackPressed();
		// Title and message are the same text.
		assertEquals("Are you sure?: Are you sure?", alertText());
		pressAlertOk();
		assertTrue(activity.isFinishing());
	}

	/**
	 * The ordered broadcast carries resultCode as its initial result, which the activity's
	 * receiver reads to choose the alert.
	 */
	private String report(String action, int resultCode) {
		activity.sendOrderedBroadcast(new Intent(action), null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		return alertText();
	}

	@Test
	public void sendingReportsShowTheirDialogsAndSendSmsAsksDeliveryOnlyWithConfirmation() {
		assertEquals("Success: SMS sent", report("SMS_SENT", Activity.RESULT_OK));
		assertEquals("Error: SMS not sent", report("SMS_SENT", SmsManager.RESULT_ERROR_NO_SERVICE));
		assertEquals("Success: SMS delivered", report("SMS_DELIVERED", Activity.RESULT_OK));
		assertEquals("Error: SMS not delivered", report("SMS_DELIVERED", Activity.RESULT_CANCELED));

		PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SENT"), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_DELIVERED"), 0);
		// With confirmation true, the delivery intent is passed on; with false it is null.
		HelperApp.sendSMS("+100", "1234ON", true, sentPI, deliveredPI);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+100 1234ON", sms.getDestinationAddress() + " " + sms.getText());
		assertSame(sentPI, sms.getSentIntent());
		assertSame(deliveredPI, sms.getDeliveryIntent());
		HelperApp.sendSMS("+100", "1234OFF", false, sentPI, deliveredPI);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDeliveryIntent());
	}
}

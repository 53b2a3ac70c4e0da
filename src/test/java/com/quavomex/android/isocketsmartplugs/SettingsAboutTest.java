/*
 * Robolectric tests for the about screen and both settings tabs, each starting from the three
 * devices stored in the setup method. A screen opened by a click is rebuilt from the intent that
 * click started, so the about screen and the add and update dialogs each run as their own
 * activity. Results are checked through views, the default shared preferences and the stored
 * device strings, which join an index, alias, phone, password, model code and model name with
 * bars.
 */
package com.quavomex.android.isocketsmartplugs;

import static com.quavomex.android.isocketsmartplugs.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	@Before
	public void storeDevices() {
		// Resets the static selection before every test, because the removal steps below move it.
		HelperApp.selected_device = 0;
		addDevice("Kitchen", "+100", "1234", "707", "iSocket GSM 707");
		addDevice("Hall", "+200", "", "706", "iSocket GSM 706");
		// The third device has model code 999 and model Unknown; the devices tab is expected to
		// list only Kitchen and Hall, while the stored list keeps it at the end.
		addDevice("Old", "+300", "", "999", "Unknown");
	}

	@Test
	public void aboutShowsLabelVersionAndSupportedModels() {
		ISocketManagerSMSActivity main = Robolectric.buildActivity(ISocketManagerSMSActivity.class).setup().get();
		main.findViewById(R.id.about_button).performClick();
		Intent intent = nextStarted(main);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		String text = ((TextView) about.findViewById(R.id.webview)).getText().toString();
		// The text starts with the label and version, then lists supported models one per line;
		// only its start and end are pinned, so models between them are not checked.
		assertTrue(text, text.startsWith("Smart Socket SMS\nVersion 1.0\n\nSupported devices:\niSocket GSM 706\niSocket GSM 706 Light\n"));
		assertTrue(text, text.endsWith("iSocket GSM 707 (USA)\niSocket GSM 705"));
	}

	@Test
	public void languageTabStoresLanguageAndDeliveryAndRelabels() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		((TextView) settings.findViewById(R.id.label_lang)).setText("");
		((Spinner) settings.findViewById(R.id.language_spinner)).setSelection(HelperApp.Language.FI);
		// Spinner selection callbacks are posted to the main looper, so it is drained before the
		// stored language and locale are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HelperApp.Language.FI, prefs.getInt("language", -1));
		assertEquals("fi", settings.getResources().getConfiguration().locale.getLanguage());
		assertEquals("Language:", ((TextView) settings.findViewById(R.id.label_lang)).getText().toString());
		assertEquals(2, ((ListView) settings.findViewById(R.id.listView)).getAdapter().getCount());

		settings.findViewById(R.id.check_delivery).performClick();
		// The fallback is true, so reading false shows the click stored false.
		assertFalse(prefs.getBoolean("delivery", true));
		settings.findViewById(R.id.ok_button).performClick();
		assertTrue(settings.isFinishing());

		// A fresh activity checks that cancel also finishes the screen.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.cancel_button).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void devicesTabAddsEditsAndRemovesDevices() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		settings.findViewById(R.id.isocket_button).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting2).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.setting1).getVisibility());
		ListView list = (ListView) settings.findViewById(R.id.listView);
		assertEquals(Arrays.asList("Kitchen", "Hall"), rows(list, R.id.device_name));

		settings.findViewById(R.id.btn_add).performClick();
		DialogAdd add = Robolectric.buildActivity(DialogAdd.class, nextStarted(settings)).setup().get();
		add.findViewById(R.id.ok_button).performClick();
		// With an empty alias, OK leaves the dialog open.
		assertFalse(add.isFinishing());
		type(add, R.id.edit_alias, "Garage");
		((Spinner) add.findViewById(R.id.device_spinner)).setSelection(6);
		add.findViewById(R.id.ok_button).performClick();
		assertTrue(add.isFinishing());
		// Garage is stored fourth with index 4, after the three setup devices.
		assertEquals("4|Garage|||705|iSocket GSM 705", storedDevices().get(3));
		// The new row is expected only after a pause and resume, and the list view is looked up
		// again afterwards.
		controller.pause().resume();
		list = (ListView) settings.findViewById(R.id.listView);
		assertEquals(Arrays.asList("Kitchen", "Hall", "Garage"), rows(list, R.id.device_name));

		row(list, R.id.device_name, "Kitchen").performClick();
		DialogUpdate update = Robolectric.buildActivity(DialogUpdate.class, nextStarted(settings)).setup().get();
		assertEquals("+100", ((TextView) update.findViewById(R.id.edit_phone_number)).getText().toString());
		assertEquals("1234", ((TextView) update.findViewById(R.id.edit_password)).getText().toString());
		// Kitchen's code 707 shows as spinner position 2, the same position that stores 707 in the
		// first-device test.
		assertEquals(2, ((Spinner) update.findViewById(R.id.device_spinner)).getSelectedItemPosition());
		type(update, R.id.edit_alias, "Cellar");
		((Spinner) update.findViewById(R.id.device_spinner)).setSelection(3);
		update.findViewById(R.id.ok_button).performClick();
		assertTrue(update.isFinishing());
		// Only alias and model change; index 1, phone and password are kept.
		assertEquals("1|Cellar|+100|1234|707L|iSocket GSM 707 Light", storedDevices().get(0));

		// The selection sits on list position 1 (Hall), so removing Garage at position 2 must
		// leave it unchanged.
		HelperApp.selected_device = 1;
		row(list, R.id.device_name, "Garage").findViewById(R.id.remove_button).performClick();
		pressAlertOk();
		assertEquals(1, HelperApp.selected_device);
		row(list, R.id.device_name, "Hall").findViewById(R.id.remove_button).performClick();
		assertEquals("Are you sure?: Are you sure?", alertText());
		pressAlertOk();
		assertEquals(Arrays.asList("1|Cellar|+100|1234|707L|iSocket GSM 707 Light", "3|Old|+300||999|Unknown"), storedDevices());
		// Removing Hall, the selected device, moves the selection back to 0.
		assertEquals(0, HelperApp.selected_device);
		// Cellar is the only row left, while Old stays stored but unlisted.
		assertEquals(1, list.getAdapter().getCount());
	}
}

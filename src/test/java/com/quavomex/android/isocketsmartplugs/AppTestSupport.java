package com.quavomex.android.isocketsmartplugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quavomex.android.isocketmanagersms.database.HelperDatabase;
import com.quavomex.android.isocketmanagersms.database.ISocketDatabase;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: stored devices, waiting for the app's own threads. */
final class AppTestSupport {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void addDevice(String name, String phone, String password, String code, String model) {
		ISocketDatabase database = new ISocketDatabase(context());
		// Arguments go in the order name, phone, password, code, model.
		HelperDatabase.insertDevice(database, name, phone, password, code, model);
		database.close();
	}

	/** Every stored device as "id|name|phone|password|type|model_name", in id order. */
	static List<String> storedDevices() {
		ISocketDatabase database = new ISocketDatabase(context());
		// The column order matches the joined string below.
		Cursor c = database.rawQuery("SELECT _id, name, phone, password, type, model_name FROM isocket_devices ORDER BY _id", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5));
		}
		c.close();
		database.close();
		return rows;
	}

	/** Runs the main looper until the condition holds: filters and the splash run on threads. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 3000 rounds of at least 10 ms each keep the wait near 30 s at most.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not reached");
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Texts of the rows that a list shows, through the adapter's own views. */
	static List<String> rows(ListView list, int textId) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView builds a fresh row for each counted position, so only filtered
			// rows appear.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Waits for the command filter to show these rows. */
	static void showsCommands(ListActivity activity, String... texts) throws InterruptedException {
		List<String> want = Arrays.asList(texts);
		try {
			waitUntil(() -> rows(activity.getListView(), R.id.short_text).equals(want));
		} catch (AssertionError e) {
			// On timeout the rows are compared once more, so the failure shows both the wanted and
			// the shown rows.
			assertEquals(want, rows(activity.getListView(), R.id.short_text));
		}
	}

	static View row(ListView list, int textId, String text) {
		int position = rows(list, textId).indexOf(text);
		return list.getAdapter().getView(position, null, list);
	}

	static void type(Object screen, int id, String text) {
		// screen must be a Dialog or an Activity; anything else throws ClassCastException.
		EditText edit = (EditText) (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id));
		edit.setText(text);
	}

	/** Title and message of the newest alert, or null when none is shown. */
	static String alertText() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Also null once the newest alert has been dismissed.
		return alert == null || !alert.isShowing() ? null : shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
	}

	/** Presses a form's OK and returns the alert that this shows, or null. */
	static String pressOk(Dialog form) {
		// An alert that was already newest before the click counts as no alert.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog() == before ? null : alertText();
	}

	static void pressAlertOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

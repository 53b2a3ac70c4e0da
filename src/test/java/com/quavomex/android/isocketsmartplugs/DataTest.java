/*
 * Checks how the device database is stored and upgraded and what the XML parser loads, under
 * Robolectric. One test creates the database and stores a device. Two tests plant an old-schema
 * table with db_version 2 and expect the next open to rewrite the rows, or to leave no temporary
 * table behind when it has none. The last test checks the commands and devices that the parser
 * loads for a language and a model.
 */
package com.quavomex.android.isocketsmartplugs;

import static com.quavomex.android.isocketsmartplugs.AppTestSupport.context;
import static com.quavomex.android.isocketsmartplugs.AppTestSupport.storedDevices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.quavomex.android.isocketmanagersms.database.HelperDatabase;
import com.quavomex.android.isocketmanagersms.database.ISocketDatabase;
import com.quavomex.android.isocketmanagersms.xmlparser.HelperXMLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Test
	public void firstUseCreatesTheDatabaseFromTheAssetAndStoresADevice() {
		// The test needs no database file at its start; constructing ISocketDatabase is what
		// creates it.
		File file = context().getDatabasePath(ISocketDatabase.DATABASE_NAME);
		assertFalse(file.exists());
		ISocketDatabase database = new ISocketDatabase(context());
		assertTrue(file.exists());
		assertFalse(HelperDatabase.isISocketDeviceAdded(database));
		// 1 is expected for the first device stored in the new table.
		assertEquals(1, HelperDatabase.insertDevice(database, "Kitchen", "+100", "1234", "707", "iSocket GSM 707"));
		assertTrue(HelperDatabase.isISocketDeviceAdded(database));
		database.close();
	}

	/** An old devices table with a row of each type, and db_version 2 stored. */
	private static void storeOldTable(String... types) {
		File file = context().getDatabasePath(ISocketDatabase.DATABASE_NAME);
		file.getParentFile().mkdirs();
		// Opened directly, without ISocketDatabase, so that the old table keeps its schema without
		// model_name.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE isocket_devices (_id integer PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT, password TEXT, phone TEXT)");
		for (String type : types) {
			ContentValues row = new ContentValues();
			row.put("name", "n" + type);
			row.put("type", type);
			row.put("password", "pw");
			row.put("phone", "+1");
			old.insert("isocket_devices", null, row);
		}
		old.close();
		// The stored version 2 makes the next ISocketDatabase open treat the file as old.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("db_version", 2).commit();
	}

	@Test
	public void olderDatabaseIsRewrittenToModelCodesAndNames() {
		storeOldTable("2", "706-US", "9");
		// Expected order: id, name, phone, password, type, model_name; old type "2" becomes 707,
		// "9" becomes 706, and "706-US" keeps its code and gets the USA model name.
		assertEquals(Arrays.asList("1|n2|+1|pw|707|iSocket GSM 707", "2|n706-US|+1|pw|706-US|iSocket GSM 706 (USA)", "3|n9|+1|pw|706|iSocket GSM 706"),
				storedDevices());
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context()).getInt("db_version", 0));
		// The upgrade log must not contain the planted password "pw" or the phone "+1".
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("ISocketDatabase")) {
			assertFalse(log.msg, log.msg.contains("pw") || log.msg.contains("+1"));
		}
	}

	@Test
	public void olderEmptyDatabaseKeepsNoTemporaryTable() {
		storeOldTable();
		// storedDevices opens the database, which runs the upgrade on the empty table.
		assertEquals(Arrays.asList(), storedDevices());
		ISocketDatabase database = new ISocketDatabase(context());
		assertEquals(0, database.countRows("SELECT COUNT(*) FROM sqlite_master WHERE name = 'temp2'"));
		database.close();
	}

	@Test
	public void parserReadsOnlyTheLanguagesElementAndTheModelsCommands() {
		// The leading "(?)" and "(c)" are part of the loaded short texts, as the expected list
		// shows.
		CommandList list = HelperXMLParser.loadCommands(context(), "suomi", "705");
		List<String> texts = new ArrayList<String>();
		for (COMMAND command : list.commands) {
			texts.add(command.short_text);
		}
		assertEquals(Arrays.asList("Kytke päälle", "Kytke pois", "(?)Tila", "(c)Uusi salasana", "(c)SIM-kortin PIN", "(c)Ajastin", "(c)Saldokoodi"), texts);
		// The about text keeps its %s unformatted.
		assertTrue(list.about, list.about.contains("Versio %s"));

		ArrayList<Device> devices = HelperXMLParser.loadDevices(context(), "fa");
		assertEquals(7, devices.size());
		// Compares the sixth of the seven devices by Device equality.
		assertEquals(new Device("iSocket GSM 707 (USA)", "707-US"), devices.get(5));
	}
}

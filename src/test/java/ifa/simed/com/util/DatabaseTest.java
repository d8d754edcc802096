/*
 * Tests AtlDataBaseManager and DAO over the app's databases: copying the bundled file, closing,
 * the online update check and the separate local database. The update check compares a "HashFile"
 * or ETag header and a last-update time held in shared preferences. The downloaded file is saved
 * as parts that replace the database on the next open. Every test gets a fresh application,
 * preferences and LoopbackServer. tearDown closes all databases the manager holds, so each test
 * reopens them from their files.
 */
package ifa.simed.com.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import es.qualavex.libraries.Fixtures;
import es.qualavex.libraries.Fixtures.Recorder;
import es.qualavex.libraries.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app's database: the bundled copy, the online update and the local FLEET database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private Context context;
	private SharedPreferences preferences;
	private LoopbackServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// These are the preferences where the manager keeps the stored hash, the last-update time
		// and the update flag.
		preferences = context.getSharedPreferences(Constants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		server = new LoopbackServer();
	}

	@After
	public void tearDown() {
		AtlDataBaseManager.closeAllDatabases();
		AtlDataBaseManager.closeLocalDatabase();
		server.stop();
	}

	private static List<String> nombres(List<MedicamentoItem> medicamentos) {
		List<String> nombres = new ArrayList<String>();
		for (MedicamentoItem m : medicamentos) nombres.add(m.getNombre());
		return nombres;
	}

	private static long medicamentos(SQLiteDatabase db) {
		// This counts the rows of the medicamentos table.
		return DatabaseUtils.queryNumEntries(db, "medicamentos");
	}

	@Test
	public void bundledDatabaseIsCopiedOnceAndAgainForAnotherVersion() throws Exception {
		SQLiteDatabase db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);
		// The bundled copy holds seven medicines and carries the current version.
		assertEquals(7, medicamentos(db));
		assertEquals(Constants.BD_VERSION, db.getVersion());
		db.execSQL("DELETE FROM medicamentos WHERE id = 7");
		AtlDataBaseManager.closeDatabase(Constants.BD_NAME);

		// The deleted row stays deleted after reopening, so the copy is not repeated for the same
		// version.
		db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);
		assertEquals(6, medicamentos(db));
		// Lowering the stored version makes the next open copy the bundled file again, which
		// restores seven rows and the version.
		db.setVersion(Constants.BD_VERSION - 1);
		AtlDataBaseManager.closeDatabase(Constants.BD_NAME);

		db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);
		assertEquals(7, medicamentos(db));
		assertEquals(Constants.BD_VERSION, db.getVersion());
	}

	@Test
	public void daoClosesTheDatabaseItUsed() throws Exception {
		SQLiteDatabase db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);
		// DAO reads through the manager and then closes the database, and the handle taken above
		// is closed with it.
		assertEquals(7, DAO.getMedicamentos(context).size());
		assertFalse(db.isOpen());

		// Closing all closes each database still open.
		db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);
		// A second name opens a second database, which closeAllDatabases closes as well.
		SQLiteDatabase otra = AtlDataBaseManager.getDatabase(context, "otra");
		AtlDataBaseManager.closeAllDatabases();
		assertFalse(db.isOpen());
		assertFalse(otra.isOpen());
	}

	@Test
	public void updateCheckComparesHashesOnceExpired() throws Exception {
		byte[] remote = new byte[5000];
		// This path sends its hash in a "HashFile" header, while the other one uses ETag.
		server.serve("/hash.sqlite", remote, "HashFile", "h2");
		server.serve("/etag.sqlite", remote, "ETag", "e1");

		// With no stored hash both checks answer 4, meaning an update is needed. The last argument
		// is the expiry in seconds.
		assertEquals(4, AtlDataBaseManager.hayQueActualizar(context, server.url("/hash.sqlite"), 3600));
		assertEquals(4, AtlDataBaseManager.hayQueActualizar(context, server.url("/etag.sqlite"), 3600));

		preferences.edit().putString(Constants.DB_PREFERENCE_HASHFILE, "h2").commit();
		// A stored hash equal to the header gives 0, and the ETag value is compared against the
		// same preference.
		assertEquals(0, AtlDataBaseManager.hayQueActualizar(context, server.url("/hash.sqlite"), 3600));
		preferences.edit().putString(Constants.DB_PREFERENCE_HASHFILE, "e1").commit();
		assertEquals(0, AtlDataBaseManager.hayQueActualizar(context, server.url("/etag.sqlite"), 3600));

		// Younger than the expiry: the server is not asked.
		preferences.edit().putString(Constants.DB_PREFERENCE_HASHFILE, "0")
				.putLong(Constants.DB_PREFERENCE_LAST_UPDATE_TIME, System.currentTimeMillis() - 10_000).commit();
		// Requests are counted before the check so the test can show that the check asked the
		// server nothing.
		int asked = server.requests.size();
		// The last update was 10 s ago, within the 3600 s expiry, so the result is 0 without a
		// request even though the stored hash "0" differs. With an expiry of 5 s the same age
		// counts as expired.
		assertEquals(0, AtlDataBaseManager.hayQueActualizar(context, server.url("/hash.sqlite"), 3600));
		assertEquals(asked, server.requests.size());
		// Older than the expiry: asked again.
		assertEquals(4, AtlDataBaseManager.hayQueActualizar(context, server.url("/hash.sqlite"), 5));
	}

	@Test
	public void updateCheckGivesZeroWithoutServer() throws Exception {
		String url = server.url("/hash.sqlite");
		// The server is stopped first, so the check cannot connect and answers 0 instead of
		// throwing.
		server.stop();
		assertEquals(0, AtlDataBaseManager.hayQueActualizar(context, url, 3600));
	}

	@Test
	public void downloadedPartsReplaceTheDatabaseFromTheNextOpen() throws Exception {
		assertEquals(7, DAO.getMedicamentos(context).size());
		// The remote database of about 1.5 MB holds three medicines, so the download needs more
		// than one part.
		byte[] remote = Fixtures.remoteDatabase(context, 1_500_000, "NUEVO1", "NUEVO2", "NUEVO3");
		server.serve("/ifa.sqlite", remote, "HashFile", "h2");
		Recorder handler = new Recorder();

		// The name "ifa" becomes the prefix of the part files in the app's files folder.
		assertTrue(AtlDataBaseManager.downloadOnlineDatabase(context, "ifa", server.url("/ifa.sqlite"), handler));
		// Progress messages are posted to the main looper, and idling delivers them to the
		// recorder.
		shadowOf(Looper.getMainLooper()).idle();

		File files = context.getFilesDir();
		File partA = new File(files, "ifaa.sqlite");
		File partB = new File(files, "ifab.sqlite");
		// The first part is just over 1 MiB, by less than 2 KiB, and joined with the second it
		// equals the remote bytes. No third part or temporary file is left behind.
		assertTrue(partA.length() > 1024 * 1024 && partA.length() < 1024 * 1024 + 2048);
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		joined.write(Files.readAllBytes(partA.toPath()));
		joined.write(Files.readAllBytes(partB.toPath()));
		assertArrayEquals(remote, joined.toByteArray());
		assertFalse(new File(files, "ifac.sqlite").exists());
		assertFalse(new File(files, "tempifaa.sqlite").exists());

		// Each recorded message is an int pair. Slot 1 of the last one holds the size in KiB,
		// which is remote.length / 1024 by integer division.
		int[] last = handler.messages.get(handler.messages.size() - 1);
		assertEquals(remote.length / 1024, last[1]);
		int[] progress = handler.messages.get(handler.messages.size() - 2);
		// The message before the last holds a percentage in slot 0, above 90 and at most 100.
		assertTrue(progress[0] > 90 && progress[0] <= 100);
		assertEquals("h2", preferences.getString(Constants.DB_PREFERENCE_HASHFILE, null));
		// The header's hash is stored, and a flag marks that the next open must switch to the
		// downloaded parts.
		assertTrue(preferences.getBoolean(Constants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, false));

		// The update is fresh, so the check does not ask again within the expiry.
		int asked = server.requests.size();
		// The download records its time, so a check within 3600 s returns 0 without a request.
		assertEquals(0, AtlDataBaseManager.hayQueActualizar(context, server.url("/ifa.sqlite"), 3600));
		assertEquals(asked, server.requests.size());

		// The first open after the download swaps in the parts and clears the flag, and a second
		// open still shows the three new medicines.
		assertEquals(List.of("NUEVO1", "NUEVO2", "NUEVO3"), nombres(DAO.getMedicamentos(context)));
		assertFalse(preferences.getBoolean(Constants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, true));
		assertEquals(List.of("NUEVO1", "NUEVO2", "NUEVO3"), nombres(DAO.getMedicamentos(context)));
	}

	@Test
	public void downloadWithTheSameHashFetchesNothing() throws Exception {
		preferences.edit().putString(Constants.DB_PREFERENCE_HASHFILE, "h2").commit();
		// The server's hash matches the stored one.
		server.serve("/ifa.sqlite", new byte[3000], "HashFile", "h2");
		Recorder handler = new Recorder();

		assertTrue(AtlDataBaseManager.downloadOnlineDatabase(context, "ifa", server.url("/ifa.sqlite"), handler));
		shadowOf(Looper.getMainLooper()).idle();

		// A single message with -1 in slot 0 means there is nothing to fetch, so no part is
		// written, the flag stays false and the call still returns true.
		assertEquals(1, handler.messages.size());
		assertEquals(-1, handler.messages.get(0)[0]);
		assertFalse(new File(context.getFilesDir(), "ifaa.sqlite").exists());
		assertFalse(preferences.getBoolean(Constants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, false));
	}

	@Test
	public void localDatabaseHasItsOwnFileBesideTheAppsData() throws Exception {
		// The main database is opened first, and the local database still has to keep a file of
		// its own.
		assertEquals(7, DAO.getMedicamentos(context).size());
		SQLiteDatabase local = AtlDataBaseManager.getLocalDatabase(context);
		// The FLEET table takes three values per row.
		local.execSQL("INSERT INTO FLEET VALUES (?, ?, ?)", new Object[] { "A320", "CFM56", 2 });
		assertEquals("A320", DatabaseUtils.stringForQuery(local, "SELECT TYPE_AIRCRAFT FROM FLEET", null));
		AtlDataBaseManager.closeLocalDatabase();
		assertFalse(local.isOpen());

		// Using the main database again leaves the local file intact, and the inserted row is
		// still there after the local database is reopened.
		assertEquals(7, DAO.getMedicamentos(context).size());
		local = AtlDataBaseManager.getLocalDatabase(context);
		assertEquals("A320", DatabaseUtils.stringForQuery(local, "SELECT TYPE_AIRCRAFT FROM FLEET", null));

		// A new helper, named "ifa_local" at version 1, restarts on the open handle, and FLEET is
		// left with no rows.
		new SQLiteHelper(context, "ifa_local", null, 1).restart(local);
		assertEquals(0, DatabaseUtils.queryNumEntries(local, SQLiteHelper.TABLE_FLEET));
	}
}

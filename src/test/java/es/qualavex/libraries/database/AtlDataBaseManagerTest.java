/*
 * Robolectric tests of AtlDataBaseManager. They cover copying the bundled asset database on first
 * use and keeping one open handle per name. They cover the update check, which works from a hash
 * header, a stored hash and a last-update time. They also cover downloading a new database into
 * two part files that the next getDatabase swaps in. The manager's shared preferences hold the
 * state the tests seed and read, and tearDown closes every database so that tests share no open
 * handle.
 */
package es.qualavex.libraries.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
import es.qualavex.libraries.constants.AtlConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The library's database manager over the app's bundled asset "ifa". */
@RunWith(RobolectricTestRunner.class)
public class AtlDataBaseManagerTest {

	private Context context;
	private SharedPreferences preferences;
	private LoopbackServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// This is the same preference file the manager uses, so the tests can seed its update
		// state or read it.
		preferences = context.getSharedPreferences(AtlConstants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		server = new LoopbackServer();
	}

	@After
	public void tearDown() {
		AtlDataBaseManager.closeAllDatabases();
		server.stop();
	}

	@Test
	public void assetsAreCopiedOnFirstUseAndTheHelperIsKept() throws Exception {
		SQLiteDatabase db = AtlDataBaseManager.getDatabase(context, "ifa");
		// The bundled asset holds seven medicamentos rows.
		assertEquals(7, DatabaseUtils.queryNumEntries(db, "medicamentos"));
		db.execSQL("DELETE FROM medicamentos WHERE id = 7");
		// While the database is open, the same handle comes back.
		assertSame(db, AtlDataBaseManager.getDatabase(context, "ifa"));

		AtlDataBaseManager.closeDatabase("ifa");
		assertFalse(db.isOpen());
		db = AtlDataBaseManager.getDatabase(context, "ifa");
		// Six rows after reopening show that the copy is made only once: the delete persisted in
		// the copied file and no fresh copy undid it.
		assertEquals(6, DatabaseUtils.queryNumEntries(db, "medicamentos"));

		// Opens a second name, so closeAllDatabases has more than one handle to close.
		SQLiteDatabase other = AtlDataBaseManager.getDatabase(context, "ifa2");
		AtlDataBaseManager.closeAllDatabases();
		assertFalse(db.isOpen());
		assertFalse(other.isOpen());
	}

	@Test
	public void updateCheckComparesHashesOnceExpired() throws Exception {
		server.serve("/hash.sqlite", new byte[5000], "HashFile", "h2");
		server.serve("/etag.sqlite", new byte[5000], "ETag", "e1");
		// With nothing stored, a HashFile header and an ETag header both give the result 4.
		assertEquals(4, AtlDataBaseManager.hayQueActualizar(context, server.url("/hash.sqlite"), 3600));
		assertEquals(4, AtlDataBaseManager.hayQueActualizar(context, server.url("/etag.sqlite"), 3600));

		preferences.edit().putString(AtlConstants.DB_PREFERENCE_HASHFILE, "e1").commit();
		// When the stored hash equals the served ETag, the result is 0.
		assertEquals(0, AtlDataBaseManager.hayQueActualizar(context, server.url("/etag.sqlite"), 3600));

		// With the last update marked as now, inside the 3600 window, the check answers 0 and
		// sends no request.
		preferences.edit().putLong(AtlConstants.DB_PREFERENCE_LAST_UPDATE_TIME, System.currentTimeMillis()).commit();
		int asked = server.requests.size();
		assertEquals(0, AtlDataBaseManager.hayQueActualizar(context, server.url("/hash.sqlite"), 3600));
		assertEquals(asked, server.requests.size());

		String closed = server.url("/hash.sqlite");
		server.stop();
		// With the server stopped and a zero window the request fails, and the expected answer is
		// 0, not an exception.
		assertEquals(0, AtlDataBaseManager.hayQueActualizar(context, closed, 0));
	}

	@Test
	public void downloadedPartsAreAppliedByTheNextGetDatabase() throws Exception {
		SQLiteDatabase db = AtlDataBaseManager.getDatabase(context, "ifa");
		// About 1.2 MB of padding makes the remote file large enough that the test expects it
		// split across two part files.
		byte[] remote = Fixtures.remoteDatabase(context, 1_200_000, "NUEVO");
		server.serve("/ifa.sqlite", remote, "HashFile", "h2");
		Recorder handler = new Recorder();

		assertTrue(AtlDataBaseManager.downloadOnlineDatabase(context, "ifa", server.url("/ifa.sqlite"), handler));
		shadowOf(Looper.getMainLooper()).idle();
		// The last progress message carries the total size in KB in arg2; for example, a
		// 1,230,000-byte file gives 1201 after integer division.
		assertEquals(remote.length / 1024, handler.messages.get(handler.messages.size() - 1)[1]);
		File partA = new File(context.getFilesDir(), "ifaa.sqlite");
		File partB = new File(context.getFilesDir(), "ifab.sqlite");
		assertEquals(remote.length, partA.length() + partB.length());
		assertEquals("h2", preferences.getString(AtlConstants.DB_PREFERENCE_HASHFILE, null));
		int asked = server.requests.size();
		// A finished download stores the served hash and counts as fresh, so the check sends no
		// request.
		assertEquals(0, AtlDataBaseManager.hayQueActualizar(context, server.url("/ifa.sqlite"), 3600));
		assertEquals(asked, server.requests.size());

		// This call applies the parts: the old handle is closed and the update flag is cleared.
		SQLiteDatabase updated = AtlDataBaseManager.getDatabase(context, "ifa");
		assertFalse(db.isOpen());
		assertFalse(preferences.getBoolean(AtlConstants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, true));
		assertEquals("NUEVO", DatabaseUtils.stringForQuery(updated, "SELECT nombre FROM medicamentos", null));
		assertEquals(1, DatabaseUtils.queryNumEntries(updated, "medicamentos"));

		Recorder again = new Recorder();
		assertTrue(AtlDataBaseManager.downloadOnlineDatabase(context, "ifa", server.url("/ifa.sqlite"), again));
		shadowOf(Looper.getMainLooper()).idle();
		// A second download of the same file is expected to report -1 in arg1 of its first
		// message.
		assertEquals(-1, again.messages.get(0)[0]);
	}
}

package es.qualavex.libraries;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests build: SQLite files, images, a handler that records its messages. */
public class Fixtures {

	/** A real SQLite file with a medicamentos table of the given names and a blob of padding bytes. */
	public static byte[] remoteDatabase(Context context, int padding, String... nombres) throws Exception {
		File file = new File(context.getCacheDir(), "remote.sqlite");
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE medicamentos (id INTEGER PRIMARY KEY, nombre TEXT, nombre_largo TEXT, ruta TEXT, "
				+ "\"union\" TEXT, formula TEXT, imagen TEXT, indicacion TEXT, dosis TEXT, mecanismo TEXT, "
				+ "metabolismo TEXT, grupo INTEGER)");
		for (String nombre : nombres) db.execSQL("INSERT INTO medicamentos (nombre) VALUES (?)", new Object[] { nombre });
		db.execSQL("CREATE TABLE relleno (datos BLOB)");
		db.execSQL("INSERT INTO relleno VALUES (?)", new Object[] { new byte[padding] });
		db.close();
		return Files.readAllBytes(file.toPath());
	}

	/** A PNG of one colour. */
	public static byte[] png(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static byte[] png(int width, int height) {
		return png(width, height, Color.BLUE);
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Records arg1 and arg2 of each message it gets. */
	public static class Recorder extends Handler {
		public final List<int[]> messages = new ArrayList<int[]>();

		public Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			messages.add(new int[] { msg.arg1, msg.arg2 });
		}
	}
}

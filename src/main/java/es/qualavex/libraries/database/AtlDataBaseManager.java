package es.qualavex.libraries.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import es.qualavex.libraries.constants.AtlConstants;
import es.qualavex.libraries.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Gestor de BD que permite actualizar una BD.
 * 
 * Para usar esta clase hay que llamar al metodo hayQueActualizar desde un
 * handler o thread en segundo plano, ya que es bloqueante.
 * 
 * Posteriormente, para actualizar las BD hay que llamar al metodo static
 * downloadOnlineDatabase pasandole un mHandler en principal para que informe
 * del porcentaje actualizado.
 * 
 * Para recuperar las BD, siempre desde un Handler o Thread, se debe llamar al
 * metodo getDatabase, bloqueante, que recuperar la bd que le pidan y si no
 * existe bd creara una nueva, copiando el fichero de assets o del directorio de
 * descargas si así se especifica en el metodo downloadOnlineDatabase.
 * 
 * Para cerrar las bases de datos instanciadas, se debe llamar al metodo
 * closeDatabase(name) o closeAllDatabases().
 */
public class AtlDataBaseManager {

	private static String LOG_TAG = "AtlDataBaseManager";
	/**
	 * Process-wide cache of helpers keyed by database name. Every static entry point reassigns the
	 * context, preferences and path fields below, so they always reflect the last caller.
	 */
	private static HashMap<String, LocalDatabaseHelper> _dbHelpers = new HashMap<String, LocalDatabaseHelper>();
	private static Context mContext = null;
	static SharedPreferences preferences;
	private static SharedPreferences.Editor preferencesEditor;
	/**
	 * Set by hayQueActualizar as content-length / 1024, truncated; for example, 1,500,000 bytes
	 * gives 1464.
	 */
	static int sizeKbRemoteSqlite = 0;
	private static String pathTempBD = "";

	/**
	 * Constructor de clase
	 * 
	 * @param context
	 */
	public AtlDataBaseManager(Context context) {
		mContext = context;
		preferences = mContext.getSharedPreferences(
				AtlConstants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// Must be the directory openFileOutput writes to, because the renames and
		// LocalDatabaseHelper look for the parts here.
		pathTempBD = mContext.getFilesDir() + "/"; // Path
																			// para
																			// leer
																			// los
																			// ficheros
																			// temporales
	}

	/**
	 * Obtiene la base de datos deseada. Si se ha descargado una nueva bd,
	 * cierra la instancia abierta para volver a crearla.
	 * 
	 * @return Base de Datos requerida
	 * 
	 */
	public static SQLiteDatabase getDatabase(Context context,
			String DBName) throws IOException {
		SQLiteDatabase db = null;

		mContext = context;
		preferences = mContext.getSharedPreferences(
				AtlConstants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		pathTempBD = mContext.getFilesDir() + "/";

		boolean hay_update = preferences
				.getBoolean(AtlConstants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE,
						false);

		// The cached helper is closed and dropped so that a new LocalDatabaseHelper is built, and
		// its constructor copies the downloaded parts. The flag itself is cleared there, not here.
		if (hay_update) {
			Log.i(LOG_TAG + " getDatabase", "Hay update descargado de "
					+ DBName);
			if (_dbHelpers.containsKey(DBName)) {
				closeDatabase(DBName);
				Log.i(LOG_TAG + " getDatabase", "BD " + DBName + " cerrada");
			}
		}

		if (_dbHelpers.containsKey(DBName)) {
			Log.i(LOG_TAG + " getDatabase", "Recuperando BD " + DBName
					+ " del HashMap");
			db = _dbHelpers.get(DBName).getWritableDatabase();
		} else {
			Log.i(LOG_TAG + " getDatabase", "Anadiendo BD " + DBName
					+ " en el HashMap");
			final LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(
					mContext, DBName);
			// Cached only after the constructor returns, so a helper whose copy threw IOException
			// is never stored.
			_dbHelpers.put(DBName, dbHelper);
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * Descarga una base de datos online en ficheros temporales de 1 Mb.
	 * 
	 * El objeto Handler se usa para informar del progreso en tantos por ciento
	 * Lo devuelve en el arg1 del handler.
	 * 
	 * @throws IOException
	 * 
	 * 
	 */
	public static boolean downloadOnlineDatabase(Context context, String DBName,
			String urlSqlite, Handler mHandler) throws IOException {

		mContext = context;
		preferences = mContext.getSharedPreferences(
				AtlConstants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		pathTempBD = mContext.getFilesDir() + "/";

		// Parts are written as tempNAMEa.sqlite, tempNAMEb.sqlite, and so on, and are later
		// renamed to NAMEa.sqlite and onward. LocalDatabaseHelper concatenates them in letter
		// order.
		final String FILENAME = "temp" + DBName;
		final String REALFILENAME = DBName;

		URL mUrl = null;
		String remoteHash = null;
		HttpURLConnection c = null;
		double content;
		double contentBytes;
		String localHash;

		mUrl = new URL(urlSqlite);
		c = (HttpURLConnection) mUrl.openConnection();
		c.setRequestMethod("GET");
		c.connect();

		// Obtenemos el Hash file del servidor, o su "ETAG" como hace hayQueActualizar
		remoteHash = c.getHeaderField("HashFile");
		if (remoteHash == null) remoteHash = c.getHeaderField("etag");

		// Obtenemos el Content-Length del servidor
		content = Integer.parseInt(c.getHeaderField("content-length"));
		// A missing content-length header makes parseInt throw NumberFormatException, which
		// escapes this method.
		contentBytes = Integer.parseInt(c.getHeaderField("content-length"));

		// Recuperamos el ultimo hash guardado
		localHash = loadHash();

		FileOutputStream fos = null;
		InputStream in = null;
		final int numSegs = 1*1024*1024; // Tamaño en bytes de cada fichero temporal

		if (!localHash.equals(remoteHash)) {

			Log.i(LOG_TAG + " updateFromOnlineDatabase", "SI actualiza sqlite");
			char iCH = 'a';
			fos = mContext.openFileOutput(FILENAME+ iCH + ".sqlite", 0);

			// Copiando los datos a un fichero de descarga.
			in = c.getInputStream();
			final byte[] buffer = new byte[1024];
			int len1;
			long totalBytesWrite = 0;
			long bytesWrite = 0;

			while ((len1 = in.read(buffer)) > 0) {

				contentBytes -= len1;
				totalBytesWrite += len1;
				bytesWrite += len1;
				fos.write(buffer, 0, len1);
				// A part rolls over only after it exceeds 1,048,576 bytes; with full 1024-byte
				// reads the first part closes at 1,049,600. If the stream ends right after a
				// rollover, the last part is empty but is still renamed. Beyond 26 parts the
				// suffix runs past 'z'.
				if (bytesWrite > numSegs) { // Cada 1 Mb creo un fichero nuevo
					iCH++;
					fos.close();
					fos = mContext.openFileOutput(FILENAME + iCH + ".sqlite", 0);
					Log.i(LOG_TAG + " updateFromOnlineDatabase",
							"Creando fichero temporal: newFile " + FILENAME
									+ iCH + ".sqlite");
					bytesWrite = 0;
				}

				// Progress is sent only when the running total is an exact multiple of 100 bytes,
				// so messages are irregular and may never be sent. For example, 512,000 of
				// 2,048,000 bytes gives arg1 = 25.
				if ((totalBytesWrite % 100) == 0) { // Notifico al Handler
													// (principal) cuando el total
													// escrito es multiplo de 100
					Log.i(LOG_TAG + " updateFromOnlineDatabase",
							"Notificacion a Handler de porcentage descargado: "
									+ (int) ((100 * totalBytesWrite) / content));
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.arg1 = (int) ((100 * totalBytesWrite) / content);
						mHandler.sendMessage(msg);
					}
				}
			}

			try {
				in.close();
				fos.flush();
				fos.close();
				Log.i(LOG_TAG + " updateFromOnlineDatabase", "Descarga correcta");
				Log.i(LOG_TAG + " updateFromOnlineDatabase",
						"Reemplazando ficheros antiguos por los temporales");
				// A missing part returns false before the hash and the update flag are saved,
				// while earlier parts have already been renamed.
				for (char iCH2 = 'a'; iCH2 <= iCH; iCH2++) {
					Log.i(LOG_TAG + " updateFromOnlineDatabase",
							"Sobreescribiendo fichero: " + FILENAME + iCH2
									+ ".sqlite");
					File from = new File(pathTempBD, FILENAME + iCH2
							+ ".sqlite");
					// Renombramos el fichero temporal
					if (from.exists()) {
						File to = new File(pathTempBD, REALFILENAME + iCH2
								+ ".sqlite");
						from.renameTo(to);
						Log.i(LOG_TAG + " updateFromOnlineDatabase",
								"Ficheo guardado: " + to.getAbsolutePath());

					} else {
						Log.e(LOG_TAG + " updateFromOnlineDatabase",
								"En fichero no existe " + from);
						return false;
					}
				}

				Log.i(LOG_TAG + " updateFromOnlineDatabase",
						"Notificacion a Handler copiado completo: "
								+ content / 1024 + "Kb");
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					// This final message sets only arg2, the size in Kb, and progress messages set
					// only arg1. content is cast to int before the division: 2,048,000 gives 2000.
					msg.arg2 = (int) content / 1024;
					mHandler.sendMessage(msg);
				}
				// The hash is saved before the flag. The flag is set only when every step above
				// succeeded, and it is what makes getDatabase rebuild the helper.
				saveHash(remoteHash);
			} catch (Exception e) {
				Log.e(LOG_TAG + " updateFromOnlineDatabase Error File", " "
						+ e.getMessage());
				return false;
			}
			preferencesEditor.putBoolean(
					AtlConstants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, true);
			preferencesEditor.putLong(AtlConstants.DB_PREFERENCE_LAST_UPDATE_TIME, System.currentTimeMillis());
			preferencesEditor.commit();

		} else {
			// El hash es el mismo
			Log.i(LOG_TAG + " updateFromOnlineDatabase",
					"localHash=remoteHash, NO actualiza sqlite");
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				// arg1 = -1 tells the handler that the hashes match and nothing was downloaded.
				msg.arg1 = -1;
				mHandler.sendMessage(msg);
			}
		}
		c.disconnect();
		return true;
	}

	/**
	 * Este metodo es el encargado de saber si debes de actualizar un sqlite
	 * online. Para ello conecta con el servidor y coge el tamaño que intenta
	 * descargarse y el hashfile. Si el hash recibido es el mismo que hay
	 * almacenado, no actualizará el sqlite. Si el HASH es diferente
	 * actualizará el sqlite online.
	 * 
	 * @param urlSqlite
	 *            -> url para actualizar/comparación
	 * @throws IOException
	 * 
	 * 
	 *             Devuelve el tamaño en Kb del contenido de la descarga, 0 si
	 *             no hay que descargar o si hay error.
	 */
	public static int hayQueActualizar(Context context, String urlSqlite,
			long caducidadSec) throws IOException {

		mContext = context;
		preferences = mContext.getSharedPreferences(
				AtlConstants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		pathTempBD = mContext.getFilesDir() + "/";

		String remoteHash = null;
		int result = 0;
		String localHash;

		long lastSaveTime = preferences.getLong(
				AtlConstants.DB_PREFERENCE_LAST_UPDATE_TIME, 0);

		localHash = loadHash();

		// The server is checked only once the expiry has passed, or when no time was ever stored
		// (0). With caducidadSec 3600, that is 3,600,000 ms after lastSaveTime.
		if (((1000 * caducidadSec) + lastSaveTime) < System
				.currentTimeMillis() || (lastSaveTime == 0)) {
			try {
				// Creamos la url
				URL u = new URL(urlSqlite);

				final HttpURLConnection c = (HttpURLConnection) u
						.openConnection();
				c.setRequestMethod("GET");
				c.connect();

				// Obtenemos el Hash file del servidor
				remoteHash = c.getHeaderField("HashFile");

				// If both headers are missing, remoteHash stays null and never equals the stored
				// hash.
				if (remoteHash == null) { // Si no existe la cabecera HashFile
											// se usa el "ETAG"
					remoteHash = c.getHeaderField("etag");
				}

				// Recuperamos el valor de content-length
				final String contentLength = c.getHeaderField("content-length");
				c.disconnect();
				// Integer division truncates, so a file under 1024 bytes yields 0, the same as "no
				// update". A missing header lands in the catch and also yields 0.
				sizeKbRemoteSqlite = Integer.parseInt(contentLength) / 1024;

				Log.i(LOG_TAG, "L:" + localHash + "R:" + remoteHash);

				if (localHash.equals(remoteHash)) {
					Log.i(LOG_TAG + " hayQueActualizar",
							"localHash=remoteHash, NO actualiza sqlite");
					result = 0;
				} else {
					Log.i(LOG_TAG + " hayQueActualizar",
							"localHash!=remoteHash, SI actualiza sqlite");
					result = sizeKbRemoteSqlite;
				}
			} catch (final Exception e) {
				Log.e("Error", " err: " + e.getMessage());
				result = 0;
			}
		} else {
			Log.i(LOG_TAG + " hayQueActualizar",
					"NO actualiza sqlite, La BD no ha caducado");
			Log.i("LastUpdate", " * " + lastSaveTime);
			Log.i("Now", " * " + System.currentTimeMillis());
			result = 0;
		}
		return result;
	}

	/**
	 * Cierra y elimina la base de datos del hashMap disponible por su nombre de
	 * clave
	 * 
	 * @param name
	 *            Nombre de la base de datos
	 */
	public static void closeDatabase(String name) {
		// Removing first means a second call for the same name finds nothing and does nothing.
		LocalDatabaseHelper hp = _dbHelpers.remove(name);
		if (hp != null) {
			hp.close();
		}
	}

	/**
	 * Cierra todas las bases de datos que se encuentren disponibles en el
	 * hashMap
	 */
	public static void closeAllDatabases() {
		final Set<String> databases = _dbHelpers.keySet();
		// Se recorre una copia porque closeDatabase elimina del hashMap
		for (String name : new ArrayList<String>(databases)) {
			closeDatabase(name);
		}
	}

	/**
	 * Guarda en preferencias un hashcode.
	 * 
	 * @param sHash
	 */
	private static void saveHash(String sHash) {
		Log.i(LOG_TAG + " saveHash", "Guardando nuevo HASH: " + sHash);
		preferencesEditor.putString(
				AtlConstants.DB_PREFERENCE_HASHFILE, sHash);
		preferencesEditor.commit();
	}

	/**
	 * Recupera el hashCode guardado en las preferencias
	 * 
	 * @return Hashcode
	 */
	private static String loadHash() {
		// "0" is the value compared against the server hash when no hash has been saved yet.
		String hash = preferences.getString(
				AtlConstants.DB_PREFERENCE_HASHFILE, "0");
		Log.i(LOG_TAG + " saveHash", "Recuperando HASH: " + hash);
		return hash;
	}
}

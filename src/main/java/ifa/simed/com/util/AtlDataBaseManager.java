package ifa.simed.com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class AtlDataBaseManager {
	
	private static HashMap<String, LocalDatabaseHelper> _dbHelpers = new HashMap<String, LocalDatabaseHelper>();
	private static Context mContext = null;
	// Tamano en Kbs de la base de datos Sqlite remota
	static int sizeKbRemoteSqlite = 0;
	private static SharedPreferences.Editor preferencesEditor;
	static SharedPreferences preferences;
	private static String LOG_TAG = "AtlDataBaseManager";
	private static String pathTempBD ="";
	private static SQLiteDatabase db;
	
	public AtlDataBaseManager(Context context){
		mContext = context;
		// Recuperamos nuestro SharedPreferences de Preferencias
		preferences = context.getSharedPreferences("IFA_DB", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		
		// Fichero temporal
		pathTempBD = mContext.getFilesDir() + "/"; 
	}
	
	/**
	 * Devuelve la base de datos local o descargada, sin interrumpir su uso, si es necesario se recarga y 
	 * se devuelve
	 * @param DBName Nombre de la base de datos a descargar, a realizar una consulta
	 * @throws IOException 
	 */
	public static SQLiteDatabase getDatabase(Context context, String DBName) throws IOException { 
		// Obtenemos el contexto externo que utilizaremos posteriormente
		mContext = context;	
		// Recuperamos nuestro SharedPreferences de Preferencias
		preferences = context.getSharedPreferences(Constants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// Fichero temporal
		pathTempBD = mContext.getFilesDir() + "/"; 		
		
		boolean hay_update = preferences.getBoolean(Constants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, false); 
		if (hay_update) {
			Log.i(LOG_TAG + " getDatabase", "Hay update descargado de " + DBName);
			if (_dbHelpers.containsKey(DBName)) {
				closeDatabase(DBName);
				Log.i(LOG_TAG + " getDatabase", "BD " + DBName + " cerrada");
			}
		}

		SQLiteDatabase db;

		if (_dbHelpers.containsKey(DBName)) {

			db = _dbHelpers.get(DBName).getWritableDatabase();

			if ( db.getVersion() != Constants.BD_VERSION) {
				Log.i( LOG_TAG + " getDatabase", "Actualizando BD " + DBName);
				LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(mContext, DBName, Constants.BD_VERSION);
				db = dbHelper.getWritableDatabase();
			}
			Log.i(LOG_TAG + " getDatabase", "Recuperando BD " + DBName + " del HashMap");
		} else {
			Log.i( LOG_TAG + " getDatabase", "Anadiendo BD " + DBName + " en el HashMap");
			LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(mContext, DBName, Constants.BD_VERSION);
			_dbHelpers.put(DBName, dbHelper);
			db = dbHelper.getWritableDatabase();
		}
		return db; 
	} 
	
	/*******************************************************************************/
	/** 		metodos para la base de datos local
	/*******************************************************************************/
	public static SQLiteDatabase getLocalDatabase(Context context) throws IOException { 

		try {
			SQLiteHelper helperDB = new SQLiteHelper(context, "ifa_local", null, 1);
			if (db == null) {
				boolean dbObtenida = false;
				for (int j = 0; j < 10 && !dbObtenida; j++) {
					try {
						db = helperDB.getWritableDatabase();
						dbObtenida = true;
					} catch (SQLiteException e) {
						Thread.sleep(500);
					}
				}
			} else if (db.isOpen() == false) {
				boolean dbObtenida = false;
				for (int j = 0; j < 10 && !dbObtenida; j++) {
					try {
						db = helperDB.getWritableDatabase();
						dbObtenida = true;
					} catch (SQLiteException e) {
						Thread.sleep(500);
					}
				}
			} 
		} catch (Exception e) {
			Log.i("DoveDatabase", "Arert open/close database: " + e.getMessage());
		}

		return db;

	}

	public static void closeLocalDatabase() 
	{
		if (db != null && db.isOpen() == true) {
			db.close();
		}

	}
	
	/*******************************************************************************/
	/** 		FIN - metodos para la base de datos local
	/*******************************************************************************/

	/**
	 * Descarga la nueva base de datos indicada, la descarga como la copia temporal
	 * si todaVia nos ha sido copiada a "originales" todavia se sigue usando la anterior
	 * @param context Contexto de la aplicacion
	 * @param DBName Nombre de la base de datos a descargar, a la que se aplicaran los cambios
	 * @param urlSqlite URL para descargar la nueva base de datos
	 * @return TRUE si se ha podido actualizar la base de datos, FALSE si no 
	 * @throws IOException 
	 */
	public static boolean downloadOnlineDatabase(Context context, String DBName, String urlSqlite, Handler mHandler) throws IOException { 
		mContext = context;	// Obtenemos el contexto exterior que utilizaremos posteriormente
		// Recuperamos nuestro SharedPreferences de Preferencias
		preferences = context.getSharedPreferences(Constants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		
		// Fichero temporal
		pathTempBD = mContext.getFilesDir() + "/"; 
		
		String FILENAME = "temp" + DBName;			// Nombre del archivo que se utilizara de manera temporal para la descarga de la base de datos 
		String REALFILENAME = DBName;				// Nombre real

		// Creo el buffer que utilizare para leer la url
		InputStream in = null;
		HttpURLConnection c = null;
		URL url = new URL(urlSqlite);

		c = (HttpURLConnection)url.openConnection();
		c.setRequestMethod("GET");
		c.connect();

		// Cabeceras
		String remoteHash = c.getHeaderField("HashFile");
		if(remoteHash==null) remoteHash = c.getHeaderField("etag");
		double content = Integer.parseInt(c.getHeaderField("content-length"));					// bytes totales del fichero
		double contentBytes = Integer.parseInt(c.getHeaderField("content-length"));				// bytes totales del fichero

		// Cojo el hash que tengo almaceno en el XML para compararlo con el pasado por parametro
		String localHash = loadHash();
		if (!localHash.equals(remoteHash)) {
			Log.i(LOG_TAG + " updateFromOnlineDatabase", "SI actualiza sqlite");
			// **********************************
			// Comparar INICIO
			// **********************************
			// Creo el fichero temporal y voy escribiendo en el, en trozos de 1 MB con sufijo a, b, c...
			int i= 97; //a
			long bytesWrite=0, totalBytesWrite=0;
			
			FileOutputStream fos = mContext.openFileOutput(FILENAME +(char)i+ ".sqlite", Context.MODE_PRIVATE);

			in = c.getInputStream();

			byte[] buffer = new byte[1024];
			int len = 0;
            while ((len = in.read(buffer)) > 0) {
            	contentBytes -= len;
            	//Porcentage descargado
            	totalBytesWrite += len;
            	bytesWrite += len;
                fos.write(buffer, 0, len);	
            	if(bytesWrite> (1024*1024)){
            		i++; 
            		fos.close();
            		fos = mContext.openFileOutput(FILENAME + (char)i + ".sqlite", Context.MODE_PRIVATE);
            		Log.i(LOG_TAG + " updateFromOnlineDatabase", "Creando fichero temporal: newFile " +FILENAME + (char)i + ".sqlite");
            		bytesWrite =0;	
            	}
            	if ((totalBytesWrite % 100) == 0) {
            		Log.i(LOG_TAG + " updateFromOnlineDatabase", "Notificacion a Handler de porcentage descargado: " +  (int)((totalBytesWrite*100) / content));
            		if ( mHandler != null ){
            			Message msg = mHandler.obtainMessage();
                    	msg.arg1   = (int)((totalBytesWrite*100) / content);
                    	mHandler.sendMessage(msg);
            		}
            	}
            }

			try{
                in.close();

                fos.flush();
                fos.close();
                Log.i(LOG_TAG + " updateFromOnlineDatabase", "Descarga correcta");
						
				// ********************************
				// Descarga completa, cambio el nombre de todos los ficheros temporales por los reales
				// **********************************
				Log.i(LOG_TAG + " updateFromOnlineDatabase", "Reemplazando ficheros antiguos por los temporales");
				for (int j=97;j<=i;j++){
					Log.i(LOG_TAG + " updateFromOnlineDatabase", "Sobreescribiendo fichero: " +FILENAME+(char)j+".sqlite");
					File from = new File(pathTempBD, FILENAME + (char)j +".sqlite");
					if(!from.exists()){
						Log.e(LOG_TAG + " updateFromOnlineDatabase", "En fichero no existe "+from);
						return false;
					}
					File to = new File(pathTempBD, REALFILENAME + (char)j + ".sqlite");
					from.renameTo(to);
					Log.i(LOG_TAG + " updateFromOnlineDatabase", "Ficheo guardado: " + to.getAbsolutePath());
				}
				Log.i(LOG_TAG + " updateFromOnlineDatabase", "Notificacion a Handler copiado completo: " + content/1024 + "Kb");
				if ( mHandler != null ){
					Message msg = mHandler.obtainMessage();
	            	msg.arg2   = (int)content/1024;
	            	mHandler.sendMessage(msg);
				}
				saveHash(remoteHash);
			} 
            catch (Exception e){
            	Log.e(LOG_TAG + " updateFromOnlineDatabase Error File", " " + e.getMessage());
            	return false;
			}
			
			preferencesEditor.putBoolean(Constants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, true);
			preferencesEditor.putLong(Constants.DB_PREFERENCE_LAST_UPDATE_TIME, System.currentTimeMillis());
			preferencesEditor.commit();

		} else {
			Log.i(LOG_TAG + " updateFromOnlineDatabase", "localHash=remoteHash, NO actualiza sqlite");
			// El notificador de cuando hemos descargado la base de datos
			if ( mHandler != null ){
				Message msg = mHandler.obtainMessage();
            	msg.arg1   = -1;
            	mHandler.sendMessage(msg);
    		}
		}

		c.disconnect();
		return true;
	} 

	
	/**
	 * @param context
	 * @param urlSqlite
	 * @param caducidadSec
	 * @return 0: Base de datos al dia, no caducada o sin conexion, >0: Tamano en Kbs de la base de datos sqlite remota (Si se debe actualizar)
	 * @throws IOException
	 */
	public static int hayQueActualizar(Context context, String urlSqlite, long caducidadSec) throws IOException{ 
		
		long lastSaveTime= 0;
		int resultado = 0;
		// Our first step is to get the Context of the application and store it in a global
		// Now we need to read from our SharedPrefs
		mContext = context;	// Get the context from outside of this class
		// First things first, very important read from our SharedPrefs
		preferences = context.getSharedPreferences(Constants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		
		// Fichero temporal
		pathTempBD = mContext.getFilesDir() + "/";
		
		lastSaveTime = preferences.getLong(Constants.DB_PREFERENCE_LAST_UPDATE_TIME, 0);

		
		// No hemos actualizado en el LAPSO de tiempo
		String localHash = loadHash();
		if(lastSaveTime + caducidadSec*1000 < System.currentTimeMillis() || lastSaveTime == 0 ){
			URL url;			// URL del fichero SQLite para comprobar su "hash" (HEADER)
			HttpURLConnection conn;
			try {
				url = new URL(urlSqlite);
				conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();

				String remoteHash = conn.getHeaderField("HashFile");

				if(remoteHash==null) remoteHash = conn.getHeaderField("etag");
				sizeKbRemoteSqlite = Integer.parseInt(conn.getHeaderField("content-length"))/1024;
				conn.disconnect();
				// Cojo el hash que tengo almacenado en el SharedPreferences para compararlo con el pasado por parametro
				Log.i(LOG_TAG, "L:" + localHash +  "R:" +remoteHash);

				// **********************************
				// Comparar 	
				// **********************************

				if(localHash.equals(remoteHash)){
					// Son iguales, no necesitamos actualizar nada
					Log.i(LOG_TAG + " hayQueActualizar", "localHash=remoteHash, NO actualiza sqlite");
					resultado = 0;
				}else{
					Log.i(LOG_TAG + " hayQueActualizar", "localHash!=remoteHash, SI actualiza sqlite");
					resultado = sizeKbRemoteSqlite;
				}
			} catch (Exception e) {
				Log.e("Error"," err: " + e.getMessage());
				resultado = 0;
			}
		}else{
			resultado = 0;
			Log.i( LOG_TAG + " hayQueActualizar", "NO actualiza sqlite, La BD no ha caducado" );
			Log.i( "LastUpdate" ," * " + lastSaveTime);
			Log.i( "Now" ," * " + System.currentTimeMillis());

		}
		return resultado;
	}
	
	/**
	 * Close the database pointed to by name if it is open  
	 * @param name the name of the database
	 */
	public static void closeDatabase(String name) { 
		LocalDatabaseHelper hp = _dbHelpers.remove(name); 
		if (hp != null) { 
			hp.close(); 
		} 
	} 

	/**
	 *  close all open databases  
	 */ 
	public static void closeAllDatabases() { 
		Set<String> databases = _dbHelpers.keySet(); 
		for (String name : new ArrayList<String>(databases)) { 
			closeDatabase(name); 
		} 
	} 

	/**
	 * Metodo para grabar el el HASHFILE recuperado del servicio web en el SharedPreferences de la app
	 * @param sHash Hash del fichero sqlite para verificar futuras actualizaciones
	 */
	private static void saveHash (String sHash){
		Log.i(LOG_TAG + " saveHash", "Guardando nuevo HASH: " + sHash);
		preferencesEditor.putString(Constants.DB_PREFERENCE_HASHFILE, sHash);
		preferencesEditor.commit();
	}
	
	/**
	 * Metodo para obtener el Hash del SharedPreferences como un STRING
	 * @return Hash guardado, "0" si no hay ninguno
	 */
	private static String loadHash (){

		String hash = preferences.getString(Constants.DB_PREFERENCE_HASHFILE, "0");
		Log.i(LOG_TAG + " saveHash", "Recuperando HASH: " + hash);
		return hash;		
	}	
	
	
	 
}

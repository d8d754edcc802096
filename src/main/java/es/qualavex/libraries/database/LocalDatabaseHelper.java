package es.qualavex.libraries.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.qualavex.libraries.constants.AtlConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Clase para crear BD locales a la aplicación.
 * 
 * La BD se crean en: /data/data/PACKAGE_DE_APLICACION/databases/NAME_SQLITE
 */
public class LocalDatabaseHelper extends SQLiteOpenHelper{    
	private static String pathTempBD = "";
	private Context _context;
	private String _name;
	private String _path;
	private String LOG_TAG = "LocalDatabaseHelper";
	boolean hay_update = false;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	
	
	public LocalDatabaseHelper(Context context, String DBName) throws IOException {
		// Version 1 with empty onCreate and onUpgrade: the schema and data come only from the
		// copied files.
		super(context, DBName, null, 1);
		_context = context;
		_name = DBName;
		// The file SQLiteOpenHelper opens for this name; both copy methods overwrite it whole.
		_path = _context.getDatabasePath(_name).getAbsolutePath();
		pathTempBD = _context.getFilesDir() + "/";
		preferences = _context.getSharedPreferences(AtlConstants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// The copy runs here, before the caller opens the database through this helper.
		createDatabase();
	}        
	
    
    public void onCreate(SQLiteDatabase db) {      
    }
    
    
    /**
     * Creamos la base de datos si no existe o la actualizamos con los ficheros descargados
     * Si hay una actualizacion previa, copia los ficheros descargados NOMBRE_BDa.sqlite, NOMBRE_BDb.sqlite...
     *   
     * @throws IOException
     */
    private void createDatabase() throws IOException {
    	boolean dbExist = checkDatabase();
     	hay_update = preferences.getBoolean(AtlConstants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, false);

     	if (hay_update) {
     		Log.i(LOG_TAG + " createDatabase", "Hay que actulizar BD");
     		// The flag is cleared before the copy, so if the copy throws, the next helper does not
     		// retry the downloaded parts.
     		preferencesEditor.putBoolean(AtlConstants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, false);
     		preferencesEditor.commit();
        	
            // Opening creates the databases directory and the file so that FileOutputStream(_path)
            // can write there. Closing it keeps the copy from overwriting an open database.
            this.getReadableDatabase();
            this.close();
			copyDatabaseFromDownload();
		}else if (!dbExist) {
			Log.i(LOG_TAG + " createDatabase", "Preparando BD... crea bd en vacia");
			this.getReadableDatabase();
			this.close();
 	        copyDatabaseFromAssets();
		}else {
            Log.i(LOG_TAG + " createDatabase", "No es necesario crear ni actualizar la BD");
		}
    }
	
    /**
     * Comprueba si la BD existe
     * 
     * @return true si la BD se puede abrir
     */     
    private boolean checkDatabase() { 
    	Log.i(LOG_TAG + " checkDatabase", "Comprobando si existe BD");
        SQLiteDatabase checkDB = null; 
        
        try{ 
            checkDB = SQLiteDatabase.openDatabase(_path, null, SQLiteDatabase.OPEN_READONLY); 
        }catch(SQLiteException e){ 
            //database does't exist yet.
            Log.i(LOG_TAG + " checkDatabase", "La BD no existe");
        } 


        if(checkDB != null){ 
            Log.i(LOG_TAG + " checkDatabase", "La BD existe");
        	checkDB.close(); 
        	return true;
        }

        return false; 
    } 
    
    /**
     * Concatenates the assets NAMEa.sqlite, NAMEb.sqlite, and so on, in order, until one fails to
     * open. Any IOException ends the loop silently, and if NAMEa.sqlite is missing the database is
     * left as an empty file.
     */
    private void copyDatabaseFromAssets() throws IOException{ 
        //Open your local db as the output stream
        Log.i(LOG_TAG + " copyDatabase", "copiando ficheros de BD de assets");
    	OutputStream myOutput = new FileOutputStream(_path);


        byte[] buffer = new byte[1024]; 
    	
    	try {
    		char iCH = 'a';
    		while (true) {
    			InputStream myInput = _context.getAssets().open(_name+iCH+".sqlite");
    			Log.i(LOG_TAG + " updateDatabase", "Leyendo " + _name + iCH + ".sqlite");
		    	int length; 
		        //Transfer bytes from the inputfile to the outputfile 
		        while ((length = myInput.read(buffer))>0){ 
		            myOutput.write(buffer, 0, length); 
		        }
		        
		        Log.i(LOG_TAG + " updateDatabase", "--> " + _name + iCH + ".sqlite copiado en " + _path);
		        myInput.close();
		        iCH++;
    		}
    	}catch (IOException e) {
    		Log.i(LOG_TAG + " updateDatabase", "No hay mas ficheros");
    	}
    	
        //Close the streams 
        myOutput.flush(); 
        myOutput.close();
        
        Log.i(LOG_TAG + " updateDatabase", "BD Copiada desde assets");
    } 
    
    /**
     * Copiamos los ficheros descargados a la BD de la app usando File.
     * 
     *  
     * @throws IOException
     */
    private void copyDatabaseFromDownload() throws IOException{
        //Open your local db as the output stream
      Log.i(LOG_TAG + " updateDatabase", "Copiando del directorio de descargas " + pathTempBD);
      OutputStream myOutput = new FileOutputStream(_path);
      byte[] buffer = new byte[1024];
  	  int length; 
      
  	  //Realizando copia del fichero sql
  	  char iCH  = 'a';
  	  // Reads parts from pathTempBD in letter order and stops at the first missing letter. The
  	  // parts are not deleted here.
  	  File from = new File(pathTempBD, _name+iCH+".sqlite");
    	while (from.exists()) {
    		Log.i(LOG_TAG + " updateDatabase", "Leyendo " + _name + iCH + ".sqlite");
        	InputStream myInput = new FileInputStream(from);
            
            while ((length = myInput.read(buffer))>0){
            	myOutput.write(buffer, 0, length);
            }
        	myInput.close();
            iCH++;
            from = new File(pathTempBD, _name+iCH+".sqlite");
    	}
    	//Close the streams
		myOutput.flush();
		myOutput.close();
    }
	 
    
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 	
    }
    
}

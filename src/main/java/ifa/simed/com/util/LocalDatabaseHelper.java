/*
 * Builds the app's SQLite database file when the helper is constructed, by joining numbered pieces
 * from either the packaged assets or the app's files directory. createDatabase picks the source
 * only after checkDatabase has run, because that call fills _fileVersion. A pending-update flag in
 * the preferences selects the files-directory pieces. An existing file whose stored version equals
 * the requested one is kept, and a missing or differently versioned file is rebuilt from assets.
 * onCreate and onUpgrade do nothing, because the tables come from the copied file.
 */
package ifa.simed.com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalDatabaseHelper extends SQLiteOpenHelper {
	 private Context _context;
	 private String _path;
	 private String _name;
	 private int _version;
	 private int _fileVersion;
	
	 private String LOG_TAG ="LocalDatabaseHelper";
	 
	 boolean hay_update = false;
	 
	 SharedPreferences preferences;
	 SharedPreferences.Editor preferencesEditor;
	    
     /**
      * Static, so every instance shares the folder set by the most recent constructor; the value
      * ends in a slash.
      */
     private  static String pathTempBD="";
     
	public LocalDatabaseHelper(Context context, String DBName, int DBVersion) throws IOException {
		
		// The open database carries DBVersion; createDatabase compares it with the version stored
		// in the existing file before the helper opens it.
		super(context, DBName, null, DBVersion);
		
		_context = context;
		
		_name = DBName;
		_version = DBVersion;
		_path = _context.getDatabasePath(_name).getAbsolutePath();
		
		pathTempBD = _context.getFilesDir() + "/";
		preferences = _context.getSharedPreferences(Constants.NAME_SHAREDPREFERENCES_DB, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		
		this.createDatabase();
	}
	 
	 @Override
	 public void onCreate(SQLiteDatabase db) {}
	
	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	   
	 private void createDatabase() throws IOException {

   	  boolean hay_update_local = false;
   	  boolean bd_exist = this.checkDatabase();
   	  // Example: the file reports version 3 and the helper was built with 4, so hay_update_local
   	  // becomes true; unless the update flag is set, the assets copy then runs.
   	  if (bd_exist)
   		  if (_fileVersion != _version)
   			  hay_update_local = true;
   			  
     	  
   	 hay_update = preferences.getBoolean(Constants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, false);
   	 
   	 if (hay_update_local) Log.i(LOG_TAG+" createDatabase", "Hay que actualizar la base de datos de assets. Nueva version = "+ _version);
   	  
     if (hay_update) {
    	  	Log.i(LOG_TAG+" createDatabase", "Hay que actulizar BD");
    	  	
    	  	// The flag is cleared and committed before the copy, so the next construction takes
    	  	// the normal path even if this copy throws.
    	  	preferencesEditor.putBoolean(Constants.DB_PREFERENCE_UPDATE_FROM_DB_ONLINE, false);
    	  	preferencesEditor.commit();
    	  	
    	  	// Opening through the helper first makes it create the database file and its folder,
    	  	// so the stream can open _path; the copy then overwrites that file.
    	  	this.getReadableDatabase();
        	this.close();
        	this.copyDatabaseFromDownload();    
     }
     else if (bd_exist && !hay_update_local) 	Log.i(LOG_TAG+" createDatabase","No es necesario crear ni actualizar la BD");
     else {
    	    	Log.i(LOG_TAG+" createDatabase","Preparando BD... crea bd en vacia");
        	this.getReadableDatabase();
        	this.close();
        	this.copyDatabaseFromAssets();
         	preferencesEditor.commit();
      }
   }
   
   private boolean checkDatabase() {

   	   Log.i(LOG_TAG+" checkDatabase","Comprobando si existe BD");
        	SQLiteDatabase checkDB = null;
        	// A missing or unopenable file raises SQLiteException and leaves checkDB null, so the
        	// method returns false and _fileVersion is not updated.
        	try {  checkDB = SQLiteDatabase.openDatabase(_path, null, SQLiteDatabase.OPEN_READONLY); }
        	catch (SQLiteException e) { Log.i(LOG_TAG+" checkDatabase", "La BD no existe"); }
        	
        	if (checkDB != null) {
        		Log.i(LOG_TAG+" checkDatabase","La BD existe");
        		_fileVersion = checkDB.getVersion();
        		checkDB.close();
        	}
      	
        return checkDB != null;
   }
    // Concatenates the asset parts <name>a.sqlite, <name>b.sqlite, ... until one is missing
    private void copyDatabaseFromAssets() throws IOException{
	   	
    	Log.i(LOG_TAG+" copyDatabase","copiando ficheros de BD de assets"); 
    	        	
	   	// Opening the stream truncates any existing file, so if no first piece exists the database
	   	// file ends up empty.
	   	OutputStream myOutput = new FileOutputStream(_path);

	   	byte[] buffer = new byte[1024];
   		char iCH = 'a';
	   	while (true ) {
	  		try {
				    InputStream myInput = _context.getAssets().open(_name + iCH+".sqlite");
				    Log.i(LOG_TAG+" updateDatabase","Leyendo " + _name + iCH+".sqlite"); 
				    int length;

				    while ((length = myInput.read(buffer))> 0){
					    	myOutput.write(buffer, 0, length);
				   	}
		
				   	Log.i(LOG_TAG+" updateDatabase","--> " + _name + iCH+".sqlite copiado en " + _path); 
				   	
				   	myInput.close();
			   	}
	  			 catch (IOException e) {
	  				// Any IOException in the try, whether from open or from read, ends the loop.
	  				// With pieces a and b present and c absent, the result is a followed by b.
	  				Log.i(LOG_TAG+" updateDatabase","No hay mas ficheros"); 
	  				break;
	  			}
	  		
	  		iCH++;
	  	
	   	}
	   
	   	myOutput.flush();
		myOutput.close();
		
		Log.i(LOG_TAG+" updateDatabase","BD Copiada desde assets"); 
       	
   }
   
   
   // Concatenates the downloaded parts <name>a.sqlite, <name>b.sqlite, ... until one is missing
   private void copyDatabaseFromDownload() throws IOException{
	   
	   File myFileBD = null;
	   char iCH = 'a';
	   
	   Log.i(LOG_TAG+" updateDatabase","Copiando del directorio de descargas "+ pathTempBD); 
	   OutputStream myOutput = new FileOutputStream(_path);
	   
	   byte[] buffer = new byte[1024];
	 
	   	while (true) {
	   		myFileBD = new File(pathTempBD, _name+ iCH+".sqlite");
	   		if (myFileBD.exists())
		   	{
	   			Log.i(LOG_TAG+" updateDatabase","Leyendo " + _name + iCH+".sqlite"); 
			    // Unlike the assets copy, read errors here are not caught and reach the caller;
			    // the downloaded pieces are left in place.
			    InputStream myInput = new FileInputStream(myFileBD);
			    int length;
	
			    while ((length = myInput.read(buffer))> 0){
				    	myOutput.write(buffer, 0, length);
			   	}
			   	
			   	myInput.close();
		   	}
	   		else break;
	   		
	   		iCH++;
	   	}
	   	myOutput.flush();
		myOutput.close();
   	
   }


}

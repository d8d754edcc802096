/*
 * Creates and recreates a database that holds one table, FLEET, with three columns that must all
 * be non-null. The framework calls onCreate on first open and onUpgrade when the requested version
 * is higher than the stored one. Both of these, and restart, use the same drop and create steps.
 */
package ifa.simed.com.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	  
	public static final String TABLE_FLEET = "FLEET";
    
	public SQLiteHelper(Context contexto, String nombre,SQLiteDatabase.CursorFactory factory, int version) {
		 super(contexto, nombre, factory, version);
	}
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDB(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		// The table is dropped before it is created, so every upgrade discards all existing rows.
		deleteDB(db);
		createDB(db);
	}

	private void deleteDB(SQLiteDatabase db) {

        // IF EXISTS keeps the drop from failing when the table is absent.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_FLEET);
        
 	}
 
 	private void createDB(SQLiteDatabase db) { 

 		StringBuffer sqlcreate = new StringBuffer();
 		
 		sqlcreate.append("CREATE TABLE ");
 		sqlcreate.append(TABLE_FLEET);
 		sqlcreate.append("   (TYPE_AIRCRAFT VARCHAR NOT NULL, ");
 		sqlcreate.append("   TYPE_ENGINE VARCHAR NOT NULL, ");
 		sqlcreate.append("   NUM_ENGINES INTEGER NOT NULL)");

 		db.execSQL(sqlcreate.toString());
 		
        
 	}
 	
 	public void restart(SQLiteDatabase db) {
 		deleteDB(db);
 		createDB(db);
 	}
}

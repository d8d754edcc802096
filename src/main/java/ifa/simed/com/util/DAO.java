/*
 * Reads rows from the SQLite database named by Constants.BD_NAME, which it gets through
 * AtlDataBaseManager.getDatabase, and turns each cursor row into an item object. Each public
 * method opens the database, runs its query, closes the cursor and then calls closeDatabase in a
 * finally block. That call drops the cached helper, so the next call opens it again. Errors are
 * logged and swallowed, so callers get an empty or partly filled list, or null, rather than an
 * exception. Two interaction lookups run a second query and merge its values into the items that
 * the first query built.
 */
package ifa.simed.com.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class DAO {

	private static final String LOG = "ITPDAO";

	/**
	 * Copies every medicamentos row into a new list in cursor order. If a row fails partway, the
	 * rows added before it stay in the list.
	 */
	public static ArrayList<MedicamentoItem> getMedicamentos(Context context) {
		ArrayList<MedicamentoItem> medicamentos =  new ArrayList<MedicamentoItem>();

		try {			
			SQLiteDatabase db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM medicamentos");

			Log.i(LOG, "query: " + sql.toString());

			Cursor c = db.rawQuery(sql.toString(), null);
			// moveToFirst returns false for an empty result, so the loop is skipped and the list
			// stays empty.
			if (c.moveToFirst()) {
				do {
					MedicamentoItem med =  new MedicamentoItem();
					med.setId(c.getInt(c.getColumnIndex("id")));
					med.setNombre(c.getString(c.getColumnIndex("nombre")));
					med.setNombre_largo(c.getString(c.getColumnIndex("nombre_largo")));
					med.setRuta(c.getString(c.getColumnIndex("ruta")));
					med.setUnion(c.getString(c.getColumnIndex("union")));
					med.setFormula(c.getString(c.getColumnIndex("formula")));
					med.setImagen(c.getString(c.getColumnIndex("imagen")));
					med.setIndicacion(c.getString(c.getColumnIndex("indicacion")));
					med.setDosis(c.getString(c.getColumnIndex("dosis")));
					med.setMecanismo(c.getString(c.getColumnIndex("mecanismo")));
					med.setMetabolismo(c.getString(c.getColumnIndex("metabolismo")));
					med.setGrupo(c.getInt(c.getColumnIndex("grupo")));

					medicamentos.add(med);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			Log.e(LOG, "getMedicamentos", e);
		} finally {
			AtlDataBaseManager.closeDatabase(Constants.BD_NAME);
		}

		return medicamentos;
	}	

	/**
	 * Returns the first medicamentos row whose id matches, or null when no row matches or the
	 * query fails.
	 */
	public static MedicamentoItem getMedicamentoPorId(Context context, int id) {
		try {			
			SQLiteDatabase db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM medicamentos");
			sql.append( " WHERE id=" + id);

			Log.i(LOG, "query: " + sql.toString());

			Cursor c = db.rawQuery(sql.toString(), null);
			if (c.moveToFirst()) {
				do {
					MedicamentoItem med =  new MedicamentoItem();
					med.setId(c.getInt(c.getColumnIndex("id")));
					med.setNombre(c.getString(c.getColumnIndex("nombre")));
					med.setNombre_largo(c.getString(c.getColumnIndex("nombre_largo")));
					med.setRuta(c.getString(c.getColumnIndex("ruta")));
					med.setUnion(c.getString(c.getColumnIndex("union")));
					med.setFormula(c.getString(c.getColumnIndex("formula")));
					med.setImagen(c.getString(c.getColumnIndex("imagen")));
					med.setIndicacion(c.getString(c.getColumnIndex("indicacion")));
					med.setDosis(c.getString(c.getColumnIndex("dosis")));
					med.setMecanismo(c.getString(c.getColumnIndex("mecanismo")));
					med.setMetabolismo(c.getString(c.getColumnIndex("metabolismo")));
					med.setGrupo(c.getInt(c.getColumnIndex("grupo")));

					// Returning from inside the loop skips the close that follows it, so the
					// cursor is closed here; the finally block still closes the database.
					c.close();
					return med;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			Log.e(LOG, "getMedicamento", e);
		} finally {
			AtlDataBaseManager.closeDatabase(Constants.BD_NAME);
		}

		return null;
	}	
	
	public static ArrayList<TipoNormItem> getTipoInteraccionesNor(Context context) {
		ArrayList<TipoNormItem> tipos =  new ArrayList<TipoNormItem>();

		try {			
			SQLiteDatabase db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT distinct tipo FROM interaccionesNor order by rowid");

			Log.i(LOG, "query: " + sql.toString());

			Cursor c = db.rawQuery(sql.toString(), null);
			// Ids are not read from the table; they count up from 1 in result order. Three
			// distinct tipos get ids 1, 2 and 3, and a change in rowid order renumbers them.
			Integer id = 1;
			if (c.moveToFirst()) {
				do {
					TipoNormItem item= new TipoNormItem();
					item.setNombre(c.getString(c.getColumnIndex("tipo")));

					item.setId(id);
					id++;
					tipos.add(item);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			Log.e(LOG, "getTipoInteraccionesNor", e);
		} finally {
			AtlDataBaseManager.closeDatabase(Constants.BD_NAME);
		}

		return tipos;
	}	
	
	/**
	 * Builds one item per interaccionesNor row whose tipo matches, with its value taken from the
	 * column named by faename, then fills in LCM values in a second pass.
	 */
	public static ArrayList<InteraccionNormItem> getInteraccionesNorPorTipoYFae(Context context, String tipo, String faename) {
		ArrayList<InteraccionNormItem> interacciones =  new ArrayList<InteraccionNormItem>();
		
		try {			
			SQLiteDatabase db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);
			StringBuffer sql = new StringBuffer();
			
			// faename goes into the SQL as a column name and is used again to read that column, so
			// it must exactly match a column of interaccionesNor; tipo is passed as a bound
			// parameter to like.
			sql.append(  "SELECT nombre, "+ faename + " FROM " + "interaccionesNor ");
			sql.append( "WHERE tipo like ?");

			Log.i(LOG, "query: " + sql.toString());

			Cursor c = db.rawQuery(sql.toString(), new String[] { String.valueOf(tipo) });
			Integer id = 1;
			if (c.moveToFirst()) {
				do {
					InteraccionNormItem item= new InteraccionNormItem();
					item.setNombre(c.getString(c.getColumnIndex("nombre")));
					item.setValor(c.getString(c.getColumnIndex(faename)));

					item.setId(id);
					id++;
					interacciones.add(item);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			Log.e(LOG, "getMedicamentos", e);
		} finally {
			// The database is closed here and opened again by getInteraccionesNormLcm, because
			// every query method ends with closeDatabase.
			AtlDataBaseManager.closeDatabase(Constants.BD_NAME);
		}

		// Segunda parte, obtenemos el LCM para los t(x) y t(y)s
		interacciones = getInteraccionesNormLcm(context, interacciones,  tipo);

		return interacciones;
	}	

	private static ArrayList<InteraccionNormItem> getInteraccionesNormLcm(Context context, ArrayList<InteraccionNormItem> interacciones, String tipo) {
		try {			
			SQLiteDatabase db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);
			StringBuffer sql = new StringBuffer();

			sql.append( "SELECT id, LCM, nombre FROM " + "interaccionesNor ");
			sql.append( "WHERE tipo like ?");

			Log.i(LOG, "query: " + sql.toString());

			Cursor c = db.rawQuery(sql.toString(), new String[] { String.valueOf(tipo) });
			if (c.moveToFirst()) {
				// Rows are matched to items by index alone, so the nth row sets the LCM of the nth
				// item; this relies on the same filter returning rows in the same order. If there
				// are more rows than items, get throws, the error is logged, and the items already
				// filled keep their LCM.
				int i = 0;
				do {

					interacciones.get(i).setLcm(c.getString(c.getColumnIndex("LCM")));
					i++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			Log.e(LOG, "getInteraccionesFaeLcm", e);
		} finally {
			AtlDataBaseManager.closeDatabase(Constants.BD_NAME);
		}
		return interacciones;
	}
	
	/**
	 * For medication idFae, adds one item per interaction where it is idFaeA, named after the
	 * idFaeB medication and valued with interaccionFaeAFaeB. The second query stores the value for
	 * the reverse direction as each item's LCM.
	 */
	public static ArrayList<InteraccionNormItem> getInteraccionesFaeFaeRelacionalBD(Context context,  int idFae) {
		ArrayList<InteraccionNormItem> interacciones =  new ArrayList<InteraccionNormItem>();
		
		try {			
			SQLiteDatabase db = AtlDataBaseManager.getDatabase(context, Constants.BD_NAME);
			StringBuffer sql = new StringBuffer();
			
			sql.append(" select nombre, nombre_largo, interaccionFaeFae .* " +
					"from medicamentos, interaccionFaeFae where idFaeA="+idFae+" and medicamentos.id=interaccionFaeFae.idFaeB ");
			
			Log.i(LOG, "query: " + sql.toString());

			Cursor c = db.rawQuery(sql.toString(), null);
			Integer id = 1;
			// Id of the other FAE of each item, so each value back goes to its own item
			ArrayList<Integer> idsFaeB = new ArrayList<Integer>();
			if (c.moveToFirst()) {
				do {
					InteraccionNormItem item= new InteraccionNormItem();
					// idsFaeB grows in step with interacciones, so index k in both lists refers to
					// the same pair.
					idsFaeB.add(c.getInt(c.getColumnIndex("idFaeB")));
					item.setNombre(c.getString(c.getColumnIndex("nombre")) + " (" + c.getString(c.getColumnIndex("nombre_largo")) + ")" );
					item.setValor(c.getString(c.getColumnIndex("interaccionFaeAFaeB")));

					item.setId(id);
					id++;
					interacciones.add(item);
				} while (c.moveToNext());
			}
			c.close();
			
			//	Segunda parte, el contrario
			sql = new StringBuffer();
			sql.append(" select medicamentos.nombre, interaccionFaeFae.* " +
					"from medicamentos, interaccionFaeFae where idFaeB="+idFae+" and medicamentos.id=interaccionFaeFae.idFaeA ");
			
			Log.i(LOG, "query: " + sql.toString());
			
			c = db.rawQuery(sql.toString(), null);
			if (c.moveToFirst()) {
				do {
					// id is reused as a list index. indexOf finds the item whose other medication
					// is this row's idFaeA, or returns -1 if there is none. With idsFaeB [5, 8], a
					// row with idFaeA 8 sets the LCM of the second item. If an id appears twice,
					// only the first match is updated.
					id = idsFaeB.indexOf(c.getInt(c.getColumnIndex("idFaeA")));
					if (id >= 0) interacciones.get(id).setLcm(c.getString(c.getColumnIndex("interaccionFaeAFaeB")));
				} while (c.moveToNext());
			}
			c.close();

		} catch (Exception e) {
			Log.e(LOG, "getInteraccionesFae", e);
		} finally {
			AtlDataBaseManager.closeDatabase(Constants.BD_NAME);
		}
		
		return interacciones;
	}

}

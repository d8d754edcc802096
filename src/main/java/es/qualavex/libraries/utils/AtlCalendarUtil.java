/*
 * Builds a six-by-seven month grid of day numbers, each tagged relative to today, and reads and
 * writes events and calendars through the platform calendar provider. Each provider method picks
 * CalendarContract from Ice Cream Sandwich on, and otherwise raw content URIs whose authority is
 * "calendar" up to ECLAIR_MR1 and "com.android.calendar" after it. Provider errors are caught and
 * logged, so callers get false or an empty collection rather than an exception. AtlDia and
 * AtlEvent are the value holders that the grid and event queries return.
 */
package es.qualavex.libraries.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.MonthDisplayHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AtlCalendarUtil {
	
	/**
	 * Values stored in AtlDia.flag: leading days of the previous month, past days, today, future
	 * days and trailing days of the next month.
	 */
	public static final int FLAG_DIA_MES_ANTERIOR = 0;
	public static final int FLAG_DIA_PASADO = 1;
	public static final int FLAG_DIA_ACTUAL = 2;
	public static final int FLAG_DIA_FUTURO = 3;
	public static final int FLAG_DIA_MES_SIGUIENTE = 4;
	
	private static final String logTag = "AtlCalendarUtil";
	
	public AtlCalendarUtil(){
		super();
	}

	/**
	 * Current year, with the month converted to 1-based, and weeks starting on Monday.
	 */
	public static AtlDia[][] getDataMonth(){
		// mes is 1-based in the overload below
		return getDataMonth(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH)+1,Calendar.MONDAY);
	}
	/**
	 * mes is 1-based (1 to 12) and primerDiaSemana is a Calendar day constant. The six rows of
	 * seven cells are filled in full, and every cell gets an AtlDia.
	 */
	public static AtlDia[][] getDataMonth(int year, int mes, int primerDiaSemana){
		AtlDia[][] contenido;
		contenido = new AtlDia[6][7];
		// Only consulted when year and mes equal the current year and month.
		int diaActual =  Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		
		MonthDisplayHelper mHelper;
        // MonthDisplayHelper expects a 0-based month, hence mes-1.
        mHelper = new MonthDisplayHelper(year, mes-1, primerDiaSemana);
		for (int i=0; i<contenido.length;i++){
			int[] n = mHelper.getDigitsForRow(i);
			for (int d=0; d<n.length; d++){
				if(mHelper.isWithinCurrentMonth(i, d)){
					// Year is compared first, then month, then day. For example, viewing March
					// 2024 on 10 March 2024 tags 9 as past, 10 as today and 11 as future.
					if(Calendar.getInstance().get(Calendar.YEAR)<year){
						contenido[i][d] = new AtlDia(n[d],FLAG_DIA_FUTURO);
					}else if(Calendar.getInstance().get(Calendar.YEAR)>year){
						contenido[i][d] = new AtlDia(n[d],FLAG_DIA_PASADO);
					}else{
						if((Calendar.getInstance().get(Calendar.MONTH)+1)<mes){
							contenido[i][d] = new AtlDia(n[d],FLAG_DIA_FUTURO);
						}else if((Calendar.getInstance().get(Calendar.MONTH)+1)>mes){
							contenido[i][d] = new AtlDia(n[d],FLAG_DIA_PASADO);
						}else{
						
							if(n[d]<diaActual){
								contenido[i][d] = new AtlDia(n[d],FLAG_DIA_PASADO);
							}else if(n[d]==diaActual){
								contenido[i][d] = new AtlDia(n[d],FLAG_DIA_ACTUAL);
							}else{
								contenido[i][d] = new AtlDia(n[d],FLAG_DIA_FUTURO);
							}
						}
					}
				}else{
					// Padding days are told apart by their number alone. Leading days of the
					// previous month are at least 22 (a 28-day month minus six padding days), and
					// trailing days of the next month are small, so 15 splits them.
					if(n[d]<15){
						contenido[i][d] = new AtlDia(n[d],FLAG_DIA_MES_SIGUIENTE);
					}else{
						contenido[i][d] = new AtlDia(n[d],FLAG_DIA_MES_ANTERIOR);
					}

				}
			}
		}
		logDias(contenido);
		return contenido;
	}
	
	private static void logDias(AtlDia[][] contenido) {
		for (int i=0; i<contenido.length;i++){
			for (int d=0; d<contenido[i].length; d++){
			}
		}
		
	}

	/**
	 * Times are epoch milliseconds and calendario is a provider calendar id. The method returns
	 * false only when an exception is thrown.
	 */
	public static boolean addEvent(Context contexto,long fechaComienzo,long fechaFin, String titulo, String descripcion, int calendario) {
		try{
			
		    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    	addEventICS(contexto, fechaComienzo, fechaFin, titulo, descripcion, calendario);
		    }else{
				Uri eventUri;
				// The legacy branch writes the provider's older column names directly as strings.
				if(android.os.Build.VERSION.SDK_INT<= Build.VERSION_CODES.ECLAIR_MR1){
					eventUri = Uri.parse("content://calendar/events");
				}else{
					eventUri = Uri.parse("content://com.android.calendar/events");   
				}
		  
				ContentValues event = new ContentValues();	
				event.put("calendar_id", calendario);    
				event.put("title",titulo);   
				event.put("description",descripcion);
				event.put("eventLocation","");
		    
				event.put("dtstart",fechaComienzo);
				event.put("dtend", fechaFin);
		    
				event.put("allDay",0);  // 0 for false, 1 for true
				event.put("eventStatus",1);
				event.put("visibility", 0);
				event.put("transparency", 0);
		    
				event.put("hasAlarm", 0);  // 0 for false, 1 for true  

				ContentResolver cr = contexto.getContentResolver();
				// Any exception from the insert, for example a SecurityException without calendar
				// write permission, is caught below and turns into false.
				Uri newEventUri = cr.insert(eventUri, event);
				Log.d(logTag, newEventUri.toString());
		    }
		} catch (Exception ex) {
			Log.e(logTag,"Error añadiendo evento al calendario",ex);
			return false;
		}
	
		return true;
	}
	
	/**
	 * Writes CalendarContract columns and sets the device's current time zone, which the provider
	 * requires for events that are not all-day.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static boolean addEventICS(Context contexto,long fechaComienzo,long fechaFin, String titulo, String descripcion, int calendario) {
		    ContentResolver cr = contexto.getContentResolver();
		    ContentValues values = new ContentValues();
		    values.put(CalendarContract.Events.DTSTART, fechaComienzo);
		    values.put(CalendarContract.Events.DTEND, fechaFin);
		    values.put(CalendarContract.Events.TITLE, titulo);
		    values.put(CalendarContract.Events.DESCRIPTION, descripcion);
		    values.put(CalendarContract.Events.CALENDAR_ID, calendario);
		    values.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
		    cr.insert(CalendarContract.Events.CONTENT_URI, values);
		
		    return true;
	}
	

	/**
	 * Opens the system event editor with no fields prefilled. An ActivityNotFoundException
	 * propagates to the caller if no app handles the intent.
	 */
	public static void launchAddEvent(Activity actividad){
		Intent intent = new Intent( Intent.ACTION_EDIT );  
		intent.setType( "vnd.android.cursor.item/event" );  
		actividad.startActivity(intent);
	}

	/**
	 * Returns events of calendar calendario within one week either side of fecha (epoch
	 * milliseconds). On any exception it returns an empty list.
	 */
	public static ArrayList<AtlEvent> getEvents(Context context,int calendario,long fecha) {
		ArrayList<AtlEvent> atlEventos = new ArrayList<AtlEvent>();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor eventCursor = null;
				
		try {

			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Only events of the calendar that start and end inside the range match.
				String selection = "((" + Events.DTSTART + " >= ?) AND (" + Events.DTEND + " <= ?) AND (" + Events.CALENDAR_ID + " = ?))";
				
			    // Window of plus or minus 7 days. For example, fecha 1,000,000,000,000 gives
			    // 999,395,200,000 to 1,000,604,800,000, since WEEK_IN_MILLIS is 604,800,000.
			    String mFechaInicio= Long.toString(fecha - DateUtils.WEEK_IN_MILLIS);
			    String mFechaFin= Long.toString(fecha + DateUtils.WEEK_IN_MILLIS);
	
		        String[] selectionCols = new String[] {Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND};
	
		        String[] selectionArgs = new String[] {mFechaInicio, mFechaFin, Integer.toString(calendario)};
	            // No sort order is passed, so rows come in the provider's order; only the legacy
	            // branch sorts by start.
	            eventCursor = contentResolver.query(Events.CONTENT_URI, selectionCols, selection, selectionArgs, null);
			}else{
				Uri.Builder mUri;
				if(android.os.Build.VERSION.SDK_INT<= Build.VERSION_CODES.ECLAIR_MR1){
					mUri = Uri.parse("content://calendar/instances/when").buildUpon();   
				}else{                                                                                                                       
					mUri = Uri.parse("content://com.android.calendar/instances/when").buildUpon();   
				}
				
			    // The instances/when URI takes begin and end as path segments and returns expanded
			    // occurrences. Recurring events therefore appear once per instance there, while
			    // the Events query above matches rows by their own start and end columns.
			    ContentUris.appendId(mUri, fecha - DateUtils.WEEK_IN_MILLIS);
			    ContentUris.appendId(mUri, fecha + DateUtils.WEEK_IN_MILLIS);
			    
				eventCursor = contentResolver.query(mUri.build(), new String[] {
					"title",
					"description",
					"begin",
					"end"},
				    "Calendars._id=" + calendario,
				    null,
				    "startDay ASC, startMinute ASC"
				);
			}
						
		    // Indexes 0 to 3 follow the projection order (title, description, start, end) in both
		    // branches.
		    while (eventCursor != null && eventCursor.moveToNext()) {
		    	final String mTitulo = eventCursor.getString(0);
		    	final String mDescripcion = eventCursor.getString(1);
		    	final Date mInicio = new Date(eventCursor.getLong(2));
		    	final Date mFin = new Date(eventCursor.getLong(3));

		    	Log.v(logTag,"Title: " + mTitulo + " Description: " + mDescripcion + " Begin: " + mInicio + " End: " + mFin);
		    	
		    	atlEventos.add(new AtlEvent(mTitulo, mDescripcion, mInicio, mFin));
		    }
		} catch (Exception ex) {
			Log.e(logTag,"Error obteniendo eventos",ex);

			// Drops any events already read, so callers get either the full result or nothing.
			atlEventos = new ArrayList<AtlEvent>();
		} finally {
			if (eventCursor != null) eventCursor.close();
		}
		return atlEventos;
	}
	
	
	/**
	 * Maps each calendar id to its display name. On any exception it returns an empty map.
	 */
	public static HashMap<Integer, String> getCalendars(Context context) {
		HashMap<Integer, String> atlCalendarios = new HashMap<Integer, String>();
		Cursor cursor = null;
		try{
			ContentResolver contentResolver = context.getContentResolver();
					
			Uri uri = null;
			String q_id = null;
			String q_displayName = null;
			String q_selected = null;
			// The same three columns go by different names: VISIBLE on newer APIs and "selected"
			// on older ones.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				uri = Calendars.CONTENT_URI;
				q_id = Calendars._ID;
				q_displayName = Calendars.CALENDAR_DISPLAY_NAME;
				q_selected = Calendars.VISIBLE;

			}else{
				

				if(android.os.Build.VERSION.SDK_INT<= Build.VERSION_CODES.ECLAIR_MR1){
					uri = Uri.parse("content://calendar/calendars");
				}else{
					uri = Uri.parse("content://com.android.calendar/calendars"); 
				}
				
				q_id = "_id";
				q_displayName = "displayName";
				q_selected = "selected";

			}
		    
		    
		    cursor = contentResolver.query(uri, new String[]{ q_id, q_displayName, q_selected }, null, null, null);
		    
		    while (cursor != null && cursor.moveToNext()) {
		    	String  _id = cursor.getString(0);
		    	String displayName = cursor.getString(1);
		    	// Only logged; calendars are not filtered by it, so hidden ones are returned too.
		    	Boolean selected = !cursor.getString(2).equals("0");

				// Ids are read as strings and parsed. A repeated id would overwrite the earlier
				// name.
				atlCalendarios.put(Integer.parseInt(_id), displayName);
		    	Log.d(logTag,"Id: " + _id + " Display Name: " + displayName + " Selected: " + selected);
		    }
		} catch (Exception ex) {
			Log.e(logTag,"Error obteniendo calendarios",ex);
			atlCalendarios = new HashMap<Integer, String>();
		} finally {
			if (cursor != null) cursor.close();
		}
		return atlCalendarios;
	}
	

	/**
	 * One grid cell: the day-of-month number and one of the FLAG_DIA_* values.
	 */
	public static class AtlDia{
		private int dia;
		private int flag;
		
		public AtlDia(int unDia, int unFlag) {
			dia = unDia;
			flag = unFlag;
		}
		public int getDia(){
			return dia;
		}
		public int getFlag(){
			return flag;
		}
	}
	
	/**
	 * Read-only holder for one event row, with start and end converted to Date.
	 */
	public static class AtlEvent{
		private String title;
		private String description;
		private Date begin;
		private Date end;
				
		public AtlEvent(String title, String description, Date begin, Date end) {
			super();
			this.title = title;
			this.description = description;
			this.begin = begin;
			this.end = end;
		}

		public String getTitulo(){
			return title;
		}
		public String getDescripcion(){
			return description;
		}
		public Date getInicio(){
			return begin;
		}
		public Date getFin(){
			return end;
		}
	}
}

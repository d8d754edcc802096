/*
 * Checks AtlCalendarUtil's month grid and its calls to the calendar provider. getDataMonth returns
 * rows of weeks whose cells carry a day number and a flag, checked here for a fixed month, a month
 * a year ahead and the current one. The provider test installs the platform CalendarProvider,
 * subclassed to keep every cursor it returns, inserts a calendar, adds events through the utility
 * and reads them back, then checks that each cursor handed out was closed.
 */
package es.qualavex.libraries.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.text.format.DateUtils;

import com.android.providers.calendar.CalendarProvider;

import es.qualavex.libraries.utils.AtlCalendarUtil.AtlDia;
import es.qualavex.libraries.utils.AtlCalendarUtil.AtlEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AtlCalendarUtilTest {

	private static String row(AtlDia[] week) {
		StringBuilder text = new StringBuilder();
		// Each cell written as day/flag, cells separated by spaces.
		for (AtlDia dia : week) text.append(dia.getDia()).append('/').append(dia.getFlag()).append(' ');
		return text.toString().trim();
	}

	@Test
	public void monthGridFlagsTheDaysAroundTheMonth() {
		// February 2024 starts on a Thursday and has 29 days; 0 previous month, 1 past, 4 next month.
		AtlDia[][] febrero = AtlCalendarUtil.getDataMonth(2024, 2, Calendar.MONDAY);
		assertEquals(6, febrero.length);
		assertEquals("29/0 30/0 31/0 1/1 2/1 3/1 4/1", row(febrero[0]));
		// The 29 days fill four cells of row 0, three full weeks and four cells of row 4; the rest
		// of row 4 and all of row 5 belong to the next month.
		assertEquals("26/1 27/1 28/1 29/1 1/4 2/4 3/4", row(febrero[4]));
		assertEquals("4/4 5/4 6/4 7/4 8/4 9/4 10/4", row(febrero[5]));
		// The same month a year ahead of now is all future (3); Sunday as first day shifts it.
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		AtlDia[][] futuro = AtlCalendarUtil.getDataMonth(next, 6, Calendar.SUNDAY);
		for (AtlDia[] week : futuro) {
			for (AtlDia dia : week) assertTrue(dia.getFlag() == 0 || dia.getFlag() == 3 || dia.getFlag() == 4);
		}

		// The current month: today 2, before it 1, after it 3.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int todays = 0;
		for (AtlDia[] week : AtlCalendarUtil.getDataMonth()) {
			for (AtlDia dia : week) {
				// Cells of the neighbouring months are skipped, so only this month's days are
				// compared with today.
				if (dia.getFlag() == 0 || dia.getFlag() == 4) continue;
				assertEquals(dia.getDia() < today ? 1 : dia.getDia() == today ? 2 : 3, dia.getFlag());
				if (dia.getFlag() == 2) todays++;
			}
		}
		assertEquals(1, todays);
	}

	/** The calendar provider, keeping each cursor that it hands out. */
	public static class KeptCursorsProvider extends CalendarProvider {
		/**
		 * Filled in query order, so every cursor the utility asked for can be checked for closing
		 * afterwards.
		 */
		final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			cursors.add(cursor);
			return cursor;
		}
	}

	@Test
	public void eventsGoThroughTheCalendarProvider() {
		KeptCursorsProvider provider = Robolectric.setupContentProvider(KeptCursorsProvider.class, CalendarContract.AUTHORITY);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContentValues calendar = new ContentValues();
		calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Consultas");
		calendar.put(Calendars.VISIBLE, 1);
		// The new calendar's id is the last segment of the returned URI.
		int id = Integer.parseInt(activity.getContentResolver().insert(Calendars.CONTENT_URI, calendar).getLastPathSegment());

		Map<Integer, String> calendars = AtlCalendarUtil.getCalendars(activity);
		// Maps each calendar's id to its display name.
		assertEquals(Map.of(id, "Consultas"), calendars);

		long fecha = 1_700_000_000_000L;
		long hora = DateUtils.HOUR_IN_MILLIS;
		// Revisión sits an hour after fecha, Analítica starts six days earlier and ends at fecha,
		// and Lejos starts eight days later.
		assertTrue(AtlCalendarUtil.addEvent(activity, fecha + hora, fecha + 2 * hora, "Revisión", "Niveles de VPA", id));
		assertTrue(AtlCalendarUtil.addEvent(activity, fecha - 6 * DateUtils.DAY_IN_MILLIS, fecha, "Analítica", "", id));
		assertTrue(AtlCalendarUtil.addEvent(activity, fecha + 8 * DateUtils.DAY_IN_MILLIS, fecha + 9 * DateUtils.DAY_IN_MILLIS, "Lejos", "", id));
		// An event of another calendar in the same week.
		assertTrue(AtlCalendarUtil.addEvent(activity, fecha, fecha + hora, "Ajena", "", id + 1));

		List<AtlEvent> events = AtlCalendarUtil.getEvents(activity, id, fecha);
		// For fecha, Lejos is not returned and Ajena belongs to another calendar; Revisión comes
		// first although Analítica starts earlier.
		assertEquals(2, events.size());
		assertEquals("Revisión", events.get(0).getTitulo());
		assertEquals("Niveles de VPA", events.get(0).getDescripcion());
		assertEquals(fecha + hora, events.get(0).getInicio().getTime());
		assertEquals(fecha + 2 * hora, events.get(0).getFin().getTime());
		assertEquals("Analítica", events.get(1).getTitulo());
		assertEquals("Ajena", AtlCalendarUtil.getEvents(activity, id + 1, fecha).get(0).getTitulo());
		// Three queries reached the provider over these calls, and each of their cursors was
		// closed.
		assertEquals(3, provider.cursors.size());
		for (Cursor cursor : provider.cursors) assertTrue(cursor.isClosed());

		AtlCalendarUtil.launchAddEvent(activity);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("vnd.android.cursor.item/event", edit.getType());
	}
}

/*
 * Plain JUnit test, with no Robolectric runner, of the per-type config store in AtlApplication.
 * One tag holds an int, a long, a string, a boolean and an object at once, and none of them
 * overwrites another. Unset tags read back as -1, -1L, an empty string, false and null.
 */
package es.qualavex.libraries.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AtlApplicationTest {

	@Test
	public void valuesAreKeptPerTypeWithDefaultsForUnsetTags() {
		// Created directly with new, outside any Android runner.
		AtlApplication app = new AtlApplication();
		Object o = new Object();
		app.setIntConfigValue("tag", 7);
		app.setLongConfigValue("tag", 8L);
		app.setStringConfigValue("tag", "siete");
		app.setBooleanConfigValue("tag", true);
		app.setObjectConfigValue("tag", o);

		assertEquals(7, app.getIntConfigValue("tag"));
		assertEquals(8L, app.getLongConfigValue("tag"));
		assertEquals("siete", app.getStringConfigValue("tag"));
		assertTrue(app.getBooleanConfigValue("tag"));
		assertSame(o, app.getObjectConfigValue("tag"));

		assertEquals(-1, app.getIntConfigValue("otro"));
		assertEquals(-1L, app.getLongConfigValue("otro"));
		assertEquals("", app.getStringConfigValue("otro"));
		assertFalse(app.getBooleanConfigValue("otro"));
		assertNull(app.getObjectConfigValue("otro"));
	}
}

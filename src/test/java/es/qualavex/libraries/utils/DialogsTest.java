/*
 * Checks the two dialog wrappers on a Robolectric activity, reaching the real dialog through
 * ShadowDialog.getLatestDialog. AtlProgressDialog shows itself when constructed, while
 * AtlDialogManagerUtil keeps at most one loading dialog showing at a time.
 */
package es.qualavex.libraries.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void progressDialogShowsHidesAndDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AtlProgressDialog dialog = new AtlProgressDialog(activity, "Cargando datos");
		// The constructor already shows the dialog, so no show() call comes first.
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("Cargando datos", shadowOf((ProgressDialog) shown).getMessage().toString());

		dialog.hide();
		// hide takes effect only after the main looper runs, so the looper is idled before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing());
		// After hide, show brings back the same dialog object.
		dialog.show();
		assertTrue(shown.isShowing());
		dialog.dismiss();
		assertFalse(shown.isShowing());
	}

	@Test
	public void loadingDialogIsNotStacked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AtlDialogManagerUtil manager = new AtlDialogManagerUtil(activity);
		manager.showDialogCargando("Cargando");
		Dialog first = ShadowDialog.getLatestDialog();
		// A second call while a dialog is showing adds no new dialog, so the latest one is still
		// the first.
		manager.showDialogCargando("Otra vez");
		assertSame(first, ShadowDialog.getLatestDialog());
		assertTrue(first.isShowing());

		manager.hideDialogCargando();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(first.isShowing());
		manager.showDialogCargando("De nuevo");
		// Once the first dialog is hidden, the next call builds a new one.
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}

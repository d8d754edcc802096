/*
 * Drives the app's screens one at a time over the bundled medicine database. Each screen is
 * started by Robolectric from an Intent carrying "titulo", "nombre" and "id". Its list rows are
 * then read, and taps are simulated that capture the next Intent through the activity shadow.
 * Screens never actually chain, because each captured Intent is only inspected and the next screen
 * is built anew. Two tests edit the database and close it so that the restarted screen reopens the
 * file and sees the change.
 */
package ifa.simed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ifa.simed.com.util.AtlCustomTextView;
import ifa.simed.com.util.AtlDataBaseManager;
import ifa.simed.com.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The medicine screens, started and tapped through as on a phone, over the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs create, start and resume, so views and adapters are ready when the screen
		// is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent medicine(Class<?> screen, String titulo, String nombre, int id) {
		// The component is named explicitly so the Intent matches the screen being built.
		return new Intent().setClassName("ifa.simed.com", screen.getName()).putExtra("titulo", titulo)
				.putExtra("nombre", nombre).putExtra("id", id);
	}

	/** Each row of the screen's list as its texts joined by " | ". */
	private static List<String> rows(Activity activity) {
		ListView list = activity.findViewById(R.id.listview_main);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter directly, so rows that would be off screen are
			// included too.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.textViewName)).getText());
			for (int id : new int[] { R.id.textViewValor, R.id.textViewLcm }) {
				// The value and LCM cells exist only in some row layouts and missing ones are
				// skipped, so list-only screens give just the name. A FAE row gives, for example,
				// "VPA (Ácido valproico) | ↓ | ↑".
				if (row.findViewById(id) != null) text.append(" | ").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(text.toString());
		}
		return rows;
	}

	private static Intent tapRow(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.listview_main);
		// The position is passed as the item id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// This returns the next Intent the activity started, or null if it started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void medicineListShowsAllButTheLastTwoAndOpensTheMenu() {
		MainActivity main = start(MainActivity.class, new Intent());
		// The bundled database holds seven medicines, but only the first five are listed.
		assertEquals(List.of("CBZ (Carbamazepina)", "VPA (Ácido valproico)", "LTG (Lamotrigina)",
				"LEV (Levetiracetam)", "TPM (Topiramato)"), rows(main));

		// The second row leads to the popup with its full title, its short name and its id of 2.
		Intent popup = tapRow(main, 1);
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("VPA (Ácido valproico)", popup.getStringExtra("titulo"));
		assertEquals("VPA", popup.getStringExtra("nombre"));
		assertEquals(2, popup.getIntExtra("id", 0));
	}

	@Test
	public void menuOpensEachScreenWithItsExtrasAndFinishes() {
		Class<?>[] screens = { InteraccionFaeActivity.class, InteraccionTipoNormActivity.class, MoleculaActivity.class };
		int[] buttons = { R.id.boton1, R.id.boton2, R.id.boton3 };
		// Each round starts a fresh popup because every tap finishes the popup it came from.
		for (int i = 0; i < 3; i++) {
			PopupActivity popup = start(PopupActivity.class, medicine(PopupActivity.class, "CBZ (Carbamazepina)", "CBZ", 1));
			assertEquals("CBZ (Carbamazepina)", ((TextView) popup.findViewById(R.id.textViewMedicamento)).getText().toString());

			Intent next = tap(popup, buttons[i]);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(1, next.getIntExtra("id", 0));
			// Only the molecule screen, on the third button, gets no title or name, since it is
			// opened from the id alone.
			assertEquals(i < 2 ? "CBZ (Carbamazepina)" : null, next.getStringExtra("titulo"));
			assertEquals(i < 2 ? "CBZ" : null, next.getStringExtra("nombre"));
			assertTrue(popup.isFinishing());
		}
	}

	@Test
	public void faeInteractionsPairEachValueWithTheValueBack() throws Exception {
		Activity fae = start(InteraccionFaeActivity.class, medicine(InteraccionFaeActivity.class, "CBZ (Carbamazepina)", "CBZ", 1));
		assertEquals("CBZ (Carbamazepina)", ((TextView) fae.findViewById(R.id.textViewName)).getText().toString());
		assertEquals(List.of("VPA (Ácido valproico) | ↓ | ↑", "LTG (Lamotrigina) | ↓ | =", "LEV (Levetiracetam) | = | =",
				"TPM (Topiramato) | ↓ | ="), rows(fae));

		// Each value back stays with its own medicine when one is missing.
		SQLiteDatabase db = AtlDataBaseManager.getDatabase(fae, Constants.BD_NAME);
		// This deletes the reverse pair 2→1, which is VPA's value back towards the screen's
		// medicine.
		db.execSQL("DELETE FROM interaccionFaeFae WHERE idFaeA = ? AND idFaeB = ?", new Object[] { 2, 1 });
		// Closing the database makes the restarted screen reopen it and see the deletion.
		AtlDataBaseManager.closeDatabase(Constants.BD_NAME);
		fae = start(InteraccionFaeActivity.class, medicine(InteraccionFaeActivity.class, "CBZ (Carbamazepina)", "CBZ", 1));
		// VPA's last cell is now empty, and the other rows keep their own values instead of
		// shifting up.
		assertEquals(List.of("VPA (Ácido valproico) | ↓ | ", "LTG (Lamotrigina) | ↓ | =", "LEV (Levetiracetam) | = | =",
				"TPM (Topiramato) | ↓ | ="), rows(fae));
	}

	@Test
	public void interactionTypesInTableOrderOpenTheirInteractions() {
		Activity tipos = start(InteraccionTipoNormActivity.class, medicine(InteraccionTipoNormActivity.class, "VPA (Ácido valproico)", "VPA", 2));
		// Types are listed in table order, not alphabetically.
		assertEquals(List.of("Anticonceptivos orales", "Anticoagulantes", "Antidepresivos"), rows(tipos));

		// Tapping a row opens that type's interactions and passes the type name along with the
		// title and name.
		Intent norm = tapRow(tipos, 1);
		assertEquals(InteraccionNormActivity.class.getName(), norm.getComponent().getClassName());
		assertEquals("Anticoagulantes", norm.getStringExtra("tipo"));
		assertEquals("VPA (Ácido valproico)", norm.getStringExtra("titulo"));
		assertEquals("VPA", norm.getStringExtra("nombre"));
	}

	@Test
	public void interactionsOfOneTypeShowTheMedicineColumnAndLcm() throws Exception {
		// The id is 0 here. Rows come from the column named by the "nombre" extra, limited to the
		// type given in "tipo".
		Activity norm = start(InteraccionNormActivity.class, medicine(InteraccionNormActivity.class, "VPA (Ácido valproico)", "VPA", 0)
				.putExtra("tipo", "Anticoagulantes"));
		assertEquals("VPA (Ácido valproico)", ((TextView) norm.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("Anticoagulantes", ((TextView) norm.findViewById(R.id.textViewInteraccion)).getText().toString());
		// Each row reads interacting drug | the medicine's own column | LCM column.
		assertEquals(List.of("Warfarina | ↑ | =", "Apixabán | = | ?"), rows(norm));

		// The LCM cell shows its value even where the medicine's own cell is empty.
		SQLiteDatabase db = AtlDataBaseManager.getDatabase(norm, Constants.BD_NAME);
		db.execSQL("UPDATE interaccionesNor SET VPA = NULL, LCM = ? WHERE nombre = ?", new Object[] { "↓", "Warfarina" });
		AtlDataBaseManager.closeDatabase(Constants.BD_NAME);
		norm = start(InteraccionNormActivity.class, medicine(InteraccionNormActivity.class, "VPA (Ácido valproico)", "VPA", 0)
				.putExtra("tipo", "Anticoagulantes"));
		// The empty middle cell leaves two spaces between the separators.
		assertEquals(List.of("Warfarina |  | ↓", "Apixabán | = | ?"), rows(norm));
	}

	@Test
	public void moleculeShowsItsImageAndFieldsAndOpensWithoutAnImage() {
		// The molecule screen is opened from the id alone.
		Activity molecula = start(MoleculaActivity.class, new Intent().putExtra("id", 1));
		assertEquals("CBZ (Carbamazepina)", ((TextView) molecula.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("C15H12N2O", ((TextView) molecula.findViewById(R.id.textViewMoleculaName)).getText().toString());
		assertEquals("400-1200 mg/día", ((TextView) molecula.findViewById(R.id.textViewDosis)).getText().toString());
		assertEquals("Oral", ((TextView) molecula.findViewById(R.id.textViewRuta)).getText().toString());
		ImageView image = molecula.findViewById(R.id.imageViewMolecula);
		// The image is the drawable resource that belongs to the medicine.
		assertEquals(R.drawable.cbz, shadowOf(image.getDrawable()).getCreatedFromResId());

		// Medicine 5 has no image, so the view stays without a drawable while the screen still
		// opens.
		Activity sinImagen = start(MoleculaActivity.class, new Intent().putExtra("id", 5));
		assertEquals("TPM (Topiramato)", ((TextView) sinImagen.findViewById(R.id.textViewName)).getText().toString());
		assertNull(((ImageView) sinImagen.findViewById(R.id.imageViewMolecula)).getDrawable());
	}

	@Test
	public void infoButtonsOpenTheLegend() {
		Activity fae = start(InteraccionFaeActivity.class, medicine(InteraccionFaeActivity.class, "CBZ (Carbamazepina)", "CBZ", 1));
		Activity norm = start(InteraccionNormActivity.class, medicine(InteraccionNormActivity.class, "CBZ (Carbamazepina)", "CBZ", 0)
				.putExtra("tipo", "Antidepresivos"));
		for (Activity screen : new Activity[] { fae, norm }) {
			// The info button of both screens opens the legend, and its Intent is then used to
			// build the legend screen.
			Intent legend = tap(screen, R.id.boton_info);
			assertEquals(LeyendaActivity.class.getName(), legend.getComponent().getClassName());
			Activity leyenda = start(LeyendaActivity.class, legend);
			List<String> texts = new ArrayList<String>();
			// The whole view tree is walked, because the legend's texts sit in nested layouts.
			collectTexts(leyenda.getWindow().getDecorView(), texts);
			assertTrue(texts.contains(leyenda.getString(R.string.leyenda_texto_valor_1)));
			assertTrue(texts.contains("↓"));
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	@Test
	public void webButtonsOfEveryScreenOpenTheirLinks() {
		// All five screens share the two link buttons, so each is started with just enough extras
		// to open.
		Activity[] screens = { start(MainActivity.class, new Intent()),
				start(InteraccionFaeActivity.class, medicine(InteraccionFaeActivity.class, "t", "CBZ", 1)),
				start(InteraccionTipoNormActivity.class, medicine(InteraccionTipoNormActivity.class, "t", "CBZ", 1)),
				start(InteraccionNormActivity.class, medicine(InteraccionNormActivity.class, "t", "CBZ", 1).putExtra("tipo", "Antidepresivos")),
				start(MoleculaActivity.class, new Intent().putExtra("id", 1)) };
		for (Activity screen : screens) {
			// Both taps happen first, and each one consumes its own Intent from the shadow's
			// queue.
			Intent left = tap(screen, R.id.boton_izquierdo);
			Intent right = tap(screen, R.id.boton_derecho);
			assertEquals(Intent.ACTION_VIEW, left.getAction());
			assertEquals("http://www.laboratorio.example", left.getDataString());
			assertEquals(Intent.ACTION_VIEW, right.getAction());
			assertEquals("http://portal-salud.example", right.getDataString());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headingIsDrawnWithTheGradientOfItsLayout() {
		Activity tipos = start(InteraccionTipoNormActivity.class, medicine(InteraccionTipoNormActivity.class, "IIIII", "CBZ", 1));
		AtlCustomTextView heading = tipos.findViewById(R.id.textViewName);
		// These are the start and end colours of the text gradient and the shadow colour, read
		// back as the layout sets them.
		assertEquals(0xffffffff, heading.getTextColorFrom());
		assertEquals(0xffbbdefb, heading.getTextColorTo());
		assertTrue(heading.isShadow());
		assertEquals(0xff000000, heading.getShadowColor());

		// The 200×100 canvas starts fully transparent, so any pixel with non-zero alpha was drawn
		// by the heading.
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		heading.draw(new Canvas(bitmap));
		int drawn = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) drawn++;
			}
		}
		assertTrue("heading drew nothing", drawn > 0);
		// Styled text draws too.
		heading.setText(Html.fromHtml("<b>CBZ</b>"));
		// There is no check here, so the test only requires that drawing styled text does not
		// throw.
		heading.draw(new Canvas(bitmap));
	}
}

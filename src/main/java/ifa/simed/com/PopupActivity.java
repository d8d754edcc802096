/*
 * Menu for one drug: it receives the title, name and id chosen in MainActivity, shows the title,
 * and each of three buttons opens a follow-up screen. The first two pass all three values to the
 * interaction list and the interaction-type list; the third passes only the id to the detail
 * screen.
 */
package ifa.simed.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PopupActivity extends Activity implements View.OnClickListener {

	String sDescripcion = "";
	Button boton1, boton2, boton3;
	TextView textViewMedicamento;
	String titulo, nombre;
	int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; it hides the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_popup);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		/** Recogemos datos extras **/
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		titulo = extras.getString("titulo");
		nombre = extras.getString("nombre");
		id = extras.getInt("id");

		// Must run after the extras are read, since it displays titulo.
		cargarControles();

	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void cargarControles() {

		// Título
		textViewMedicamento = (TextView) findViewById(R.id.textViewMedicamento);
		textViewMedicamento.setText(titulo);

		// Botones
		boton1 = (Button) findViewById(R.id.boton1);
		boton2 = (Button) findViewById(R.id.boton2);
		boton3 = (Button) findViewById(R.id.boton3);

		boton1.setOnClickListener(this);
		boton2.setOnClickListener(this);
		boton3.setOnClickListener(this);
	}

	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.boton1:
			intent = new Intent(getApplicationContext(), InteraccionFaeActivity.class);
			intent.putExtra("titulo", titulo);
			intent.putExtra("nombre", nombre);
			intent.putExtra("id", id);

			startActivity(intent);
			// finish closes this menu, so Back from the opened screen skips it and returns to the
			// drug list.
			finish();
			break;
		case R.id.boton2:

			intent = new Intent(getApplicationContext(), InteraccionTipoNormActivity.class);
			intent.putExtra("titulo", titulo);
			intent.putExtra("nombre", nombre);
			intent.putExtra("id", id);

			startActivity(intent);
			finish();
			break;
		case R.id.boton3:

			intent = new Intent(getApplicationContext(), MoleculaActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			// Only the id is forwarded; the detail screen reloads everything else from DAO.
			finish();
			break;
		}
	}
}

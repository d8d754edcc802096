/*
 * Detail screen for one drug: it reloads the drug from DAO by the id extra, picks a drawable named
 * after the drug's image field, and fills the heading and seven text views from the drug's
 * getters. The two header buttons open web pages in the browser.
 */
package ifa.simed.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ifa.simed.com.util.DAO;
import ifa.simed.com.util.MedicamentoItem;

public class MoleculaActivity extends Activity implements View.OnClickListener {

	/** Layouts **/
	ImageView izq, der;

	/** Variables **/
	MedicamentoItem medicamento;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; it hides the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_molecula);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		/** Recogemos datos extras **/
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// Only the id extra is read, and PopupActivity passes it; the getters below need DAO to
		// return a drug for that id.
		medicamento = DAO.getMedicamentoPorId(getApplicationContext(), extras.getInt("id"));

		/** Preparamos imagen **/
		String moleculaImg = medicamento.getImagen().toLowerCase();
		// replaceAll takes a regular expression, where the dot matches any character;
		// "molecula.png" becomes "molecula".
		moleculaImg = moleculaImg.replaceAll(".png", "");
		// getIdentifier turns the name into a drawable id at run time and returns 0 when no
		// drawable has that name.
		int drawableResourceId = getResources().getIdentifier(moleculaImg, "drawable",
				this.getPackageName());

		/** Asignamos imagen **/
		ImageView imagenMolecula = (ImageView) findViewById(R.id.imageViewMolecula);
		imagenMolecula.setImageResource(drawableResourceId);

		/** Cargamos datos **/
		TextView textViewName = (TextView) findViewById(R.id.textViewName);
		// Same "name (long name)" heading format that MainActivity builds for the popup title.
		textViewName.setText(medicamento.getNombre() + " (" + medicamento.getNombre_largo() + ")");

		TextView textViewMoleculaName = (TextView) findViewById(R.id.textViewMoleculaName);
		textViewMoleculaName.setText(medicamento.getFormula());

		TextView textViewIndicacion = (TextView) findViewById(R.id.textViewIndicacion);
		textViewIndicacion.setText(medicamento.getIndicacion());

		TextView textViewDosis = (TextView) findViewById(R.id.textViewDosis);
		textViewDosis.setText(medicamento.getDosis());

		TextView textViewMecanismo = (TextView) findViewById(R.id.textViewMecanismo);
		textViewMecanismo.setText(medicamento.getMecanismo());

		TextView textViewMetabolismo = (TextView) findViewById(R.id.textViewMetabolismo);
		textViewMetabolismo.setText(medicamento.getMetabolismo());

		TextView textViewUnion = (TextView) findViewById(R.id.textViewUnion);
		textViewUnion.setText(medicamento.getUnion());

		TextView textViewRuta = (TextView) findViewById(R.id.textViewRuta);
		textViewRuta.setText(medicamento.getRuta());

		/** Botones **/
		izq = (ImageView) findViewById(R.id.boton_izquierdo);
		der = (ImageView) findViewById(R.id.boton_derecho);

		/** Botones **/
		izq.setOnClickListener(this);
		der.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent intent;

		switch (v.getId()) {
		case R.id.boton_izquierdo:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.laboratorio.example"));
			startActivity(intent);
			break;
		case R.id.boton_derecho:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal-salud.example"));
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the fade again as this screen leaves.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}

/*
 * Lists the interactions of one type for one drug. It takes the title, drug name and type from its
 * extras, shows the title and the type as headings, and asks DAO for the rows matching that type
 * and name. The rows are shown read-only through a NormListAdapter, and the header buttons open
 * two web pages or the legend screen.
 */
package ifa.simed.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ifa.simed.com.util.DAO;
import ifa.simed.com.util.InteraccionNormItem;
import ifa.simed.com.util.NormListAdapter;

import java.util.ArrayList;

public class InteraccionNormActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** Layouts **/
	ListView listview_main;
	ImageView izq, der, info;
	ArrayList<InteraccionNormItem> itemsInteraccionNorm;

	/** Recogemos datos extras **/
	String titulo, nombre, tipo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; it hides the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_interaccionnorm);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		/** Recogemos datos extras **/
		Intent i = getIntent();
		// Requires extras; InteraccionTipoNormActivity supplies titulo, nombre and tipo, where
		// tipo is the name of the type tapped there.
		Bundle extras = i.getExtras();
		titulo = extras.getString("titulo");
		nombre = extras.getString("nombre");
		tipo = extras.getString("tipo");

		/** Botones **/
		izq = (ImageView) findViewById(R.id.boton_izquierdo);
		der = (ImageView) findViewById(R.id.boton_derecho);
		info = (ImageView) findViewById(R.id.boton_info);

		/** Botones **/
		izq.setOnClickListener(this);
		der.setOnClickListener(this);
		info.setOnClickListener(this);

		/** Listview **/
		listview_main = (ListView) findViewById(R.id.listview_main);
		// No item listener is set, so the rows only display.
		listview_main.setClickable(false);

		/** Cargamos datos **/
		TextView textViewName = (TextView) findViewById(R.id.textViewName);
		textViewName.setText(titulo);

		TextView textViewInteraccion = (TextView) findViewById(R.id.textViewInteraccion);
		textViewInteraccion.setText(tipo);

		/** Cargamos datos **/
		cargarList();
	}

	private void cargarList() {

		// tipo and nombre together select the rows; getString yields null for any key the intent
		// lacked.
		itemsInteraccionNorm = DAO.getInteraccionesNorPorTipoYFae(getApplicationContext(), tipo,
				nombre);

		NormListAdapter adapter = new NormListAdapter(this, listview_main, R.layout.item_list_norm,
				itemsInteraccionNorm, false);
		listview_main.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
		case R.id.boton_info:
			// Opens the legend screen on top of this one, so Back returns here.
			intent = new Intent(getApplicationContext(), LeyendaActivity.class);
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

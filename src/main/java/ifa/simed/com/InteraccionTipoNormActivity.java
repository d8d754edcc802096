/*
 * Middle step for one drug: it shows the drug's title and lists every interaction type that DAO
 * returns. Tapping a type opens InteraccionNormActivity with that type's name plus the title and
 * drug name received here, so the next screen can query by the type and drug pair. The two header
 * buttons open web pages in the browser.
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
import ifa.simed.com.util.TipoNormItem;
import ifa.simed.com.util.TipoNormListAdapter;

import java.util.ArrayList;

public class InteraccionTipoNormActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** Layouts **/
	ListView listview_main;
	ImageView izq, der;
	ArrayList<TipoNormItem> itemsInteraccionesNorm;

	/** Recogemos datos extras **/
	String titulo, nombre, tipo;
	int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; it hides the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_interacciontiponorm);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		/** Recogemos datos extras **/
		Intent i = getIntent();
		// Requires extras; titulo and nombre are kept to be forwarded on each row tap.
		Bundle extras = i.getExtras();
		titulo = extras.getString("titulo");
		nombre = extras.getString("nombre");
		id = extras.getInt("id");

		/** Cargamos datos **/
		TextView textViewName = (TextView) findViewById(R.id.textViewName);
		textViewName.setText(titulo);

		/** Botones **/
		izq = (ImageView) findViewById(R.id.boton_izquierdo);
		der = (ImageView) findViewById(R.id.boton_derecho);

		/** Botones **/
		izq.setOnClickListener(this);
		der.setOnClickListener(this);

		/** Listview **/
		listview_main = (ListView) findViewById(R.id.listview_main);
		// Unlike the interaction lists, rows here are tappable and routed to onItemClick.
		listview_main.setOnItemClickListener(this);

		/** Cargamos datos **/
		cargarList();
	}

	private void cargarList() {

		// The call takes only the context, so the same types are listed for every drug.
		itemsInteraccionesNorm = DAO.getTipoInteraccionesNor(getApplicationContext());

		TipoNormListAdapter adapter = new TipoNormListAdapter(this, listview_main,
				R.layout.item_list, itemsInteraccionesNorm, false);
		listview_main.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(getApplicationContext(), InteraccionNormActivity.class);
		intent.putExtra("titulo", titulo);
		// position indexes the same list handed to the adapter, so tapping the third row sends the
		// name of element 2; this holds only while the list is left unchanged after setAdapter.
		intent.putExtra("tipo", itemsInteraccionesNorm.get(position).getNombre());
		intent.putExtra("nombre", nombre);
		startActivity(intent);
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
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}

/*
 * Shows the interaction list for one drug, picked by the id extra that PopupActivity passes, under
 * that drug's title. onCreate reads the extras, binds the title, the list and three header
 * buttons, then calls cargarList, which loads rows from DAO and shows them through a
 * NormListAdapter. The header buttons open two fixed web pages in the browser or the legend
 * screen.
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

public class InteraccionFaeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** Layouts **/
	ListView listview_main;
	ImageView izq, der, info;
	ArrayList<InteraccionNormItem> itemsInteraccionesFae;

	/** Recogemos datos extras **/
	String titulo, nombre;
	int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws; this one
		// hides the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_interaccionfae);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		/** Recogemos datos extras **/
		Intent i = getIntent();
		// The launching intent must carry extras, since getExtras returns null otherwise and the
		// reads below fail; a missing id reads as 0.
		Bundle extras = i.getExtras();
		titulo = extras.getString("titulo");
		nombre = extras.getString("nombre");
		id = extras.getInt("id");

		/** Cargamos datos **/
		TextView textViewName = (TextView) findViewById(R.id.textViewName);
		textViewName.setText(titulo);

		/** Listview **/
		listview_main = (ListView) findViewById(R.id.listview_main);
		// Rows are for reading only: clickability is off and no item listener is set on this list.
		listview_main.setClickable(false);

		/** Botones **/
		izq = (ImageView) findViewById(R.id.boton_izquierdo);
		der = (ImageView) findViewById(R.id.boton_derecho);
		info = (ImageView) findViewById(R.id.boton_info);

		/** Botones **/
		izq.setOnClickListener(this);
		der.setOnClickListener(this);
		info.setOnClickListener(this);

		/** Cargamos datos **/
		cargarList();
	}

	private void cargarList() {

		// Uses the id read in onCreate, so cargarList must run after the extras are stored.
		itemsInteraccionesFae = DAO.getInteraccionesFaeFaeRelacionalBD(getApplicationContext(), id);

		/** Quitamos los dos últimos items de la lista **/
		itemsInteraccionesFae.remove(itemsInteraccionesFae.size() - 1);
		// Two removals drop the two trailing entries, so five loaded rows show as three; the
		// result must hold at least two items, or size() - 1 reaches -1 and remove throws.
		itemsInteraccionesFae.remove(itemsInteraccionesFae.size() - 1);

		NormListAdapter adapter = new NormListAdapter(this, listview_main, R.layout.item_list_norm,
				itemsInteraccionesFae, false);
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
			intent = new Intent(getApplicationContext(), LeyendaActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the same fade used on entry as this screen leaves.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}

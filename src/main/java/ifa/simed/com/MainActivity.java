/*
 * Lists the drugs loaded from DAO, minus the last two, through a MedListAdapter. Tapping a drug
 * opens PopupActivity with its display title, short name and id, which the later screens use to
 * load interactions and details. The two header buttons open web pages in the browser.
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

import ifa.simed.com.util.DAO;
import ifa.simed.com.util.MedListAdapter;
import ifa.simed.com.util.MedicamentoItem;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** Layouts **/
	ListView listview_main;
	ImageView izq, der;
	ArrayList<MedicamentoItem> itemsMedicamentos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; it hides the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		/** Listview **/
		listview_main = (ListView) findViewById(R.id.listview_main);
		listview_main.setOnItemClickListener(this);

		/** Botones **/
		izq = (ImageView) findViewById(R.id.boton_izquierdo);
		der = (ImageView) findViewById(R.id.boton_derecho);

		/** Botones **/
		izq.setOnClickListener(this);
		der.setOnClickListener(this);

		/** Cargamos datos **/
		cargarList();
	}

	private void cargarList() {

		itemsMedicamentos = DAO.getMedicamentos(getApplicationContext());

		/** Quitamos los dos últimos items de la lista **/
		itemsMedicamentos.remove(itemsMedicamentos.size() - 1);
		// Drops the two trailing drugs; the query must return at least two, or size() - 1 reaches
		// -1 and remove throws.
		itemsMedicamentos.remove(itemsMedicamentos.size() - 1);

		MedListAdapter adapter = new MedListAdapter(this, listview_main, R.layout.item_list,
				itemsMedicamentos, false);
		listview_main.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), PopupActivity.class);
		// The title is the name, a space, then the long name in brackets: "A" and "B" give "A
		// (B)". position matches the trimmed list because that same list backs the adapter.
		intent.putExtra("titulo", itemsMedicamentos.get(position).getNombre() + " ("
				+ itemsMedicamentos.get(position).getNombre_largo() + ")");
		intent.putExtra("nombre", itemsMedicamentos.get(position).getNombre());
		// The id extra is what the detail screen uses to reload the drug from DAO.
		intent.putExtra("id", itemsMedicamentos.get(position).getId());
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
}

/*
 * Shows a list of MedicamentoItem objects in a ListView, one inflated row per item, and fills only
 * the name field with the short and long names. Each constructor stores the given list itself and
 * registers the adapter as the ListView's scroll listener, whose callbacks do nothing. getView
 * reuses the recycled row when the ListView supplies one and applies the optional typeface set
 * through setTypeface.
 */
package ifa.simed.com.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ifa.simed.com.R;

import java.util.ArrayList;
import java.util.List;

public class MedListAdapter extends BaseAdapter implements  AbsListView.OnScrollListener{
	private Context context;
	private int modelLayoutID;
	private LayoutInflater mInflater;
	private ListView listView;

	private String LOG_TAG="AtlListAdapter";
	
	private List<MedicamentoItem> items =new ArrayList<MedicamentoItem>();
	private boolean mBusy = false;
	private boolean useImageCache =false;
	private  int idViewName = R.id.textViewName;
	private  int idViewDescription= R.id.textViewDescription;
	private  int idViewPhoto= R.id.imageViewPhoto;
	private  int idViewIcon= R.id.imageViewIcon;
	
	private  int maxHilosDoInBackground = 25;
	private  int  hilosDoInBackground = 0;
	private Typeface typeface;
    	
	/**
	 * The list is kept by reference, so later changes to the caller's list appear once the adapter
	 * is notified. The layout must contain the name id for any text to show.
	 */
	public MedListAdapter(Context context,ListView listView, int modelLayoutItemResourceId, ArrayList<MedicamentoItem> data, boolean useCache){
        	super();
        	this.context=context;

        	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	this.items=data;
        	this.modelLayoutID=modelLayoutItemResourceId;
        	useImageCache=useCache;
        	
        	this.listView= listView;
        	// A ListView holds one scroll listener, so this replaces any listener set earlier.
        	this.listView.setOnScrollListener(this);
	}
	
	public MedListAdapter(Context context, ListView listView, ArrayList<MedicamentoItem> data, boolean useCache){
    	super();
    	this.context=context;

    	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	this.items=data;
    	// This default row layout is used when no layout id is given.
    	this.modelLayoutID=R.layout.atllibrary_adapters_list_item;
    	useImageCache=useCache;
    	
    	this.listView= listView;
    	this.listView.setOnScrollListener(this);
    	
    	
}
	
	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public MedicamentoItem getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row id is the item's own id, not its position.
		return items.get(position).getId();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View v = convertView;
		 
		 // A recycled view is reused as is. If the name is null, its text is cleared so that it
		 // does not show the previous row.
		 if (v == null)
                         v = mInflater.inflate(modelLayoutID, null);
		 
		 if (v.findViewById(idViewName) != null && items.get(position).getNombre()!=null) {
			 TextView tv = (TextView) v.findViewById(idViewName);
			 // Example: nombre "A" and nombre_largo "B" give "A (B)". A null nombre_largo is
			 // joined as the text "null", giving "A (null)".
			 tv.setText(items.get(position).getNombre() + " ("+ 
					 items.get(position).getNombre_largo()+")");

    		 if (typeface!=null) tv.setTypeface(typeface);
		 } else if (v.findViewById(idViewName) != null) {
			 ((TextView) v.findViewById(idViewName)).setText("");
		 }
		
		
		 
			
		return v;
	}
	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}  	

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		
		/**
		 * Only rows bound after this call get the new typeface; rows already on screen keep theirs
		 * until they are rebound.
		 */
		public void setTypeface(Typeface type) {
			typeface = type;
		}

}

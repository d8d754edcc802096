/*
 * Shows a list of TipoNormItem objects in a ListView, writes only each item's name into the row's
 * name view and applies the optional typeface. Construction stores the given list and registers
 * the adapter as the ListView's scroll listener, whose callbacks do nothing.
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

public class TipoNormListAdapter extends BaseAdapter implements  AbsListView.OnScrollListener{
	private Context context;
	private int modelLayoutID;
	private LayoutInflater mInflater;
	private ListView listView;

	private String LOG_TAG="AtlListAdapter";
	
	private List<TipoNormItem> items =new ArrayList<TipoNormItem>();
	private boolean mBusy = false;
	private boolean useImageCache =false;
	private  int idViewName = R.id.textViewName;
	private  int idViewDescription= R.id.textViewDescription;
	private  int idViewPhoto= R.id.imageViewPhoto;
	private  int idViewIcon= R.id.imageViewIcon;
	
	private  int maxHilosDoInBackground = 25;
	private  int  hilosDoInBackground = 0;
	private Typeface typeface;
    	
	public TipoNormListAdapter(Context context,ListView listView, int modelLayoutItemResourceId, ArrayList<TipoNormItem> data, boolean useCache){
        	super();
        	this.context=context;

        	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	// The caller's list is used directly, so changes to it show once the adapter is
        	// notified.
        	this.items=data;
        	this.modelLayoutID=modelLayoutItemResourceId;
        	useImageCache=useCache;
        	
        	this.listView= listView;
        	// This replaces any scroll listener set earlier on this ListView.
        	this.listView.setOnScrollListener(this);
	}
	
	public TipoNormListAdapter(Context context, ListView listView, ArrayList<TipoNormItem> data, boolean useCache){
    	super();
    	this.context=context;

    	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	this.items=data;
    	// This default row layout is used when none is given; rows show text only if it contains
    	// the name id.
    	this.modelLayoutID=R.layout.atllibrary_adapters_list_item;
    	useImageCache=useCache;
    	
    	this.listView= listView;
    	this.listView.setOnScrollListener(this);
    	
    	
}
	
	
	@Override
	public int getCount() {
		// The count follows the list's current size, so the ListView asks for exactly that many
		// rows.
		return items.size();
	}
	@Override
	public TipoNormItem getItem(int position) {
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
		 
		 // A null name clears the text, so a recycled view does not keep the previous row's.
		 if (v == null)
                         v = mInflater.inflate(modelLayoutID, null);
		 
		 // If the inflated layout has no name view, the row is returned without text.
		 if (v.findViewById(idViewName) != null) {
			 TextView tv = (TextView) v.findViewById(idViewName);
			 tv.setText(items.get(position).getNombre());
    		 if (typeface!=null) tv.setTypeface(typeface);
		 }
			
		return v;
	}
	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}  	

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		
		/**
		 * Only rows bound after this call use the new typeface.
		 */
		public void setTypeface(Typeface type) {
			typeface = type;
		}

}

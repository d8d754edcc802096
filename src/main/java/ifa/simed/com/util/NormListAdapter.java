/*
 * Shows a list of InteraccionNormItem objects in a ListView and fills up to three text views per
 * row with the item's name, valor and lcm. Each field is written only when the inflated layout
 * contains its view id, so one adapter works with layouts that have any subset of the three.
 * Construction stores the given list and registers the adapter as the ListView's scroll listener,
 * whose callbacks do nothing. setTypeface changes the font of every field bound afterwards.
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

public class NormListAdapter extends BaseAdapter implements  AbsListView.OnScrollListener{
	private Context context;
	private int modelLayoutID;
	private LayoutInflater mInflater;
	private ListView listView;

	private String LOG_TAG="AtlListAdapter";
	
	private List<InteraccionNormItem> items =new ArrayList<InteraccionNormItem>();
	private boolean mBusy = false;
	private boolean useImageCache =false;
	/**
	 * Each row is searched for these view ids; a layout that lacks one simply skips that field.
	 */
	private  int idViewName = R.id.textViewName;
	private  int idViewValor= R.id.textViewValor;
	private  int idViewLcm= R.id.textViewLcm;
	private Typeface typeface;
    	
	public NormListAdapter(Context context,ListView listView, int modelLayoutItemResourceId, ArrayList<InteraccionNormItem> data, boolean useCache){
        	super();
        	this.context=context;

        	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	this.items=data;
        	this.modelLayoutID=modelLayoutItemResourceId;
        	useImageCache=useCache;
        	
        	this.listView= listView;
        	// This replaces any scroll listener set earlier on this ListView.
        	this.listView.setOnScrollListener(this);
	}
	
	public NormListAdapter(Context context, ListView listView, ArrayList<InteraccionNormItem> data, boolean useCache){
    	super();
    	this.context=context;

    	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	this.items=data;
    	// Without a layout id, rows use this shared default layout, and only the fields whose ids
    	// it contains get text.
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
	public InteraccionNormItem getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row id comes from the item, not from its position.
		return items.get(position).getId();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View v = convertView;
		 
		 // A null value clears its field, so a recycled view shows none of the previous row's text.
		 if (v == null)
                         v = mInflater.inflate(modelLayoutID, null);
		 
		 if (v.findViewById(idViewName) != null) {
			 TextView tv = (TextView) v.findViewById(idViewName);
			 tv.setText(items.get(position).getNombre());
    		 if (typeface!=null) tv.setTypeface(typeface);
		 }
		 // Example: a layout with name and valor views but no lcm view gets two fields set; the
		 // lcm lookup returns null, so that block is skipped.
		 if (v.findViewById(idViewValor) != null) {
			 TextView tv = (TextView) v.findViewById(idViewValor);
			 tv.setText(items.get(position).getValor());
    		 if (typeface!=null) tv.setTypeface(typeface);
		 }
		 if (v.findViewById(idViewLcm) != null) {
			 TextView tv = (TextView) v.findViewById(idViewLcm);
			 tv.setText(items.get(position).getLcm());
    		 if (typeface!=null) tv.setTypeface(typeface);
		 }		 
			
		return v;
	}
	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}  	

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		
		public void setTypeface(Typeface type) {
			typeface = type;
		}

}

/*
 * Binds a list of AtlListItem objects to a GridView, filling each cell's name text and photo, and
 * loads missing photos off the UI thread with AsyncTask. The adapter makes itself the grid's
 * scroll listener. While the grid flings or is dragged, getView shows only the placeholder
 * resource or an image already kept on the item. When scrolling stops, onScrollStateChanged starts
 * loads for the visible cells. Each load is keyed by item position and fetches the item's photo
 * URL through AtlCacheUtil or AtlFileUtil. It stores the result on the item, draws it if the
 * ImageView still shows that position, and a shared counter caps how many loads run at once.
 */
package es.qualavex.libraries.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import es.qualavex.libraries.R;
import es.qualavex.libraries.utils.AtlCacheUtil;
import es.qualavex.libraries.utils.AtlFileUtil;
import es.qualavex.libraries.utils.AtlImageItem;
import es.qualavex.libraries.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter personalizado para mostrar Imagen y Titulo en un GridView
 */
public class AtlGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private Context context;
    private String LOG_TAG = "AtlListAdapter";
    /**
     * Tasks index straight into this list by position, so changing it while loads run makes them
     * read a different item or fail.
     */
    private List<AtlListItem> items = new ArrayList<AtlListItem>();
    private LayoutInflater mInflater;
    /**
     * True while the grid flings or is dragged, and getView then starts no loads.
     */
    private boolean mBusy = false;
    private boolean useImageCache = false;
    private GridView gridView;

    private int modelLayoutID;
    private int idViewName = R.id.textViewName;
    private int idViewPhoto = R.id.imageViewPhoto;

    /**
     * Upper bound on loads in flight: with 25 running, a cell that needs its photo gets no task
     * and keeps the placeholder until it is bound again or scrolling stops.
     */
    private int maxHilosDoInBackground = 25;
    /**
     * Changed only on the UI thread, raised before execute and lowered in onPostExecute, so no
     * locking is needed.
     */
    private int hilosDoInBackground = 0;
    /**
     *
     *
     * @param context Contexto de la aplicación
     * @param gridView GridView donde se mostrarán los datos
     * @param useImageCache Indica si se debe de usar la cacheImage
     */
    public AtlGridAdapter(Context context, GridView gridView, int modelLayoutItemResourceId, ArrayList<AtlListItem> items, boolean useImageCache) {
        // Registering here replaces any scroll listener the grid already had, and this is the only
        // way mBusy ever changes.
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.modelLayoutID = modelLayoutItemResourceId;
        this.useImageCache = useImageCache;
        this.gridView = gridView;
        this.gridView.setOnScrollListener(this);
    }
    /**
     *
     *
     * @param context Contexto de la aplicacion
     * @param gridView GridView donde se mostraran los datos
     * @param items Lista de items que se van a mostrar
     * @param useImageCache Indica si se debe de usar la cacheImage
     */
    public AtlGridAdapter(Context context, GridView gridView, ArrayList<AtlListItem> items, boolean useImageCache) {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        // Default cell layout; either the name view or the photo view may be missing from a
        // layout, and getView then skips it.
        this.modelLayoutID = R.layout.atllibrary_adapters_grid_item;
        this.useImageCache = useImageCache;
        this.gridView = gridView;
        this.gridView.setOnScrollListener(this);
    }

    public int getCount() {
        return items.size();
    }

    public AtlListItem getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * Reuses convertView when given and inflates the layout otherwise, then fills each view the
     * layout contains from the item at this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // With no parent passed, the inflater does not apply the layout parameters of the XML
            // root element.
            v = mInflater.inflate(modelLayoutID, null);
        }

        //Si es el TextView
        if (v.findViewById(idViewName)!=null) {
            if (items.get(position).getName() != null) {
                TextView tv = (TextView) v.findViewById(idViewName);
                tv.setText(items.get(position).getName());
            } else {
                ((TextView) v.findViewById(idViewName)).setText("");
            }
        }

        //Si es la foto
        if (v.findViewById(idViewPhoto)!=null) {
            ImageView iv = (ImageView) v.findViewById(idViewPhoto);
            // The position shown, so that a load finished after the view was recycled leaves it.
            iv.setTag(position);
            iv.setImageResource(items.get(position).getPhotoResourceId());

            // During a fling or drag no load starts, and the cell shows the bitmap already kept on
            // the item or the placeholder.
            if (mBusy) {
                if (items.get(position).getImage()==null) {
                    iv.setImageResource(items.get(position).getPhotoResourceId());
                } else {
                    iv.setImageBitmap(items.get(position).getImage().getBitmap());
                }
            } else {
                if (items.get(position).getImage()==null ) { //Cargamos la imagen en segundo plano
                    // At the cap no task is queued and nothing records the cell, so it is tried
                    // again only on a later bind or when scrolling stops.
                    if (hilosDoInBackground < maxHilosDoInBackground) {
                        hilosDoInBackground++;
                        ItemDoInBackground itemBackground = new ItemDoInBackground();
                        itemBackground.setImageView(iv);
                        // The task is keyed by position. It reads that item's URL and fills this
                        // ImageView when done, if it still shows that position.
                        itemBackground.setId(position);
                        new CargarDatosBackground().execute(new ItemDoInBackground[]{itemBackground});
                    }
                } else {
                    iv.setImageBitmap(items.get(position).getImage().getBitmap());
                }
            }
        }

        return v;
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Only the idle state does work; fling and touch-scroll only set mBusy so that getView holds
     * off loading.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mBusy = false;
                // Visible children map to positions by offset: with first 10 and 6 children, i
                // from 0 to 5 reads items 10 to 15.
                int first = view.getFirstVisiblePosition();
                int count = view.getChildCount();
                for (int i=0; i<count; i++) {
                    ItemDoInBackground itemBackground = new ItemDoInBackground();
                    ImageView ivItemActivo = (ImageView)view.getChildAt(i).findViewById(idViewPhoto);
                    // A custom layout may have no photo view.
                    if (ivItemActivo == null) continue;
                    // Nothing records which positions already have a task, so a cell started in
                    // getView can get a second load here, and each load frees its own slot.
                    if(items.get(first+i).getImage()== null) {
                        if (hilosDoInBackground < maxHilosDoInBackground) {
                            hilosDoInBackground++;
                            itemBackground.setImageView(ivItemActivo);
                            itemBackground.setId(first+i);
                            new CargarDatosBackground().execute(new ItemDoInBackground[]{itemBackground});
                        }
                    } else {
                        ivItemActivo.setImageBitmap(items.get(first+i).getImage().getBitmap());
                        items.get(first+i).setImage(items.get(first+i).getImage());
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mBusy = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mBusy = true;
                break;
        }
    }

    /**
     * Input of one task: the adapter position to load and the ImageView that showed it when the
     * task was made.
     */
    private class ItemDoInBackground {
        int id;
        ImageView imageView;

        /**
         * @return the id
         */
        public int getId() {
            return id;
        }
        /**
         * @param id the id to set
         */
        public void setId(int id) {
            this.id = id;
        }
        /**
         * @return the imageView
         */
        public ImageView getImageView() {
            return imageView;
        }
        /**
         * @param imageView the imageView to set
         */
        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }
    }


    /**
     * Loads one item's image on a worker thread, and doInBackground leaves the input and result in
     * fields that onPostExecute reads on the UI thread.
     */
    private class CargarDatosBackground extends AsyncTask<ItemDoInBackground, Float, Integer> {
        private static final int ERROR_NINGUNO = 0;
        ItemDoInBackground itemBackground = null;
        private AtlImageItem atlImageItem;

        /**
         * Returns ERROR_NINGUNO on every path, so success depends only on whether an image came
         * back; the cache folder is the app_name string resource plus "/".
         */
        @Override
        protected Integer doInBackground(ItemDoInBackground... parametros) {

            Integer error = ERROR_NINGUNO;
            itemBackground = parametros[0];
            if (useImageCache) {
                Log.i(LOG_TAG + " onScrollStateChanged", itemBackground.getId() + "Load from cache" + itemBackground.getImageView());
                String Carpeta = context.getString(R.string.app_name);
                String CarpetasUrl = "http://";
                AtlCacheUtil a = new AtlCacheUtil(Carpeta + "/", CarpetasUrl);
                atlImageItem = a.getImageItem(items.get(itemBackground.getId()).getPhotoUrl(), 5, true);
            } else {
                Log.i(LOG_TAG + " onScrollStateChanged", "Load online:" + items.get(itemBackground.getId()).getPhotoUrl());
                atlImageItem = AtlFileUtil.getImageItem(items.get(itemBackground.getId()).getPhotoUrl(), 5);
            }
            return error;
        }

        @Override
        protected void onPostExecute(Integer error) {
            super.onPostExecute(error);
            // On a null image the item stays without one, so the next bind or idle scroll tries
            // again.
            if (Integer.valueOf(ERROR_NINGUNO).equals(error) && atlImageItem != null) {
                // The ImageView captured when the task started, unless it now shows another item.
                if (Integer.valueOf(itemBackground.getId()).equals(itemBackground.getImageView().getTag()))
                    itemBackground.getImageView().setImageBitmap(atlImageItem.getBitmap());
                // The item keeps the image even when its view moved on: a task for position 3
                // whose view now shows 15 draws nothing, but position 3 gets the image the next
                // time it is bound.
                items.get(itemBackground.getId()).setImage(atlImageItem);
            }
            // Runs for a null result as well as a success, so the slot is freed in both cases.
            hilosDoInBackground--;
        }
    }

}

package es.qualavex.libraries.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

/**
 * FrameLayout holding one LinearLayout into which the balloon layout resource is inflated; title
 * and snippet views are found by the ids passed in.
 */
public class AtlBalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	private LinearLayout layout;
	private TextView title;
	private TextView snippet;

	/**
	 * Create a new BalloonOverlayView.
	 *
	 * @param context - The activity context.
	 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
	 * when rendering this view.
	 * 
	 * If the balloon layout cannot be inflated, the layout is hidden.
	 */
	public AtlBalloonOverlayView(Context context, int balloonBottomOffset, int id_ballon, int id_title,
			int id_description, int id_close) {
		super(context);
		
		// 10 px on each side; the bottom padding lifts the balloon content above the marker by
		// balloonBottomOffset pixels.
		setPadding(10, 0, 10, balloonBottomOffset);
		
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		
		try
		{

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a root given, inflate attaches to layout and returns it, so the lookups below
			// search inside layout.
			View v = inflater.inflate(id_ballon, layout);
		      title =(TextView) v.findViewById(id_title);
		      snippet = (TextView) v.findViewById(id_description);

		      
		      ImageView close = (ImageView)v.findViewById(id_close);
		      close.setOnClickListener(new OnClickListener() {

		         @Override
		         public void onClick(View v) {
		            // Hides only the inner layout; the next setData makes it visible again.
		            layout.setVisibility(View.GONE);
		         }
		      });
		}catch(Exception e)
		{			
			   // Any failure, such as an id of -1 or a missing close image, leaves the layout
			   // hidden; title and snippet may then stay null.
			   layout.setVisibility(View.GONE);		   
		}

		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}


	/**
	 * Sets the view data from a given overlay item.
	 *
	 * @param item - The overlay item containing the relevant view data 
	 * (title and snippet). 
	 */
	public void setData(Item item) {
		layout.setVisibility(VISIBLE);
		// A null title or snippet hides its view instead of showing empty text.
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(GONE);
		}
		if (item.getSnippet() != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(GONE);
		}
	}
	
}

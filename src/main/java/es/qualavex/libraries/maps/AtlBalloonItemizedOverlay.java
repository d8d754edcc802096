package es.qualavex.libraries.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

/**
 * Itemized overlay that, on a tap, either shows one cached balloon view anchored at the tapped
 * item or starts a fixed intent, depending on useBallons.
 */
public abstract class AtlBalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	private AtlBalloonOverlayView<Item> balloonView;
	private View clickRegion;
	private int viewOffset;
	private boolean useBallons;
	private Intent intentAccion;
	private Item currentFocussedItem;
	private int currentFocussedIndex;
	final MapController mc;

	private int layout_ballon;
	private int id_title;
	private int id_description;
	private int id_close;
	private int id_balloon_inner;
	private int id_layout_ballon;

	/**
	 * Create a new BalloonItemizedOverlay marker list. Balloons are placed with
	 * bottom center alignment (MapView.LayoutParams.BOTTOM_CENTER).
	 * 
	 * @param defaultMarker
	 *            - A Drawable to be drawn on the map for each item in the list.
	 * @param intent
	 *            - Define una intención por defecto si no se usan los globos
	 * @param useBallons
	 *            - Indica si se deben usar o no globos
	 */
	@SuppressWarnings("deprecation")
	public AtlBalloonItemizedOverlay(Drawable defaultMarker, MapView mapView, Intent intent, boolean useBallons,
			int layout_ballon, int id_layout_ballon, int id_title, int id_description, int id_close,
			int id_balloon_inner) {
		super(defaultMarker);
		this.mapView = mapView;
		this.useBallons = useBallons;
		intentAccion = intent;
		this.viewOffset = 0;
		mc = mapView.getController();

		this.layout_ballon = layout_ballon;
		this.id_title = id_title;
		this.id_description = id_description;
		this.id_close = id_close;
		this.id_balloon_inner = id_balloon_inner;
		this.id_layout_ballon = id_layout_ballon;
	}

	/**
	 * Set the number of pixels the balloon's bottom will be above the marker's
	 * placement on the map. If you have an odd shaped marker you can use this
	 * to fine tune the placement of the balloon.
	 * 
	 * @param pixels
	 *            The number of pixels to bump the Balloon up from the bottom
	 *            default is 0.
	 */
	public void setBalloonBottomOffset(int pixels) {
		this.viewOffset = pixels;
	}

	/**
	 * @return Returns the offset that will be used for the Balloon's bottom.
	 */
	public int getBalloonBottomOffset() {
		return viewOffset;
	}

	/**
	 * Override this method to handle a "tap" on a balloon. By default, does
	 * nothing and returns false.
	 * 
	 * @param index
	 *            - The index of the item whose balloon is tapped.
	 * @param item
	 *            - The item whose balloon is tapped.
	 * @return true if you handled the tap, otherwise false.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected final boolean onTap(int index) {
		// The tapped index and a freshly built item are kept so the balloon touch listener can
		// pass them to onBalloonTap later; the map then animates to the item's point.
		if (this.useBallons == true) {
			this.currentFocussedIndex = index;
			currentFocussedItem = createItem(index);
			createAndDisplayBalloonOverlay();
			mc.animateTo(currentFocussedItem.getPoint());
		}
		else {
			if (intentAccion != null) {
				Context c = mapView.getContext();
				c.startActivity(intentAccion);
			}
		}
		// Both branches return true, so the tap is always reported as handled, even when no intent
		// is set.
		return true;
	}

	/**
	 * Create the view used as the Balloon, inflated from the configured layout
	 * with the configured title, description and close ids. Override this to
	 * create custom balloon views.
	 * 
	 * @return AtlBalloonOverlayView
	 */
	protected AtlBalloonOverlayView<Item> createBalloonOverlayView() {
		return new AtlBalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset(), layout_ballon,
				id_title, id_description, id_close);
	}

	/**
	 * Retrieve the MapView object so that child classes can interact with it.
	 * 
	 * @return MapView
	 */
	protected MapView getMapView() {
		return mapView;
	}

	/**
	 * Only hides the view; it stays a child of the map view so it can be reused.
	 */
	protected void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * This method is used to hide all the other balloons on the same
	 * MapView
	 */
	@SuppressWarnings("rawtypes")
	private void hideOtherBalloons(List<Overlay> overlays) {

		// loop thru all the overlays
		for (Overlay overlay : overlays) {

			// if overlay is a balloon overlay other than this one,
			// then set ballon's visibility to gone
			if (overlay instanceof AtlBalloonItemizedOverlay<?> && (overlay != this)) {
				((AtlBalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}

	}

	/**
	 * Creates the touch listener for the balloon's inner region: shows the
	 * pressed state on the balloon layout and calls
	 * {@link #onBalloonTap(int, OverlayItem)} when the touch is released.
	 * 
	 * @return the OnTouchListener for the balloon
	 */
	@SuppressWarnings("rawtypes")
	private View.OnTouchListener createBalloonTouchListener() {
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// the layout on which you are placing your button
				View l = ((View) v.getParent()).findViewById(id_layout_ballon);

				Drawable d = l.getBackground();

				// Consuming ACTION_DOWN is what makes this view receive the later ACTION_UP;
				// returning false here would mean onBalloonTap never runs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int[] states = { android.R.attr.state_pressed };
					if (d.setState(states)) {
						d.invalidateSelf();
					}

					return true;
				}
				else
					if (event.getAction() == MotionEvent.ACTION_UP) {

						// An empty state set clears the pressed state set on ACTION_DOWN.
						int newStates[] = {};
						if (d.setState(newStates)) {
							d.invalidateSelf();
						}
						// call overridden method
						onBalloonTap(currentFocussedIndex, currentFocussedItem);
						return true;
					}
					else {
						return false;
					}

			}
		};

	}

	/**
	 * This should return the object being focused
	 * 
	 * @return Item
	 */
	public Item getFocus() {
		return currentFocussedItem;
	}

	/**
	 * passing null removes the focus
	 * 
	 * @param item
	 *            can be null to remove the focus
	 */
	public void setFocus(Item item) {
		// currentFocussedIndex is not changed here, so a later balloon tap reports the index of
		// the last item tapped on the map.
		this.currentFocussedItem = item;

		if (currentFocussedItem == null) {
			hideBalloon();
		}
		else {
			createAndDisplayBalloonOverlay();
		}
	}

	/**
	 * Display the Balloon View for this overlay.
	 * <p>
	 * The balloon view is cached and reused on later calls.
	 */
	private boolean createAndDisplayBalloonOverlay() {
		boolean isRecycled;
		// The balloon view is built once per overlay, and the touch listener is attached only
		// then; later calls reuse the same view.
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			clickRegion = balloonView.findViewById(id_balloon_inner);
			clickRegion.setOnTouchListener(createBalloonTouchListener());
			isRecycled = false;
		}
		else {
			isRecycled = true;
		}

		// Hidden first, then the other balloon overlays' balloons are hidden, so at most one
		// balloon shows across this map's balloon overlays.
		balloonView.setVisibility(View.GONE);

		@SuppressWarnings("rawtypes") List<Overlay> mapOverlays = mapView.getOverlays();
		// With a single overlay, this one is the only one in the list and there is nothing else to
		// hide.
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}

		if (currentFocussedItem != null)
			balloonView.setData(currentFocussedItem);

		// Callers reach this only with a non-null item: onTap builds one, and setFocus checks for
		// null first.
		GeoPoint point = currentFocussedItem.getPoint();
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
		// MODE_MAP ties the view to the geo point so it moves with the map; BOTTOM_CENTER puts the
		// balloon's bottom center on that point.
		params.mode = MapView.LayoutParams.MODE_MAP;

		balloonView.setVisibility(View.VISIBLE);

		// A reused view already has the map view as parent, so only its params are replaced;
		// adding it a second time would throw, as a view can have only one parent.
		if (isRecycled) {
			balloonView.setLayoutParams(params);
		}
		else {
			mapView.addView(balloonView, params);
		}

		// True when the existing view was reused rather than created.
		return isRecycled;
	}
}

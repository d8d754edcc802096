/*
 * Robolectric tests of AtlListAdapter and AtlGridAdapter against a LoopbackServer that serves two
 * PNGs of different widths, so the bitmap width tells which photo reached a row. The tests check
 * text and icon binding, online photo loading, the card cache on disk, holding back loads during a
 * fling, recycled views, and layouts that lack some of the views. NATIVE graphics mode makes the
 * PNGs decode into real bitmaps of their true size.
 */
package es.qualavex.libraries.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.qualavex.libraries.Fixtures;
import es.qualavex.libraries.LoopbackServer;
import es.qualavex.libraries.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdaptersTest {

	private LoopbackServer server;
	private Activity activity;
	private final ArrayList<AtlListItem> items = new ArrayList<AtlListItem>();

	@Before
	public void setUp() throws Exception {
		server = new LoopbackServer();
		// The photos are 40 px and 30 px wide, so shownWidth tells which photo reached which row.
		server.serve("/uno.png", Fixtures.png(40, 20));
		server.serve("/dos.png", Fixtures.png(30, 30));
		// setup takes the activity through create, start and resume, so setContentView lays out
		// the children.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		items.add(new AtlListItem(1, "Uno", "Primero", R.drawable.icon, server.url("/uno.png")));
		items.add(new AtlListItem(2, "Dos", "Segundo", R.drawable.icon, server.url("/dos.png")));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void show(View view) {
		activity.setContentView(view);
		// Idling the main looper runs the pending layout, so getChildAt then returns rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int shownWidth(View row) {
		Drawable drawable = ((ImageView) row.findViewById(R.id.imageViewPhoto)).getDrawable();
		// Gives -1 while the view shows a resource drawable or nothing, a value that no served PNG
		// width matches.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	private static int resourceOf(View row, int id) {
		// Robolectric remembers the resource id that built a drawable, which tells the placeholder
		// icon apart from a loaded bitmap.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listRowsBindTextsAndIconAndLoadThePhotoOnline() throws Exception {
		ListView list = new ListView(activity);
		list.setAdapter(new AtlListAdapter(activity, list, items, false));
		show(list);

		View row = list.getChildAt(0);
		assertEquals("Uno", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("Primero", ((TextView) row.findViewById(R.id.textViewDescription)).getText().toString());
		assertEquals(R.drawable.icon, resourceOf(row, R.id.imageViewIcon));
		// After binding, the item's default photo id is expected to be the library icon.
		assertEquals(R.drawable.icon, items.get(0).getPhotoResourceId());

		// Photos load asynchronously, so the test polls until both rows show the right width.
		assertTrue(Fixtures.waitFor(() -> shownWidth(list.getChildAt(0)) == 40 && shownWidth(list.getChildAt(1)) == 30));
		assertEquals(40, items.get(0).getImage().getWidth());
	}

	@Test
	public void gridCellsLoadThePhotoThroughTheCardCache() throws Exception {
		GridView grid = new GridView(activity);
		// The last argument, true, selects the card cache, which is expected to leave a file under
		// IFA named after host, port and path.
		grid.setAdapter(new AtlGridAdapter(activity, grid, items, true));
		show(grid);
		assertEquals("Uno", ((TextView) grid.getChildAt(0).findViewById(R.id.textViewName)).getText().toString());

		assertTrue(Fixtures.waitFor(() -> shownWidth(grid.getChildAt(0)) == 40 && shownWidth(grid.getChildAt(1)) == 30));
		String host = server.url("/").substring("http://".length());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "IFA/" + host + "uno.npg").isFile());
	}

	@Test
	public void rowsOnScreenGetTheirPhotoWhenScrollingStops() throws Exception {
		ListView list = new ListView(activity);
		AtlListAdapter adapter = new AtlListAdapter(activity, list, items, false);
		// The fling is signalled before the list is shown, so the first rows bind while scrolling
		// and must fetch nothing.
		adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		list.setAdapter(adapter);
		show(list);
		// Gives any download that started by mistake time to reach the server before the request
		// count is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.requests.size());
		assertEquals(R.drawable.icon, resourceOf(list.getChildAt(0), R.id.imageViewPhoto));

		// The idle state is expected to start loading for the rows on screen.
		adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Fixtures.waitFor(() -> shownWidth(list.getChildAt(0)) == 40 && shownWidth(list.getChildAt(1)) == 30));
	}

	@Test
	public void aRecycledRowOrCellKeepsItsNewItemWhenTheOldLoadEnds() throws Exception {
		ListView list = new ListView(activity);
		GridView grid = new GridView(activity);
		BaseAdapter[] adapters = { new AtlListAdapter(activity, list, items, false), new AtlGridAdapter(activity, grid, items, false) };
		AbsListView[] views = { list, grid };
		for (int i = 0; i < 2; i++) {
			// Clears the cached images so that each adapter starts a real download for item 0.
			for (AtlListItem item : items) item.setImage(null);
			View row = adapters[i].getView(0, null, views[i]);
			// Scrolling reuses the view for the second item before the first one's photo arrives.
			((AbsListView.OnScrollListener) adapters[i]).onScrollStateChanged(views[i], AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			// Rebinds the same view to item 1 during a fling; when item 0's photo arrives it must
			// leave this row, which still shows the placeholder icon.
			adapters[i].getView(1, row, views[i]);
			assertTrue(Fixtures.waitFor(() -> items.get(0).getImage() != null));
			assertEquals(R.drawable.icon, resourceOf(row, R.id.imageViewPhoto));
		}
	}

	@Test
	public void callerLayoutGetsOnlyTheViewsItHas() throws Exception {
		ListView list = new ListView(activity);
		// The test reads each row of item_list as a TextView, so these rows have no photo view to
		// fill.
		AtlListAdapter adapter = new AtlListAdapter(activity, list, R.layout.item_list, items, false);
		list.setAdapter(adapter);
		show(list);
		assertEquals("Dos", ((TextView) list.getChildAt(1)).getText().toString());
		assertNull(list.getChildAt(1).findViewById(R.id.imageViewPhoto));
		// Scrolling stops: rows and cells without a photo view load nothing.
		adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		GridView grid = new GridView(activity);
		AtlGridAdapter gridAdapter = new AtlGridAdapter(activity, grid, R.layout.item_list, items, false);
		grid.setAdapter(gridAdapter);
		show(grid);
		gridAdapter.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// No request at all shows that both adapters skipped loading, not that they fetched the
		// photos and dropped them.
		assertEquals(0, server.requests.size());
	}
}

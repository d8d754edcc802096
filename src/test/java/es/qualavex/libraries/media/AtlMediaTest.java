/*
 * Runs AtlMedia on views with the ids PLAY, PAUSE, STOP, BARRA and VIDEO in a Robolectric
 * activity, clicking the buttons and checking the player's state, its position and the seek bar.
 * The create listener hands the test each MediaPlayer as it is made, so state() reads the newest
 * one. Playback time moves with the main looper's clock while the bar updates asynchronously, so
 * the checks on the bar poll with Fixtures.waitFor.
 */
package es.qualavex.libraries.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import es.qualavex.libraries.Fixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** AtlMedia on the caller's views, with Robolectric's MediaPlayer standing for the device's. */
@RunWith(RobolectricTestRunner.class)
public class AtlMediaTest {

	/**
	 * View ids set in setUp; AtlMedia is given them and finds the views in the activity.
	 */
	private static final int PLAY = 1, PAUSE = 2, STOP = 3, BARRA = 4, VIDEO = 5;
	private static final String AUDIO = "/sdcard/musica/tema.mp3", OTRO = "/sdcard/musica/otro.mp3";

	private Activity activity;
	private SeekBar barra;
	private MediaPlayer player;
	private final List<Boolean> ready = new ArrayList<Boolean>();

	@Before
	public void setUp() {
		// Durations in milliseconds, 60 and 30 seconds, become the bar's maximum once a file is
		// prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new MediaInfo(60_000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(OTRO), new MediaInfo(30_000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		int[] ids = { PLAY, PAUSE, STOP };
		for (int id : ids) {
			Button button = new Button(activity);
			button.setId(id);
			layout.addView(button);
		}
		barra = new SeekBar(activity);
		barra.setId(BARRA);
		layout.addView(barra);
		SurfaceView video = new SurfaceView(activity);
		video.setId(VIDEO);
		layout.addView(video);
		activity.setContentView(layout);
	}

	private State state() {
		return shadowOf(player).getState();
	}

	@Test
	public void audioPlaysPausesStopsAndSeeks() throws Exception {
		AtlMedia media = new AtlMedia(activity, PLAY, PAUSE, STOP, BARRA);
		// As on a device, a call in the wrong state throws.
		shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		media.setOnAtlMediaReadyListener((atlmedia, available) -> ready.add(available));
		assertTrue(media.setMediaPath(AUDIO));
		// Loading reports unavailable first, then available once the file is prepared.
		assertEquals(List.of(false, true), ready);
		assertEquals(60_000, barra.getMax());

		activity.findViewById(PLAY).performClick();
		assertEquals(State.STARTED, state());
		// Advances the looper clock by three seconds, which moves the player's position; the bar
		// catches up on its own time, hence the polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Fixtures.waitFor(() -> barra.getProgress() >= 3000));

		activity.findViewById(PAUSE).performClick();
		assertEquals(State.PAUSED, state());
		// A user drag to 45000 ms goes through the bar's listener, and the seek lands once the
		// looper runs.
		shadowOf(barra).getOnSeekBarChangeListener().onProgressChanged(barra, 45_000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(45_000, player.getCurrentPosition());

		activity.findViewById(STOP).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Stop leaves the player prepared at 0 rather than stopped, and the ready listener sees a
		// second false, true pair, so stopping prepares the file again.
		assertEquals(State.PREPARED, state());
		assertEquals(0, player.getCurrentPosition());
		assertEquals(0, barra.getProgress());
		assertEquals(List.of(false, true, false, true), ready);

		// A second file loads over the first.
		assertTrue(media.setMediaPath(OTRO));
		assertEquals(30_000, barra.getMax());
		media.finish();
	}

	/** Whether a thread that moves the bar is still running. */
	private static boolean barRuns() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matches any live thread whose class is declared inside AtlMedia.
			if (thread.getClass().getEnclosingClass() == AtlMedia.class && thread.isAlive()) return true;
		}
		return false;
	}

	@Test
	public void videoStartsOnceItsSizeIsKnown() throws Exception {
		AtlMedia media = new AtlMedia(activity, VIDEO, PLAY, PAUSE, STOP, BARRA);
		assertTrue(media.setMediaPath(AUDIO));
		activity.findViewById(PLAY).performClick();
		// With a surface, play alone leaves the player prepared.
		assertEquals(State.PREPARED, state());

		media.onPrepared(player);
		// The test delivers both callbacks itself; after them, play starts the player.
		media.onVideoSizeChanged(player, 320, 240);
		activity.findViewById(PLAY).performClick();
		assertEquals(State.STARTED, state());
		// The bar stops with the player, when the surface goes or the owner finishes.
		media.surfaceDestroyed(((SurfaceView) activity.findViewById(VIDEO)).getHolder());
		assertTrue(Fixtures.waitFor(() -> !barRuns()));

		// A second AtlMedia makes a new player, and state() now reads that one.
		media = new AtlMedia(activity, PLAY, PAUSE, STOP, BARRA);
		assertTrue(media.setMediaPath(AUDIO));
		activity.findViewById(PLAY).performClick();
		assertEquals(State.STARTED, state());
		media.finish();
		assertTrue(Fixtures.waitFor(() -> !barRuns()));
	}
}

/*
 * Exercises AtlNotification through Robolectric's notification manager shadow, which keeps each
 * posted notification by id. Every notification is built by notification(id) with the same icon,
 * title, ticker and text, so the checks compare against those strings. Progress is driven by
 * sending a Message with a "progreso" integer to the Handler returned by showWithProgressBar. The
 * main looper is then idled so the handler runs before anything is checked.
 */
package es.qualavex.libraries.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import es.qualavex.libraries.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AtlNotificationTest {

	private Activity activity;
	private ShadowNotificationManager manager;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The shadow lets the tests read posted notifications back by id and count the ones still
		// active.
		manager = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private AtlNotification notification(int id) {
		// The arguments are, in order, context, id, icon, title, ticker and text, as the first
		// test's checks show.
		return new AtlNotification(activity, id, R.drawable.icon, "Descarga", "Descargando", "Base de datos al día");
	}

	private static String title(Notification notification) {
		// The title is read from the notification's extras bundle, not from a field.
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private void progress(Handler handler, int progreso) {
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("progreso", progreso);
		msg.setData(data);
		handler.sendMessage(msg);
		// Without idling the main looper the message would still be queued and the notification
		// unchanged.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showPostsTitleTextAndTheTapIntent() {
		notification(1).show();
		Notification shown = manager.getNotification(1);
		assertEquals("Descarga", title(shown));
		assertEquals("Base de datos al día", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Descargando", shown.tickerText.toString());
		// Tapping the notification opens the activity that was passed to the constructor.
		assertEquals(activity.getClass().getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}

	@Test
	public void progressMessagesMoveTheBarAndTheMaximumFinishesIt() {
		// The host's own notification layout with a progress bar stands for the app's.
		int layout = Resources.getSystem().getIdentifier("notification_template_progressbar", "layout", "android");
		// The arguments are the layout, the id of the progress bar inside it and a maximum of 200.
		Handler handler = notification(2).showWithProgressBar(layout, android.R.id.progress, 200);
		Notification ongoing = manager.getNotification(2);
		// While progress runs the notification is ongoing, so the user cannot swipe it away.
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		progress(handler, 50);
		// The remote content view is inflated into a throwaway parent so the bar's maximum and
		// progress can be read.
		ProgressBar bar = manager.getNotification(2).contentView.apply(activity, new FrameLayout(activity))
				.findViewById(android.R.id.progress);
		assertEquals(200, bar.getMax());
		assertEquals(50, bar.getProgress());
		assertTrue((manager.getNotification(2).flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Reaching the maximum ends the ongoing state, leaving only AUTO_CANCEL in the flags, and
		// the title is kept.
		progress(handler, 200);
		Notification done = manager.getNotification(2);
		assertEquals(Notification.FLAG_AUTO_CANCEL, done.flags);
		assertEquals("Descarga", title(done));
	}

	@Test
	public void hideCancelsOneAndHideAllEveryOne() {
		AtlNotification one = notification(3);
		one.show();
		notification(4).show();
		// hide cancels only id 3, and id 4 stays posted.
		one.hide();
		assertNull(manager.getNotification(3));
		assertEquals(1, manager.size());
		// hideAll also removes notification 4, even though another instance posted it.
		one.hideAll();
		assertEquals(0, manager.size());
	}
}

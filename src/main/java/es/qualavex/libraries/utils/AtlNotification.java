/*
 * Wraps one status-bar notification, identified by notificationId, that a constructor builds once.
 * It can then be shown plainly, shown with a progress bar, or cancelled. showWithProgressBar
 * returns a Handler: messages sent to it with an int "progreso" in their data update the bar, and
 * a value at or above the maximum turns the notification back into a plain, auto-cancelling one.
 * The handler shares the notification object, progress bar id and maximum that showWithProgressBar
 * sets, so that method must run before any messages arrive.
 */
package es.qualavex.libraries.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

public class AtlNotification {
	private Context context;
	private NotificationManager mNM;
	private int notificationId;
	private Notification notification;
	private PendingIntent accion;
	private String notification_title;
	private String notification_description;
	private int id_progress_bar;
	private int maxProgress;

	/**
	 * The no-argument constructor is private, so every instance is built with the notification
	 * arguments.
	 */
	@SuppressWarnings("unused")
	private AtlNotification() {
	}

	public AtlNotification(Activity activity, int notificationId, int drawable_notification_icon, String notification_title, String notification_text, String notification_description) {
		this.context = activity.getApplicationContext();
		this.notificationId = notificationId;
		this.notification_title = notification_title;
		this.notification_description = notification_description;
		this.mNM = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notification = new Notification(drawable_notification_icon,notification_text,System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Tapping reopens the calling activity's class, using request code 0 and no flags.
		Intent notificationIntent =	new Intent(this.context, activity.getClass());
		this.accion	= PendingIntent.getActivity(activity, 0, notificationIntent, 0);
	}

	public AtlNotification(Activity activity, int notificationId, int drawable_notification_icon, String notification_title, String notification_text, String notification_description, PendingIntent accion) {
		this.context = activity.getApplicationContext();
		this.notificationId = notificationId;
		this.notification_title = notification_title;
		this.notification_description = notification_description;
		this.accion = accion;
		this.mNM = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notification = new Notification(drawable_notification_icon,notification_text,System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	}

	public void show() {

		// Title, description and tap action are applied just before posting, so every call to show
		// posts the same fields.
		notification.setLatestEventInfo(context, notification_title , notification_description , accion);

		// Enviamos la notificacion usando el NotificationManager

		mNM.notify(notificationId, notification);

	}

	public AtlNotificationHandler showWithProgressBar(int layout_progress_bar, int id_progress_bar, int max) {
		this.id_progress_bar = id_progress_bar;
		this.maxProgress = max;
		RemoteViews contentView = new RemoteViews(context.getPackageName(), layout_progress_bar);
		// The ongoing flag stops the user from clearing the notification while progress runs, and
		// the custom layout replaces the standard content.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = contentView ;
		notification.contentIntent = accion;
		mNM.notify(notificationId, notification);
		// The Handler is created on the calling thread, which needs a Looper; its messages are
		// handled on that thread.
		return new AtlNotificationHandler();
	}

	public void hide() {
		mNM.cancel(notificationId);
	}

	public void hideAll(){
		mNM.cancelAll();
	}

	private class AtlNotificationHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			int progreso = msg.getData().getInt("progreso");
			// Below the maximum, the bar is redrawn and the notification is posted again under the
			// same id, so it is replaced in place.
			if (progreso<maxProgress){
				notification.contentView.setProgressBar(id_progress_bar, maxProgress, progreso, false);
				mNM.notify(notificationId, notification);
			} else {
				mNM.cancel(notificationId);
				notification.setLatestEventInfo(context, notification_title , notification_description , accion);
				// The flags are assigned rather than ORed, so the ongoing flag is cleared and only
				// auto-cancel remains.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNM.notify(notificationId, notification);
			}
		}
	}
}

/*
 * Shows a ProgressDialog with a message and no title as soon as it is constructed, and lets the
 * caller hide or dismiss it later.
 */
package es.qualavex.libraries.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class AtlProgressDialog {

	private ProgressDialog progressDialog;
	private Activity activity;
	
	public AtlProgressDialog(Context context, String mensaje) {
		// The context must be an Activity, or the cast throws; hide needs the Activity to reach
		// the UI thread.
		activity = (Activity)context;
		progressDialog = ProgressDialog.show(context, "", mensaje);
		this.show();
	}
	
	public void show() {
		progressDialog.show();
	}
	
	public void hide() {
		// hide posts to the UI thread, so it can be called from a background thread; show and
		// dismiss call the dialog directly.
		activity.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.hide();
            }
        });
	}
	
	public void dismiss() {
		progressDialog.dismiss();
	}

}

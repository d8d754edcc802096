/*
 * Shows and hides a single non-cancelable loading ProgressDialog. The Context passed in must be an
 * Activity, because the constructor casts it. Hiding is posted to the UI thread, while showing
 * runs on the caller's thread.
 */
package es.qualavex.libraries.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

@Deprecated
public class AtlDialogManagerUtil extends Dialog{
	private Context context;
	private Activity activity;
	private ProgressDialog progressDialog;
	
	public AtlDialogManagerUtil(Context context) {
		super(context);
    	this.context = context;
    	this.activity = (Activity)context;
	}
    
	public void showDialogCargando(String textoCargando){
		// Creates a new dialog only when none is visible, so repeated calls do not stack dialogs.
		if(progressDialog == null || progressDialog.isShowing()==false){
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(textoCargando);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	public void hideDialogCargando(){
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	if(progressDialog != null && progressDialog.isShowing()==true){
		    		progressDialog.hide();
		    		progressDialog.dismiss();
		    	}
	        }
	    });
	}
    
}

package ifa.simed.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Legend of the values shown in the interaction lists. Opened by the info button of
 * InteraccionFaeActivity and InteraccionNormActivity.
 */
public class LeyendaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leyenda);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}

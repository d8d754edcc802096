/*
 * Starts the activity that the app's manifest declares as its launcher, as a phone would, and
 * prints the text of each row in its main list. It asserts nothing and fails only if the launch or
 * a row cast throws, so its output is for whoever reads the test log.
 */
package ifa.simed.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in its host, Robolectric, and prints the rows of its first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is resolved by name from the launch Intent, so the test follows
		// whatever the manifest declares.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ListView list = activity.findViewById(R.id.listview_main);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is cast to a TextView, so a row layout that is not one makes this line
			// throw ClassCastException.
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			System.out.println(row.getText());
		}
	}
}

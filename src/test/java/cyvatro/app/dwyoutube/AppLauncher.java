/*
 * Holds a manual launch run and awaitLoaded, the wait that both test classes call after building
 * an activity that loads over the network. Both depend on the app's loading dialog being the
 * latest dialog Robolectric has recorded.
 */
package cyvatro.app.dwyoutube;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Starts the app as a phone does, from the manifest's launcher entry, with Robolectric as its host
 * and the stand-in server (stubs/) serving stubs/sample-data.json, or the file that -Dstandin.data
 * names; then prints what the screen shows. Not one of the tests: run it with
 * mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(System.getProperty("standin.data", "stubs/sample-data.json"));
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The class is read from the launcher entry rather than named here; asSubclass throws
			// if that class is not an Activity.
			Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// The cast is needed for getSupportActionBar and fails if the launcher activity is of
			// another kind.
			ActionBarActivity activity = (ActionBarActivity) Robolectric.buildActivity(main, launch).setup().get();
			awaitLoaded();
			ActionBar bar = activity.getSupportActionBar();
			// An offline start adds no tabs, so this loop then prints nothing.
			for (int i = 0; i < bar.getTabCount(); i++) {
				System.out.println("Tab: " + bar.getTabAt(i).getText());
			}
			// txtPromote exists only while the home tab is shown.
			System.out.println("News: " + ((TextView) activity.findViewById(R.id.txtPromote)).getText());
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper until the app's loading dialog, the latest one, has closed. */
	static void awaitLoaded() throws InterruptedException {
		// A dialog must already have been shown: with none, loading is null and isShowing throws.
		Dialog loading = ShadowDialog.getLatestDialog();
		// The cap is 500 rounds of 20 ms, about 10 seconds; when it runs out the method returns
		// quietly with the dialog still showing and leaves the check to the caller. The sleep
		// gives the request time to progress, and idling runs the work posted to the main thread,
		// including what closes the dialog.
		for (int i = 0; i < 500 && loading.isShowing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}

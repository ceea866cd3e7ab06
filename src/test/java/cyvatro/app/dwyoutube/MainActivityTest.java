/*
 * Robolectric tests for MainActivity: its four tabs and full-screen window, the news line, the
 * offline alert, the home buttons that open ActivityYoutube, each tab's page, the exit
 * confirmation and SectionsPagerAdapter. Only the news test starts a StandInServer; in every other
 * test the news fetch has no server to reach and fails without affecting the checks.
 */
package cyvatro.app.dwyoutube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The order matters: a button's index here is the type string its click must send, so btnDW
	 * sends "0" and btnOther sends "3".
	 */
	private static final int[] HOME_BUTTONS = {R.id.btnDW, R.id.btnPHP, R.id.btnOnDemand, R.id.btnOther};

	/**
	 * No server is started here, so the news request made during setup fails.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The text of the page that the content view shows, for the layouts that are one TextView. */
	private static String page(MainActivity activity) {
		// Assumes the first child of the content view is a TextView, which holds for the Clip on
		// Demand, About App and offline pages.
		return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void onlineStartShowsFourTabsWithHomeSelected() {
		MainActivity activity = start();
		ActionBar bar = activity.getSupportActionBar();
		// Tabs are expected in exactly this order, with HOME at index 0 selected at start.
		String[] titles = {"HOME", "Clip on Demand", "Facebook", "About App"};
		assertEquals(titles.length, bar.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], bar.getTabAt(i).getText());
		}
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (int id : HOME_BUTTONS) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}

	@Test
	public void newsLineShowsTheServersMessageAndStaysWhenTheFetchFails() throws Exception {
		StandInServer server = StandInServer.start("stubs/sample-data.json");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			// A ProgressDialog is the latest dialog straight after setup, which is what
			// awaitLoaded waits on.
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			AppLauncher.awaitLoaded();
		} finally {
			server.stop();
		}
		TextView promote = (TextView) controller.get().findViewById(R.id.txtPromote);
		// The text the activity shows from the msg field that the server builds out of the sample
		// file's "news" entry.
		String news = "ข่าวจาก SampleSite.example: คลิปใหม่ทุกสัปดาห์";
		assertEquals(news, promote.getText().toString());

		// Back in the foreground with no server: the fetch runs again, fails, and changes nothing.
		controller.pause().stop().restart().resume();
		// The restart shows a new loading dialog, and awaitLoaded waits on that one, not the
		// first.
		AppLauncher.awaitLoaded();
		// The dialog closes even when the request fails, and the old text stays.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(news, promote.getText().toString());

		// The reply arrives while another tab, without the news line, is shown.
		server = StandInServer.start("stubs/sample-data.json");
		try {
			controller.pause().stop().restart().resume();
			ActionBar bar = controller.get().getSupportActionBar();
			// Moves to tab 1, where txtPromote is null, before the reply can arrive, so this part
			// checks that a reply reaching a screen without the news line still closes the dialog.
			bar.selectTab(bar.getTabAt(1));
			AppLauncher.awaitLoaded();
		} finally {
			server.stop();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offlineStartShowsTheAlertAndNoTabs() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the activity is made to see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = start();
		// The alert is the first dialog recorded in this test.
		AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("กรุณาเปิดการใช้งาน Internet ก่อนการใช้งาน Application นี้ !!", shadowOf(alert).getMessage().toString());
		// The negative button is hidden, so OK is the only choice.
		assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Button clicks are delivered through the main looper, so it must be idled before the
		// effect can be checked.
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
		// After OK the activity stays open and shows the offline page in place of the tabs.
		assertTrue(page(activity).startsWith("No Internet connection"));
		assertEquals(0, activity.getSupportActionBar().getTabCount());
	}

	@Test
	public void homeButtonsOpenTheirClipLists() {
		MainActivity activity = start();
		for (int i = 0; i < HOME_BUTTONS.length; i++) {
			activity.findViewById(HOME_BUTTONS[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each round sees only the
			// one its own click started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(ActivityYoutube.class.getName(), started.getComponent().getClassName());
			assertEquals(String.valueOf(i), started.getStringExtra("type"));
		}
	}

	@Test
	public void tabsShowTheirPages() {
		MainActivity activity = start();
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(1));
		assertTrue(page(activity).startsWith("Clip on Demand"));
		// The news line exists only on the home tab, the same fact the news test depends on.
		assertNull(activity.findViewById(R.id.txtPromote));
		bar.selectTab(bar.getTabAt(3));
		assertTrue(page(activity).startsWith("About App"));

		bar.selectTab(bar.getTabAt(2));
		WebView web = (WebView) activity.findViewById(R.id.webFB);
		ShadowWebView shadow = shadowOf(web);
		// The Facebook tab's web view runs with JavaScript on and first loads the page's address.
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("https://www.facebook.com/examplepage", shadow.getLastLoadedUrl());
		MyWebViewClient client = (MyWebViewClient) shadow.getWebViewClient();
		// The client claims the link (returns true) and loads it in the same view, so the last
		// loaded URL becomes the link.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.facebook.com/examplepage/photos"));
		assertEquals("https://www.facebook.com/examplepage/photos", shadow.getLastLoadedUrl());

		bar.selectTab(bar.getTabAt(0));
		// Going back to HOME builds the home buttons again.
		assertNotNull(activity.findViewById(R.id.btnDW));
	}

	@Test
	public void exitMenuAsksFirstAndFinishesOnlyOnYes() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.exitOption);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("คุณต้องการปิด SampleSite.example on Youtube ?", shadowOf(alert).getMessage().toString());
		// No closes the question and keeps the activity running.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.exitOption);
		// The menu item asks again each time; only Yes finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sectionsPagerAdapterGivesUpperCasedTitlesAndNumberedSections() {
		MainActivity activity = start();
		// The inner class needs an enclosing activity; this adapter is a new one built for the
		// test, not one the activity is using.
		MainActivity.SectionsPagerAdapter adapter = activity.new SectionsPagerAdapter(activity.getSupportFragmentManager());
		int[] titles = {R.string.title_section1, R.string.title_section2, R.string.title_section3};
		for (int i = 0; i < adapter.getCount(); i++) {
			assertEquals(activity.getString(titles[i]).toUpperCase(), adapter.getPageTitle(i));
			// Section numbers are one-based, so position 0 gets section 1; titles are the section
			// strings upper-cased.
			assertEquals(i + 1, adapter.getItem(i).getArguments().getInt("section_number"));
		}
		// Position 3 is past the three sections and has no title.
		assertNull(adapter.getPageTitle(3));
	}
}

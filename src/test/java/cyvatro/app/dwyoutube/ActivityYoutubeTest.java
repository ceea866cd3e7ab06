/*
 * Robolectric tests for ActivityYoutube, the clip-list screen, which picks its playlist from a
 * string "type" extra. open starts a StandInServer on a data file, builds the activity, waits
 * until its loading dialog closes and then stops the server, so every assertion runs on a list
 * that has already loaded. The tests check the row contents, the error toast when the playlist is
 * missing, the VIEW intent a tapped row starts, and the back menu item.
 */
package cyvatro.app.dwyoutube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityYoutubeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The type travels as a String ("0" to "3"), the same form MainActivity's home buttons send;
	 * setup() drives the activity through create, start and resume before returning it.
	 */
	private static ActivityYoutube build(String type) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityYoutube.class).putExtra("type", type);
		return Robolectric.buildActivity(ActivityYoutube.class, it).setup().get();
	}

	/** Opens the clip list of type with the stand-in serving dataFile, and waits for it to load. */
	private static ActivityYoutube open(String type, String dataFile) throws Exception {
		// The server must be up before build, because the loading that build starts sends its
		// request at once. The finally block stops it even when the wait throws, since a server
		// left running keeps ports 80 and 443 bound and the next start would fail to bind.
		StandInServer server = StandInServer.start(dataFile);
		try {
			ActivityYoutube activity = build(type);
			AppLauncher.awaitLoaded();
			return activity;
		} finally {
			server.stop();
		}
	}

	/**
	 * Throws if the row has no view with that id or the view is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void clipListShowsARowPerClip() throws Exception {
		ActivityYoutube activity = open("1", "stubs/sample-data.json");
		// Searching from android.R.id.content covers the whole layout; for type "1" the screen
		// heading is the PHP playlist title.
		assertEquals("PHP Web Programming", text(activity.findViewById(android.R.id.content), R.id.txtYoutubeTitle));
		ListView list = (ListView) activity.findViewById(R.id.listYoutube);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("PHP: variables and arrays", text(row, R.id.titleClip));
		assertEquals("ความยาว : 10 นาที", text(row, R.id.durationClip));
		// The view count is shown with a trailing ", " after the number.
		assertEquals("ผู้ชม : 2210, ", text(row, R.id.txtVCount));
		int picture = shadowOf(((ImageView) row.findViewById(R.id.imgView)).getDrawable()).getCreatedFromResId();
		// Any of the three local drawables is accepted, so the test does not depend on which one
		// the activity picks for a row.
		assertTrue(Arrays.asList(R.drawable.list_1, R.drawable.list_2, R.drawable.list_3).contains(picture));
		// The second clip shows 0 minutes rather than an empty duration.
		assertEquals("ความยาว : 0 นาที", text(list.getAdapter().getView(1, null, list), R.id.durationClip));
	}

	@Test
	public void playlistTheServerLacksShowsTheErrorToastAndNoRows() throws Exception {
		File data = folder.newFile("no-playlists.json");
		// An empty playlists object means the server finds no clips for any id and answers 404
		// with no body; with no "news" key the news path gets a 404 too.
		Files.write(data.toPath(), "{\"playlists\": {}}".getBytes("UTF-8"));
		ActivityYoutube activity = open("3", data.getPath());
		assertEquals("Youtube Error !!", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) activity.findViewById(R.id.listYoutube)).getAdapter());
	}

	@Test
	public void tappingARowOpensTheClip() throws Exception {
		ActivityYoutube activity = open("0", "stubs/sample-data.json");
		ListView list = (ListView) activity.findViewById(R.id.listYoutube);
		// Clicks the second row; for type "0" its clip id is dwdb0002, and the server turns that
		// id into the player link the activity opens.
		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://m.youtube.com/details?v=dwdb0002", started.getDataString());
	}

	@Test
	public void backMenuFinishes() {
		// No server is started and the test does not wait, so the failing fetch plays no part in
		// the check.
		ActivityYoutube activity = build("2");
		shadowOf(activity).clickMenuItem(R.id.menuBack);
		assertTrue(activity.isFinishing());
	}
}

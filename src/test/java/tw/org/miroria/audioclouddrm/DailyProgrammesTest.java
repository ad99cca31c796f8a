/*
 * Drives the main menu's four programme buttons and checks the list each one writes for the
 * player. The list comes from the server's rows for the day, from the cached copy when offline,
 * and from the bundled asset when offline with no cache. press is the common path: it clicks,
 * idles, takes the started intent, checks that it targets b03player with the programme title and
 * row 0, then builds that player. Each served JSON array holds one more entry than the player list
 * that is built from it.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import standin.StandInServer;

/** J3 to J6: the four daily programmes, their lists from the server or offline, then the player. */
public class DailyProgrammesTest extends AppTestBase {
	/**
	 * The day of the year is appended to this address, so on day 45 the request ends in /45.
	 */
	private static final String BIBLE = "http://audiocloud.example/phone/bibleMusic/%E6%96%B0%E7%B4%84%E8%81%96%E7%B6%93/";

	private MainActivity menu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Presses the button and returns the player it opens, once its list is written. */
	private b03player press(MainActivity activity, int buttonId, int title) {
		activity.findViewById(buttonId).performClick();
		// Pending work has to run before the started intent can be read.
		idle();
		Intent intent = nextStarted(activity);
		assertEquals(b03player.class.getName(), intent.getComponent().getClassName());
		assertEquals(app.getString(title), intent.getStringExtra("PlayBookSTR"));
		assertEquals(0, intent.getIntExtra("PlayIndexID", -1));
		// The player is built from the same intent the menu started, and setup takes it through
		// creation to resume.
		return Robolectric.buildActivity(b03player.class, intent).setup().get();
	}

	private static String shownTitle(b03player player) {
		return ((TextView) player.findViewById(R.id.str_title)).getText().toString();
	}

	@Test
	public void bibleChaptersOfTheDayOpenThePlayerOnRowZero() throws Exception {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		JSONArray served = standInRows(BIBLE + day);
		b03player player = press(menu(), R.id.btn_audiobible, R.string.title01);
		// The title comes from the first served chapter, and row 0 column 1 stores "001," followed
		// by its mp3_link.
		assertEquals(served.length() - 1, playerList().count());
		assertEquals(served.getJSONObject(0).getString("chapter"), shownTitle(player));
		assertEquals("001," + served.getJSONObject(0).getString("mp3_link"), entry(playerList(), 0, 1));
	}

	@Test
	public void offlineTheBibleListComesFromTheCacheElseFromTheBundledAsset() throws Exception {
		press(menu(), R.id.btn_audiobible, R.string.title01);
		// The online list file is kept and then deleted, and the menu is pressed again offline;
		// the same text must come back, rebuilt from the plist cache.
		String online = privateFile(R.string.a01toa02_plist);
		app.deleteFile(app.getString(R.string.a01toa02_plist));
		offline();
		press(menu(), R.id.btn_audiobible, R.string.title01);
		assertEquals(online, privateFile(R.string.a01toa02_plist));

		// Emptying CACHE_PLIST leaves no cache, so this offline press must fall back to the
		// bundled 01_bible.plist.
		new DBOpenHelper(app, "b02config.db", null, 1).getWritableDatabase().execSQL("DELETE FROM CACHE_PLIST");
		press(menu(), R.id.btn_audiobible, R.string.title01);
		NSArray bundled = (NSArray) PropertyListParser.parse(app.getAssets().open("01_bible.plist"));
		assertEquals(bundled.toXMLPropertyList(), playerList().toXMLPropertyList());
	}

	@Test
	public void eachProgrammeOfflineWithoutACacheUsesItsBundledList() throws Exception {
		offline();
		// Each row holds the button id, the title string id and the bundled asset the list must
		// equal.
		Object[][] programmes = { { R.id.btn_hymns, R.string.title02, "02_hymns.plist" },
				{ R.id.btn_lifestudy, R.string.title03, "03_life.plist" },
				{ R.id.btn_morrevival, R.string.title04, "04_morn.plist" } };
		for (Object[] programme : programmes) {
			press(menu(), (Integer) programme[0], (Integer) programme[1]);
			NSArray bundled = (NSArray) PropertyListParser.parse(app.getAssets().open((String) programme[2]));
			assertEquals((String) programme[2], bundled.toXMLPropertyList(), playerList().toXMLPropertyList());
		}
	}

	@Test
	public void hymnsAreFetchedOnceADayWhileUnpaid() throws Exception {
		JSONArray served = standInRows("http://audiocloud.example/phone/hymnsMusic/");
		// The request log is cleared so that only this press's fetches are counted.
		StandInServer.requests.clear();
		b03player player = press(menu(), R.id.btn_hymns, R.string.title02);
		assertEquals(served.getJSONObject(0).getString("number"), shownTitle(player));
		assertEquals(served.length() - 1, playerList().count());
		int fetched = countRequests("/phone/hymnsMusic/");
		assertTrue(fetched > 0);

		// With the list file gone, a second press adds no hymn request, yet the list keeps the
		// same length, so the day's fetch is reused.
		app.deleteFile(app.getString(R.string.a01toa02_plist));
		press(menu(), R.id.btn_hymns, R.string.title02);
		assertEquals(fetched, countRequests("/phone/hymnsMusic/"));
		assertEquals(served.length() - 1, playerList().count());
	}

	@Test
	public void lifeStudyOfTheDayOpensThePlayer() throws Exception {
		JSONArray served = standInRows("http://audiocloud.example/phone/lifeMusic/" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		b03player player = press(menu(), R.id.btn_lifestudy, R.string.title03);
		assertEquals(served.getJSONObject(0).getString("volume"), shownTitle(player));
		assertEquals(served.length() - 1, playerList().count());
	}

	@Test
	public void morningRevivalIsTodayMinusTheStoredWeeks() throws Exception {
		// With store_WEEKS at 2, the date asked for is getToday(2), and the log must show that
		// exact path on the audiocloud host.
		setField("store_WEEKS", "2");
		String date = MainActivity.getToday(2);
		JSONArray served = standInRows("http://audiocloud.example/phone/morningMusic/" + date);
		b03player player = press(menu(), R.id.btn_morrevival, R.string.title04);
		assertTrue(StandInServer.requests.contains("audiocloud.example /phone/morningMusic/" + date));
		// The shown title joins year, week and day with the ● separator.
		String first = served.getJSONObject(0).getString("year") + "●" + served.getJSONObject(0).getString("week") + "●"
				+ served.getJSONObject(0).getString("day");
		assertEquals(first, shownTitle(player));
		assertEquals(served.length() - 1, playerList().count());
	}

	/**
	 * Log entries are a host, a space, then a path, so matching on the space plus the path counts
	 * only that path.
	 */
	private static int countRequests(String path) {
		int n = 0;
		for (String request : StandInServer.requests) if (request.endsWith(" " + path)) n++;
		return n;
	}
}

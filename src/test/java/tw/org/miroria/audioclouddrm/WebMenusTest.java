/*
 * Checks the web menu W01webview and the menus fed by the list service. The web menu loads its
 * page and turns link hosts into its menu screens. Each web-fed menu fetches its list, writes the
 * player's list with "NNN," prefixes, and either opens the player at once or waits.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dd.plist.NSArray;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J21 and J22: the web menu and the web-fed menus that write the player's list. */
public class WebMenusTest extends AppTestBase {
	/**
	 * Every case's path is appended to this base.
	 */
	private static final String HOST = "http://audio.sample-host.example/phone/";

	@Test
	public void thePagesLinksOpenTheirScreens() {
		W01webview web = Robolectric.buildActivity(W01webview.class).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView1);
		// The first page the view loads.
		assertEquals("http://audiocloud.vendor.example/googleanalytics.html", shadowOf(view).getLastLoadedUrl());
		// Calls the client as the view would on a tap: link host c0bhymns opens W03menu and c04rsg
		// opens W02menu.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://c0bhymns/");
		assertEquals(W03menu.class.getName(), nextStarted(web).getComponent().getClassName());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://c04rsg/");
		assertEquals(W02menu.class.getName(), nextStarted(web).getComponent().getClassName());
	}

	@Test
	public void eachWebMenuWritesThePlayersListFromTheServersAnswer() throws Exception {
		// Each case holds the screen, its path, the JSON field of the first entry, the row count,
		// and whether the player starts at once. A count above 0 is exact; 0 or less is added to
		// the served length, so the hymns' 7 rows, 6 plus the summary, give 6 with -1.
		Object[][] menus = {
				{ W02menu.class, "bibleMusic/%E6%96%B0%E7%B4%84%E8%81%96%E7%B6%93/1", "chapter", 1, true },
				{ W03menu.class, "hymnsMusic/", "number", -1, true },
				{ W04menu.class, "lifeMusic/1", "volume", 1, false },
				{ W06menu.class, "ask_search/%E7%94%9F%E5%91%BD", "question", 0, false },
				{ W07menu.class, "books/gospel", "book_name", 0, false },
				{ W07Amenu.class, "booksAllItems/1501", "song_name", 0, false } };
		for (Object[] menu : menus) {
			JSONArray served = standInRows(HOST + menu[1]);
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) menu[0]).setup().get();
			NSArray list = playerList();
			int rows = (Integer) menu[3];
			assertEquals(menu[1].toString(), rows > 0 ? rows : served.length() + rows, list.count());
			// Column 0 of an entry is "NNN," followed by the field value, so the first one starts
			// at "001,".
			assertEquals("001," + served.getJSONObject(0).getString((String) menu[2]), entry(list, 0, 0));
			Intent next = nextStarted(screen);
			// Menus that do not start the player leave next null; this compares only the boolean.
			assertEquals(menu[1].toString(), menu[4], next != null && next.getComponent().getClassName().equals(b03player.class.getName()));
		}

		JSONArray day = standInRows(HOST + "morningMusic/2013-08-22");
		Robolectric.buildActivity(W05menu.class).setup();
		// W05menu writes the first row's "day" value without the "001," prefix the other menus
		// add.
		assertEquals(day.getJSONObject(0).getString("day"), entry(playerList(), 0, 0));
	}
}

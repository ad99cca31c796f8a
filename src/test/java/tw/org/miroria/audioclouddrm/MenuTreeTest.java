/*
 * Walks the menu tree from a01menu through a02menu, a03menu and a04menu to the player, built from
 * the menu plist the media server returns. Before each test the settings scan runs, so MediaServer
 * holds the server the menus ask. One test checks the rows, the level each tap opens, and the
 * a01position that is stored and highlighted. The other takes that server down and expects the
 * bundled asset's rows.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/** J15: the menu tree from the server's menu plist, or the bundled one. */
public class MenuTreeTest extends PlayerTestBase {

	/** The media server as the settings' scan picks it. */
	@Before
	public void mediaServer() {
		// The scan's choice is stored in the MediaServer field, which the tests read back.
		Robolectric.buildActivity(b02config.class).setup().get().btn_connScan(null);
		idle();
	}

	private static String rowText(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.weekofday)).getText().toString();
	}

	private static Intent tap(android.app.Activity screen, int row) {
		shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(row);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void listsTheServersMenuAndARowOpensTheNextLevelAndIsRemembered() throws Exception {
		a01menu top = Robolectric.buildActivity(a01menu.class).setup().get();
		// The log pairs a host with a path, so this shows the menu was requested from the scanned
		// server.
		assertTrue(StandInServer.requests.contains(field("MediaServer") + " /xmlapps/morning/plist/audiomenu_tra2013.plist"));
		ListView list = top.getListView();
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("福音", rowText(list, 0));

		Intent second = tap(top, 1);
		// Tapping row 1 stores its index in a01position.
		assertEquals("1", field("a01position"));
		a02menu books = Robolectric.buildActivity(a02menu.class, second).setup().get();
		assertEquals(2, books.getListView().getAdapter().getCount());
		assertEquals("新人的生活", rowText(books.getListView(), 0));
		a03menu sections = Robolectric.buildActivity(a03menu.class, tap(books, 0)).setup().get();
		a04menu items = Robolectric.buildActivity(a04menu.class, tap(sections, 0)).setup().get();
		assertEquals("新人的生活 第1講", rowText(items.getListView(), 0));
		paid();
		open(tap(items, 0));
		assertEquals("新人的生活 第1講", text(R.id.str_title));

		ListView again = Robolectric.buildActivity(a01menu.class).setup().get().getListView();
		// On a fresh a01menu the remembered row has the highlight colour and the other rows are
		// black.
		assertEquals(Color.parseColor("#0282EF"), ((ColorDrawable) again.getChildAt(1).getBackground()).getColor());
		assertEquals(Color.BLACK, ((ColorDrawable) again.getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void whenTheServerFailsTheBundledMenuIsListed() throws Exception {
		StandInServer.down.add(field("MediaServer"));
		ListView list = Robolectric.buildActivity(a01menu.class).setup().get().getListView();
		NSDictionary bundled = (NSDictionary) PropertyListParser.parse(app.getAssets().open("audiomenu_tra.plist"));
		assertEquals(bundled.count(), list.getAdapter().getCount());
		// Bundled keys carry a four-character prefix, and the row text is the first key without
		// it, in allKeys order.
		assertEquals(bundled.allKeys()[0].substring(4), rowText(list, 0));
	}
}

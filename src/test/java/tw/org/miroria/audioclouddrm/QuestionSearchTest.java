/*
 * Drives the question-search screen E01qanda through its button handler against the question
 * service: a key lists the matching questions, and tapping one opens the player with that question
 * as its title. It also covers a failed search after a good one, the buy prompt for users who have
 * not paid, a key sent percent-encoded, a blank key, and the offline cache. paid() and offline()
 * come from AppTestBase.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** J8: the question search of the group icon btn_a11. */
public class QuestionSearchTest extends AppTestBase {

	/**
	 * Calls the button handler directly with no view, then runs the queued work so the answer is
	 * shown before the caller reads the list.
	 */
	private E01qanda search(String key) {
		E01qanda screen = Robolectric.buildActivity(E01qanda.class).setup().get();
		((EditText) screen.findViewById(R.id.strKeys)).setText(key);
		screen.btn_e01qanda(null);
		idle();
		return screen;
	}

	@Test
	public void aPaidUserFindsQuestionsAndPlaysOne() {
		MainActivity menu = paid();
		menu.findViewById(R.id.btn_a11).performClick();
		assertEquals(E01qanda.class.getName(), nextStarted(menu).getComponent().getClassName());

		E01qanda screen = search("grace");
		ListView list = screen.getListView();
		// Only one question in the served catalogue contains "grace", so the list has exactly one
		// row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("什麼是恩典？(grace)", ((TextView) list.getChildAt(0).findViewById(R.id.weekofday)).getText().toString());
		((EditText) screen.findViewById(R.id.strKeys)).setText("");
		// A blank search sends nothing and keeps the earlier rows, so the tap below still plays
		// row 0.
		screen.btn_e01qanda(null);
		shadowOf(list).performItemClick(0);
		Intent play = nextStarted(screen);
		assertEquals(b03player.class.getName(), play.getComponent().getClassName());
		assertEquals(app.getString(R.string.title05), play.getStringExtra("PlayBookSTR"));
		assertEquals("什麼是恩典？(grace)", playerTitle(play));
	}

	/**
	 * The player is built only to read its title and is then torn down, because this class does
	 * not reset the player's static receiver flag as PlayerTestBase does.
	 */
	private static String playerTitle(Intent play) {
		ActivityController<b03player> player = Robolectric.buildActivity(b03player.class, play).setup();
		String title = ((TextView) player.get().findViewById(R.id.str_title)).getText().toString();
		player.pause().stop().destroy();
		return title;
	}

	@Test
	public void aFailedSearchLeavesTheRowsShownAndTheirTracks() {
		paid();
		E01qanda screen = search("grace");
		// From here the question host answers 503, so the next search fails.
		StandInServer.down.add("qa-service.example");
		((EditText) screen.findViewById(R.id.strKeys)).setText("prayer");
		screen.btn_e01qanda(null);
		ListView list = screen.getListView();
		// Row 0 is built straight from the adapter, so the check covers the data behind the list
		// after the failed search.
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.weekofday);
		assertEquals("什麼是恩典？(grace)", row.getText().toString());
		shadowOf(list).performItemClick(0);
		assertEquals("什麼是恩典？(grace)", playerTitle(nextStarted(screen)));
	}

	@Test
	public void anUnpaidTapShowsTheBuyPrompt() {
		// No paid() call here, so the tap must show the buy prompt and start nothing.
		E01qanda screen = search("life");
		shadowOf(screen.getListView()).performItemClick(0);
		assertEquals(app.getString(R.string.buy_prompt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nextStarted(screen));
	}

	@Test
	public void aKeyWithAQuoteMarkIsSentEncoded() {
		E01qanda screen = search("\"grace\"");
		// The quote marks reach the server as %22, and no question contains them, so the list is
		// empty.
		assertTrue(StandInServer.requests.contains("qa-service.example /phone/ask_search/%22grace%22"));
		assertEquals(0, screen.getListView().getAdapter().getCount());
	}

	@Test
	public void anEmptyKeyListsNothingAndAsksNothing() {
		// A key of only spaces sets no adapter and sends no request.
		E01qanda screen = search("  ");
		assertNull(screen.getListAdapter());
		assertTrue(StandInServer.requests.isEmpty());
	}

	@Test
	public void offlineTheCachedResultsListElseOfflineIsShown() {
		// This online search fills the cache that the offline search below reads.
		search("church");
		offline();
		E01qanda cached = search("church");
		assertEquals(1, cached.getListView().getAdapter().getCount());

		// A key never searched online has no cache, so the offline toast is shown.
		search("prayer");
		assertEquals(app.getString(R.string.str_offline), ShadowToast.getTextOfLatestToast());
	}
}

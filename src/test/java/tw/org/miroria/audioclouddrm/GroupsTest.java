/*
 * Follows a group icon on the main menu down to the player. preview sets a time slot on the
 * spinner, presses an icon, takes the buy prompt's negative button and returns the intent for
 * e03menu. The tests check which book group each slot and icon gives. They check that e03menu and
 * e04menu list the server's JSON rows and that an item reaches the player only once paid. A
 * missing item-list file must leave e04menu empty.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** J7: a group icon picks a book group by time slot; book list, item list, player. */
public class GroupsTest extends AppTestBase {

	/** Sets the time slot, presses the icon, takes the buy prompt's preview and returns e03menu's intent. */
	private Intent preview(int slot, int buttonId) {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		((Spinner) menu.findViewById(R.id.spinner_date)).setSelection(slot);
		// The selection is handled through the looper, so idling before the click lets the icons
		// follow the new slot.
		idle();
		menu.findViewById(buttonId).performClick();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The label is checked so that the press goes to the preview button, not the buy button.
		assertEquals(app.getString(R.string.buy_priview), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent books = nextStarted(menu);
		assertEquals(e03menu.class.getName(), books.getComponent().getClassName());
		return books;
	}

	@Test
	public void iconsFollowTheTimeSlot() {
		// Slot 0 puts the gospel group on btn_a12 and slot 3 the newMan group, each fetched from
		// its own books path; btn_a22 in slot 1 gives title13.
		assertEquals(app.getString(R.string.title06), preview(0, R.id.btn_a12).getStringExtra("PlayBookSTR"));
		assertTrue(StandInServer.requests.contains("audiocloud.example /phone/books/gospel"));
		assertEquals(app.getString(R.string.title07), preview(3, R.id.btn_a12).getStringExtra("PlayBookSTR"));
		assertTrue(StandInServer.requests.contains("audiocloud.example /phone/books/newMan"));
		assertEquals(app.getString(R.string.title13), preview(1, R.id.btn_a22).getStringExtra("PlayBookSTR"));
	}

	@Test
	public void previewListsBooksThenItemsThenPlaysAnItemWhenPaid() throws Exception {
		JSONArray served = standInRows("http://audiocloud.example/phone/books/gospel");
		e03menu books = Robolectric.buildActivity(e03menu.class, preview(0, R.id.btn_a12)).setup().get();
		ListView bookList = books.getListView();
		// There is one row per served book, titled with its book_name.
		assertEquals(served.length(), bookList.getAdapter().getCount());
		assertEquals(served.getJSONObject(0).getString("book_name"), ((TextView) bookList.getChildAt(0).findViewById(R.id.weekofday)).getText().toString());

		shadowOf(bookList).performItemClick(0);
		idle();
		Intent itemsIntent = nextStarted(books);
		assertEquals(e04menu.class.getName(), itemsIntent.getComponent().getClassName());
		// The items are fetched by the id of the first book.
		JSONArray items = standInRows("http://audiocloud.example/phone/newAllitems/" + served.getJSONObject(0).getString("id"));
		e04menu itemMenu = Robolectric.buildActivity(e04menu.class, itemsIntent).setup().get();
		assertEquals(items.length(), itemMenu.getListView().getAdapter().getCount());

		// Unpaid, tapping an item only shows a dialog and starts nothing.
		shadowOf(itemMenu.getListView()).performItemClick(1);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, nextStarted(itemMenu));

		// Once paid, the same tap starts b03player, titled with item 1's song_name.
		paid();
		shadowOf(itemMenu.getListView()).performItemClick(1);
		Intent play = nextStarted(itemMenu);
		assertEquals(b03player.class.getName(), play.getComponent().getClassName());
		b03player player = Robolectric.buildActivity(b03player.class, play).setup().get();
		assertEquals(items.getJSONObject(1).getString("song_name"), ((TextView) player.findViewById(R.id.str_title)).getText().toString());
	}

	@Test
	public void anItemListThatIsNotThereShowsNoRows() {
		e03menu books = Robolectric.buildActivity(e03menu.class, preview(0, R.id.btn_a12)).setup().get();
		shadowOf(books.getListView()).performItemClick(0);
		idle();
		Intent itemsIntent = nextStarted(books);
		// The item-list file is deleted after the tap, and e04menu must then show no rows rather
		// than fail.
		app.deleteFile(app.getString(R.string.a01toe03_plist));
		assertEquals(0, Robolectric.buildActivity(e04menu.class, itemsIntent).setup().get().getListView().getAdapter().getCount());
	}
}

/*
 * One test takes a bookmark through its whole life. Starting from row 1 of the player's list, it
 * saves a note in the editor, sees the player's icon change after a lifecycle cycle, finds the
 * row's title, note and source in a04book, plays it from there, finds the note again in the
 * editor, and deletes the row. The note mixes non-ASCII text with "%", "&" and "+", so the double
 * URL encoding must round-trip in both directions.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J12: a bookmark with a note from the player, listed in a04book and played from there. */
public class BookmarksTest extends PlayerTestBase {

	/** Opens the bookmark editor from the player's bookmark button. */
	private b07booknote editor(b03player player) {
		player.findViewById(R.id.btn_bookmark).performClick();
		Intent intent = nextStarted(player);
		// The editor is built from the very intent the player started, so OutDict and the other
		// extras are the ones the player sent.
		assertEquals(b07booknote.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(b07booknote.class, intent).setup().get();
	}

	private int bookmarkIcon() {
		ImageButton icon = (ImageButton) playerController.get().findViewById(R.id.btn_bookmark);
		// getCreatedFromResId gives the drawable resource the icon was last set from.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static String row(ListView list, int viewId) {
		// Reads only the first row, which is enough because the list holds a single item when this
		// is used.
		return ((TextView) list.getChildAt(0).findViewById(viewId)).getText().toString();
	}

	@Test
	public void bookmarkWithANoteIsListedPlaysAndIsDeleted() throws Exception {
		b03player player = open(bibleOfTheDay().putExtra("PlayIndexID", 1));
		// Column 0 is the title; substring(4) drops the prefix, as b07booknote does.
		String title = entry(playerList(), 1, 0).substring(4);
		assertEquals(R.drawable.ic_book_out, bookmarkIcon());

		b07booknote editor = editor(player);
		((EditText) editor.findViewById(R.id.editText_BookMark)).setText("讀完 100% & 1+1");
		editor.btn_bookmark_add(null);
		assertEquals(true, editor.isFinishing());
		// Takes the player through its lifecycle again, after which the icon must show
		// ic_book_add.
		playerController.pause().stop().restart().start().resume();
		assertEquals(R.drawable.ic_book_add, bookmarkIcon());

		a04book books = Robolectric.buildActivity(a04book.class).setup().get();
		ListView list = books.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(title, row(list, R.id.weekofday));
		assertEquals("讀完 100% & 1+1", row(list, R.id.row_book));
		// row_info shows the source string, title01 without its four-character prefix.
		assertEquals(app.getString(R.string.title01).substring(4), row(list, R.id.row_info));

		shadowOf(list).performItemClick(0);
		Intent play = nextStarted(books);
		assertEquals(b03player.class.getName(), play.getComponent().getClassName());
		tearDownPlayer();
		b03player fromBookmark = open(play);
		assertEquals(title, ((TextView) fromBookmark.findViewById(R.id.str_title)).getText().toString());

		editor = editor(fromBookmark);
		// The note comes back exactly as typed, so double encoding on save and double decoding on
		// load match.
		assertEquals("讀完 100% & 1+1", ((EditText) editor.findViewById(R.id.editText_BookMark)).getText().toString());
		editor.btn_bookmark_del(null);
		books = Robolectric.buildActivity(a04book.class).setup().get();
		// An empty list shows that the row was deleted by the link of the player opened from the
		// bookmark, the same link the first player saved.
		assertEquals(0, books.getListView().getAdapter().getCount());
	}
}

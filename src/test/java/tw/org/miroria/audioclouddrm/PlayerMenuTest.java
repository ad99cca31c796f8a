/*
 * Checks that the player's menu button opens the menu of the programme that is playing, and that
 * its rows lead down to a04menu. playerMenu opens the day's Bible player under another programme's
 * title, pays, and presses menu. tap, next and rows are the shared steps: click a row, check the
 * class of the started screen, count rows.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: the player's menu opens the programme's own menu, down to a04menu and the player. */
public class PlayerMenuTest extends PlayerTestBase {

	/** Opens the player of a programme and, paid, presses its menu button. */
	private Intent playerMenu(int programme) {
		// Only PlayBookSTR is changed, so the menu follows the title while the list stays the
		// day's Bible rows.
		b03player player = open(bibleOfTheDay().putExtra("PlayBookSTR", app.getString(programme)));
		paid();
		player.findViewById(R.id.btn_menu).performClick();
		return nextStarted(player);
	}

	/** Taps a row of a list screen and returns the screen it starts. */
	private static Intent tap(Activity screen, int row) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(row);
		// Idling lets the tap's work finish before the next started activity is read.
		idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static <T extends Activity> T next(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static int rows(Activity screen) {
		return ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	@Test
	public void unpaidThePreviewOpensTheBibleMenuAndABookPlaysWhenPaid() {
		b03player player = open(bibleOfTheDay());
		player.findViewById(R.id.btn_menu).performClick();
		// Unpaid, the menu button shows the buy prompt, and its negative button still opens
		// m01menu.
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		m01menu bible = next(m01menu.class, nextStarted(player));
		assertEquals(1 + 3, rows(bible));

		a04menu chapters = next(a04menu.class, tap(bible, 2));
		assertEquals(16, rows(chapters));
		// Unpaid, row 0 starts nothing.
		assertEquals(null, tap(chapters, 0));
		paid();
		// Once paid, row 2 starts the player with PlayIndexID 902.
		Intent play = tap(chapters, 2);
		assertEquals(b03player.class.getName(), play.getComponent().getClassName());
		assertEquals(902, play.getIntExtra("PlayIndexID", 0));
	}

	@Test
	public void eachProgrammeMenuReachesA04menu() {
		m02menu hymns = next(m02menu.class, playerMenu(R.string.title02));
		assertEquals(2, rows(hymns));
		assertEquals(3, rows(next(a04menu.class, tap(hymns, 0))));
		a03menu types = next(a03menu.class, tap(hymns, 1));
		assertEquals(2, rows(types));
		assertEquals(2, rows(next(a04menu.class, tap(types, 1))));
		// Each programme needs its own player, so the previous one is torn down first.
		tearDownPlayer();

		m03menu life = next(m03menu.class, playerMenu(R.string.title03));
		assertEquals(1 + 2, rows(life));
		assertEquals(30, rows(next(a04menu.class, tap(life, 1))));
		tearDownPlayer();

		m04menu morning = next(m04menu.class, playerMenu(R.string.title04));
		assertEquals(2, rows(morning));
		a02menu weeks = next(a02menu.class, tap(morning, 1));
		assertEquals(2, rows(weeks));
		a03menu days = next(a03menu.class, tap(weeks, 0));
		assertEquals(6, rows(days));
		assertEquals(1, rows(next(a04menu.class, tap(days, 5))));
	}
}

/*
 * Checks e00cover, the splash screen. On create it makes three tables in b02config.db and leaves
 * store_extsd_path at "0". It opens MainActivity only once it has been on screen for three
 * seconds, opens nothing if Back is pressed before then, and starts the wait over if it is left
 * and shown again.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J1: the splash makes the tables, looks for storage once and opens the main menu after 3 s. */
public class SplashTest extends AppTestBase {

	@Test
	public void makesTablesStoresThePlaceAndOpensTheMainMenuAfterThreeSeconds() {
		e00cover splash = Robolectric.buildActivity(e00cover.class).setup().get();
		// Opens the same database file and counts the entries of each name in sqlite_master:
		// exactly one per table.
		SQLiteDatabase db = new DBOpenHelper(app, "b02config.db", null, 1).getReadableDatabase();
		for (String table : new String[] { "FIELDS", "CACHE_PLIST", "BOOKMARK" }) {
			assertEquals(table, 1, android.database.DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[] { table }));
		}
		db.close();
		assertEquals("0", field("store_extsd_path"));

		// At 2900 ms nothing has started; 200 ms more passes the three seconds.
		idleFor(2900);
		assertNull(nextStarted(splash));
		idleFor(200);
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backBeforeThreeSecondsOpensNothing() {
		ActivityController<e00cover> controller = Robolectric.buildActivity(e00cover.class).setup();
		// Back before the delay finishes the splash, and even five seconds later no menu opens.
		controller.get().onBackPressed();
		idleFor(5000);
		assertNull(nextStarted(controller.get()));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void leavingBeforeThreeSecondsOpensNothingAndComingBackCountsAgain() {
		ActivityController<e00cover> controller = Robolectric.buildActivity(e00cover.class).setup();
		// A splash that is stopped opens nothing however long it waits.
		controller.pause().stop();
		idleFor(5000);
		assertNull(nextStarted(controller.get()));
		controller.restart().resume();
		// After restart the full wait runs again: 3100 ms, not only what was left of the first
		// wait.
		idleFor(3100);
		assertEquals(MainActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
	}
}

/*
 * Opens the settings screen b02config through option item 2 of the main menu and checks that it
 * shows the stored fields and writes each change back at once. It also checks the server scan,
 * which stores the first host that answers, and the delete option, which the player acts on when
 * it comes back to the front. The class extends PlayerTestBase to use its player and file-name
 * helpers.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** J16: the settings screen shows and stores each setting that the app reads. */
public class SettingsTest extends PlayerTestBase {

	private b02config settings() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Option item 2 of the main menu opens b02config; the screen is built from the intent that
		// item started.
		shadowOf(menu).clickMenuItem(2);
		return Robolectric.buildActivity(b02config.class, nextStarted(menu)).setup().get();
	}

	private static boolean checked(b02config screen, int viewId) {
		return ((CheckBox) screen.findViewById(viewId)).isChecked();
	}

	private static Spinner spinner(b02config screen, int viewId) {
		return (Spinner) screen.findViewById(viewId);
	}

	@Test
	public void showsTheStoredValuesAndStoresEachChange() {
		// saveToSDCard_bat stays at the "0" that setUpPlayer stored, so its box must be clear.
		setField("playMode", "1");
		setField("saveToSDCard", "1");
		setField("store_WEEKS", "3");
		b02config screen = settings();
		assertTrue(((RadioButton) screen.findViewById(R.id.rbtn_Loop)).isChecked());
		assertTrue(checked(screen, R.id.downloadCheck));
		assertFalse(checked(screen, R.id.downloadCheck_bat));
		assertEquals("3", spinner(screen, R.id.spinner_WEEKS).getSelectedItem());
		// The "0" that setUpPlayer stores in store_extsd_path shows as item "0".
		assertEquals("0", spinner(screen, R.id.spinner_SDCARD).getSelectedItem());

		// playMode coding: rbtn_One stores "2", rbtn_Continue "0", rbtn_Loop is shown for "1".
		screen.findViewById(R.id.rbtn_One).performClick();
		assertEquals("2", field("playMode"));
		screen.findViewById(R.id.rbtn_Continue).performClick();
		assertEquals("0", field("playMode"));
		screen.findViewById(R.id.downloadCheck).performClick();
		assertEquals("0", field("saveToSDCard"));
		screen.findViewById(R.id.downloadCheck_bat).performClick();
		assertEquals("1", field("saveToSDCard_bat"));
		spinner(screen, R.id.spinner_WEEKS).setSelection(5);
		// Spinner selections reach the listener only after the queued work runs, so each read
		// waits for idle().
		idle();
		assertEquals("5", field("store_WEEKS"));
		spinner(screen, R.id.spinner_SDCARD).setSelection(1);
		idle();
		// Position 1 of the storage spinner stores the app's external files directory path, not an
		// index.
		assertEquals(app.getExternalFilesDir(null).getPath(), field("store_extsd_path"));
	}

	@Test
	public void theScanStoresTheHostThatAnswersAndSkipsOneThatDoesNot() throws Exception {
		// The main media host answers 503, so the scan has to pass over it.
		StandInServer.down.add("media-main.example");
		b02config screen = settings();
		screen.btn_connScan(null);
		idle();
		assertEquals("media-backup.example", field("MediaServer"));
		assertTrue(StandInServer.requests.contains("media-main.example /xmlapps/servercheck.xml"));
		// 9999 is what connSvrTest returns for the host that failed.
		assertEquals(9999, MainActivity.connSvrTest("media-main.example"));
		assertEquals(app.getString(R.string.str_connSVR) + "media-backup.example",
				((TextView) screen.findViewById(R.id.text_connSVR)).getText().toString());
	}

	@Test
	public void theDeleteOptionMakesThePlayerDeleteTheKeptFileOfThePlayingRow() throws Exception {
		// A fresh temporary folder as the storage place, with saving on, so the kept files can be
		// checked.
		File store = Files.createTempDirectory("store").toFile();
		setField("store_extsd_path", store.getPath());
		setField("saveToSDCard", "1");
		b03player player = open(bibleOfTheDay());
		player.findViewById(R.id.btn_Next).performClick();
		// One second of queued work lets rows 0 and 1 download, and both encoded copies are
		// written.
		idleFor(1000);
		assertTrue(encoded(store, 0).exists());
		assertTrue(encoded(store, 1).exists());

		b02config screen = settings();
		screen.findViewById(R.id.check_DeleteFile).performClick();
		// The player comes back to the front after the setting changed, and only then does it act
		// on it.
		playerController.pause().stop().restart().start().resume();
		// Only the playing row's copy goes: Next made row 1 current, so row 0's stays.
		assertFalse(encoded(store, 1).exists());
		assertTrue(encoded(store, 0).exists());
		// The option is used once: after the deletion the field reads "null".
		assertEquals("null", field("check_DeleteFile"));
	}
}

/*
 * Checks how the player keeps downloads when saving is on. A track is stored encoded in a
 * temporary AudioCloud folder and decoded into DCSTools.play_ac() for playback. That decoded file
 * is removed when the player closes. Before each test the store path and saveToSDCard are set, so
 * every open downloads into store. The tests cover resuming a partial file, falling back to
 * streaming when a download fails, offline play of kept tracks, downloading a whole list, and the
 * saved icon on the player, item list, bookmark and search screens.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/** J11: kept downloads, their encoded copies and the decoded play file. */
public class DownloadsTest extends PlayerTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File store;

	@Before
	public void keepDownloads() throws Exception {
		// Each test gets a fresh folder, so files kept by one test cannot make another skip its
		// download.
		store = folder.newFolder("AudioCloud");
		setField("store_extsd_path", store.getPath());
		setField("saveToSDCard", "1");
	}

	private String link(int row) throws Exception {
		// Column 1 starts with a four-character number such as "001,", which is dropped to leave
		// the link.
		return entry(playerList(), row, 1).substring(4);
	}

	private File playFile() {
		return new File(store, DCSTools.play_ac());
	}

	private byte[] audio(int row) throws Exception {
		// The expected bytes are the server's audio for the path of the row's link.
		return StandInServer.audioBytes(new URL(link(row)).getPath());
	}

	/**
	 * Clearing playerController after teardown makes the next open build a new player.
	 */
	private void close() {
		tearDownPlayer();
		playerController = null;
	}

	@Test
	public void aDownloadIsKeptEncodedAndPlaysDecodedThenPlaysAgainWithoutDownload() throws Exception {
		Intent intent = bibleOfTheDay();
		open(intent);
		assertTrue(encoded(store, 0).exists());
		assertFalse(Arrays.equals(audio(0), Files.readAllBytes(encoded(store, 0).toPath())));
		assertArrayEquals(audio(0), Files.readAllBytes(playFile().toPath()));
		assertEquals(DataSource.toDataSource(playFile().getPath()), source());

		close();
		// Closing deletes the decoded file, so only the encoded copy stays in store.
		assertFalse(playFile().exists());
		// With the log cleared, reopening must make no /audio/ request, because playback comes
		// from decoding the kept copy.
		StandInServer.requests.clear();
		open(intent);
		assertArrayEquals(audio(0), Files.readAllBytes(playFile().toPath()));
		assertEquals(DataSource.toDataSource(playFile().getPath()), source());
		for (String request : StandInServer.requests) assertFalse(request, request.contains("/audio/"));
	}

	@Test
	public void aPartialDownloadResumesWhereItStopped() throws Exception {
		Intent intent = bibleOfTheDay();
		// The first 1000 bytes are written as an interrupted download; the play file must still be
		// the whole track, so the rest is fetched from byte 1000.
		Files.write(kept(store, 0).toPath(), Arrays.copyOf(audio(0), 1000));
		open(intent);
		assertArrayEquals(audio(0), Files.readAllBytes(playFile().toPath()));
	}

	@Test
	public void aDownloadThatFailsFallsBackToStreaming() throws Exception {
		Intent intent = bibleOfTheDay();
		// Complete but never encoded: the server answers the range past its end with 416.
		Files.write(kept(store, 0).toPath(), audio(0));
		open(intent);
		// No encoded copy is made, and the source is the served address, so the track streams.
		assertFalse(encoded(store, 0).exists());
		assertEquals(served(0), source());
	}

	@Test
	public void offlineAKeptTrackPlaysAndOneNotKeptSaysOffline() throws Exception {
		Intent intent = bibleOfTheDay();
		open(intent);
		close();
		offline();
		open(intent);
		assertEquals(DataSource.toDataSource(playFile().getPath()), source());
		assertEquals(entry(playerList(), 0, 0).substring(4), text(R.id.str_title));
		close();

		// Row 1 was never kept, so opening it offline only shows the offline toast.
		ShadowToast.reset();
		Robolectric.buildActivity(b03player.class, new Intent(intent).putExtra("PlayIndexID", 1)).setup();
		assertEquals(app.getString(R.string.str_offline), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wholeListDownloadKeepsEveryRow() throws Exception {
		// With single saving off and list saving on, one open must leave an encoded copy of every
		// row.
		setField("saveToSDCard", "0");
		setField("saveToSDCard_bat", "1");
		open(bibleOfTheDay());
		for (int row = 0; row < playerList().count(); row++) assertTrue(encoded(store, row).exists());
	}

	@Test
	public void theSavedIconShowsForAKeptTrack() throws Exception {
		Intent intent = bibleOfTheDay();
		b03player player = open(intent);
		// A second passes so the player has checked the kept file before the save icon is read.
		idleFor(1000);
		ImageButton save = (ImageButton) player.findViewById(R.id.btn_save);
		assertEquals(R.drawable.btn_save_on_sd, shadowOf(save.getDrawable()).getCreatedFromResId());

		// The player list is written as the item-list file, so e04menu shows the same rows: row 0
		// is kept and row 1 is not.
		Files.write(new File(app.getFilesDir(), app.getString(R.string.a01toe03_plist)).toPath(),
				privateFile(R.string.a01toa02_plist).getBytes("UTF-8"));
		e04menu items = Robolectric.buildActivity(e04menu.class, intent).setup().get();
		assertEquals(View.VISIBLE, items.getListView().getChildAt(0).findViewById(R.id.icon).getVisibility());
		assertEquals(View.INVISIBLE, items.getListView().getChildAt(1).findViewById(R.id.icon).getVisibility());

		// A bookmark added from the player must appear in a04book with the saved-list icon.
		player.findViewById(R.id.btn_bookmark).performClick();
		Robolectric.buildActivity(b07booknote.class, nextStarted(player)).setup().get().btn_bookmark_add(null);
		a04book books = Robolectric.buildActivity(a04book.class).setup().get();
		ImageView icon = (ImageView) books.getListView().getChildAt(0).findViewById(R.id.icon);
		assertEquals(R.drawable.ic_save_plist, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// A kept Q&A track is made by writing bytes under the cache name built from the link's MD5
		// and the two suffixes; the search row for that link must then show the icon.
		String question = "http://SERVERIP2/audio/qa/4.mp3";
		Files.write(new File(store, "Cache_" + DCSTools.getMD5(question.getBytes()) + DCSTools.subZencName + DCSTools.subNencCase).toPath(), audio(0));
		E01qanda search = Robolectric.buildActivity(E01qanda.class).setup().get();
		((EditText) search.findViewById(R.id.strKeys)).setText("grace");
		search.btn_e01qanda(null);
		idle();
		assertEquals(View.VISIBLE, search.getListView().getChildAt(0).findViewById(R.id.icon).getVisibility());
	}
}

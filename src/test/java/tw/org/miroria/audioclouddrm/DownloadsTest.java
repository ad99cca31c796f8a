package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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
		store = folder.newFolder("AudioCloud");
		setField("store_extsd_path", store.getPath());
		setField("saveToSDCard", "1");
	}

	private String link(int row) throws Exception {
		return entry(playerList(), row, 1).substring(4);
	}

	private File kept(int row) throws Exception {
		return new File(store, "Cache_" + DCSTools.getMD5(DCSTools.FixSVR2(link(row)).getBytes()) + DCSTools.subZencName);
	}

	private File encoded(int row) throws Exception {
		return new File(kept(row).getPath() + DCSTools.subNencCase);
	}

	private File playFile() {
		return new File(store, DCSTools.play_ac());
	}

	private byte[] audio(int row) throws Exception {
		return StandInServer.audioBytes(new URL(link(row)).getPath());
	}

	private void close() {
		tearDownPlayer();
		playerController = null;
	}

	@Test
	public void aDownloadIsKeptEncodedAndPlaysDecodedThenPlaysAgainWithoutDownload() throws Exception {
		Intent intent = bibleOfTheDay();
		open(intent);
		assertTrue(encoded(0).exists());
		assertFalse(Arrays.equals(audio(0), Files.readAllBytes(encoded(0).toPath())));
		assertArrayEquals(audio(0), Files.readAllBytes(playFile().toPath()));
		assertEquals(DataSource.toDataSource(playFile().getPath()), source());

		close();
		assertFalse(playFile().exists());
		StandInServer.requests.clear();
		open(intent);
		assertArrayEquals(audio(0), Files.readAllBytes(playFile().toPath()));
		assertEquals(DataSource.toDataSource(playFile().getPath()), source());
		for (String request : StandInServer.requests) assertFalse(request, request.contains("/audio/"));
	}

	@Test
	public void aPartialDownloadResumesWhereItStopped() throws Exception {
		Intent intent = bibleOfTheDay();
		Files.write(kept(0).toPath(), Arrays.copyOf(audio(0), 1000));
		open(intent);
		assertArrayEquals(audio(0), Files.readAllBytes(playFile().toPath()));
	}

	@Test
	public void aDownloadThatFailsFallsBackToStreaming() throws Exception {
		Intent intent = bibleOfTheDay();
		// Complete but never encoded: the server answers the range past its end with 416.
		Files.write(kept(0).toPath(), audio(0));
		open(intent);
		assertFalse(encoded(0).exists());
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

		ShadowToast.reset();
		Robolectric.buildActivity(b03player.class, new Intent(intent).putExtra("PlayIndexID", 1)).setup();
		assertEquals(app.getString(R.string.str_offline), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wholeListDownloadKeepsEveryRow() throws Exception {
		setField("saveToSDCard", "0");
		setField("saveToSDCard_bat", "1");
		open(bibleOfTheDay());
		for (int row = 0; row < playerList().count(); row++) assertTrue(encoded(row).exists());
	}

	@Test
	public void itemMenuShowsTheSavedIconOfAKeptRow() throws Exception {
		Intent intent = bibleOfTheDay();
		open(intent);
		Files.write(new File(app.getFilesDir(), app.getString(R.string.a01toe03_plist)).toPath(),
				privateFile(R.string.a01toa02_plist).getBytes("UTF-8"));
		e04menu items = Robolectric.buildActivity(e04menu.class, intent).setup().get();
		assertEquals(View.VISIBLE, items.getListView().getChildAt(0).findViewById(R.id.icon).getVisibility());
		assertEquals(View.INVISIBLE, items.getListView().getChildAt(1).findViewById(R.id.icon).getVisibility());
	}
}

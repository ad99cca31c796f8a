/*
 * Hosts the player activity b03player and its service b05PlayService together under Robolectric
 * for tests built on AppTestBase. Before each test, static fields an earlier test may have left
 * set are reset and the play and storage settings are returned to "0". open() builds the player,
 * then takes the service intent the player queued and builds the service from it by hand, and
 * reports that service as running to the shadow ActivityManager. After each test the player is
 * closed first and the service is destroyed only if the app asked to stop it. The remaining
 * helpers read the service's MediaPlayer and work out, from a row of the list that playerList()
 * returns, the file names and server link the service is expected to use.
 */
package tw.org.miroria.audioclouddrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player and its service as Robolectric hosts them: a service the player starts is created
 * here, a stop ends it, and the activity manager reports it running while it runs.
 */
public abstract class PlayerTestBase extends AppTestBase {
	/**
	 * Set by open() and left null when a test never opens a player; tearDownPlayer relies on that
	 * null.
	 */
	protected ActivityController<b03player> playerController;
	/**
	 * Null until startServiceIfAsked builds the service, and set back to null once it is
	 * destroyed, so a later start builds a new one.
	 */
	protected ServiceController<b05PlayService> service;

	@Before
	public void setUpPlayer() {
		// A player of an earlier test was never paused, so its receivers' static flag is still set.
		ReflectionHelpers.setStaticField(b03player.class, "mBroadcastIsRegistered", false);
		// A media server that an earlier test's settings named stays in the service's static field.
		ReflectionHelpers.setStaticField(b05PlayService.class, "AudioServer", "media-main.example");
		// playMode "0" is continuous play, as SettingsTest shows, and the three storage fields at
		// "0" mean no kept files unless a test sets them.
		setField("playMode", "0");
		setField("saveToSDCard", "0");
		setField("saveToSDCard_bat", "0");
		setField("store_extsd_path", "0");
	}

	@After
	public void tearDownPlayer() {
		// The player goes first, so a service stop it asks for while closing is already recorded
		// when stopServiceIfAsked looks.
		if (playerController != null) playerController.pause().stop().destroy();
		stopServiceIfAsked();
	}

	/** Writes the Bible list of the day as the main menu does and returns the player's intent. */
	protected Intent bibleOfTheDay() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.btn_audiobible).performClick();
		// The click's queued work has to run before the started intent is taken, or the list would
		// not be written yet.
		idle();
		return nextStarted(menu);
	}

	/** Opens the player and creates the service it starts. */
	protected b03player open(Intent intent) {
		playerController = Robolectric.buildActivity(b03player.class, intent).setup();
		// The player only queues its service intent; Robolectric does not create services, so this
		// does.
		startServiceIfAsked();
		return playerController.get();
	}

	protected void startServiceIfAsked() {
		// This takes the intent off the shadow's queue, so each requested start is handled once;
		// null means no start was asked for.
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null) return;
		// The service is created once and reused, so a second start only delivers another
		// onStartCommand, as a running service gets on a device.
		if (service == null) {
			service = Robolectric.buildService(b05PlayService.class, started).create();
		}
		// Flags 0 and start id 1 on every call, whatever the number of starts.
		service.withIntent(started).startCommand(0, 1);
		idle();
		// Code that asks the ActivityManager whether the service runs sees it from this point on.
		running(true);
	}

	protected void stopServiceIfAsked() {
		// Only a recorded stop ends the service, and reading it consumes it; without one, the
		// service stays up across the test.
		if (service != null && shadowOf(app).getNextStoppedService() != null) {
			service.destroy();
			service = null;
			running(false);
		}
	}

	/**
	 * The shadow's service list is replaced as a whole: true gives exactly one entry for
	 * b05PlayService, false gives an empty list.
	 */
	protected void running(boolean running) {
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		if (running) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, b05PlayService.class);
			services.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	protected MediaPlayer mediaPlayer() {
		// Needs a created service; when service is null this throws before the reflection.
		return ReflectionHelpers.getField(service.get(), "mediaPlayer");
	}

	protected DataSource source() {
		return shadowOf(mediaPlayer()).getDataSource();
	}

	protected String text(int viewId) {
		return ((TextView) playerController.get().findViewById(viewId)).getText().toString();
	}

	/** The kept download of a list row in that storage place, as the service names it. */
	protected File kept(File store, int row) throws Exception {
		// Column 1 of a row holds "NNN,link": substring(4) drops the four-character index, so
		// "001,x" gives "x", which FixSVR2 then rewrites before it is hashed.
		return new File(store, "Cache_" + DCSTools.getMD5(DCSTools.FixSVR2(entry(playerList(), row, 1).substring(4)).getBytes()) + DCSTools.subZencName);
	}

	/** Its encoded copy, the file that stays. */
	protected File encoded(File store, int row) throws Exception {
		// The kept name with subNencCase appended.
		return new File(kept(store, row).getPath() + DCSTools.subNencCase);
	}

	/** The link of a list row as the service plays it from the media server. */
	protected DataSource served(int row) throws Exception {
		// The placeholder is replaced by the same host that setUpPlayer writes into AudioServer;
		// if the two strings differ, the comparison fails.
		return DataSource.toDataSource(entry(playerList(), row, 1).substring(4).replace("SERVERIP2", "media-main.example"));
	}
}

/*
 * Runs b03player with its playback service on Robolectric's shadow media player. It checks each
 * track's source, the player state, the title, the notification and the time labels. It also
 * checks what pause, stop, seek, previous, next, a phone call, the play mode at a track's end and
 * share do. click presses a button on the current player, idles, then starts or stops the service
 * if the click asked for it, so the service follows each press.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** J10 and J13: the player and its service. */
public class PlayerTest extends PlayerTestBase {

	private void click(int buttonId) {
		playerController.get().findViewById(buttonId).performClick();
		idle();
		startServiceIfAsked();
		stopServiceIfAsked();
	}

	@Test
	public void playsTheRowAndItsControlsReachTheService() throws Exception {
		b03player player = open(bibleOfTheDay());
		int rows = playerList().count();
		assertEquals(served(0), source());
		assertEquals(State.STARTED, shadowOf(mediaPlayer()).getState());
		assertEquals(entry(playerList(), 0, 0).substring(4), text(R.id.str_title));
		// The foreground notification shows the same track title.
		Notification shown = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(entry(playerList(), 0, 0).substring(4), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// After 2 seconds of a 10-second track, the labels read 00:02 and -00:08.
		idleFor(2000);
		assertEquals("00:02", text(R.id.str_timeStart));
		assertEquals("-00:08", text(R.id.str_timeLeft));

		click(R.id.btn_Play);
		assertEquals(State.PAUSED, shadowOf(mediaPlayer()).getState());
		click(R.id.btn_Play);
		assertEquals(State.STARTED, shadowOf(mediaPlayer()).getState());

		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
		// The listener is called with fromUser true, as a drag would call it, so the player seeks
		// to 6000 ms.
		seekBar.setProgress(6000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 6000, true);
		idle();
		assertEquals(6000, mediaPlayer().getCurrentPosition());

		// Prev from row 0 wraps to the last row, and Next from there wraps back to row 0.
		click(R.id.btn_Prev);
		assertEquals(served(rows - 1), source());
		click(R.id.btn_Next);
		assertEquals(served(0), source());
		click(R.id.btn_Next);
		assertEquals(served(1), source());
		// The title follows the new track after a short wait.
		idleFor(1000);
		assertEquals(entry(playerList(), 1, 0).substring(4), text(R.id.str_title));
	}

	@Test
	public void stopKeepsThePositionAndANewStartResumesThere() throws Exception {
		open(bibleOfTheDay());
		idleFor(3000);
		click(R.id.btn_Stop);
		// Stop ends the service, so the service reference is cleared.
		assertEquals(null, service);
		// The position in milliseconds is stored under the link followed by .LAST.
		assertEquals("3000", field(entry(playerList(), 0, 1).substring(4) + ".LAST"));

		click(R.id.btn_Play);
		assertEquals(served(0), source());
		int resumedAt = mediaPlayer().getCurrentPosition();
		// A new start resumes near 3000 ms, and the upper bound allows for the time the player has
		// run before the check.
		assertTrue(String.valueOf(resumedAt), resumedAt >= 3000 && resumedAt < 3500);
	}

	@Test
	public void playAfterPauseGoesOnFromThePausePoint() throws Exception {
		open(bibleOfTheDay());
		idleFor(2000);
		click(R.id.btn_Play);
		assertEquals(State.PAUSED, shadowOf(mediaPlayer()).getState());
		// Time spent paused does not move the position, so play resumes at 2000.
		idleFor(3000);
		click(R.id.btn_Play);
		assertEquals(State.STARTED, shadowOf(mediaPlayer()).getState());
		assertEquals(2000, mediaPlayer().getCurrentPosition());
	}

	@Test
	public void aCallPausesPlaybackButATrackTheUserPausedStaysPaused() throws Exception {
		open(bibleOfTheDay());
		TelephonyManager phone = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses the track, and an idle line resumes the track the call paused.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(State.PAUSED, shadowOf(mediaPlayer()).getState());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.STARTED, shadowOf(mediaPlayer()).getState());

		// Once the user has paused, a call ending must not start playback.
		click(R.id.btn_Play);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.PAUSED, shadowOf(mediaPlayer()).getState());
	}

	/** Picks a play mode on the settings screen, as the user does. */
	private void playMode(int radioButtonId) {
		Robolectric.buildActivity(b02config.class).setup().get().findViewById(radioButtonId).performClick();
	}

	@Test
	public void atTheEndOfATrackThePlayModeDecides() throws Exception {
		open(bibleOfTheDay());
		// Past the track's 10-second end, the default mode moves on to row 1.
		idleFor(10500);
		assertEquals(served(1), source());

		// In Loop mode, after a whole track the same row is playing again.
		playMode(R.id.rbtn_Loop);
		idleFor(1000);
		idleFor(10000);
		assertEquals(served(1), source());
		assertEquals(State.STARTED, shadowOf(mediaPlayer()).getState());

		// In One mode the track ends on its row and the service stops itself.
		playMode(R.id.rbtn_One);
		idleFor(11000);
		assertEquals(served(1), source());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void shareSendsTheTrack() throws Exception {
		// Here PlayIndexID 901 opens row 1, whose title ends the shared text.
		b03player player = open(bibleOfTheDay().putExtra("PlayIndexID", 901));
		player.btn_Post(null);
		Intent chooser = nextStarted(player);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the programme title, a newline, then the share address ending in the
		// row's title without its four-character prefix.
		assertEquals(app.getString(R.string.title01) + "\nhttp://media.example/share/music/" + entry(playerList(), 1, 0).substring(4),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}

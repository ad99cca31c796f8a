/*
 * Shared setup for the app's Robolectric tests. Before each test it starts StandInServer and
 * empties its requests and down collections, makes AsyncTask background work run on the calling
 * thread, and gives every media source a fixed 10000 ms length. Subclasses then drive the main
 * looper by hand with idle and idleFor, switch the reported network with online and offline, and
 * read or write FIELDS of b02config.db and the app's private files to set up and check state.
 */
package tw.org.miroria.audioclouddrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import standin.StandInServer;

/** What every test of the app needs: the stand-in server, the media player stand-in, the tables. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandInServer.start();
		// Cleared on every run, so one test's recorded requests and down entries cannot reach the
		// next.
		StandInServer.requests.clear();
		StandInServer.down.clear();
		// Background work of AsyncTasks runs at once; its result is posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/**
	 * Runs every main-looper task already due, such as an AsyncTask's onPostExecute, without
	 * moving the clock; idleFor also advances the virtual time, so delayed posts fire.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected void offline() {
		network(NetworkInfo.State.DISCONNECTED);
	}

	protected void online() {
		network(NetworkInfo.State.CONNECTED);
	}

	private void network(NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = null;
		// Wi-Fi and mobile both get the same state.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			mobile = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
			shadowOf(cm).setNetworkInfo(type, mobile);
		}
		// When connected, the active network is the last one built, mobile; otherwise it is null,
		// which DCSTools.haveInternet treats as offline.
		shadowOf(cm).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? mobile : null);
	}

	/** A paid user: a licence date of today, which the main menu turns into isPayAct on its visit. */
	protected MainActivity paid() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("licensDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())).commit();
		return org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected String field(String name) {
		// Uses the same file and version as the app, so the tables are created if they are
		// missing; a name without a row gives null.
		SQLiteDatabase db = new DBOpenHelper(app, "b02config.db", null, 1).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = ?", new String[] { name });
		String value = c.moveToNext() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	protected void setField(String name, String value) {
		SQLiteDatabase db = new DBOpenHelper(app, "b02config.db", null, 1).getWritableDatabase();
		// Writes the same way as b02config.saveField, one row per name.
		db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? , ? )", new Object[] { name, value });
		db.close();
	}

	/** The rows the stand-in serves at that address, as the app asks for them. */
	protected static org.json.JSONArray standInRows(String url) throws Exception {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		String body = new String(conn.getInputStream().readAllBytes(), "UTF-8");
		// Accepts either a bare JSON array or an object whose "rs" member holds the array.
		return body.startsWith("[") ? new org.json.JSONArray(body) : new org.json.JSONObject(body).getJSONArray("rs");
	}

	/** A private file of the app, such as the player's list. */
	protected String privateFile(int nameId) throws Exception {
		// nameId is a string resource that holds the private file's name.
		return new String(app.openFileInput(app.getString(nameId)).readAllBytes(), "UTF-8");
	}

	protected com.dd.plist.NSArray playerList() throws Exception {
		return (com.dd.plist.NSArray) com.dd.plist.PropertyListParser.parse(privateFile(R.string.a01toa02_plist).getBytes("UTF-8"));
	}

	protected static String entry(com.dd.plist.NSArray rows, int row, int column) {
		// Returns the raw entry, prefix included; callers drop it with substring(4), as the app
		// does.
		return ((com.dd.plist.NSArray) rows.objectAtIndex(row)).objectAtIndex(column).toString();
	}

	protected Intent nextStarted(Activity activity) {
		// Each call takes the next recorded intent off the queue and gives null once none are
		// left.
		return shadowOf(activity).getNextStartedActivity();
	}
}

/*
 * Checks small screens and ApiModelHelper. The main menu's page button opens a browser online and
 * shows a toast offline. The about screen sizes its icon from the display. The purchase page and
 * version screen show their titles and the agreement opens in a browser. W08Back closes at once,
 * and every screen opened from outside is exported. The helpers build a notification channel,
 * start a foreground service and register a receiver as the platform calls do.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J9, J19, J20, J23 and J24: the small screens and the platform wrappers. */
public class SmallScreensTest extends AppTestBase {

	/**
	 * title_txt is the header view these screens share.
	 */
	private static String title(android.app.Activity activity) {
		return ((TextView) activity.findViewById(R.id.title_txt)).getText().toString();
	}

	@Test
	public void facebookOpensItsPageOnlineAndSaysOfflineOtherwise() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.btn_facebook).performClick();
		Intent page = nextStarted(menu);
		// Online, the button starts a view intent for the page instead of opening a screen of the
		// app.
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("https://www.facebook.com/"));

		offline();
		menu.findViewById(R.id.btn_facebook).performClick();
		// Offline, nothing is started and only the offline toast appears.
		assertNull(nextStarted(menu));
		assertEquals(app.getString(R.string.str_offline), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheIconAtAThirdOfTheShorterSide() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.btn_about).performClick();
		Intent intent = nextStarted(menu);
		assertEquals(E05about.class.getName(), intent.getComponent().getClassName());
		E05about about = Robolectric.buildActivity(E05about.class, intent).setup().get();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		ImageButton icon = (ImageButton) about.findViewById(R.id.icon_About);
		// Width is the shorter display side over three, rounded: a 320-pixel side gives 106.67, so
		// 107.
		assertEquals(Math.round(Math.min(dm.widthPixels, dm.heightPixels) / 3f), ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void purchasePageOpensAndItsAgreementOpensTheBrowser() {
		G02buy buy = Robolectric.buildActivity(G02buy.class).setup().get();
		assertEquals(app.getString(R.string.app_name) + " - " + app.getString(R.string.buy_order), title(buy));
		// The handler is called directly with no view, as the agreement button would call it.
		buy.Press_BuyC3(null);
		Intent agreement = nextStarted(buy);
		assertEquals(Intent.ACTION_VIEW, agreement.getAction());
		assertEquals("http://audiocloud.vendor.example/agreement4android.html", agreement.getDataString());
	}

	@Test
	public void aboutShowsTheVersion() {
		b01about about = Robolectric.buildActivity(b01about.class).setup().get();
		assertEquals("Ver 1.4.9 DRM", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertEquals(app.getString(R.string.app_name) + " ● " + app.getString(R.string.str_about), title(about));
	}

	@Test
	public void backScreenClosesAtOnceAndTheScreensOpenedFromOutsideAreExported() throws Exception {
		// W08Back finishes during onCreate.
		assertTrue(Robolectric.buildActivity(W08Back.class).create().get().isFinishing());
		for (Class<?> screen : new Class<?>[] { a01menu.class, b01about.class, G02buy.class, W01webview.class, W04menu.class,
				W05menu.class, W06menu.class, W07menu.class, W07Amenu.class, W08Back.class }) {
			// The class name is the failure message, so a failing run names the screen that is not
			// exported.
			assertTrue(screen.getName(), app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).exported);
		}
	}

	@Test
	public void platformWrappersDoWhatTheyWrap() throws Exception {
		// The channel keeps the id, name and importance it was given.
		NotificationChannel channel = ApiModelHelper.createNotificationChannel("id1", "name1", NotificationManager.IMPORTANCE_LOW);
		assertEquals("id1", channel.getId());
		assertEquals("name1", channel.getName());
		assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

		// The player built without an intent still needs a list to read, so the bundled list is
		// copied under the name that a01toa02_plist gives.
		DCSTools.copyAMFile("01_bible.plist", app.getString(R.string.a01toa02_plist), app.getAssets(), app);
		b03player player = Robolectric.buildActivity(b03player.class).setup().get();
		Intent service = new Intent(player, b05PlayService.class).putExtra("PlayIndexID", "1");
		// Drops the services the player started during setup, so the next one read is the
		// helper's.
		shadowOf(app).clearStartedServices();
		ApiModelHelper.startForegroundService(player, service);
		// The foreground start is recorded as an ordinary started service, and its extra arrives
		// unchanged.
		assertEquals("1", shadowOf(app).getNextStartedService().getStringExtra("PlayIndexID"));

		final List<String> received = new ArrayList<String>();
		ApiModelHelper.registerReceiver(player, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getAction());
			}
		}, new IntentFilter("test.action"), Context.RECEIVER_NOT_EXPORTED);
		player.sendBroadcast(new Intent("test.action").setPackage(app.getPackageName()));
		// Broadcasts are delivered through the main looper, so the count is read only after
		// idle().
		idle();
		assertEquals(1, received.size());
	}
}

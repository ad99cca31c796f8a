/*
 * A single Robolectric test that boots the app. It starts StandInServer, gives every media source
 * a fixed length, builds the launcher activity, then advances the main looper's clock so the
 * splash hands over to the activity it starts. That activity is built from the splash's own
 * intent, its title and visible buttons are printed, and both screens are saved as PNG files. The
 * order matters: the splash is captured before the clock moves, and the second intent exists only
 * after idleFor has run the splash's delayed start.
 */
package tw.org.miroria.audioclouddrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * The start: Robolectric, the app's host here, runs the launcher activity that the manifest
 * declares, with the stand-in server of stubs/ and Robolectric's media player stand-in. It lets
 * the splash's timer fire, opens the activity the splash starts, prints its title and buttons,
 * and writes a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		// MediaInfo(10000, 0) reports a 10000 ms duration and no preparation delay for any source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		Application app = RuntimeEnvironment.getApplication();

		// Resolves the launcher activity that the manifest declares for the app's package.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		File splashPng = screenshot(splash, "start-splash.png");

		// Moves the virtual clock three seconds and runs every message due in that span; if the
		// splash has started nothing by then, next is null and activityClass fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity menu = Robolectric.buildActivity(activityClass(next), next).setup().get();
		// Runs the work posted during setup, so the screen is complete before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		File menuPng = screenshot(menu, "start-main-menu.png");

		StringBuilder report = new StringBuilder("\n==== " + menu.getClass().getSimpleName() + " ====\n");
		report.append("Title: ").append(((TextView) menu.getWindow().findViewById(R.id.title_txt)).getText()).append('\n');
		report.append("Buttons:\n");
		listButtons(menu.getWindow().getDecorView(), report);
		report.append("Screens: ").append(splashPng).append(", ").append(menuPng).append('\n');
		System.out.println(report);
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// Takes the class from the intent's component, so the intent must name one; asSubclass
		// throws for a class that is not an Activity.
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private static void listButtons(View view, StringBuilder report) {
		// Returning here skips the hidden view's whole subtree, so buttons inside a hidden layout
		// are not listed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof Button || view instanceof ImageButton) {
			String name = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "(no id)";
			report.append("  ").append(name);
			// ImageButton is not a Button, so only Buttons print a text label.
			if (view instanceof Button) report.append(" \"").append(((Button) view).getText()).append('"');
			report.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) listButtons(((ViewGroup) view).getChildAt(i), report);
		}
	}

	private static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; NATIVE graphics mode makes draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream needs the target folder to exist already.
		File png = new File("target", name).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}
}

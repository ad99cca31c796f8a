/*
 * Builds MainActivity afresh for each check and reads back the stored fields. The time-slot
 * spinner reorders the group icons and stores DYspinner_ini. The save button flips saveToSDCard.
 * The licensDate preference decides isPayAct at start. The options menu opens a04book, b02config,
 * or G01buy_rst after a confirmation.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J2: the main menu's time slots, save toggle, options menu and licence date. */
public class MainMenuTest extends AppTestBase {

	private MainActivity menu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The drawable a FixIcon'd button was scaled from. */
	static int iconOf(MainActivity activity, int buttonId) {
		// The button shows a scaled bitmap, so its resource is found two steps back: from the
		// shown bitmap to the bitmap it was created from, then to that bitmap's resource id.
		ImageButton button = (ImageButton) activity.findViewById(buttonId);
		return shadowOf(shadowOf(((BitmapDrawable) button.getDrawable()).getBitmap()).getCreatedFromBitmap()).getCreatedFromResId();
	}

	@Test
	public void timeSlotReordersTheGroupIconsAndIsStored() {
		MainActivity activity = menu();
		Spinner slots = (Spinner) activity.findViewById(R.id.spinner_date);
		slots.setSelection(0);
		idle();
		// The slot is stored as its index, in string form.
		assertEquals("0", field("DYspinner_ini"));
		assertEquals(R.drawable.c10gospel, iconOf(activity, R.id.btn_a12));
		assertEquals(R.drawable.c06care, iconOf(activity, R.id.btn_a21));

		slots.setSelection(3);
		idle();
		assertEquals("3", field("DYspinner_ini"));
		assertEquals(R.drawable.c05begin, iconOf(activity, R.id.btn_a12));
		assertEquals(R.drawable.c02study, iconOf(activity, R.id.btn_a21));
		assertEquals(R.drawable.c04rsg, iconOf(activity, R.id.btn_a41));
	}

	@Test
	public void saveToggleStoresItsState() {
		MainActivity activity = menu();
		// Starting from 0, each press flips the value and stores it.
		setField("saveToSDCard", "0");
		activity.findViewById(R.id.btn_save).performClick();
		assertEquals("1", field("saveToSDCard"));
		activity.findViewById(R.id.btn_save).performClick();
		assertEquals("0", field("saveToSDCard"));
	}

	@Test
	public void licenceDateSetsIsPayAct() {
		menu();
		// With no licence date stored, isPayAct is 0.
		assertEquals("0", field("isPayAct"));

		// A licence date of today in yyyy-MM-dd form counts as valid.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("licensDate", today).commit();
		menu();
		assertEquals("1", field("isPayAct"));

		// A past date sets isPayAct back to 0, and a programme icon then shows the buy prompt and
		// starts nothing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("licensDate", "2020-01-01").commit();
		MainActivity lapsed = menu();
		assertEquals("0", field("isPayAct"));
		lapsed.findViewById(R.id.btn_a11).performClick();
		assertEquals(app.getString(R.string.buy_prompt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, nextStarted(lapsed));
	}

	@Test
	public void optionsMenuItemsStartTheirScreens() {
		MainActivity activity = menu();
		activity.findViewById(R.id.btn_OptionsMenu).performClick();
		idle();
		// Menu item 0 opens bookmarks and item 2 opens the settings.
		shadowOf(activity).clickMenuItem(0);
		assertEquals(a04book.class.getName(), nextStarted(activity).getComponent().getClassName());
		shadowOf(activity).clickMenuItem(2);
		assertEquals(b02config.class.getName(), nextStarted(activity).getComponent().getClassName());

		// Item 1 asks first, and only its positive button leads to G01buy_rst.
		shadowOf(activity).clickMenuItem(1);
		AlertDialog reset = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(G01buy_rst.class.getName(), nextStarted(activity).getComponent().getClassName());
	}
}

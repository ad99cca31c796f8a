/*
 * Checks the registration screen G01buy and the reset screen G01buy_rst against a licence server
 * that answers "2##" to every request, a refusal. Registration checks its input before any
 * request: an empty product number, then a missing connection, each gives its own toast and sends
 * nothing. A request carries the product number in upper case with spaces removed and the e-mail
 * address encoded. A refusal leaves isPayAct and licensDate unset. The reset screen only sends a
 * request when a registration is stored; otherwise its button just closes the screen.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandInServer;

/** J17 and J18: registration and its reset against the licence server, which refuses. */
public class RegistrationTest extends AppTestBase {

	/**
	 * Sets both fields, presses submit, and runs the queued work so the server's answer is shown
	 * as a toast before the test reads it.
	 */
	private static void fill(android.app.Activity screen, String productNumber, String email) {
		((EditText) screen.findViewById(R.id.product_sn_data)).setText(productNumber);
		((EditText) screen.findViewById(R.id.mail_data)).setText(email);
		screen.findViewById(R.id.btn_submit).performClick();
		idle();
	}

	private static boolean asked(String path) {
		// Matches only on the licence host and the path prefix, because the log holds the query
		// string too.
		for (String request : StandInServer.requests) if (request.startsWith("mail.vendor.example " + path)) return true;
		return false;
	}

	@Test
	public void registrationFromABuyPromptIsRefusedByTheLicenceServer() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.btn_a13).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = nextStarted(menu);
		assertEquals(G01buy.class.getName(), intent.getComponent().getClassName());
		G01buy register = Robolectric.buildActivity(G01buy.class, intent).setup().get();
		assertEquals(app.getString(R.string.register_submit), ((Button) register.findViewById(R.id.btn_submit)).getText().toString());

		// The empty product number is caught first, with no request sent.
		fill(register, "", "someone@example.org");
		assertEquals(app.getString(R.string.register_msg_6), ShadowToast.getTextOfLatestToast());
		offline();
		fill(register, "AB12", "someone@example.org");
		assertEquals(app.getString(R.string.str_offline), ShadowToast.getTextOfLatestToast());
		// Neither the empty-number case nor the offline case reached the server.
		assertTrue(StandInServer.requests.isEmpty());
		online();

		fill(register, "ab 12", "someone@example.org");
		assertTrue(asked("/~webadm/eProduct/REG4androidbyuser.php?SNumber="));
		// Index 0 is the first request, since the log was still empty: "ab 12" goes out as "AB12"
		// and the @ as %40.
		assertTrue(StandInServer.requests.get(0).contains("&PNumber=AB12&EAddress=someone%40example.org"));
		assertEquals(app.getString(R.string.register_msg_2), ShadowToast.getTextOfLatestToast());
		assertNotEquals("1", field("isPayAct"));
		// "NULL" is the default passed here, so it is returned only when no licensDate was stored.
		assertEquals("NULL", PreferenceManager.getDefaultSharedPreferences(app).getString("licensDate", "NULL"));
	}

	@Test
	public void resetWithNothingToResetReadsBackAndCloses() {
		G01buy_rst reset = Robolectric.buildActivity(G01buy_rst.class).setup().get();
		Button button = (Button) reset.findViewById(R.id.btn_submit);
		// With no stored registration the button reads register_back, and a click just finishes
		// the screen.
		assertEquals(app.getString(R.string.register_back), button.getText().toString());
		button.performClick();
		assertTrue(reset.isFinishing());
		assertTrue(StandInServer.requests.isEmpty());
	}

	@Test
	public void resetOfAStoredRegistrationShowsTheServersAnswer() {
		// A stored registration, with today's date in yyyy-MM-dd form, key and e-mail, switches
		// the screen to un-register mode.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("licensDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
				.putString("LicenseKey", "AB12").putString("licensEmail", "someone@example.org").commit();
		G01buy_rst reset = Robolectric.buildActivity(G01buy_rst.class).setup().get();
		assertEquals(app.getString(R.string.un_register_submit), ((Button) reset.findViewById(R.id.btn_submit)).getText().toString());
		reset.findViewById(R.id.btn_submit).performClick();
		idle();
		assertTrue(asked("/~webadm/eProduct/ResetREG4androidbyuser.php?SNumber="));
		// The server's refusal is shown as un_register_msg_2.
		assertEquals(app.getString(R.string.un_register_msg_2), ShadowToast.getTextOfLatestToast());
	}
}

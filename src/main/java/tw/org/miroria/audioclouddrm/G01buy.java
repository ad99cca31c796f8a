/*
 * Registration screen built on G01buy_rst's form. It sends the device id, product number and
 * e-mail to the licence server off the main thread and reports the status the server returns. A
 * success is stored in two places: the date, key and e-mail go to the default shared preferences
 * in doInBackground, and isPayAct = 1 goes into FIELDS of b02config.db in onPostExecute, which
 * also shows the date. The submit button stays disabled from the send until the answer has been
 * handled, so a second request cannot start in the meantime.
 */
package tw.org.miroria.audioclouddrm;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registration, the twin of G01buy_rst on the same form. The submit button sends the device id,
 * product number and e-mail to the licence server. Its answer starts with a status: "1##" and the
 * registration date (yyyy-MM-dd) is success; "2##" to "4##" are its refusals.
 */
public class G01buy extends G01buy_rst {
	private static final String webREGaddr = "http://mail.vendor.example/~webadm/eProduct/REG4androidbyuser.php";

	/**
	 * Indexed by the status digit minus one (0 to 3); index 4 is the fallback for a missing or
	 * unknown answer.
	 */
	private final int[] register_msg = { R.string.register_msg_1, R.string.register_msg_2,
			R.string.register_msg_3, R.string.register_msg_4, R.string.register_msg_5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.app_name) + " - " + getText(R.string.register_title));
	}

	@Override
	protected void onStart() {
		super.onStart();
		((TextView) findViewById(R.id.btn_submit)).setText(R.string.register_submit);
	}

	@Override
	public void verification(View view) {
		if (!checkConnectivity()) {
			Toast.makeText(this, getString(R.string.str_offline), Toast.LENGTH_SHORT).show();
			return;
		}
		// Whitespace is removed everywhere, not just at the ends, and the serial is upper-cased,
		// so "ab 12 cd" is sent as "AB12CD".
		String ProductSN = ((EditText) findViewById(R.id.product_sn_data)).getText().toString().trim().replaceAll("\\s+", "").toUpperCase();
		String Email = ((EditText) findViewById(R.id.mail_data)).getText().toString().trim().replaceAll("\\s+", "");
		if (ProductSN.length() == 0 || Email.length() == 0) {
			Toast.makeText(this, getString(R.string.register_msg_6), Toast.LENGTH_SHORT).show();
			return;
		}
		// onPostExecute enables the button again after every outcome.
		view.setEnabled(false);
		String DeviceID = ((TextView) findViewById(R.id.device_id)).getText().toString();
		new register_asyncTask().execute(DeviceID, ProductSN, Email);
	}

	class register_asyncTask extends AsyncTask<String, Boolean, String> {
		@Override
		protected String doInBackground(String... params) {
			// Each user value goes through urlEncode before it is joined into the query string; PD
			// is a fixed product code.
			String u = webREGaddr
					+ "?SNumber=" + urlEncode(params[0])
					+ "&PNumber=" + urlEncode(params[1])
					+ "&EAddress=" + urlEncode(params[2])
					+ "&PD=" + "AUDIOCLOUD_ANDROID";
			try {
				String answer = new DefaultHttpClient().execute(new HttpGet(u), new BasicResponseHandler());
				if (answer.startsWith("1##")) {
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(G01buy.this).edit();
					// substring(3, 13) takes the ten characters after "1##", the yyyy-MM-dd date.
					// A shorter answer throws here before apply, so nothing is stored, and the
					// catch returns "".
					edit.putString("licensDate", answer.substring(3, 13));
					edit.putString("LicenseKey", params[1]);
					edit.putString("licensEmail", params[2]);
					edit.apply();
				}
				return answer;
			} catch (Exception e) {
				e.printStackTrace();
				// An empty answer marks a failed request; onPostExecute turns it into
				// register_msg_5.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String answer) {
			// The status digit picks register_msg_1 to _4; no answer, or another one, is _5.
			int status = answer.length() >= 3 && answer.startsWith("##", 1) ? "1234".indexOf(answer.charAt(0)) : -1;
			// For "3##x", '3' sits at index 2 of "1234", so register_msg_3 is shown; "9##x" or ""
			// give -1 and fall back to index 4. Only status 0, the "1##" success, writes isPayAct.
			if (status == 0) {
				DBOpenHelper dbhelper = new DBOpenHelper(G01buy.this, "b02config.db", null, 1);
				SQLiteDatabase db = dbhelper.getWritableDatabase();
				// INSERT OR REPLACE keeps a single isPayAct row, however often registration
				// succeeds.
				db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'isPayAct' ,  '1' )");
				db.close();
				((TextView) findViewById(R.id.register_dates)).setText(answer.substring(3, 13));
			}
			Toast.makeText(getApplicationContext(), getString(register_msg[status >= 0 ? status : 4]), Toast.LENGTH_SHORT).show();
			findViewById(R.id.btn_submit).setEnabled(true);
		}
	}
}

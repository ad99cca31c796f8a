/*
 * Lets a registered user release the registration stored on this device. On creation it reads the
 * saved date, key and e-mail from the default shared preferences and works out a one-year expiry.
 * onStart uses that expiry to label the submit button either as a reset action or as a back
 * action. Pressing the button in reset mode cleans the inputs and starts an AsyncTask that sends
 * the device ID, product number and e-mail to the server as a GET query. A success reply clears
 * the preferences and the local paid flag, and the device ID is a 15-character value cached in a
 * file under the app's data directory.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class G01buy_rst extends Activity {
	/**
	 * The string "NULL" marks a missing registration value, both when the preferences are read
	 * here and when the reset clears them.
	 */
	private SharedPreferences prefs;
	private static final String webREGaddr = "http://mail.vendor.example/~webadm/eProduct/ResetREG4androidbyuser.php";
	/**
	 * These fields are static, so they outlive one instance and are shared with the background
	 * task and with the dialog's click handler.
	 */
	private static String licensKey;
	private static String licensEmail;
	private static String licensDate;
	/**
	 * Set only when the stored date parses; otherwise it keeps the value from an earlier instance,
	 * or null.
	 */
	private static String DateLIMITstr;
	/**
	 * Both values are yyyyMMdd integers, so plain integer order matches date order; a DateLIMIT of
	 * 0 means there is no valid registration date.
	 */
	private int DateLIMIT = 0;
	private int DateTODAY = 0;
	private EditText Register_dataEt;
	private EditText ProductSNEt;
	private EditText MailEt;
	private TextView register_info;

	private Button BtnREG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.g01buy);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.my_title_none);

		((TextView)this.findViewById(R.id.device_id)).setText(getDeviceID().toString());


		((TextView) this.findViewById(R.id.title_txt)).setText(getText(R.string.app_name) + " - " + getText(R.string.str_ResetREG));

		ProductSNEt = (EditText)findViewById(R.id.product_sn_data);
		MailEt = (EditText)findViewById(R.id.mail_data);
		Register_dataEt = (EditText)findViewById(R.id.register_dates);
		register_info = (TextView)findViewById(R.id.register_info);
		BtnREG = (Button) findViewById(R.id.btn_submit);


		// Load the stored registration data
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		licensEmail = prefs.getString("licensEmail","NULL");
		licensKey= prefs.getString("LicenseKey","NULL");
		licensDate= prefs.getString("licensDate","NULL");

		SimpleDateFormat TodayDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis()) ;
		String strTodayDate = TodayDateFormat.format(new Date(System.currentTimeMillis()));
		System.out.println(String.format("\u4eca\u5929\u65e5\u671f  %s", strTodayDate));
		// Today's date as a yyyyMMdd integer, compared against DateLIMIT in onStart.
		DateTODAY = Integer.parseInt(strTodayDate);

		//licensDate = "yyyy-mm-dd"
		if (!licensDate.equals("NULL")) {
			try {
				Log.v("ola_log", licensDate);
				Register_dataEt.setText(licensDate);
				// The registration is valid for one year
				String year = String.format("%s", licensDate.toString().substring(0, 4));
				String mon = String.format("%s", licensDate.toString().substring(5, 7));
				String day = String.format("%s", licensDate.toString().substring(8, 10));
				// Month and day are kept and one is added to the year, so year Y, month MM, day DD
				// gives the integer (Y+1)MMDD.
				DateLIMIT = Integer.parseInt(String.format("%d%s%s",(Integer.parseInt(year)+1),mon,day));
				DateLIMITstr = String.format("%s%d-%s-%s",getString(R.string.register_info_ok),(Integer.parseInt(year)+1),mon,day);
				Log.v("ola_log", String.format("\u6709\u6548\u671f\u9650  %d",DateLIMIT));
			}catch(Exception e) {
				e.printStackTrace();
				licensDate = "NULL";
			}
		}

		if (!licensKey.equals("NULL")) {
			ProductSNEt.setText(licensKey);
		}
		if (!licensEmail.equals("NULL")) {
			MailEt.setText(licensEmail);
		}
	}


	@Override
	protected void onStart() {
		super.onStart();

		// Registered and not yet expired
		if (DateLIMIT != 0 && (DateLIMIT-DateTODAY) >= 0 ) {
			// The button label is the state that verification reads: this label allows a reset,
			// while register_back makes the button close the screen.
			BtnREG.setText(R.string.un_register_submit);
			register_info.setText(getString(R.string.un_register_info));
			register_info.setTextColor(Color.WHITE);
		} else {
			// Not registered, or the registration has expired
			Log.v("ola_log", "\u672a\u8a3b\u518a\uff0c\u904e\u671f");
			// A non-zero DateLIMIT here means the date parsed but has passed, so the expiry text
			// is shown in red.
			if (DateLIMIT != 0) {
				register_info.setText(DateLIMITstr);
				register_info.setTextColor(Color.RED);
			} else {
				register_info.setText(getString(R.string.register_info));
				register_info.setTextColor(Color.WHITE);
			}
			BtnREG.setText(R.string.register_back);
		}
	}


	/**
	 * Whether the device is online.
	 * @return true if Wi-Fi or mobile data is connected or connecting
	 */
	boolean checkConnectivity(){
		// Wi-Fi is checked first, and mobile data only when Wi-Fi is neither connected nor
		// connecting. Any exception while querying, such as one for a network type the device
		// lacks, is swallowed and reported as offline.
		try {
			ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			State wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi.compareTo(State.CONNECTED) == 0 || wifi.compareTo(State.CONNECTING) == 0)
				return true;

			State mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			if (mobile.compareTo(State.CONNECTED) == 0 || mobile.compareTo(State.CONNECTING) == 0)
				return true;
		} catch (Exception e) { }
		return false;
	}


	/**
	 * Submit button handler: sends the reset request for the entered product number and e-mail.
	 */
	public void verification(View view){
		// The button acts as "back" when there is nothing to reset
		if (BtnREG.getText().toString().equals(getString(R.string.register_back))){
			finish();
			return;
		}

		if(!checkConnectivity()) {
			Toast.makeText(G01buy_rst.this, getString(R.string.str_offline), Toast.LENGTH_SHORT).show();
			return;
		}

		// Remove whitespace
		String ProductSN = ProductSNEt.getText().toString().trim().replaceAll("\\s+","");
		ProductSN = ProductSN.toUpperCase();
		String Email = MailEt.getText().toString().trim().replaceAll("\\s+","");

		if(Email.length()>=1 && ProductSN.length()>=1 ) {
			Button btnSend = (Button) this.findViewById(R.id.btn_submit);
			if (ProductSN == null || ProductSN.length() == 0 || Email.length() == 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.register_msg_6), Toast.LENGTH_SHORT).show();
				btnSend.setEnabled(true);
			} else {
				verification_asyncTask exe_verification_asyncTask = new verification_asyncTask();
				// The button stays disabled until onPostExecute enables it again, which blocks a
				// second request while one is running.
				exe_verification_asyncTask.execute(ProductSN, Email);
				btnSend.setEnabled(false);
			}

		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.register_msg_6), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Sends the reset request to the server.
	 */
	class verification_asyncTask extends AsyncTask<String, Boolean, Integer>{
		@Override
		protected Integer doInBackground(String... params) {

			// Every value is URL-encoded as UTF-8 except the fixed product tag.
			String u = webREGaddr
					+ "?SNumber=" + urlEncode(getDeviceID().toString())
					+ "&PNumber=" + urlEncode(params[0])
					+ "&EAddress=" + urlEncode(params[1])
					+ "&PD=" + "AUDIOCLOUD_ANDROID";

			System.out.println(u);
			HttpResponse response = null;
			try {
				DefaultHttpClient h = new DefaultHttpClient();
				HttpGet g = new HttpGet(u);
				response = h.execute(g);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					// Only one read of at most 50 bytes is made, and the bytes are decoded with
					// the platform default charset.
					byte[] b = new byte[50];
					InputStream content = entity.getContent();

					int l = content.read(b);
					String strResult = "";
					if ( l != -1)
						strResult= new String(b);

					// The first 3 characters hold the status code
					strResult = strResult.substring(0, 3);
					if (strResult.compareTo("1##") == 0) {
						// Reset succeeded, clear the stored registration
						prefs = PreferenceManager.getDefaultSharedPreferences(G01buy_rst.this);
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("licensDate","NULL");
						edit.putString("licensEmail","NULL");
						edit.putString("LicenseKey","NULL");
						edit.apply();

						return 1;
					}
					if (strResult.compareTo("2##") == 0){ return 2; }
					if (strResult.compareTo("3##") == 0){ return 3; }
					if (strResult.compareTo("4##") == 0){ return 4; }
				} else {
					// A non-200 status gives 93, an exception 92 and an unknown reply 91.
					// onPostExecute shows no message for these and only enables the button again.
					return 93;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 92;
			}
			return 91;
		}


		/**
		 * Shows the result of the reset request.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			Log.v("ola_log", "result: " + String.format("%d", result));

			if (result==1){
				// The paid flag is the isPayAct row of the FIELDS table in b02config.db. INSERT OR
				// REPLACE overwrites a row that conflicts on a unique constraint instead of
				// failing.
				DBOpenHelper dbhelper = new DBOpenHelper(G01buy_rst.this,"b02config.db",null,1);
				SQLiteDatabase db = dbhelper.getWritableDatabase();

				String upstr = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA)" +
							" VALUES ( 'isPayAct' ,  '0' )";

				db.execSQL(upstr);
				db.close();
				System.out.println("\u4fdd\u5b58\u64ad\u653e\u6a21\u5f0f:" + upstr);

				AlertDialog alertDialog = new AlertDialog.Builder(G01buy_rst.this).create();
				alertDialog.setMessage(getString(R.string.un_register_msg_1));
				alertDialog.setButton("Ok", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// After the reset the inputs are locked and the button becomes
						// register_back, so the next press only closes the screen. The date and
						// expiry text shown here are the values loaded in onCreate.
						Register_dataEt.setText(licensDate);
						ProductSNEt.setEnabled(false);
						MailEt.setEnabled(false);
						BtnREG.setText(R.string.register_back);
						register_info.setText(DateLIMITstr);
						register_info.setTextColor(Color.parseColor("#00B0F0"));
					}
				});
				alertDialog.show();

			}else if (result==2){
				Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_2), Toast.LENGTH_SHORT).show();

			}else if (result==3){
				Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_3), Toast.LENGTH_SHORT).show();

			}else if (result==4){
				Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_4), Toast.LENGTH_SHORT).show();

			}else if (result==5){
				Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_5), Toast.LENGTH_SHORT).show();

			}else if (result==99){
				Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_4), Toast.LENGTH_SHORT).show();

			}
			((Button)G01buy_rst.this.findViewById(R.id.btn_submit)).setEnabled(true);
		}
	}



	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
	}


	/**
	 * Returns a 15-character ID. The first call builds it from ANDROID_ID and caches it in
	 * androidid.txt; later calls read the file's first line and keep its first 15 characters, so
	 * the ID stays fixed even if ANDROID_ID changes.
	 */
	public String getDeviceID(){
		String strReturn = "";
		File file = new File("/data/data/tw.org.miroria.audioclouddrm" + File.separator +  "miroria" + File.separator + "androidid.txt");
		if(file.exists()) {
			Log.d("Application", "The file"+file.getName()+" exists!");
			strReturn = readFileValue(this, "androidid.txt");
			if (strReturn != ""){
				strReturn = (strReturn.substring(0,15));
			}
		}else{
			Log.d("Application", "The file no longer exists!");
			// Fifteen zeros are put in front so the slice below always has enough characters. The
			// slice is the 15 characters ending one before the last: a 16-character ID padded to
			// 31 gives indices 15-29, which are the ID's first 15 characters.
			strReturn = "000000000000000" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
			String id = strReturn;
			int idlen = id.length();
			strReturn = id.substring(idlen-16,idlen-1); // 15 characters
			writeToFile(this,"androidid.txt",strReturn);
		}
		return strReturn;
	}

	/**
	 * Returns the first line of the file, or an empty string if the file cannot be opened or read.
	 */
	private String readFileValue(G01buy_rst ctrl, String filename){
		String crc="";
		String path = "/data/data/tw.org.miroria.audioclouddrm" + File.separator +  "miroria";

		File path2 = new File(path);
		try
		{
			BufferedReader read = new BufferedReader(new FileReader(path2 + File.separator + filename));
			crc = read.readLine();
			read.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return crc;
	}

	/**
	 * Only the last directory level is created. If it still is not a directory, the IOException
	 * thrown is caught together with write errors and shown as a long toast, and an existing file
	 * is overwritten.
	 */
	public void writeToFile(Context context, String FileName, String data) {
		String path = "/data/data/tw.org.miroria.audioclouddrm" + File.separator +  "miroria";
		File pathFolder = new File(path);
		if(!pathFolder.isDirectory()){
			pathFolder.mkdir();
		}
		File f;
		try {
			if(!pathFolder.isDirectory()){
				throw new IOException("Unable to create directory myFolder. SD card mounted?");
			}
			f = new File(pathFolder, FileName);
			Writer b = new BufferedWriter(new FileWriter(f));
			b.write(data);
			b.close();
		} catch (IOException ex) {
			Log.w("write log", ex.getMessage(), ex);
			Toast.makeText(context, ex.getMessage() + " Unable to write to external storage.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * UTF-8 is always available on the Java platform, so the checked exception is rethrown as an
	 * unchecked one instead of being declared.
	 */
	static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the MD5 of source as 32 lowercase hex digits, or null if the digest cannot be
	 * computed.
	 */
	public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance( "MD5" );
			md.update( source );
			byte tmp[] = md.digest(); // 16 bytes
			char str[] = new char[16 * 2]; // two hex characters per byte
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				// The byte is sign-extended when promoted, so the mask keeps only one nibble. For
				// example, 0xA3 (-93) becomes 0xFFFFFFA3, which shifted right 4 and masked gives
				// 0xA, and the low nibble gives 3, producing "a3".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // high nibble
				str[k++] = hexDigits[byte0 & 0xf]; // low nibble
			}
			s = new String(str);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return s;
	}
}

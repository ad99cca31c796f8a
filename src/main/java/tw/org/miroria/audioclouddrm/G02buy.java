/*
 * Shows the purchase screen: it sets the custom title, builds the config database helper and
 * restores a counter from this activity's private preferences. The buttons either log, do nothing
 * or open the agreement page in a browser. Helper methods show error dialogs and turn bytes into
 * MD5 hex strings.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;

public class G02buy extends Activity {
	static final int RC_REQUEST = 10001;
	// SKU of the item sold on Google Play
	static final String SKU_MONTH = "tw.org.miroria.audiocloudsc01";
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper DBhelper = null;
	private SQLiteDatabase db = null;
	
	
	private Button buy_infodata=null;



	// Does the user have the premium upgrade?
	boolean mIsPremium = false;

	static final String TAG = "BuyMiroria";

	  /**
	   * Counter saved under "tank" in this activity's private preferences; loadData falls back to
	   * 2 when the key is absent.
	   */
	  int mTank;
	  
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(getApplicationContext(), "G02buy", Toast.LENGTH_LONG).show();

		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.g02buy);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_none);

		((TextView) this.findViewById(R.id.title_txt)).setText(String.format("%s - %s", getText(R.string.app_name), getText(R.string.buy_order)));
		


		buy_infodata=(Button)this.findViewById(R.id.buy_infodata);	
		
		
	
		DBhelper = new DBOpenHelper(this,dbDBNAME,null,dbVERSION);
	
		// load game data
		loadData();
		
		Log.d(TAG, "Creating IAB helper.");
	}

	  

	  public void Press_BuyC1(View v) {
			Log.d(TAG, "Press_Buy");
	  }
	  
	  public void Press_BuyC2(View v) {
		}
	  
	  public void Press_BuyC3(View v) {
			// The page opens in whichever app handles ACTION_VIEW for the URI, and this activity
			// stays on the back stack.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiocloud.vendor.example/agreement4android.html"));
	    	startActivity(browserIntent);
		}

	public void getConfig(){
	}

	/**
	 * Logs at error level and also shows the message in a dialog, prefixed with "Error: ".
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * The neutral button has no listener, so pressing it only dismisses the dialog.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	void saveData() {
		// getPreferences keeps a file scoped to this activity class, separate from the default
		// preferences the reset screen uses. commit writes synchronously.
		SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
		spe.putInt("tank", mTank);
		spe.commit();
		Log.d(TAG, "Saved data: tank = " + String.valueOf(mTank));
	}

	void loadData() {
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		mTank = sp.getInt("tank", 2);
		Log.d(TAG, "Loaded data: tank = " + String.valueOf(mTank));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			return true;
	}
	

	/**
	 * Same MD5 hex routine as in the reset screen: it returns 32 lowercase hex digits, or null if
	 * MessageDigest fails.
	 */
	public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 yields 16 bytes
			char str[] = new char[16 * 2]; // two hex characters per byte
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	
  /**
   * Returns the Settings.Secure.ANDROID_ID string for this device and user.
   */
  protected String getLocalMacAddress() {
	  String macAddress= Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	  return macAddress;
	 }

}

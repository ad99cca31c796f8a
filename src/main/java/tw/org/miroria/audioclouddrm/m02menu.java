/*
 * Shows a list of hymn-book groups read from a property-list menu, downloading that menu first
 * when the network is up. onCreate restores the saved row position and starts download_AsyncTask,
 * which writes the plist into app storage and reports progress through a package-local broadcast
 * that broadcastBufferReceiver turns into a ProgressDialog; onPostExecute then calls
 * onCreate_Next. onCreate_Next loads the menu from the cached file, the database copy or a bundled
 * asset, in that order, and fills the list. A row click stores the position and next-screen keys
 * in the FIELDS table and opens a03menu or a04menu with the chosen subtree.
 */
package tw.org.miroria.audioclouddrm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class m02menu extends ListActivity {

	// DBOpenHelper
	private DBOpenHelper DBhelper = null;
	/**
	 * Helper for user_info.db under store_extsd_path; it stays null unless that path differs from
	 * "0", and every use of it is guarded by the same check.
	 */
	private DBOpenHelper DBhelper_EXT = null;

	/**
	 * Static: set from the launching intent in onCreate, used as the suffix of the FIELDS key
	 * m02position_<PlayBookSTR>, and forwarded to the next activity.
	 */
	private static String PlayBookSTR = "";
	private static String AudioServer = "audio.example";
	/**
	 * Holds the full menu URL built in onCreate; nothing else in this class reads it.
	 */
	private String strAudioLink = "0";

	/**
	 * unusePOSITION means no row recorded; any smaller value is a list index read
	 * back from the FIELDS table.
	 */
	private int m02position = unusePOSITION;

	private String[] names1ST = null;
	/**
	 * Also written into the a02position and a03position keys on a row click, so the next screens
	 * start with no remembered row.
	 */
	private static final int unusePOSITION = 9999;
	/**
	 * Capacity of the temporary key array in onCreate_Next; the menu root must have at most this
	 * many keys or the copy loop overflows it.
	 */
	private static final int NONEGRP = 3000;
	private NSDictionary rootDict = null;
	private String[] TitleOfArray = null;

	private SQLiteDatabase db = null;

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

	private static final String Cache_hymns_plist = "hymns.plist";
	/**
	 * Static, so it survives across instances in the same process; it starts at 1 and holds the
	 * Content-Length of the last successful download, which the task compares to skip an unchanged
	 * file.
	 */
	private static long pre_lengthOfFile = 1;
	/**
	 * "0" means no external storage path; that value selects b02config.db for plist storage
	 * instead of user_info.db.
	 */
	private static String store_extsd_path = "0";

	public static boolean isScreenOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isTablet(Context context) {
		// Masks out only the size bits; LARGE and XLARGE both count, so e.g. an XLARGE screen
		// returns true.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		System.out.println("-------- m02menu onCreate --------");

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a01menu);

		// custom title bar
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.my_title);

		Bundle extras = getIntent().getExtras();
		// Assumes the launching intent carries extras; getExtras() is null otherwise and this line
		// throws.
		PlayBookSTR = extras.getString("PlayBookSTR");
		System.out.println("m02menu PlayBookSTR " + PlayBookSTR);

		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(getText(R.string.app_name));

		// DBOpenHelper
		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

		// Runs before the list exists so m02position is loaded by the time onCreate_Next builds
		// and scrolls the list.
		getConfig();

		if (!store_extsd_path.equals("0")) {
			String ext_db_path = store_extsd_path + "/user_info.db";
			DBhelper_EXT = new DBOpenHelper(this, ext_db_path, null,
					dbVERSION);
		}

		// Must be built before the download task starts, since the task's progress broadcasts
		// reuse this same Intent; setPackage limits delivery to this app.
		bufferIntent = new Intent("tw.org.miroria.audioclouddrm.broadcastbuffer").setPackage(getPackageName());
		// The exported flag exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts
		// out of the progress dialog, and the package keeps the progress from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			m02menu.this.registerReceiver(broadcastBufferReceiver,new IntentFilter("tw.org.miroria.audioclouddrm.broadcastbuffer"),Context.RECEIVER_NOT_EXPORTED);
		} else {
			m02menu.this.registerReceiver(this.broadcastBufferReceiver,new IntentFilter("tw.org.miroria.audioclouddrm.broadcastbuffer"));
		}

		String LAN_TYPE = "_tra";

		/* audiomenu 音檔連結Link */
		AudioServer = "audio.example";
		String URL_CAN = "http://SERVERIP2/xmlapps/Collections/".replace(
				"SERVERIP2", AudioServer);
		String menuName = "audiomenu" + "HY"; 
		String filesaveName = Cache_hymns_plist;
		
		/* 讀取音檔連結Link資料 */
		String menuURL = URL_CAN + menuName + LAN_TYPE + ".plist";
		strAudioLink = menuURL;
		// onCreate_Next derives the same name from Cache_hymns_plist, so the downloaded file and
		// the file it reads stay in step.
		String fileSTORE = "Cache_" + DCSTools.getMD5(filesaveName.getBytes()) + ".plist";
		
		System.out.println( "m02menu : " + menuURL);
		System.out.println( "fileSTORE:  " + fileSTORE);  
		System.out.println( "sotrePATH:  ");

		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online, onCreate_Next runs later from onPostExecute on the UI thread; offline it runs
		// right away using whatever cache, database copy or asset exists.
		if (DCSTools.haveInternet(cm)) {
			download_AsyncTask task = new download_AsyncTask();
			task.execute(menuURL, fileSTORE, "", "1");
		} else {
			onCreate_Next();
		}

		ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1);  // for tablet 圖片1
		ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2);  // for tablet 圖片2
		ImageButton btn_OptionsMenu = (ImageButton) findViewById(R.id.btn_OptionsMenu);  // for smartphone
		if (isTablet(getApplicationContext())) {
			show_menu1.setVisibility(View.GONE);   // for tablet 圖片1
			show_menu2.setVisibility(View.GONE);   // for tablet 圖片2
			btn_OptionsMenu.setVisibility(View.VISIBLE);   //模式鈕
		} else {  // for smartphone
			show_menu1.setVisibility(View.GONE);
			show_menu2.setVisibility(View.GONE);
			btn_OptionsMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void openOptionsMenu() {
		// invalidateOptionsMenu makes the platform rebuild the menu through onCreateOptionsMenu
		// before it opens.
		this.invalidateOptionsMenu();

		/* report larger screens as large while the menu is opened */
		Configuration config = getResources().getConfiguration();
		// Only sizes above LARGE are rewritten; the original layout bits are restored right after
		// the super call so the rest of the activity sees the real configuration.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	public void onClickShowMenu1(View V) {
		Intent intent = new Intent();
		intent.setClass(m02menu.this, a04book.class);
		startActivity(intent);
	}
	
	public void onClickShowMenu2(View V) {
		Intent intent = new Intent();
		intent.setClass(m02menu.this, b02config.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; each onCreate registers exactly one receiver
		// for this activity.
		unregisterReceiver(broadcastBufferReceiver);
	}

	/**
	 * Builds the list from the menu plist through a three-step fallback; each step runs only while
	 * rootDict is still null.
	 */
	public void onCreate_Next() {
		String mppsName = "audiohymns_tra.plist";  // plist檔 

		rootDict = null;

		String filesaveName = Cache_hymns_plist;
		
		String fileSTORE = "Cache_" + DCSTools.getMD5(filesaveName.getBytes()) + ".plist";
		// The cache file lives in the app's private files directory, written by download_AsyncTask
		// under this same name.
		if( this.getFileStreamPath(fileSTORE).exists() ){
			System.out.println("263－讀取暫存檔案");
			try {
				rootDict = (NSDictionary) PropertyListParser.parse(m02menu.this.getApplicationContext().openFileInput(fileSTORE));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			System.out.println("276－沒有暫存檔案");
		}
		
		// Copies a freshly read cache into the database so a later run with no cache file still
		// finds the menu there.
		if ( rootDict!=null) {
			if (!store_extsd_path.equals("0"))
				DCSTools.savePLIST(DBhelper_EXT,fileSTORE,rootDict.toXMLPropertyList()); //SDcard // 存入user_info.db
			else
				DCSTools.savePLIST(DBhelper,fileSTORE,rootDict.toXMLPropertyList()); // 存入b02config.db
		}

		if (rootDict==null) {
			String plistXML = null;
			if (!store_extsd_path.equals("0")) {
				plistXML = DCSTools.getsPLIST(DBhelper_EXT, fileSTORE); // SDcard // 抓出user_info.db的plist資料
			} else {
				db = DBhelper.getWritableDatabase(); // 抓出b02config.db的plist資料
				plistXML = DCSTools.getsPLIST(DBhelper, fileSTORE);
			}
			try {
				// A null plistXML or malformed XML throws inside this try and is caught, leaving
				// rootDict null so the bundled asset is tried next.
				rootDict = (NSDictionary) PropertyListParser.parse(plistXML.getBytes());
			} catch (Exception e) {
			    e.printStackTrace();
				rootDict = null;
			}
		}

		// Last resort: the plist shipped in assets; a failure here is shown to the user as a
		// Toast.
		if (rootDict==null) {
			System.out.println("讀取本地端菜單");
			AssetManager assetManager = null;
			try {
				assetManager = getAssets();
				// audiohymns_tra.plist
				rootDict = (NSDictionary) PropertyListParser.parse(assetManager.open(mppsName));
			} catch (Exception ex) {
				ex.printStackTrace();
			    Toast.makeText(getApplicationContext(),						
			    		"讀取菜單文檔 失敗",
			    		Toast.LENGTH_LONG).show();
			}
			System.out.println("m02menu : " + mppsName);
		}
		
		// The root keys become the list rows; names1ST and TitleOfArray share indexes, which
		// onListItemClick relies on to map a position back to its subtree.
		names1ST = rootDict.allKeys();

		// 歌本名称
		final String[] tempNames = new String[NONEGRP];
		// ii ends equal to names1ST.length, since every key is copied.
		int ii = 0;
		for (int i = 0; i < names1ST.length; i++) {
			tempNames[ii] = names1ST[i];
			ii++;
		}

		TitleOfArray = new String[ii];
		for (int i = 0; i < ii; i++) {
			TitleOfArray[i] = tempNames[i];
			System.out.println(TitleOfArray[i]);
		}

		// Rows show each title with its first four characters removed, so each key must be at
		// least four characters long; e.g. "ABCDHymns" is displayed as "Hymns".
		final MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.row01a, TitleOfArray);
		setListAdapter(adapter);

		// 捲動到上次點選的位置
		if (m02position < unusePOSITION) {
			// Selecting one row above the remembered one keeps it in view with a row of context;
			// position 0 has no row above and is selected as is.
			if (m02position > 0)
				setSelection(m02position - 1);
			else
				setSelection(m02position);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Click handler for the on-screen options button named in the layout.
	 */
	public void btn_OptionsMenu(View v) {
		openOptionsMenu();
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		// Use img
		menu.add(0, 0, 0,
				getText(R.string.menu017)).setIcon(
				android.R.drawable.ic_menu_info_details);
		// Item ids 0 and 1 are the cases dispatched in onOptionsItemSelected.
		menu.add(0, 1, 1,
				getText(R.string.str_setting)).setIcon(
				android.R.drawable.ic_menu_preferences);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = new Intent();

		// Both items open the same screens as onClickShowMenu1 and onClickShowMenu2.
		switch (item.getItemId()) {			
		case 0:
			intent.setClass(m02menu.this, a04book.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(m02menu.this, b02config.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs again on every start, reloading m02position from FIELDS after another screen may
		// have changed it.
		getConfig();
	}

	/**
	 * Reads two FIELDS rows in one query; only the position row changes any state here.
	 */
	public void getConfig() {
		String buf_FIELD_NAME = "FIELD_NAME";
		String buf_FIELD_DATA = "FIELD_DATA";
		// 小頭列表位置
		String target = "m02position" + "_" + PlayBookSTR;
		// Two placeholders, filled in order by the rawQuery arguments target and var_FONT_SIZE.
		String WHERE_FIELD_NAME = "( ? , ? )";

		String selectSTR = "SELECT " + buf_FIELD_NAME + " , " + buf_FIELD_DATA
				+ " FROM " + "FIELDS" + " WHERE "
				+ buf_FIELD_NAME + " IN " + WHERE_FIELD_NAME;

		db = DBhelper.getWritableDatabase();
		if (!db.isOpen()) {
			System.out.println("讀取失敗，getConfig");
			return;
		}

		Cursor c = db.rawQuery(selectSTR, new String[] { target, "var_FONT_SIZE" });

		while (c.moveToNext()) {

			int FIELD_NAME_INDEX = c.getColumnIndex(buf_FIELD_NAME); // FIELD_NAME
			int FIELD_DATA_INDEX = c.getColumnIndex(buf_FIELD_DATA); // FIELD_DATA

			String FIELD_NAME_Str = c.getString(FIELD_NAME_INDEX);
			String FIELD_DATA_Str = c.getString(FIELD_DATA_INDEX);

			// The stored value must be a decimal integer; Integer.parseInt throws on anything
			// else.
			if (FIELD_NAME_Str.equals(target))
				m02position = Integer.parseInt(FIELD_DATA_Str);

			// 字型大小 (此頁未使用)
			if (FIELD_NAME_Str.equals("var_FONT_SIZE")) {
			}

		}
		c.close();
		db.close();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// INSERT OR REPLACE keeps one row per key, so each click overwrites the previous position
		// for this book.
		String fieldName = "m02position" + "_" + PlayBookSTR;
		String sql = "INSERT OR REPLACE INTO FIELDS"
				+ " (FIELD_NAME, FIELD_DATA)" + " VALUES ( ? ,  ? )";

		db = DBhelper.getWritableDatabase();
		db.execSQL(sql, new Object[] { fieldName, String.valueOf(position) });
		System.out.println("保存頁面點選記錄:" + sql);

		// 清除下一頁的點選記錄
		fieldName = "a02position";
		// Clears the next screen's remembered row by writing 9999, which matches unusePOSITION.
		String sql_a02position = "INSERT OR REPLACE INTO FIELDS"
				+ " (FIELD_NAME, FIELD_DATA)" + " VALUES ( '" + fieldName
				+ "' ,  '" + String.valueOf(unusePOSITION) + "' )";

		db = DBhelper.getWritableDatabase();
		db.execSQL(sql_a02position);
		System.out.println("取消下一頁點選記錄:" + sql_a02position); // INSERT OR REPLACE INTO FIELDS
														// (FIELD_NAME, FIELD_DATA)
														// VALUES ( 'a02position'
														// , '9999' )

		// 清除下一頁的點選記錄
		fieldName = "a03position";
		String sql_a03position = "INSERT OR REPLACE INTO FIELDS"
				+ " (FIELD_NAME, FIELD_DATA)" + " VALUES ( '" + fieldName
				+ "' ,  '" + String.valueOf(unusePOSITION) + "' )";

		db = DBhelper.getWritableDatabase();
		db.execSQL(sql_a03position);
		System.out.println("取消下一頁點選記錄:" + sql_a03position); // INSERT OR REPLACE INTO FIELDS
														// (FIELD_NAME, FIELD_DATA)
														// VALUES ( 'a03position'
														// , '9999' )
				

		// 上面小標題 title
		fieldName = "FbbTitleSTR";
		String sql_FbbTitleSTR = "INSERT OR REPLACE INTO FIELDS"
				+ " (FIELD_NAME, FIELD_DATA)" + " VALUES ( ? ,  ? )";

		db = DBhelper.getWritableDatabase();
		// Stores the displayed title, with the same first-four-character cut as the list rows.
		db.execSQL(sql_FbbTitleSTR, new Object[] { fieldName, TitleOfArray[position].substring(4) });
		System.out.println("取消下一頁點選記錄:" + sql_FbbTitleSTR);
		
		db.close();

		// The clicked group is itself a dictionary; its key count chooses the next screen.
		NSDictionary rootDictS = (NSDictionary) rootDict.objectForKey(names1ST[position]);
		String[] subKeys = rootDictS.allKeys();			

		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();

		// A single subkey skips the middle level: its array goes straight to a04menu. With several
		// subkeys the whole dictionary goes to a03menu together with this position.
		if (subKeys.length == 1) {
			NSArray titleArray = (NSArray) rootDictS.objectForKey(subKeys[0]);
			bundle.putString("plistXML", titleArray.toXMLPropertyList());
			bundle.putString("TitleSTR", TitleOfArray[position]);
			intent.setClass(m02menu.this, a04menu.class);
		} else {
			bundle.putString("m02position", String.valueOf(position));
			bundle.putString("plistXML", rootDictS.toXMLPropertyList());
			bundle.putString("TitleSTR", TitleOfArray[position]);
			intent.setClass(m02menu.this, a03menu.class);
		}
		System.out.println("TitleSTR:" + TitleOfArray[position]);

		bundle.putString("PlayBookSTR", PlayBookSTR);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Highlights the row whose index equals m02position and draws all others on black.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses recycled rows through the ViewHolder stored as the view's tag, so views are
			// looked up only when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater
						.inflate(R.layout.row01a, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.weekofday);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads TitleOfArray rather than the adapter's own items; both hold the same array.
			holder.textView.setText(TitleOfArray[position].substring(4));

			// With m02position at unusePOSITION no row matches, so none is highlighted.
			if ( position == m02position ) {
				holder.textView.setBackgroundColor(Color.parseColor("#0282EF"));
				holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				holder.icon.setBackgroundColor(Color.parseColor("#0282EF"));
				convertView.setBackgroundColor(Color.parseColor("#0282EF"));
			} else {
				holder.textView.setBackgroundColor(Color.parseColor("#000000"));
				holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				holder.icon.setBackgroundColor(Color.parseColor("#000000"));
				convertView.setBackgroundColor(Color.parseColor("#000000"));

			}

			return convertView;
		}
		
	    @Override
	    public boolean isEnabled(int position) {
	        // Every row stays clickable, including the highlighted one.
	        return true;
	    }

	}

	public static class ViewHolder {
		ImageView icon;
		TextView textView;
	}

	// ------------------AsyncTask-----------------------------------------------------

	class download_AsyncTask extends AsyncTask<String, Boolean, Integer> {

		/**
		 * Target file, read back by onCreate_Next under the same name.
		 */
		File exfile = null;
		String batchDOWN = null;
		long dow_lengthOfFile = 0;

		/**
		 * Reads array[0] as URL, array[1] as the file name to write, and array[3] as the batch
		 * flag; returns 1 on success or on an unchanged size, 0 otherwise.
		 */
		protected Integer doInBackground(String... array) {
			Integer result = 0;
			String aURL = array[0];
			String SaveFileName = array[1];
			batchDOWN = array[3];

			System.out.println("DownLoad: " + aURL);

			try {
				// Toast needs the UI thread, so the offline notice is posted there and the task
				// ends with 0.
				if (!DCSTools.chcheck_Connect(DCSTools.WebAddressFormat(aURL))) {
					// Toast 必須在 UI 執行緒顯示
					m02menu.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(m02menu.this,
									getString(R.string.str_offline), Toast.LENGTH_SHORT)
									.show();
						}
					});
					return result;
				}

				URL url = new URL(aURL);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(6000);
				// getContentLength returns -1 when the server sends no length.
				long lengthOfFile = conn.getContentLength();
				dow_lengthOfFile = lengthOfFile;

				// same size as the last download: keep the cached file
				if (pre_lengthOfFile == lengthOfFile) {
					return 1;
				}

				// Streams in 1024-byte chunks into the private file, replacing its previous
				// contents.
				InputStream input = new BufferedInputStream(conn.getInputStream());

				OutputStream output = m02menu.this.openFileOutput(SaveFileName,
						MODE_PRIVATE);

				long total = 0;
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					// writing data to file
					output.write(data, 0, count);
					total += count;
					// publishing the progress....
					download_status_int = (int) (total * 100 / lengthOfFile);
					sendBufferingBroadcast();
				}

				input.close();
				output.flush();
				// closing streams
				output.close();

			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread; the completion broadcast closes the dialog whether or not the
			// download succeeded.
			sendBufferCompleteBroadcast();

			// Only a successful result updates the stored length, so a failed download is retried
			// on the next run.
			if (result == 1) {
				pre_lengthOfFile = dow_lengthOfFile;
			}
			// Runs either way, so the list is built from whatever source is available.
			onCreate_Next();
		}
	}

	/**
	 * Registered in onCreate; delivery happens on the main thread, so showPD can touch the dialog
	 * even though progress is sent from the background thread.
	 */
	private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {

		// must include the onReceive() method
		public void onReceive(Context context, Intent intent) {

			showPD(intent);

		}
	};

	/**
	 * One Intent object is reused for all broadcasts, so a completion broadcast still carries the
	 * last StatusValue and Mp3SaveName extras.
	 */
	Intent bufferIntent;
	private ProgressDialog pdBuff = null;
	private final Handler handler = new Handler();
	private int download_status_int = 0;
	private String download_AsyncTask_run = "Download";

	/**
	 * buffering "1" asks the receiver to open the dialog if needed; StatusValue carries the
	 * percent as a string.
	 */
	private void sendBufferingBroadcast() {
		// 廣播下載進度
		bufferIntent.putExtra("buffering", "1");
		bufferIntent.putExtra("StatusValue",
				String.format("%d", download_status_int));
		bufferIntent.putExtra("Mp3SaveName", download_AsyncTask_run);
		sendBroadcast(bufferIntent);
	}

	/**
	 * buffering "0" makes the receiver dismiss the dialog.
	 */
	private void sendBufferCompleteBroadcast() {
		bufferIntent.putExtra("buffering", "0");
		sendBroadcast(bufferIntent);
	}

	/**
	 * Handles three buffering codes: 0 dismisses the dialog, 1 opens it, 3 shows a failure message
	 * and dismisses it six seconds later; other codes only update progress.
	 */
	private void showPD(Intent intent) {

		// intentValue for buffer progressbar display
		String buffering = intent.getStringExtra("buffering");
		String StatusValue = intent.getStringExtra("StatusValue");
		String Mp3SaveName = intent.getStringExtra("Mp3SaveName");

		int int_buf;
		try {
			// A missing extra gives parseInt(null), which throws NumberFormatException, so such an
			// intent is ignored.
			int_buf = Integer.parseInt(buffering);
		} catch (NumberFormatException e) {
			return;
		}
		int int_SV = 0;
		if (StatusValue != null) {
			try {
				int_SV = Integer.parseInt(StatusValue);
			} catch (NumberFormatException e) {
				int_SV = 0;
			}
		}

		// Progress is applied before the switch, so a code-1 broadcast that creates the dialog
		// shows its percent only from the next broadcast onward.
		if (pdBuff != null)
			pdBuff.setProgress(int_SV);

		switch (int_buf) {
		case 0:
			if (pdBuff != null) {
				pdBuff.dismiss();
				pdBuff = null;
			}
			break;
		case 1:
			BufferDialogue(Mp3SaveName);
			break;
		case 3:
			if (pdBuff != null) {
				pdBuff.setMessage(getString(R.string.str_DownFail));
				handler.postDelayed(Off_pdBuff, 6000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the dialog only once; repeated code-1 broadcasts leave the existing dialog alone. It
	 * cannot be cancelled, so only a code-0 or code-3 broadcast closes it.
	 */
	private void BufferDialogue(String Mp3SaveName) {
		if (pdBuff == null) {
			pdBuff = new ProgressDialog(m02menu.this);
			pdBuff.setTitle("提示");
			pdBuff.setMessage("下載中，請等待！");
			pdBuff.setIndeterminate(false);
			pdBuff.setMax(100);
			pdBuff.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pdBuff.setCancelable(false);
			pdBuff.show();
		}
	}

	/**
	 * Posted six seconds after a code-3 broadcast; the null check covers a dialog already closed
	 * by a code-0 broadcast in the meantime.
	 */
	private Runnable Off_pdBuff = new Runnable() {
		public void run() {
			if (pdBuff != null) {
				pdBuff.dismiss();
				pdBuff = null;
			}
		}
	};

}

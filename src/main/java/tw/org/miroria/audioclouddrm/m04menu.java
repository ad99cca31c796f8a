/*
 * Builds a scrollable list of top-level entries from a property-list menu and opens the next
 * screen with the chosen entry's sub-dictionary. onCreate reads saved settings from SQLite and
 * registers a progress receiver. It then downloads the menu file in the background, or skips
 * straight to onCreate_Next when offline; either way onCreate_Next builds the list. The download
 * task reports progress by broadcasting an intent to this same activity, whose receiver drives a
 * ProgressDialog. Clicking a row saves the selection under a key made from PlayBookSTR, so the
 * list can scroll back to it later.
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

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class m04menu extends ListActivity {
	/**
	 * Parsed menu root, filled by onCreate_Next from the downloaded file, the database copy or the
	 * bundled asset, in that order of preference.
	 */
	private NSDictionary rootDict = null;
	/**
	 * Top-level keys in the order allKeys returned them; a row position indexes both this array
	 * and TitleOfArray, because they are copied in the same order.
	 */
	private String[] names1ST = null;
	private String[] TitleOfArray = null;
	/**
	 * Capacity of the temporary title buffer, so the menu can have at most this many top-level
	 * keys.
	 */
	private final static int NONEGRP = 3000;
	private static String AudioServer = "media-host.example";
	/**
	 * Sentinel meaning "no saved selection"; any stored position below it is treated as real.
	 */
	private final static int unusePOSITION = 9999;
	private int a01position = unusePOSITION;// 第一層的點選記錄
	private int m04position = unusePOSITION;// 第二層的點選記錄

	private DBOpenHelper DBhelper = null, DBhelper_EXT = null;
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private SQLiteDatabase db = null;
	/**
	 * Static, so a path read by getConfig stays set for later instances in the same process; "0"
	 * means no external storage is configured.
	 */
	private static String store_extsd_path = "0";// 外接記憶卡路徑(空的)
	private String download_AsyncTask_run = "Download";
	private String strAudioLink = "0";
	private int download_status_int=0;
	private int download_batch_int=0;
	private String PlayBookSTR = "";
	/**
	 * Static, so it lasts only for the process lifetime; it starts at 1 so the first compare
	 * against a real content length always triggers a download.
	 */
	private static long pre_lengthOfFile = 1; // 前一次下載檔案大小
	private static final String Cache_morning_plist = "morning.plist";
	private ProgressDialog pdBuff = null;
	private final Handler handler = new Handler();

	/**
	 * Receives this activity's own progress broadcasts and hands them to showPD on the main
	 * thread.
	 */
	private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent otherIntent) {
			showPD(otherIntent);
		}
	};
	
	/**
	 * One intent is reused for every broadcast, so extras set earlier, such as StatusValue, are
	 * still present on later sends.
	 */
	Intent bufferIntent;
	
	public static boolean isScreenOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isTablet(Context context) {
		// Masks the size bits out of screenLayout; both LARGE and XLARGE count as a tablet.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("-------- m04menu onCreate --------");
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a01menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);

		Bundle bundle = getIntent().getExtras();
		PlayBookSTR = bundle.getString("PlayBookSTR");
		System.out.println("-------- m04menu PlayBookSTR --------" + PlayBookSTR);

		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		getConfig();// 讀取 設定值

		// The external user_info.db helper exists only when a path was configured; onCreate_Next
		// picks between the two helpers with the same test.
		if (!store_extsd_path.equals("0")) {
			String user_info_Path = store_extsd_path + "/user_info.db";
			DBhelper_EXT = new DBOpenHelper(this, user_info_Path, null, dbVERSION);
		}

		/* 為了更新顯示下載進度 */
		// The progress goes to this app only, and only this app's progress reaches the receiver.
		bufferIntent = new Intent("tw.org.miroria.audioclouddrm.broadcastbuffer").setPackage(getPackageName());
		// RECEIVER_NOT_EXPORTED only exists from API 33, so older versions register without the
		// flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //TIRAMISU == 33
			registerReceiver(broadcastBufferReceiver, new IntentFilter(
					"tw.org.miroria.audioclouddrm.broadcastbuffer"),RECEIVER_NOT_EXPORTED);
        }else{
        	registerReceiver(broadcastBufferReceiver, new IntentFilter(
					"tw.org.miroria.audioclouddrm.broadcastbuffer"));
        }

		// Assigned after getConfig, so any MediaServer value read there does not reach linkroot.
		AudioServer = "media-host.example";
		String linkroot = "http://SERVERIP2/xmlapps/morning/plist/audiocloud_morning_tra_2024update.plist"
				.replace("SERVERIP2", AudioServer);
		System.out.println("m04menu : " + linkroot);
		// The cache file name is derived from a fixed string, so every run reads and writes the
		// same file; onCreate_Next builds the identical name.
		String fileSTORE = "Cache_" + DCSTools.getMD5(Cache_morning_plist.getBytes()) + ".plist";
		strAudioLink = linkroot;
		System.out.println("fileSTORE:  " + fileSTORE);
		System.out.println("sotrePATH:  ");

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a connection, onCreate_Next runs from onPostExecute once the download ends, whether
		// or not it succeeded; without one it runs here immediately.
		if (DCSTools.haveInternet(cm)) {// 如果有internet
										// 連線，則先下載XML ，之後在讀取XML
										// 若無internet 連線，則直接讀取XML
			new download_AsyncTask().execute(linkroot, fileSTORE, "", "1");
		} else {
			onCreate_Next();
		}

		ImageView showMenu1 = (ImageView) this.findViewById(R.id.show_menu1);
		ImageView showMenu2 = (ImageView) this.findViewById(R.id.show_menu2);
		ImageButton btnOptionsMenu = (ImageButton) this.findViewById(R.id.btn_OptionsMenu);
		if (isTablet(getApplicationContext())) {
			showMenu1.setVisibility(View.GONE);
			showMenu2.setVisibility(View.GONE);
			btnOptionsMenu.setVisibility(View.VISIBLE);
		} else {
			showMenu1.setVisibility(View.GONE);
			showMenu2.setVisibility(View.GONE);
			btnOptionsMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On screens larger than LARGE, it temporarily reports the size as LARGE so the framework's
	 * size check lets the menu open, then restores the original bits.
	 */
	@Override
	public void openOptionsMenu() {
		invalidateOptionsMenu();

		Configuration config = getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}

	}
	
	public void onClickShowMenu1(View v) {
		Intent intent = new Intent();
		intent.setClass(m04menu.this, a04book.class);// 啟動下一個畫面
		this.startActivity(intent);// 顯示畫面
	}

	public void onClickShowMenu2(View v) {
		Intent intent = new Intent();
		intent.setClass(m04menu.this, b02config.class);// 啟動下一個畫面
		this.startActivity(intent);// 顯示畫面
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastBufferReceiver);
	}
	
	
	/**
	 * Tries three sources in turn, each only if the previous left rootDict null: the downloaded
	 * file in the app's private files, then the copy saved in the database, then the plist bundled
	 * in assets. It then fills TitleOfArray, sets the adapter and restores the saved scroll
	 * position.
	 */
	public void onCreate_Next() {
		rootDict = null;
		String plistFileName = "audiocloud_morning_tra.plist";

		String fileSTORE = "Cache_" + DCSTools.getMD5(Cache_morning_plist.getBytes()) + ".plist";
		String cacheXMLData = null;

		if (this.getFileStreamPath(fileSTORE).exists()) {
			System.out.println("263\uff0d\u8b80\u53d6\u66ab\u5b58\u6a94\u6848");
			try {
				rootDict = (NSDictionary) PropertyListParser.parse(getApplicationContext().openFileInput(fileSTORE));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("276\uff0d\u6c92\u6709\u66ab\u5b58\u6a94\u6848");
		}

		// A file that parses is copied into whichever database is active, so a later offline start
		// can still load it from there.
		if (rootDict != null) {// 有讀取成功XML 檔，從網路下載才需要save
			if (!store_extsd_path.equals("0")) {// 有外部儲存設定
				DCSTools.savePLIST(DBhelper_EXT, fileSTORE, rootDict.toXMLPropertyList());
			} else {
				DCSTools.savePLIST(DBhelper, fileSTORE, rootDict.toXMLPropertyList());
			}
		}

		if (rootDict == null) {
			if (!store_extsd_path.equals("0")) {
				cacheXMLData = DCSTools.getsPLIST(DBhelper_EXT, fileSTORE);
			} else {
				db = DBhelper.getWritableDatabase();
				cacheXMLData = DCSTools.getsPLIST(DBhelper, fileSTORE);
			}
			try {
				// If getsPLIST yields null, getBytes throws; the catch leaves rootDict null so the
				// asset fallback below runs.
				rootDict = (NSDictionary) PropertyListParser.parse(cacheXMLData.getBytes());
			} catch (Exception e1) {
				e1.printStackTrace();
				rootDict = null;
			}
		}

		if (rootDict == null) {

			System.out.println("\u8b80\u53d6\u672c\u5730\u7aef\u83dc\u55ae");

			try {
				AssetManager am = getAssets();

				rootDict = (NSDictionary) PropertyListParser.parse(am.open(plistFileName));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this.getApplicationContext(), "\u8b80\u53d6\u83dc\u55ae\u6587\u6a94 \u5931\u6557", Toast.LENGTH_LONG).show();
			}
			System.out.println("m04menu : " + plistFileName);
		}

		names1ST = rootDict.allKeys();// Return all keys

		// Assumes the menu has no more than NONEGRP keys; the loop below copies every key
		// unchanged, so tempI ends equal to names1ST.length.
		String[] TitleOfArray_TEMP = new String[NONEGRP];// 最多NONEGRP個
		int i = 0, tempI = 0;
		while (i < names1ST.length) {
			TitleOfArray_TEMP[tempI] = names1ST[i];
			i++;
			tempI++;
		}

		/* 精簡掉放空字串的部份 */		
		TitleOfArray = new String[tempI];
		for (i = 0; i < tempI; i++) {
			TitleOfArray[i] = TitleOfArray_TEMP[i];
			System.out.println(TitleOfArray[i]);
		}

		setListAdapter(new MyCustomAdapter(m04menu.this, R.layout.row01a, TitleOfArray));

		// m04position comes from getConfig; 9999 means nothing was saved for this PlayBookSTR.
		if (m04position < unusePOSITION) {
			if (m04position > 0) {
				// Scrolls to one row above the saved one so the previous row stays visible; for
				// example, saved 5 puts row 4 at the top, and saved 0 stays at 0.
				setSelection(m04position - 1);// 停留上次點選記錄
			} else {
				setSelection(m04position);
			}
		}
	}

	public void btn_OptionsMenu(View v) {
		openOptionsMenu();
	}

	/* 菜單管理 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getText(R.string.menu017)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
			intent.setClass(m04menu.this, a04book.class);// 啟動下一個畫面
			this.startActivity(intent);// 顯示畫面
			break;
		case 1:
			intent.setClass(m04menu.this, b02config.class);// 啟動下一個畫面
			this.startActivity(intent);// 顯示畫面
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads up to five FIELDS rows in one query; the placeholder in the IN list is bound to
	 * "m04position_" plus PlayBookSTR, so each book keeps its own saved row. Must run before
	 * onCreate checks store_extsd_path, which it may set.
	 */
	public void getConfig() {

		String FIELD_DATA = "";
		String FIELD_NAME = "";

		/* 建立SQL字串 */
		//共用欄位「MediaServer」
		String SQL_fields = "( 'MediaServer' , 'a01position' , ?  , 'store_extsd_path'  , 'var_FONT_SIZE' )";
		String SQL_instruction = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " + SQL_fields;

		/* 資料庫存在與否 */
		db = DBhelper.getWritableDatabase();
		if (!db.isOpen()) {
			System.out.println("\u8b80\u53d6\u5931\u6557\uff0cgetConfig");
		} else {
			Cursor cursor = db.rawQuery(SQL_instruction, new String[] { "m04position_" + PlayBookSTR });

			// Stored values are text; position fields are parsed as integers, and fields that are
			// not returned keep their defaults.
			while (cursor.moveToNext()) {// 讀取結果，判斷狀況改變值
				int nameColumn = cursor.getColumnIndex("FIELD_NAME");
				int dataColumn = cursor.getColumnIndex("FIELD_DATA");
				FIELD_NAME = cursor.getString(nameColumn);
				FIELD_DATA = cursor.getString(dataColumn);
				if (FIELD_NAME.equals("m04position_"+PlayBookSTR)) {
					m04position = Integer.parseInt(FIELD_DATA);
				}
				if (FIELD_NAME.equals("a01position")) {
					a01position = Integer.parseInt(FIELD_DATA);
				}
				if (FIELD_NAME.equals("MediaServer")) {
					AudioServer = FIELD_DATA;
				}

				if (FIELD_NAME.equals("store_extsd_path")) {
					store_extsd_path = FIELD_DATA;
				}

				/* 字型 */
				if (FIELD_NAME.equals("var_FONT_SIZE")) {
				}
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
			// The database is closed after reading; later users such as onListItemClick reopen it
			// through DBhelper.
			db.close();// 關閉資料庫
		}

	}// END of getConfig()

	public static class ViewHolder {
		TextView textView;
		ImageView icon;
	}

	/**
	 * Inflates row01a once per recycled view and caches its two child views in a ViewHolder tag,
	 * so getView only looks them up for new rows.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();

				convertView = inflater.inflate(R.layout.row01a, parent, false);
				holder = new ViewHolder();

				holder.textView = (TextView) convertView.findViewById(R.id.weekofday);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// Drops the first four characters of each key for display, so every key must be at
			// least four characters long.
			holder.textView.setText(TitleOfArray[position].substring(4));
			// Highlights only the row matching the position loaded at startup; clicking does not
			// update m04position in this activity.
			if (position == m04position) {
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

	}// END of MyCustomAdapter

	/**
	 * Saves three settings before navigating: the clicked row as a01position, a02position reset to
	 * the sentinel so the next screen starts with no remembered row, and the clicked row under
	 * this book's m04position key. It then passes the chosen sub-dictionary to a02menu as XML
	 * text.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String SAVE_STRING = null;
		SAVE_STRING = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a01position' ,  '"
				+ String.valueOf(position) + "' )";
		db = DBhelper.getWritableDatabase();// 開啟資 料庫
		db.execSQL(SAVE_STRING);
		System.out.println("\u4fdd\u5b58\u9801\u9762\u9ede\u9078\u8a18\u9304:" + SAVE_STRING);

		SAVE_STRING = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '"
				+ String.valueOf(unusePOSITION) + "' )";
		db.execSQL(SAVE_STRING);
		System.out.println("\u53d6\u6d88\u4e0b\u4e00\u9801\u9ede\u9078\u8a18\u9304:" + SAVE_STRING);

		// 第m04層選取
		String m04Key = "m04position_" + PlayBookSTR;
		// The key contains PlayBookSTR, so it is passed as bind arguments rather than built into
		// the SQL text.
		SAVE_STRING = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? ,  ? )";
		db.execSQL(SAVE_STRING, new Object[] { m04Key, String.valueOf(position) });
		System.out.println("\u53d6\u6d88\u4e0b\u4e00\u9801\u9ede\u9078\u8a18\u9304:" + SAVE_STRING);

		db.close();// 關閉資料庫

		// names1ST and TitleOfArray share indices with the adapter rows, so position selects the
		// matching dictionary entry and title.
		NSDictionary dict = (NSDictionary) rootDict.objectForKey(names1ST[position]);

		Intent intent = new Intent();// Intent元件
		Bundle bundle = new Bundle();

		String SubXmlString = dict.toXMLPropertyList();
		bundle.putString("a01position", String.valueOf(position));
		bundle.putString("TitleSTR", TitleOfArray[position]);
		bundle.putString("plistXML", SubXmlString);

		bundle.putString("PlayBookSTR", PlayBookSTR);
		intent.setClass(m04menu.this, a02menu.class);// 啟動下一個畫面

		intent.putExtras(bundle);// 傳遞值
		this.startActivity(intent);// 顯示畫面

	}

	/**
	 * Parameters are URL, local file name, an unused third value and a batch flag; the result is 1
	 * on success, 0 on failure.
	 */
	class download_AsyncTask extends AsyncTask<String, Boolean, Integer> {
		File exfile = null;
		long dow_lengthOfFile = 0;
		String batchDOWN;

		@Override
		protected Integer doInBackground(String... params) {

			Integer result = 0;// 0 fail, 1 ok
			String dURL = params[0];
			String saveFileName = params[1];
			batchDOWN = params[3];
			System.out.println("DownLoad: " + dURL);
			try {

				// When the pre-check fails, the toast must go through runOnUiThread because this
				// method runs on a worker thread; returning 0 still leads onPostExecute to build
				// the list from cached data.
				if (!DCSTools.chcheck_Connect(DCSTools.WebAddressFormat(dURL))) {
					// Toast 必須在 UI 執行緒顯示
					m04menu.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(m04menu.this, m04menu.this.getString(R.string.str_offline), Toast.LENGTH_SHORT).show();
						}
					});
					return result;
				}

				URL url = new URL(dURL);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setReadTimeout(6000);// 6秒沒抓到東西就結束
				// If the reported length equals the last successful download, the file is assumed
				// unchanged and the existing cache is kept: after a 5000-byte download, another
				// reported 5000 returns 1 without reading.
				long lengthOfFile = connection.getContentLength();
				dow_lengthOfFile = lengthOfFile;
				if (pre_lengthOfFile == lengthOfFile) {// 重複下載檔案大小
					return 1;// 有成功
				}

				// down this file
				InputStream input = new BufferedInputStream(connection.getInputStream());
				// 要存在本機的檔名，來源：params[1]
				OutputStream output = m04menu.this.openFileOutput(saveFileName, Context.MODE_PRIVATE);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
					total += count;
					// publishing the progress....
					download_status_int = (int) ((total * 100) / lengthOfFile);
					sendBufferingBroadcast();
				}

				// flushing output
				input.close();
				output.flush();
				output.close();
				result = 1;// 有成功

			} catch (IOException e) {
				// 無法取得資料
				e.printStackTrace();
				return result;// default = fail

			}
			return result;
		}

		/**
		 * Runs on the UI thread, closes the progress dialog, and records the length only on
		 * success, so a failed attempt is retried next time.
		 */
		@Override
		protected void onPostExecute(Integer result) {

			sendBufferCompleteBroadcast();
			if (result == 1) {
				pre_lengthOfFile = dow_lengthOfFile;// 強制設定下載長度成功，以利下次判斷
			}

			onCreate_Next();

		}
	}// end of download_AsyncTask

	/**
	 * Status "1" makes showPD create the dialog on the first broadcast; that first value is
	 * applied only from the next broadcast, because showPD sets progress before the dialog exists.
	 */
	private void sendBufferingBroadcast() {
		bufferIntent.putExtra("buffering", "1");
		bufferIntent.putExtra("StatusValue",
				String.format("%d", download_status_int));
		bufferIntent.putExtra("Mp3SaveName", download_AsyncTask_run);
		sendBroadcast(bufferIntent);
	}

	/**
	 * Only "buffering" changes, so StatusValue still carries the last percentage when showPD
	 * dismisses the dialog.
	 */
	private void sendBufferCompleteBroadcast() {
		bufferIntent.putExtra("buffering", "0");
		sendBroadcast(bufferIntent);
	}

	/**
	 * Returns early on a missing or non-numeric status; 0 dismisses the dialog, 1 creates it if
	 * absent, and 3 shows a failure message that is cleared after six seconds.
	 */
	private void showPD(Intent receiverIntent){
		int receiverPD_status = 0;
		int receiverPD_value = 0;
		
		String receiverPD = receiverIntent.getStringExtra("buffering");
		String receiverPD_value_text = receiverIntent.getStringExtra("StatusValue");
		String receivemp3_filename = receiverIntent.getStringExtra("Mp3SaveName");
		
		if(receiverPD == null){
			return;
		}
		try {
			receiverPD_status = Integer.parseInt(receiverPD);
			if(receiverPD_value_text != null){
				receiverPD_value = Integer.parseInt(receiverPD_value_text);
			}
		} catch (NumberFormatException e) {
			return;
		}
		if(pdBuff != null){
			pdBuff.setProgress(receiverPD_value);
		}
		switch(receiverPD_status){
		case 0:
			if(pdBuff != null){
				pdBuff.dismiss();
				pdBuff = null;
			}
			break;
		case 1:
			BufferDialogue(receivemp3_filename);
			break;
		case 3:
			if(pdBuff != null){
				pdBuff.setMessage(getString(R.string.str_DownFail));
				handler.postDelayed(Off_pdBuff, 6000);
			}
			break;
		}	
	}
	
	/**
	 * Creates the dialog only when none exists, so repeated status 1 broadcasts just update its
	 * progress through showPD.
	 */
	private void BufferDialogue(String receivemp3_filename){
		if(pdBuff == null){
			pdBuff = new ProgressDialog(this);
			pdBuff.setTitle("\u63d0\u793a");
			pdBuff.setMessage("\u4e0b\u8f09\u4e2d\uff0c\u8acb\u7b49\u5f85\uff01");
			pdBuff.setIndeterminate(false);
			pdBuff.setMax(100);
			pdBuff.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pdBuff.setCancelable(false);
			pdBuff.show();
		}
	}
	
	/**
	 * Posted by showPD after a failure; clearing pdBuff lets a later status 1 create a fresh
	 * dialog.
	 */
	private Runnable Off_pdBuff = new Runnable(){
		@Override
		public void run() {
			if(pdBuff != null){
				pdBuff.dismiss();
				pdBuff = null;
			}
				
		}
	};	
		
}// end of class

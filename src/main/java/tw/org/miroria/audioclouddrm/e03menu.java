/*
 * Shows a list of chapter titles parsed from a property-list file in private app storage, and when
 * a row is tapped, stores the choice in a SQLite settings table and opens e04menu with that
 * chapter's track list. onCreate reads settings through getConfig, parses the plist into rootArray
 * and TitleOfArray, and may open a second DBOpenHelper on an external path; onStart re-reads
 * settings and binds MyCustomAdapter. On a tap while online, download_AsyncTask fetches the track
 * list as JSON, rewrites the same plist file and caches it under an MD5-based key. Its
 * onPostExecute sets menuIS_GET and calls btn_e03menu_next, which copies the cached copy into the
 * file if the download failed. Offline taps go straight to that cache.
 */
package tw.org.miroria.audioclouddrm;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class e03menu extends ListActivity {
	/**
	 * Each element is an NSArray whose index 0 holds the title and index 1 the link part. Both
	 * carry a four-character prefix that the code strips with substring(4), e.g. "012,Title"
	 * becomes "Title".
	 */
	private NSArray rootArray = null;
	private String [] TitleOfArray=null;
	/**
	 * Index of the last tapped row for the current book, loaded from the FIELDS row
	 * "e03position_"+PlayBookSTR. It stays unusePOSITION when no such row exists, so onStart
	 * restores no scroll position.
	 */
	private int e03position=unusePOSITION;
	private DBOpenHelper DBhelper = null;
	/**
	 * Set only when store_extsd_path is configured and writable; while non-null, cached plists are
	 * read from and written to this database instead of DBhelper.
	 */
	private DBOpenHelper DBhelper_EXT = null;
    private SQLiteDatabase db = null;
	private static final int unusePOSITION=9999;//單元清單 不使用 的指定號碼 
	//資料庫設定
    private static final String dbDBNAME = "b02config.db";
    private static final int 	dbVERSION = 1;
    //記錄在DB的變數
    private String PlayBookSTR = "";
    /**
     * Static, so the value loaded by getConfig carries over to later instances of this screen; the
     * default "null" gives an empty title after substring(4).
     */
    private static String PlayTitleSTR = "null";
    private static String store_extsd_path = "0";
    //用來避免重設選單的時候，又要取外部PLIST的旗標變數
    private int menuIS_GET = 0;
    
    /**
     * Holds the running download so that a newer tap can cancel it before starting its own.
     */
    private download_AsyncTask download_Asy = null;
    
    //是否為直向螢幕
	public static boolean isScreenOrientationPortrait(final Context context){
	    // Compares the current configuration's orientation with ORIENTATION_PORTRAIT.
	    return context.getResources().getConfiguration().orientation
	           == Configuration.ORIENTATION_PORTRAIT;
	}
	//是否是平板裝置(手機回傳false)
	@SuppressLint("NewApi")
	public static boolean isTablet(Context context) {
		// Masks screenLayout down to its size bits, so LARGE and XLARGE screens count as tablets
		// and smaller ones do not.
		return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getConfig runs before PlayBookSTR is read from the Intent, so here its position lookup
		// uses the key "e03position_" with an empty book. This call mainly supplies PlayTitleSTR
		// and store_extsd_path for the title and external database below; onStart repeats it with
		// the real book.
		System.out.println("e03menu  onCreate");
		//取得 DB Object    
        DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
        //取DB設定
        getConfig();
        
	    // Extend window title 使用這兩句一定要先執行這兩句，才能載入layout
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// setContentView has to come after requestWindowFeature(FEATURE_CUSTOM_TITLE) and before
		// setFeatureInt, which then installs my_title as the title bar.
		setContentView(R.layout.a03menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);//設置自訂的標題 layout 
		
		//從Intent取出裏面的Bundle
		Bundle bundle = getIntent().getExtras();
		// Expects the launching Intent to carry extras containing PlayBookSTR; it keys the saved
		// position and is passed on to e04menu.
		PlayBookSTR = bundle.getString("PlayBookSTR");
		System.out.println("e03menu PlayBookSTR " + PlayBookSTR);
		
		//設定標題文字內容
        TextView titleView = (TextView) findViewById(R.id.title_txt);
        // A stored title shorter than four characters would make substring(4) throw here.
        titleView.setText(getText(R.string.app_name) + " - " + PlayTitleSTR.substring(4)); 
        
        //將存在檔案的 章 xml 資料轉為 NSArray rootArray
        try {
    		// The same private file is overwritten with a chapter's track list by
    		// btn_e03menu_plist or btn_audiobible_backup before e04menu opens, so this screen
    		// reads whatever that file holds at creation.
    		rootArray = (NSArray) PropertyListParser.parse(this.openFileInput(getString(R.string.a01toe03_plist)));
    	} catch (Exception e) {
            e.printStackTrace();
        }
        //從xml取出資料來build陣列(ListView're text)
        TitleOfArray = new String [rootArray.count()];
        // Only index 0 of each entry is kept; the four-character prefix is removed later, in
        // getView and onListItemClick.
        for ( int x=0;x<rootArray.count();x++ ) {
	         NSArray tempArray =(NSArray)rootArray.objectAtIndex(x);      
	         String stitleSTR=tempArray.objectAtIndex(0).toString();
	         TitleOfArray[x] = stitleSTR;
     	} //the end of for ( int x=0;x<rootArray.count();x++ ) {
	    //設定是否開啟外部DB選項
    	if(!store_extsd_path.equals("0"))
	    {
	    	// The external database file user_info.db is created only when a path other than "0"
	    	// is configured and that directory is writable.
	    	File dir =new File(store_extsd_path);
			if(dir.canWrite())
			{
			    dir.mkdirs();
			    String dbPathText = store_extsd_path + "/user_info.db";
			    DBhelper_EXT = new DBOpenHelper(this, dbPathText, null, dbVERSION);   
			}//end of if(dir.canWrite())
	    }//end of if(!store_extsd_path.equals("0"))
		// Both layout branches hide the two image shortcuts and show the options-menu button,
		// which opens the menu through openOptionsMenu.
		ImageView menu1 = (ImageView) findViewById(R.id.show_menu1);
		ImageView menu2 = (ImageView) findViewById(R.id.show_menu2);
		ImageButton menuOpt = (ImageButton) findViewById(R.id.btn_OptionsMenu);
		
		if(isTablet(getApplicationContext()))
		{
			menu1.setVisibility(View.GONE);
			menu2.setVisibility(View.GONE);
			menuOpt.setVisibility(View.VISIBLE);
		}
		else
		{
			menu1.setVisibility(View.GONE);
			menu2.setVisibility(View.GONE);
			menuOpt.setVisibility(View.VISIBLE);
		}
	}//end of public void onCreate(Bundle savedInstanceState) {
    @Override
    public void openOptionsMenu () {
    	// Forces onCreateOptionsMenu to rebuild the menu before it is shown.
    	invalidateOptionsMenu();
        Configuration config = getResources().getConfiguration();
        //螢幕尺寸大於 LARGE 時，暫時以 LARGE 開啟選單後再還原
        if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
                > Configuration.SCREENLAYOUT_SIZE_LARGE )
        {
            // The Configuration object is changed in place, so the original screenLayout is put
            // back right after super.openOptionsMenu returns.
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } 
	    else 
	    {
	        super.openOptionsMenu();
	    }
    }//public void openOptionsMenu()

	//menu1點選
	public void onClickShowMenu1(View v)
	{
	    // Opens a04book, the same target as options item 0.
	    Intent intent= new Intent();
	    intent.setClass(e03menu.this, a04book.class);
		startActivity(intent);
    }//the end of public void onClickShowMenu1
	//menu2點選
	public void onClickShowMenu2(View v)
	{
		Intent intent= new Intent();
	    // Opens b02config, the same target as options item 1.
	    intent.setClass(e03menu.this, b02config.class);
		startActivity(intent);
    }//the end of public void onClickShowMenu2
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	//BTN_OptionMenu選單按鈕觸發設定
	public void btn_OptionsMenu(View v) {
			// Goes through the overridden openOptionsMenu, so the size workaround also applies to
			// this button.
			openOptionsMenu();
	}
	@Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	      // 彈性成對，定義一個item
	       menu.add(0, 0, 0, getText(R.string.menu017))
	            .setIcon(android.R.drawable.ic_menu_info_details);
	       // Item ids 0 and 1 are the values matched in onOptionsItemSelected.
	       menu.add(0, 1, 1, getText(R.string.str_setting))
	            .setIcon(android.R.drawable.ic_menu_preferences);
	       return super.onCreateOptionsMenu(menu);
	}//the end of public boolean onCreateOptionsMenu(Menu menu) {
	//Option選單的動作在這
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent= new Intent();
		// Id 0 opens a04book and id 1 opens b02config; any other id only reaches the superclass
		// call.
		switch (item.getItemId()) {
	    case 0:
	    	intent.setClass(e03menu.this, a04book.class);
	    	startActivity(intent);
	    	break;
	    case 1:
	    	intent.setClass(e03menu.this, b02config.class);
	    	startActivity(intent);
	    break;
	    default:
	    	break;
		}//end of switch (item.getItemId()) 
	    return super.onOptionsItemSelected(item);
	}//public boolean onOptionsItemSelected(MenuItem item) {
	@Override
	protected void onStart() {
		//檢查頁面選記錄
		super.onStart();
		//刷新一次設定值進來
		getConfig();
		//將清單顯示在螢幕
		setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));
		// A new adapter is built on every start, so the highlighted row follows the e03position
		// just reloaded by getConfig.
		int position = e03position;
		if(position < unusePOSITION)
		{
			// A saved index above 0 scrolls to the row before it, leaving one row above the chosen
			// one visible. For example, saved 5 gives setSelection(4), while 0 stays at 0.
			if (position>0)
			{
				position--;
				this.setSelection(position);
			}
			else
	        {
				setSelection(position);
	        }
		}
	}//protected void onStart() {
	/**
	 * 以下為公用副程式
	 */
	public void getConfig() {
	    
	    //資料庫指令
	    String strSQL = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME"
	        + " IN ( 'PlayTitleSTR' , ?  , 'var_FONT_SIZE'  , 'saveToSDCard' , 'store_extsd_path' )";
			
	    //取得資料庫連線
	    db = DBhelper.getWritableDatabase();
	    //判斷讀取失敗
	    if(!(db.isOpen()))
	    {
	        System.out.println("讀取失敗，" +
	        		"getConfig");
	    }//end 執行資料庫讀取
	    else
	    {
	    	//使用rawQuery方式查詢
		    Cursor cur = db.rawQuery(strSQL, new String[] { "e03position_" + PlayBookSTR });
		    // Rows arrive in no set order, so each one is matched by its FIELD_NAME.
		    while(cur.moveToNext())
		    {
		       //取得欄位索引值
		       int intFN_index = cur.getColumnIndex("FIELD_NAME");
		       int intFD_index = cur.getColumnIndex("FIELD_DATA");
		       //取得欄位名稱
		       String FieldNameStr = cur.getString(intFN_index);
		       //取得欄位資料
		       String FieldDataStr = cur.getString(intFD_index);
		       //處理不同名稱的讀取與儲存
		       if(FieldNameStr.equals("PlayTitleSTR"))
		       {
		       		PlayTitleSTR = FieldDataStr;
		       		System.out.println("getConfig (b03) PlayTitleSTR: " + FieldDataStr);
		       }
		       if(FieldNameStr.equals("e03position_" + PlayBookSTR))
		       {
		      		// Integer.parseInt throws NumberFormatException if the stored data is not a
		      		// plain integer.
		      		e03position = Integer.parseInt(FieldDataStr);
		       		System.out.println("getConfig (a02) e03position: " + FieldDataStr);
		       }
		       if(FieldNameStr.equals("store_extsd_path"))
		       {
		       		store_extsd_path = FieldDataStr;
		       		System.out.println("getConfig (b04) store_extsd_path: " + FieldDataStr);
		       }
		       if(FieldNameStr.equals("var_FONT_SIZE"))
		       {
		       }
		    }//end of while(cur.moveToNext())
		    //關閉資料庫連線
		    cur.close();
		    // The connection is closed after every read; other methods reopen it with
		    // getWritableDatabase.
		    db.close();
	    }//end 執行資料庫讀取 
	}//public void getConfig() {
	/**
	 * 檢查網路是否連線
	 */
	private boolean checkConnectivity() {
		// Returns true if either Wi-Fi or mobile data is connected or connecting. Any exception,
		// such as a missing network type, yields false.
		try {
			if (!((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnectedOrConnecting()) {
				if (((ConnectivityManager) getSystemService(
						CONNECTIVITY_SERVICE)).getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE)
						.isConnectedOrConnecting())
					return true;
			} else
				return true;
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	/**
	 * Copies the cached plist text for json_addr_md5 into the named private file, replacing its
	 * content, and returns 1. Returns 0 when there is no cache entry. The external database is
	 * preferred when it exists.
	 */
	public int btn_audiobible_backup(String json_addr_md5, String audiobookPlist) throws IOException {
		String pList = null;
        if(DBhelper_EXT != null)
        	pList = DCSTools.getsPLIST(DBhelper_EXT, json_addr_md5);
        else
        	pList = DCSTools.getsPLIST(DBhelper, json_addr_md5);
        
		//首先判斷暫存檔是否有資料
		if(pList != null)
		{//有暫存檔，儲存到PLIST檔案之中
			OutputStream out = openFileOutput(audiobookPlist, MODE_PRIVATE);
			out.write(pList.getBytes());
			out.close();
			return 1;
		}//end of if(pList != null)
		else
		{
	    	return 0;
		}// end of no pList
	}//public int btn_audiobible_backup() throws IOException {
	
	/**
	 * 點選清單後讀取到第幾章
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Saves the tapped row index under the per-book key and the stripped title under
		// e04TitleSTR, with INSERT OR REPLACE, so that onStart and e04menu can read them later.
		db = DBhelper.getWritableDatabase();
		String gidFieldName = "e03position_" + PlayBookSTR;
		String strSQL_gid = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? ,  ? )";
		db.execSQL(strSQL_gid, new Object[] { gidFieldName, String.valueOf(position) });
		System.out.println("保存頁面點選記錄:" + gidFieldName + " = " + String.valueOf(position));
		//儲存第幾個 TITLE 
		String titleSTR = TitleOfArray[position].substring(4);
		String strSQL_TITLE = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( " +
				"'e04TitleSTR' ,  ? )";
		db.execSQL(strSQL_TITLE, new Object[] { titleSTR });
		db.close();
		System.out.println("保存頁面點選記錄:e04TitleSTR = " + titleSTR);
		//離線時使用快取，連線時開新執行緒下載
		menuIS_GET=0;
		// The request path is the entry's index 1 with its prefix dropped, e.g. "003,abc" gives
		// ".../abc". getView derives the same address, so its cached icon matches this key.
		String json_addr = "http://audiocloud.example/phone/newAllitems/" + 
				     ((NSArray)rootArray.objectAtIndex(position)).objectAtIndex(1).toString().substring(4);
		//以網址的 MD5 作為快取名稱
	    String json_addr_md5 = "Cache_" +DCSTools.getMD5(json_addr.getBytes())+".plist";
	    System.out.println("暫存菜單： " + json_addr_md5);
	    System.out.println(json_addr);
	    //檢查網路
		boolean ifOnline = checkConnectivity();
	    if(!ifOnline)
	    {
	    	try {
	    		// When offline, the cache copy must succeed before e04menu opens. menuIS_GET is
	    		// set to 1 so btn_e03menu_next does not copy it a second time.
	    		int cacheFound = btn_audiobible_backup(json_addr_md5 ,getString(R.string.a01toe03_plist));
				if(cacheFound == 0)
				{
					Toast.makeText(this, getString(R.string.str_offline), Toast.LENGTH_SHORT).show();
			    	return ;
				}//end of if(cacheFound == 0)
				else
				{
					menuIS_GET = 1;
					btn_e03menu_next(json_addr_md5);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.str_offline), Toast.LENGTH_SHORT).show();
		    	return ;
			}// end of no pList
	    		
	    }//end of if (!ifOnline)
	    else // end of !ifOnline
		{//有連網，繼續下一步			
	    	Log.v("ola_log","670--download_AsyncTask();");
	    	// A cancelled AsyncTask does not run onPostExecute, so only the latest tap goes on to
	    	// open e04menu.
	    	if (download_Asy!=null)
			{
		    	download_Asy.cancel(true);
		    	download_Asy = null;
			}//the end of if (download_Asy!=null)
		    download_Asy = new download_AsyncTask();
		    download_Asy.execute(json_addr, json_addr_md5);
		}
	}//protected void onListItemClick(ListView l, View v, int position, long id) {
	
	public void btn_e03menu_next(String json_addr_md5) {
	
		// Reached with 0 when the download failed, so the cached copy is tried. With no cache
		// entry, a toast appears and the screen stays put.
		if (menuIS_GET==0)
		{
			//沒有做任何更動-直接使用本地快取，不從網上重新下載
	    	String aXMLSTR = getString(R.string.a01toe03_plist);
	    	try {
	    		int cacheFound = btn_audiobible_backup(json_addr_md5,aXMLSTR);
				if(cacheFound == 0)
				{
					Toast.makeText(this, getString(R.string.str_offline), Toast.LENGTH_SHORT).show();
			    	return ;
				}//end of if(cacheFound == 0)
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.str_offline), Toast.LENGTH_SHORT).show();
		    	return ;
			}// end of no pList
		}//end of if (menuIS_GET==0)
		
		// e04menu receives the book and the cache key; the track list itself is in the plist file
		// written above.
		Intent intent= new Intent();
		Bundle gidbundle = new Bundle(); 
	    gidbundle.putString("PlayBookSTR", PlayBookSTR);
	    gidbundle.putString("json_addr_md5", json_addr_md5);
    	intent.putExtras(gidbundle);
    	intent.setClass(e03menu.this, e04menu.class);
		startActivity(intent);  
	}//the end of  public void btn_e03menu_next() {
	
	// For mp3 一次抓出所有這次單元的
	public boolean btn_e03menu_plist(String json_addr , String json_addr_md5){
	  	// Runs on the background thread from doInBackground. A first request with a 6-second read
	  	// timeout checks availability; any non-200 status or I/O error returns false before any
	  	// parsing.
	  	try {
            URL sourceUrl = new URL(json_addr);
            //連接伺服器
            HttpURLConnection urlConnection = (HttpURLConnection)  sourceUrl.openConnection();
            urlConnection.setReadTimeout(6000);
            if(urlConnection.getResponseCode() != 200)
            {
            	Log.v("ola_log","urlConnection.getResponseCode()" + urlConnection.getResponseCode());
            	Log.v("ola_log","897--連線測試 失敗" + json_addr);
                urlConnection.disconnect();
                return false;
            }
            else
            {//有連線
                 urlConnection.disconnect();
            }
		} catch (MalformedURLException e) 
		{
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	    JSONArray jsonArray = null;
		NSArray root_All = null;	
		String song_name="";	
        String mp3_link="";	
		try 
		{
	        //取得檔案內容轉為 JSONArray
	        jsonArray =getJSONObjectFromUrl(json_addr).getJSONArray("rs");
	        
            NSArray root_All_Seg = null;
	        NSArray root_All_New = new NSArray(jsonArray.length());  
	        
            NSString track_nameNS = null;
            NSString track_linkNS = null;	        
	        for (int i = 0; i < jsonArray.length(); i++) 
	        {//以下為看到的 nameNS 名稱	       //<string>012,約瑟的哥哥們</string>  
	         JSONObject e = jsonArray.getJSONObject(i);
	            song_name = e.getString("song_name");
	   	        mp3_link = e.getString("mp3_link");
	            Log.d("song_name ", song_name);
		        Log.d("mp3_link ", mp3_link);  
		        
		        // Adds the same four-character prefix the rest of the screen strips. For example,
		        // i = 0 with song "Intro" gives "001,Intro", and substring(4) returns "Intro".
		        track_nameNS = new NSString(String.format("%03d,%s", i+1,song_name));
		        track_linkNS = new NSString(String.format("%03d,%s", i+1,mp3_link));
                root_All_Seg = new NSArray(2);
                root_All_Seg.setValue(0, track_nameNS);
                root_All_Seg.setValue(1, track_linkNS);
                
	            root_All_New.setValue(i, root_All_Seg);
	        }//end of for (int i = 0; i < jsonArray.length(); i++)
	        //全部解析完成才使用
	        root_All = root_All_New;
	         
		} catch (ClientProtocolException e) {
			 e.printStackTrace();
		} catch (IOException e) {
 			e.printStackTrace();
		} catch (JSONException e) {
 			e.printStackTrace();
		}
		 
		if ( root_All == null ) 
		{
			 return false;
		}
		//儲存到檔案
		String aXMLSTR = getString(R.string.a01toe03_plist);
		try 
		{
			// A failure while writing the file or saving to the database returns false, so the
			// caller falls back to the cache.
			OutputStream out = openFileOutput(aXMLSTR, MODE_PRIVATE);
            // The XML plist goes both into the shared private file read by e04menu and into the
            // cache database under json_addr_md5. The method returns true only if both writes
            // finish.
            out.write(root_All.toXMLPropertyList().getBytes());
        	out.close();
        	//儲存到資料庫
        	
        	if(DBhelper_EXT!=null)
        	{        		
        		DCSTools.savePLIST(DBhelper_EXT, json_addr_md5, root_All.toXMLPropertyList());
        	}//end of if(DBhelper_EXT!=null)
        	else
        	{
		        db = DBhelper.getWritableDatabase();
		        DCSTools.savePLIST(DBhelper, json_addr_md5, root_All.toXMLPropertyList());
        	}// else if(DBhelper_EXT!=null)
		} catch (Exception e) {
	         e.printStackTrace();
	         return false;
	    }//end of catch (Exception e) 
		return true;
	}//the end of public boolean btn_e03menu_plist(String json_addr , String json_addr_md5){
		
	/**
	 * Sets a 30-second connection timeout. BasicResponseHandler throws for an error status, and
	 * the body is parsed as a top-level JSON array.
	 */
	public JSONArray getJSONArrayFromUrl(String url) throws ClientProtocolException, IOException, JSONException {
		// 使用 BasicHttpParams 設定連結逾時時間
		org.apache.http.params.HttpParams httpParameters = new org.apache.http.params.BasicHttpParams();
	    int timeout = 30000;
	    org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
	     
	    HttpClient client = new DefaultHttpClient(httpParameters);
		// 使用 HttpGet
		HttpGet get = new HttpGet(url);
		// 執行要求取得回應資料
		String resp = client.execute(get, new BasicResponseHandler());
		
		// 使用 JSONArray 解析
		return new JSONArray(resp);
	}
	/**
	 * Same request setup as getJSONArrayFromUrl, but the body must be a JSON object.
	 */
	public JSONObject getJSONObjectFromUrl(String url) throws ClientProtocolException, IOException, JSONException {
		// 使用 BasicHttpParams 設定連結逾時時間
		System.out.println("讀取遠端伺服器文檔: " + url);
		org.apache.http.params.HttpParams httpParameters = new org.apache.http.params.BasicHttpParams();
	    int timeout = 30000;
	    org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
	    HttpClient client = new DefaultHttpClient(httpParameters);
		//使用 HttpGet
		HttpGet get = new HttpGet(url);
		// 執行要求取得回應資料
		String resp = client.execute(get, new BasicResponseHandler());
		// 輸出看看回應內容
		System.out.println("resp: " + resp);
		// 使用 JSONObject 解析
		return new JSONObject(resp);
	}
	/**
	 * Reads 1024-byte chunks until read returns -1, closes both streams, and decodes the bytes
	 * with the platform default charset.
	 */
	public String read(InputStream in) throws IOException {
        //建立一個 ByteArrayOutputStream 用來儲存讀到的 bytes
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
         while ((len = in.read(buffer)) != -1) {
             bos.write(buffer, 0, len);
         }
         //取得讀到的所有 bytes
         byte[] bytes = bos.toByteArray();
         bos.close();
         in.close();
         return new String(bytes);
     }//end of public String read(InputStream in) throws IOException
	/**
	 * Caches a row's text and icon views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder 
	{
	    TextView textView;
	    ImageView icon;
	}
	@SuppressLint("ViewHolder")
	public class MyCustomAdapter extends ArrayAdapter<String> 
	{
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) 
		{
			super(context, textViewResourceId, objects);
		}//
		@Override
		public View getView(final int position, View convertView, 
				ViewGroup parent) 
		{
            final ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise its holder is
            // taken from the tag.
            if (convertView == null)
            {
              //取得contect_row元件 
            	convertView = getLayoutInflater().inflate(R.layout.row01a, parent,false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.weekofday);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else 
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(TitleOfArray[position].substring(4)); 
            //標示目前點選過的項目顏色
            if(position == e03position ){
            	holder.textView.setBackgroundColor(Color.parseColor("#0282EF"));
                holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
                holder.icon.setBackgroundColor(Color.parseColor("#0282EF")); 
                convertView.setBackgroundColor(Color.parseColor("#0282EF"));
            }
            else
            {
            	holder.textView.setBackgroundColor(Color.parseColor("#000000"));
            	holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
            	holder.icon.setBackgroundColor(Color.parseColor("#000000"));
            	
            	convertView.setBackgroundColor(Color.parseColor("#000000"));
            }
            
            // Recomputes the same cache key as onListItemClick and queries the cache database each
            // time a row is bound, to choose between the saved and default icons.
            NSArray tempArray =(NSArray)rootArray.objectAtIndex(position);  
            String json_addr = "http://audiocloud.example/phone/newAllitems/" + 
            						 tempArray.objectAtIndex(1).toString().substring(4);
            String json_addr_md5 = "Cache_" +  DCSTools.getMD5(json_addr.getBytes()) + ".plist";
            String pList = null;
            if(DBhelper_EXT != null)
            	pList = DCSTools.getsPLIST(DBhelper_EXT, json_addr_md5);
            else
            	pList = DCSTools.getsPLIST(DBhelper, json_addr_md5);
            
            //有快取資料就顯示已儲存的圖示
		    if(pList != null){
			      holder.icon.setImageResource(R.drawable.ic_save_plist);
			      System.out.println("json_addr " + tempArray.objectAtIndex(0).toString());
  		     	  System.out.println("json_addr " + json_addr);
  		     	  System.out.println("json_addr_md5 " + json_addr_md5);
		    }else {
		    	holder.icon.setImageResource(R.drawable.icon_right);
		    }
			return convertView;
		}//public View getView(final int position, View convertView, 
		@Override
		public boolean isEnabled(int position) 
		{
		    // Every row stays tappable, including rows without a cache entry.
		    return true;
		}
	}// the end of public class MyCustomAdapter extends ArrayAdapter<String> {
	
	
	/**
	 * doInBackground runs the download and file writes off the main thread and returns 1 on
	 * success or 0 otherwise; onPostExecute runs on the main thread.
	 */
	class download_AsyncTask extends AsyncTask<String, Boolean, Integer> {
		
		/**
		 * Set in doInBackground and read in onPostExecute, so the key reaches btn_e03menu_next.
		 */
		String json_addr_md5 = null;
		
		@Override
		protected Integer doInBackground(String... params) {			        	           
			
			String json_addr     = params[0];
            json_addr_md5 = params[1];
            		
			if (!btn_e03menu_plist(json_addr,json_addr_md5))
		    	return 0;
			else	
		    	return  1;
		}
		@Override
		protected void onPostExecute(Integer result) 
		{
			if (result==1)
			{
				menuIS_GET=1;
			}
			else{
				menuIS_GET=0;
			}
			// Called on both outcomes; with menuIS_GET 0, btn_e03menu_next falls back to the
			// cached copy or shows the offline toast.
			btn_e03menu_next(json_addr_md5) ;
		}//protected void onPostExecute(Integer result) 
        
	}//class download_AsyncTask extends AsyncTask<String, Boolean, Integer> {

}//the end of public class e03menu extends ListActivity

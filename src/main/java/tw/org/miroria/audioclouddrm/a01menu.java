/*
 * Builds the top-level program menu. onCreate loads saved settings from the FIELDS table, then
 * fetches a locale-specific plist menu from the server on a worker thread; if no remote dictionary
 * was kept, it falls back to a bundled asset. The dictionary's top-level keys become TitleOfArray,
 * which onStart binds to the list and uses to restore the last clicked row. A click stores that
 * row as a01position, writes the sentinel into a02position, and hands the chosen sub-dictionary to
 * a02menu as plist XML.
 */
package tw.org.miroria.audioclouddrm;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class a01menu extends ListActivity {

	/**
	 * Host substituted into the menu URL. It is static, so a MediaServer value loaded by getConfig
	 * stays in effect for later instances of this activity in the same process.
	 */
	private static String AudioServer = "audiocloud.example";

	private NSDictionary rootDict = null;
	private String names1ST[] = null;

	private static final int NONEGRP = 3000;
	private String TitleOfArray[] = null;

	/**
	 * Sentinel meaning no row has been saved; onStart only restores a selection when a01position
	 * is below it.
	 */
	private static final int unusePOSITION = 9999;

	private int a01position = unusePOSITION;

	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;
	
    private static final int dbVERSION = 1;        //資料庫版本
    private static final String dbDBNAME = "b02config.db";  //資料庫名稱

	@Override
	public void onCreate(Bundle savedInstanceState) {

  	    super.onCreate(savedInstanceState);

  	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.a01menu);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);

	    // 宣告DB物件..可放在 super.onCreate(savedInstanceState);之後
	    helper = new DBOpenHelper(a01menu.this, dbDBNAME, null, dbVERSION);
	    // Must run before the URL is built, because a saved MediaServer entry replaces AudioServer
	    // before the replace call below.
	    getConfig();

	    //列出有哪幾類型節目
   	    Locale locSettings = Locale.getDefault();
        String mfURLDefault; 
		
   	    // Only the exact simplified-Chinese locale (zh_CN) picks the simplified menu; every other
   	    // locale, including other Chinese variants, gets the traditional one.
   	    if( locSettings.equals( Locale.SIMPLIFIED_CHINESE) )
			mfURLDefault = "http://SERVERIP2/xmlapps/morning/plist/audiomenu_sim2013.plist"; 
   	    else
   			mfURLDefault ="http://SERVERIP2/xmlapps/morning/plist/audiomenu_tra2013.plist";
	
   	    mfURLDefault = mfURLDefault.replace("SERVERIP2", AudioServer);
	
   	    //先讀遠端的主選單
        // The main thread may not use the network, so a worker fetches the menu and this waits.
        final String mfURL = mfURLDefault;
        DCSTools.waitForWorker(new Runnable() { public void run() {
        try{
        	getRemoteSVRS(mfURL);
        }catch(Exception e){
        	// A network or parse failure is only printed here, so rootDict stays null and the
        	// bundled-asset branch below takes over.
        	e.printStackTrace();
        }
        }});

	    if(rootDict == null ) { //rootDict為 null 沒讀到遠端的主選單就讀本地的
		    System.out.println("讀取本地端菜單");
            try {
    	          if( locSettings.equals( Locale.SIMPLIFIED_CHINESE) )
         	          rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open("audiomenu_sim.plist"));
          	      else 
         	          rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open("audiomenu_tra.plist"));
            } catch (Exception e) { 
                  e.printStackTrace();
			      // Reached only when the bundled asset also fails to open or parse.
			      Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
            }
		
		}

        //主菜單名字陣列
      	names1ST = rootDict.allKeys();

        // Copies at most NONEGRP keys into a scratch array, then trims it to length. For example,
        // 5 keys give a TitleOfArray of length 5, while 3500 keys would show only the first 3000.
        String[] tmpStr = new String[NONEGRP]; 
        int xi = 0;
        for(int s1=0; s1< names1ST.length && xi < NONEGRP; s1++) {
  		
			     tmpStr[xi] = names1ST[s1];
			     xi++;
 	    }
        TitleOfArray = new String[xi];
        for(int x=0; x< xi; x++) {
            TitleOfArray[x] = tmpStr[x];
		    System.out.println(TitleOfArray[x]);
		}
	}

    /**
     * Replaces rootDict only when the parsed dictionary has at least one key, so an empty remote
     * menu leaves rootDict unchanged and the caller falls back to the asset. Connection and parse
     * errors propagate to the caller.
     */
    public void getRemoteSVRS(String mfURL) throws Exception {
            HttpURLConnection conn = null;

            URL url = new URL(mfURL);
            conn = (HttpURLConnection) url.openConnection();
     	   
            // Limits each blocking read on the response stream to 5000 ms.
            conn.setReadTimeout(5000); // make time out

            NSDictionary rootDictTmp;
            try {
               	System.out.println("讀取遠端伺服器文檔: "+mfURL);    
                // 下载到检查
            	rootDictTmp = (NSDictionary) PropertyListParser.parse(new BufferedInputStream(conn.getInputStream())); 
            } finally {
                        // Runs whether or not parsing throws, so the connection is released on
                        // both paths.
                        conn.disconnect();
            }

            String[] names1STTmp = rootDictTmp.allKeys();

            if(names1STTmp.length > 0){
                rootDict = rootDictTmp;
                System.out.println("names1ST.length: " + String.valueOf(names1STTmp.length) );
            } 
    }

     //切換橫豎屏幕后的處理
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void btn_OptionsMenu( View view) {
			this.openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are matched in onOptionsItemSelected; changing one means changing the
		// switch there too.
		menu.add(0, 0, 0, getText(R.string.menu017) ).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_setting) ).setIcon(android.R.drawable.ic_menu_preferences);   	

		return super.onCreateOptionsMenu(menu);
	}
     
    @Override
    public void openOptionsMenu() {

  	          invalidateOptionsMenu(); 
  	          Configuration config = getResources().getConfiguration();
          
  	          // For screens whose size class is above LARGE, screenLayout is temporarily set to
  	          // LARGE while the framework opens the menu. It is then put back so every later
  	          // reader of the configuration sees the real size.
  	          if ((config.screenLayout &
  	            Configuration.SCREENLAYOUT_SIZE_MASK) >
  	            Configuration.SCREENLAYOUT_SIZE_LARGE) {
  	                  // 超大螢幕暫時當作大螢幕開啟選單
  	                  int originalScreenLayout = config.screenLayout;
  	                  config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
  		              super.openOptionsMenu();
  	                  config.screenLayout = originalScreenLayout;
  	          } else {
  	        	          super.openOptionsMenu();
  	          }
    }
    
    /* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		Intent intent = new Intent();

    	switch (item.getItemId()) {
        	  case 0:
        		  intent.setClass(this, a04book.class);

        		  startActivity(intent);
	        	  break;

    	      case 1:
        		  intent.setClass(this, b02config.class);
   		          startActivity(intent);
	        	  break; 	        
    	}
        return super.onOptionsItemSelected(item);
    }    


	@Override
	protected void onStart() {

		super.onStart();	
		// Re-reading on every start picks up the a01position saved by onListItemClick, so
		// returning from a02menu highlights the row that was clicked.
		getConfig();
        // use the custom adapter
        setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));

		// Scrolls to the row above the saved one so the saved row is not pinned to the top. For
		// example, saved 7 selects 6, and saved 0 selects 0.
		if(a01position < unusePOSITION) {
			if( a01position > 0) {
				setSelection(a01position-1);
			}
			else
				setSelection(a01position);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

        // Saves the clicked position for onStart to restore, then writes the sentinel value under
        // a02position.
        String sqlstr = 	"INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a01position' ,  '"
       		       + String.valueOf(position) + "' )";
        db = helper.getWritableDatabase();
        db.execSQL(sqlstr);
    	System.out.println("保存頁面點選記錄:" + sqlstr); 

        sqlstr = 	"INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '"
	       		       + String.valueOf(unusePOSITION) + "' )";
        db = helper.getWritableDatabase();
        db.execSQL(sqlstr);
        System.out.println("取消下一頁點選記錄:" + sqlstr); 
        
        db.close();

		//製作上一頁對頁面的記錄
        NSDictionary resultDict = (NSDictionary)rootDict.objectForKey(names1ST[position]);
 
		Intent intent = new Intent();
        Bundle bundle = new Bundle(); 
		
        // The sub-menu travels as plist XML text and a02menu parses it again. The group's title
        // ("NNN,name") is the PlayBookSTR handed on to the player.
        String plistXML = resultDict.toXMLPropertyList();
        bundle.putString( "a01position", String.valueOf(position) );
        bundle.putString( "TitleSTR", TitleOfArray[position] );
        bundle.putString( "PlayBookSTR", TitleOfArray[position] );
        bundle.putString( "plistXML", plistXML );

        intent.setClass( a01menu.this, a02menu.class );
        intent.putExtras( bundle );

        startActivity(intent);            
	}   

    public class MyCustomAdapter extends ArrayAdapter<String> {

        
		public MyCustomAdapter(Context context, int layoutResourceId, String[] data) {
			super(context, layoutResourceId, data);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
	
	            // Inflates its own row layout, so the layout id given to the constructor is not
	            // used for these rows.
	            convertView = getLayoutInflater().inflate(R.layout.row01b, parent, false); 

	            holder = new ViewHolder();

        	    holder.textView = (TextView) convertView.findViewById(R.id.weekofday);
	            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			    // The holder travels as the view's tag so recycled rows skip findViewById.
			    convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Drops the first four characters; for example, "012,Morning" is shown as "Morning".
			holder.textView.setText(TitleOfArray[position].substring(4));

			// Both branches set every colour, because a recycled view may still carry the other
			// row's highlight.
			if (position == a01position) { 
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

		//下面這個函數最後傳回true，才能觸發, 否則 disabled
		public boolean isEnabled(int position) {
			return true;
		}

	}

    //保存每一列子项的内容 
	public static class ViewHolder {
        TextView textView;
        ImageView icon;
    }
    
	//extract config value
	public void getConfig() {

		// Each matching row overwrites its field, and keys without a row leave the current values
		// alone, so on a fresh database a01position stays at the sentinel. A non-numeric
		// a01position value makes Integer.parseInt throw.
		String dbFIELDS = "( 'MediaServer' , 'a01position' , 'var_FONT_SIZE' )";
		String selectSQL = "SELECT FIELD_NAME , FIELD_DATA "+ 
							"FROM FIELDS WHERE FIELD_NAME IN " + dbFIELDS; 

		//取得資料庫物件;讀取      
		db = helper.getWritableDatabase();
	    // Returns with every field unchanged when the database could not be opened.
	    if(!db.isOpen()){
	 	     System.out.println("讀取失敗，getConfig");
	 	     return;
	    }

		//取得Cursor物件
		Cursor cursor = db.rawQuery(selectSQL, null);

		//移動指標到下一筆記錄
		while(cursor.moveToNext()){
				int idx1 = cursor.getColumnIndex( "FIELD_NAME" );
			    int idx2 = cursor.getColumnIndex( "FIELD_DATA" );
				//取得資料的值
				String fieldName = cursor.getString( idx1 );
				String fieldData = cursor.getString( idx2 );

				if(fieldName.equals("a01position"))
					a01position = Integer.parseInt(fieldData);

			    if(fieldName.equals("MediaServer"))
					AudioServer = fieldData;  
				
			    if(fieldName.equals("var_FONT_SIZE"))  ; 
	    }

		//釋放資源  
		cursor.close();

		//資料庫關閉 
		db.close();
	}

}

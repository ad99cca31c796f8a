/*
 * Shows one book's chapter list and passes a tapped chapter to the player. onCreate reads the
 * chapter plist from app-private storage, copies it to a second private file, and takes each row's
 * first element as its title; the adapter uses each row's second element to look for a cached
 * download. Settings live in the FIELDS table of a SQLite database, and getConfig reloads them in
 * onCreate, in onStart and, before purchase, on every tap. A tap is acted on only once isPayAct
 * reads 1; it then stores the chapter index and starts b03player.
 */
package tw.org.miroria.audioclouddrm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * 章節目錄
 */
public class e04menu extends ListActivity {
	// Empty until the chapter list parses, so a missing or broken file shows no rows.
	private NSArray rootArray = new NSArray(0);
	/**
	 * One title per chapter row, built in onCreate; the adapter shows each one without its first
	 * four characters.
	 */
	private String[] TitleOfArray = null;
	/**
	 * Index of the chapter last tapped in this book, loaded from the key e04position_ plus
	 * PlayBookSTR; 9999 means none, so no row is highlighted and onStart does not scroll.
	 */
	private int e04position		=	unusePOSITION;	// 讀取上次點選位置
	private DBOpenHelper DBhelper = null;
	private SQLiteDatabase db = null;
	private String PlayBookSTR = "";
	/**
	 * 1 means purchased; any other value makes a tap open the purchase dialog instead of the
	 * player.
	 */
	private int isPayAct = 0;
	/**
	 * These three are static, so values loaded by one instance stay in place for later instances
	 * until getConfig reads them again.
	 */
	private static String PlayTitleSTR = "null";
	private static String e04TitleSTR = "null";
	private static String store_extsd_path = "0";
	private static final int unusePOSITION = 9999; // 不存在的編號
	
	private static final String dbDBNAME = "b02config.db"; // 資料庫名字
	private static final int dbVERSION = 1; // 資料庫版本 
	//-----------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println( "e04menu onCreate" );
		// getConfig runs here before PlayBookSTR is read from the intent, so this pass looks up
		// e04position_ with an empty book suffix; onStart reads the book's own key again.
		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		getConfig();
		
		// The custom title feature must be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a03menu);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.my_title);
		
		Bundle  b = getIntent().getExtras();
		PlayBookSTR = b.getString("PlayBookSTR");
		System.out.println( "m02menu PlayBookSTR " + PlayBookSTR );

		
		TextView title_txt	=	(TextView)findViewById(R.id.title_txt);
		// substring(4) drops a four-character prefix; with the default "null", which is exactly
		// four characters long, the book part comes out empty.
		title_txt.setText( getText(R.string.app_name)+" - "
				+ PlayTitleSTR.substring(4) + " ● " 
				+ e04TitleSTR     				);

		try {
			rootArray = (NSArray) PropertyListParser
					.parse(openFileInput(getString(R.string.a01toe03_plist)));
			// 存到 a01toa02_plist 播放要讀取的檔名
			OutputStream os = openFileOutput(
					getString(R.string.a01toa02_plist),
					Context.MODE_PRIVATE);
			// MODE_PRIVATE truncates the file, so this replaces any list that an earlier screen
			// stored under that name.
			os.write(rootArray.toXMLPropertyList().getBytes());
			os.close();

		} catch (Exception e) {
			// On any read, parse or write failure the trace is printed, and the list is built from
			// whatever rootArray holds at that point.
			e.printStackTrace();
		}

		// 显示标题
		TitleOfArray = new String[rootArray.count()];
		for (int i = 0; i < rootArray.count(); i++) {
			// Each row is itself an array: element 0 is the title, and getView reads element 1 as
			// the audio link.
			NSArray rowArray = (NSArray) rootArray.objectAtIndex(i);
			TitleOfArray[i] = rowArray.objectAtIndex(0)
					.toString();
		}
		
		ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1); // 書籍
		ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2); // 設定
		ImageButton btnOptionsMenu = (ImageButton)findViewById(R.id.btn_OptionsMenu);
		
		// Both branches hide the book and settings images and show the options-menu button, so
		// those screens are reached through the options menu on every screen size.
		if (isTablet(this.getApplicationContext())) { 
			// 平版
			show_menu1.setVisibility(View.GONE);
			show_menu2.setVisibility(View.GONE);
			btnOptionsMenu.setVisibility(View.VISIBLE);
		} else {
			// 手機 隱藏上列幾個 書籍/ 設定/ 罐頭選單(功能表)
			show_menu1.setVisibility(View.GONE);
			show_menu2.setVisibility(View.GONE);
			btnOptionsMenu.setVisibility(View.VISIBLE);
		}

	} // onCreate()

	
	
	
	
    /**
     * True only when the current configuration reports portrait; any other orientation value
     * returns false.
     */
    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
    
    /**
     * Masks out the size bits of screenLayout, so both large and xlarge screens count.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 選單設定==============================================================
    @Override
    public void openOptionsMenu() {
        // On screens larger than LARGE, the shared Configuration's whole screenLayout is set to
        // LARGE while the menu opens, then restored.
        invalidateOptionsMenu();

        Configuration config = getResources().getConfiguration();  

        if ((config.screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_LARGE) {

            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            // Restored right after the menu opens, so the rest of the activity keeps seeing the
            // real screen size.
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }

    } 
    
    /**
     *     書籍
     * @param view
     */
    public void onClickShowMenu1(View view) {
        Intent intent = new Intent();
    	intent.setClass( e04menu.this , a04book.class );
    	startActivity(intent);
    }  
    /**
     * 設定
     * @param view
     */
    public void onClickShowMenu2(View view) {
        Intent intent = new Intent();
    	intent.setClass( e04menu.this , b02config.class );
    	startActivity(intent);
    }  
    
    /*
     * 切換螢幕
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override  
    public void onConfigurationChanged(Configuration newConfig)   {  
        super.onConfigurationChanged(newConfig);  
    } 
    
    
    /*
     * 罐頭選單
     */
    public void btn_OptionsMenu(View view){
    	openOptionsMenu();
    }

	/* 顯示選單 */
	@Override 
  public boolean onCreateOptionsMenu(Menu menu)
  {
      // Item ids 0 and 1 are the values onOptionsItemSelected switches on.
      menu.add(0 , 0 , 0 , getText(R.string.menu017)).setIcon(android.R.drawable.ic_menu_info_details);
      menu.add(0 , 1 , 1 , getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);

      return super.onCreateOptionsMenu(menu);
  }	


	
	/* 處理選單 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = new Intent();
		// Both cases open a screen and then still return the superclass result; any other id gets
		// only the default handling.
		switch (item.getItemId())
		{
			case 0:
		    	intent.setClass( e04menu.this , a04book.class );
		    	startActivity(intent);		
				break;	
				
			case 1:
		    	intent.setClass( e04menu.this , b02config.class );
		    	startActivity(intent);        	
				
				break;
		}



		return super.onOptionsItemSelected(item);  
		
	}    
    // 選單設定==============================================================	
	
	//--------------------------------------------------------
	@Override
	protected void onStart() {
      super.onStart();

      //刷新新資料
      // 自己新增的顯示函式
      getConfig();
      
      // The adapter is rebuilt on every start, so the highlight and download icons reflect
      // settings and files changed on other screens.
      setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray) );
      // 捲到上次點選的位置（不改動記錄的位置）
      int e04position = this.e04position;
      // Selects the row before the saved one, so the saved row shows second from the top: saved 5
      // selects 4, saved 0 selects 0, and 9999 skips scrolling.
      if ( e04position < unusePOSITION )
          if ( e04position > 0 ){
        	  e04position--;
        	  setSelection( e04position );
        	  }
          else
        	  setSelection( e04position );
      
      
	}	
		
	//--------------------------------------------------------
	// 讀取資料函式
	// isPayAct 支持
	//--------------------------------------------------------
	public void getConfig() {

		// The only bound parameter is the per-book position key; every other name is a literal, so
		// one query serves every book.
		String Sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +
				"( 'isPayAct' , 'e04TitleSTR' , 'PlayTitleSTR' , ? , 'store_extsd_path' , "
				+ "'saveToSDCard' , 'var_FONT_SIZE'  )";
		db = DBhelper.getWritableDatabase();
		// If the database is not open, every field keeps its earlier value.
		if (!db.isOpen()) 
		{
			System.out.println( "讀取失敗，getConfig" );
			return;
		}
		Cursor c = db.rawQuery(Sql, new String[] { "e04position_" + PlayBookSTR }); // Sql 指令
		// Names missing from the table leave their fields untouched; isPayAct and the position are
		// parsed with parseInt, so the stored text must be a decimal integer.
		while (c.moveToNext()) {
			// 要取出資料行的索引
			int iname = c.getColumnIndex("FIELD_NAME");
			int idata = c.getColumnIndex("FIELD_DATA");
			// 以索引取值
			String cfg_name = c.getString(iname);
			String cfg_data = c.getString(idata);
			if ( cfg_name.equals("isPayAct") ) {
				isPayAct = Integer.parseInt(cfg_data);
				System.out.println( "getConfig (e04) isPayAct: " + cfg_data );
			}
			if ( cfg_name.equals("e04TitleSTR") ) {
				e04TitleSTR = cfg_data;
				System.out.println( "getConfig (e04) e04TitleSTR: " + cfg_data );
			}
			// saveToSDCard is only logged and var_FONT_SIZE is ignored here.
			if ( cfg_name.equals("saveToSDCard") ) {
				System.out.println( "getConfig (e04) saveToSDCard: " + cfg_data );
			}
			if ( cfg_name.equals("PlayTitleSTR") ) {
				PlayTitleSTR = cfg_data;
				System.out.println( "getConfig (e04) PlayTitleSTR: " + cfg_data );
			}
			if ( cfg_name.equals("e04position_" + PlayBookSTR) ) {
				e04position = Integer.parseInt(cfg_data);
				System.out.println( "getConfig (e04) e04position: " + cfg_data );
			}
			if ( cfg_name.equals("store_extsd_path") ) {
				store_extsd_path = cfg_data;
				System.out.println( "getConfig (e04) store_extsd_path: " + cfg_data );
			}
			if ( cfg_name.equals("var_FONT_SIZE") ) {
			}
			
		} // while c moveToNext
		c.close();
		db.close();
		
	} 

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// Reading again before the check lets a purchase made on another screen take effect
		// without restarting this one.
		if ( isPayAct != 1 ) {
			// 沒購買前再讀取
			getConfig();
		}

		
		// 呼叫 判斷函式
		if ( isPayAct != 1 ) {
			buy_conf();

			return;
		}

		db = DBhelper.getWritableDatabase();
		String Sql;
		String PositionFieldName = "e04position_" + PlayBookSTR;
		Sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? ,  ? )";
		// Stores the tapped index under the book's own key, which getConfig reads back and getView
		// highlights when the user returns.
		db.execSQL(Sql, new Object[] { PositionFieldName, String.valueOf(position) });
		System.out.println( "保存頁面點選記錄:" + Sql + " " + PositionFieldName + " = " + position );

		String Sql2;
		// The same index is also saved under PlayIndexID and passed in the intent below.
		Sql2 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '" + String.valueOf(position) + "' )";
		db.execSQL(Sql2);
		
		db.close();
		

		Intent intent = new Intent();
		intent.setClass( e04menu.this, b03player.class );
		Bundle  b = new Bundle();
		b.putString( "PlayBookSTR" , PlayBookSTR ); // 哪一冊
		b.putInt("PlayIndexID", position);
		intent.putExtras(b);

		startActivity(intent);		

	}

	
	/**
	 * Holds a row's views so that a recycled row skips findViewById.
	 */
	public static class ViewHolder{
		ImageView icon;
		TextView textView;
	}
	//******************************************************************************
	// Adapter		labeladapter
	//******************************************************************************
	
    public class MyCustomAdapter extends ArrayAdapter<String>
    {

		public MyCustomAdapter(Context context, int viewResourceId, String[] objects) 
		{
			super(context, viewResourceId, objects);
		}
		
        @Override
        public boolean isEnabled(int position) {  
        	// Every chapter row stays clickable whether downloaded or not; purchase is checked in
        	// onListItemClick.
        	return true;
        }        

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			//這個convertView就是我們每次看見的那個單位(view)， 
			//我們其實是把convertView當成一個容器();
			//我們把圖片文字等物件塞入此容器中
			ViewHolder vh;
			
			//製作新的view
			if (convertView == null) {
				convertView = e04menu.this.getLayoutInflater().inflate(R.layout.row01a, parent, false);//可以參考android.R.layout.simple_list_item_1屬性
				
				vh = new ViewHolder();
				
				vh.textView=(TextView)convertView.findViewById(R.id.weekofday); //取得textview物件
				vh.icon=(ImageView)convertView.findViewById(R.id.icon); //取得imageview物件
				
				//將ViewHolder存在view中
				convertView.setTag(vh);
			} else {
				// A recycled view carries the holder that was tagged on it when it was first
				// inflated.
				vh = (ViewHolder) convertView.getTag();
			}
			
			//set文字內容
			vh.textView.setText( TitleOfArray[position].substring(4) );
			
			//set顏色
			vh.icon.setVisibility(View.INVISIBLE);
			
			// Colors are set in both branches because a recycled view may still carry another
			// row's highlight.
			if (position == e04position) {
				vh.textView.setBackgroundColor(Color.parseColor("#0282EF")); // 藍色
				vh.textView.setTextColor(Color.parseColor("#FFFFFF")); // 
				vh.icon.setBackgroundColor(Color.parseColor("#0282EF")); // 
				convertView.setBackgroundColor(Color.parseColor("#0282EF"));
							
			} else {
				vh.textView.setBackgroundColor(Color.parseColor("#000000")); // 
				vh.textView.setTextColor(Color.parseColor("#FFFFFF")); // 
				vh.icon.setBackgroundColor(Color.parseColor("#000000"));
				convertView.setBackgroundColor(Color.parseColor("#000000"));
			}
			
			// 檢查是否有下載
			NSArray rowArray = (NSArray) rootArray.objectAtIndex(position);
			
			// Element 1 loses its first four characters and is passed through DCSTools.FixSVR2;
			// the result is both logged and hashed into the cache name.
			String e04_encAudioLink= DCSTools.FixSVR2( rowArray.objectAtIndex(1).toString().substring(4) );
			// The name is "Cache_", then the MD5 of the link's bytes, then the two DCSTools
			// suffixes, and it is looked up under store_extsd_path.
			String filename = "Cache_" + DCSTools.getMD5( e04_encAudioLink.getBytes()  ) + DCSTools.subZencName + DCSTools.subNencCase;
			File tempfile = new File(store_extsd_path,filename); // 下載的音訊檔案
			
			System.out.println( "e04_encAudioLink " + e04_encAudioLink );
			System.out.println( "e04_tempfile     " + tempfile );
			// The saved icon appears only when that cache file already exists.
			if (tempfile.exists())
			{	
				vh.icon.setVisibility(View.VISIBLE);
				vh.icon.setImageResource(R.drawable.ic_save_plist);
			} else
			{
				vh.icon.setVisibility(View.INVISIBLE);
			}
			
		//回傳view
		return convertView;
		}
    	
    	
    }
    
    
  //************************************************************************************   
  // 購買說明 對話盒
	private void buy_conf() 
	{
		// The dialog is non-cancelable, so only its two buttons close it; the positive one also
		// opens G01buy.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.buy_title));
  		builder.setMessage(getString(R.string.buy_prompt))
  				.setCancelable(false)
  				.setPositiveButton(getString(R.string.buy_yes), new DialogInterface.OnClickListener() {
  					public void onClick(DialogInterface dialog, int id) {
  						
  						dialog.cancel();
  						Intent intent = new Intent();
  				    	intent.setClass( e04menu.this , G01buy.class );
  				    	startActivity(intent);
  				    	
  					}
  					
  				})
  				.setNegativeButton(getString(R.string.buy_next), new DialogInterface.OnClickListener() {
  					
  					public void onClick(DialogInterface dialog, int id) {
  						dialog.cancel();
  					}
  				});
  		  		
  		AlertDialog alert = builder.create();
  		alert.show();
  			
  	}    
    
	//******************************************************************************
	// 讀入傳入檔案直接轉成字串()            從InputStream轉成一個String
	//******************************************************************************
	public String read(InputStream inputStream)  throws IOException 
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// Copies one byte at a time until read returns -1, closes both streams, and decodes the
		// bytes with the platform default charset.
		int i = inputStream.read();
		while(i != -1)
		{
			bo.write(i);
			i = inputStream.read();
		}

		byte b[] = bo.toByteArray();
		
		bo.close();
		inputStream.close();
		
		return new String(b);
	}

}

/*
 * Shows the top-level menu of sections and titles read from a bundled property list, and opens the
 * list for a tapped title. onCreate flattens the two-level dictionary into one list: each
 * top-level key becomes a header row followed by one row per child key, and sectionOfposition
 * records where each row came from. onStart reloads the saved position from the FIELDS table and
 * rebuilds the adapter. A tap writes the chosen array to the file named by a01toa02_plist, saves
 * the position, resets a02position and starts a04menu with that array as XML.
 */
package tw.org.miroria.audioclouddrm;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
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
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;

//============================================================================
// 總選單清單畫面
//============================================================================
public class m01menu extends ListActivity
{
	private NSDictionary rootDict = null;
	/**
	 * Top-level keys in the order allKeys returned them; the section number stored for a row
	 * indexes this array.
	 */
	private String[] names1ST = null; // 有哪幾區
	/**
	 * Display text of every row, headers and titles alike, in list order.
	 */
	private String[] TitleOfArray = null; // 所有標題陣列
	/**
	 * Row last tapped for this book, read from the key m01position_ plus PlayBookSTR; 9999 means
	 * none.
	 */
	private int m01position		=	unusePOSITION;	// 讀取上次點選位置
	// 子標題位置定義
	private static final int NONEGRP = 3000;	// 最大子項
	/**
	 * One entry per row: null for a header, otherwise the section index and child key joined by
	 * "###", such as "0###name".
	 */
	private String[] sectionOfposition = new String[NONEGRP];
	// 資料庫
	private DBOpenHelper helper = null; 	
	private SQLiteDatabase db = null;
	private String PlayBookSTR = "";
	private static final int unusePOSITION = 9999; // 不存在的編號
	private static final String dbDBNAME = "b02config.db"; // 資料庫名字
	private static final int dbVERSION = 1; // 資料庫版本 
	//-----------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		//================================================ 要放在最上方內容不要改變 場景 
		super.onCreate(savedInstanceState);
		System.out.println( "-------- m01menu onCreate --------" );

		//================================================ 要放在最上方內容不要改變 標題 
	    // 需在super.onCreate(savedInstanceState);之後
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a01menu); // 跟主場景不同應該放這裡
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.my_title);
		
		Bundle  b = getIntent().getExtras();
		PlayBookSTR = b.getString("PlayBookSTR");
						
		//讀取======================================================
		helper = new DBOpenHelper( this , dbDBNAME, null, dbVERSION);

		try {
			AssetManager assetManager = getAssets();
			// On failure only a toast is shown, and rootDict stays null.
			rootDict = (NSDictionary) PropertyListParser.parse(assetManager.open("audiobible_tra.plist" ));
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(	getApplicationContext(),"讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
		}
		
		names1ST = rootDict.allKeys();

		int AddAllSize = 0;

		// 顯示標題
		int CountArray = 0;
		String[] tempNames = new String[NONEGRP];
		// Two sections with 3 and 2 children give 7 rows: headers at 0 and 4, titles at 1 to 3
		// tagged "0###…" and titles at 5 to 6 tagged "1###…".
		for (int section = 0; section < names1ST.length; section++) {
			//把所有假標題置為null
			//型別轉換
			NSDictionary sectionDict = (NSDictionary) rootDict.objectForKey(names1ST[section]);
			sectionOfposition[CountArray] = null;
			tempNames[CountArray] = names1ST[section];
			CountArray++;
			// AddAllSize always equals CountArray and sizes the final title array.
			AddAllSize++;
			//往dict裡面找放標題name的陣列
			String[] nameArray = sectionDict.allKeys();
			for (String name : nameArray) {
				//陣列裡面放陣列號碼和name
				sectionOfposition[CountArray] = String.valueOf(section) + "###" + name;
				tempNames[CountArray] = name;
				CountArray++;
				AddAllSize++;
			}
		} // 主清單
		
		//複製正確的body標題
		TitleOfArray = new String[AddAllSize];
		// Copies only the filled slots, so the adapter's count matches the real number of rows.
		for (int i = 0; i < AddAllSize; i++) {
			TitleOfArray[i] = tempNames[i];
		}
		
		
		
		ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1); // 書籍
		ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2); // 設定
		ImageButton btnOptionsMenu = (ImageButton)findViewById(R.id.btn_OptionsMenu);
		
		// Both branches hide the book and settings images and show the options-menu button,
		// whatever the screen size.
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
     * True only when the current configuration reports portrait.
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
        // On screens above LARGE, the shared Configuration's screenLayout is set to LARGE only
        // while the menu opens and is then restored.
        invalidateOptionsMenu();

        Configuration config = getResources().getConfiguration();  

        if ((config.screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_LARGE) {

            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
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
    	intent.setClass( m01menu.this , a04book.class );
    	startActivity(intent);
    }  
    /**
     * 設定
     * @param view
     */
    public void onClickShowMenu2(View view) {
        Intent intent = new Intent();
    	intent.setClass( m01menu.this , b02config.class );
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
		// Each case opens a screen and still returns the superclass result.
		switch (item.getItemId())
		{
			case 0:
		    	intent.setClass( m01menu.this , a04book.class );
		    	startActivity(intent);		
				break;	
				
			case 1:
		    	intent.setClass( m01menu.this , b02config.class );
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
      
      // The adapter is rebuilt on every start so the highlight follows the position getConfig just
      // read.
      setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray) );
      // 捲到上次點選的位置（不改動記錄的位置）
      int m01position = this.m01position;
      // Selects the row before the saved one: saved 5 selects 4, saved 0 selects 0, and 9999 skips
      // scrolling.
      if ( m01position < unusePOSITION )
          if ( m01position > 0 ){
        	  m01position--;
        	  setSelection( m01position );
        	  }
          else
        	  setSelection( m01position );

	}	
		
	//--------------------------------------------------------
	// 讀取資料函式
	//--------------------------------------------------------
	public void getConfig() {

		// Only the per-book position key is bound; PlayBookSTR and var_FONT_SIZE are literal
		// names.
		String Sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " +
				"( ? , 'PlayBookSTR' , 'var_FONT_SIZE' )";
		db = helper.getWritableDatabase();
		// If the database is not open, the fields keep their earlier values.
		if (!db.isOpen()) 
		{
			System.out.println( "讀取失敗，getConfig" );
			return;
		}
		Cursor c = db.rawQuery(Sql, new String[] { "m01position_" + PlayBookSTR }); // Sql 指令
		while (c.moveToNext()) {
			// 要取出資料行的索引
			int iname = c.getColumnIndex("FIELD_NAME");
			int idata = c.getColumnIndex("FIELD_DATA");
			// 以索引取值
			String cfg_name = c.getString(iname);
			String cfg_data = c.getString(idata);
			if ( cfg_name.equals("m01position_" + PlayBookSTR ) )
				m01position = Integer.parseInt(cfg_data);
			// A stored PlayBookSTR row replaces the value from the intent, which changes the key
			// that later position saves use.
			if ( cfg_name.equals("PlayBookSTR") )
				PlayBookSTR = cfg_data;
			if ( cfg_name.equals("var_FONT_SIZE") ) {
			}
			
		} // while c moveToNext
		c.close();
		db.close();
		
	} 


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Header rows are disabled in the adapter, so only title rows with a tag reach this split;
		// the number before "###" picks the section.
		String[] pvalue = sectionOfposition[position].split("###");
		NSDictionary sectionDict = (NSDictionary) rootDict.objectForKey(names1ST[Integer.parseInt(pvalue[0])]);
		
		// 取出指定標題
		NSArray rootArray = (NSArray) sectionDict.objectForKey(TitleOfArray[position]);
		
		String filename = getString(R.string.a01toa02_plist);

		// 存到 檔名 ------------------------------------------------------------
		try {
			// MODE_PRIVATE truncates the file, so it replaces the list from any earlier tap; a
			// failed write is only printed, and the next screen still opens.
			OutputStream os = openFileOutput(filename, Context.MODE_PRIVATE);
			os.write(rootArray.toXMLPropertyList().getBytes());
			os.close();

		} catch (Exception e) {
			e.printStackTrace();

		}	
		
		db = helper.getWritableDatabase();
		String Sql;
		String PositionFieldName = "m01position_" + PlayBookSTR;
		Sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? ,  ? )";
		// Stores the tapped row under this book's key, which getConfig reads back for the
		// highlight and the scroll.
		db.execSQL(Sql, new Object[] { PositionFieldName, String.valueOf(position) });
		System.out.println( "保存頁面點選記錄:" + Sql + " " + PositionFieldName + " = " + position );
		String Sql2;
		// Sets a02position to 9999 so the next list starts with no remembered row.
		Sql2 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '" + String.valueOf(unusePOSITION) + "' )";
		db = helper.getWritableDatabase();
		db.execSQL(Sql2);
		System.out.println( "取消下一頁點選記錄:" + Sql2 );
		
		db.close();
		
		//開啟 a04menu 列表
		Intent intent = new Intent();
		Bundle  b = new Bundle();
		// The array also travels in the intent as XML text, along with its title and the book.
		b.putString( "plistXML", rootArray.toXMLPropertyList() );
		b.putString("TitleSTR", TitleOfArray[position] );
		b.putString("PlayBookSTR", PlayBookSTR );
		intent.setClass(this, a04menu.class);			
		intent.putExtras(b);
		startActivity(intent);
				

	}

	/**
	 * Holds a row's views so that a recycled row skips findViewById.
	 */
	public static class ViewHolder{
		TextView textView;
		ImageView icon;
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
		
        /**
         * A null tag marks a header; returning false keeps ListView from passing its clicks to
         * onListItemClick, which needs a tag to split.
         */
        @Override
        public boolean isEnabled(int position) {  
        	// 區段標題不可點選
        	if ( sectionOfposition[position] == null )
        		return false;
        	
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
				convertView = m01menu.this.getLayoutInflater().inflate(R.layout.row01a, parent, false);//可以參考android.R.layout.simple_list_item_1屬性
				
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
			vh.textView.setText(TitleOfArray[position].substring(4));
			
			//set顏色
			
			if (sectionOfposition[position] == null)
			{
				// Header rows get their own background color and no icon; colors are set on every
				// call because a recycled view may carry another row's style.
				vh.textView.setBackgroundColor(Color.parseColor("#C0C0C0")); // 
				vh.textView.setTextColor(Color.parseColor("#FFFFFF")); // 
				vh.icon.setVisibility(View.INVISIBLE);
				convertView.setBackgroundColor(Color.parseColor("#C0C0C0"));
		            			
			} else {
				// Title rows always show the icon, and only the saved row gets the highlight
				// color.
				vh.icon.setVisibility(View.VISIBLE);
				if (position == m01position) {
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
			}			
			
			
			
			//回傳view
			return convertView;
		}
    	
    	
    }
    
    
  //************************************************************************************   

}

/*
 * Shows a two-level chapter list read from a property-list asset, with first-level keys as grey
 * header rows and their second-level keys as selectable rows. onCreate flattens the dictionary
 * into TitleOfArray, with a parallel sectionOfposition entry for each row. onStart reads the saved
 * row for the current book from the FIELDS table, then binds the adapter and scrolls to that row.
 * A click writes the chosen entry's array to a private file, records the row in the database, and
 * opens a04menu with the same data in its extras.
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

import java.io.OutputStream;

public class m03menu extends ListActivity {

	/**
	 * Parsed menu asset. Every top-level value must be a dictionary whose values are arrays;
	 * onCreate and onListItemClick cast them that way.
	 */
	private NSDictionary rootDict = null;

	/**
	 * Capacity of the flattened row buffers, so the header count plus the entry count must stay
	 * within it.
	 */
	private static final int NONEGRP = 3000;
	/**
	 * Marker meaning "no saved row". Positions read from the database are compared against it.
	 */
	private static final int unusePOSITION = 9999;
	/**
	 * Top-level keys, kept so a row's stored index can be mapped back to the same key array on
	 * click.
	 */
	private String[] names1ST = null;
	private String []TitleOfArray = null;						// 顯示內容
	/**
	 * Runs parallel to TitleOfArray. Null marks a header row; otherwise it holds the top-level
	 * index and the second-level key, joined by "###".
	 */
	private String []sectionOfposition = new String[NONEGRP];	// 一階區段
	private int a01position  = unusePOSITION;
	private int m03position  = unusePOSITION;
	/**
	 * Name of the book passed in by the caller, appended to the key that stores this screen's
	 * saved row, so each book keeps its own position.
	 */
	private String PlayBookSTR = "";


	private static final String dbDBNAME  = "b02config.db";	// 資料庫名稱
	private static final int    dbVERSION = 1;				// 資料庫版本

	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;


/* ============================================================================ */

	public static boolean isScreenOrientationPortrait(Context context) {
	    return context.getResources().getConfiguration().orientation
	            == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isTablet(Context context) {
		
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

/* ============================================================================ */


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.out.println("-------- m03menu onCreate --------");

        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.a01menu);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);

        /*接收將要顯示圖書名稱*/
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras with this key; the value becomes part of the
        // per-book database key.
        PlayBookSTR = extras.getString("PlayBookSTR");
        System.out.println("PlayBookSTR: "+ PlayBookSTR);
        
        
 		helper = new DBOpenHelper(m03menu.this, dbDBNAME , null, dbVERSION);

 		try {
            AssetManager assetManager = getAssets();
            boolean isSimplifiedChinese = java.util.Locale.getDefault().equals(java.util.Locale.SIMPLIFIED_CHINESE);
            if(isSimplifiedChinese){
            	rootDict = (NSDictionary) PropertyListParser.parse(assetManager.open("audiolife_tra.plist"));
            }else{
            	rootDict = (NSDictionary) PropertyListParser.parse(assetManager.open("audiolife_tra.plist"));
            }
		} catch (Exception e) {
        	e.printStackTrace();
    		Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
		}
 		

 		// Row order follows this key array, and click handling indexes into the same array, so
 		// both sides agree on the order.
 		names1ST = rootDict.allKeys();
 		
        // Oversized scratch buffer, because the row count is only known after both loops finish.
        String[] itemName = new String[NONEGRP];
        int k = 0;
        
        for (int i = 0; i < names1ST.length; i++) {
        	NSDictionary SubDict = (NSDictionary) rootDict.objectForKey(names1ST[i]);
        	
            // Example: top key index 0 with subkeys "A" and "B" yields rows [header, "0###A",
            // "0###B"], and k ends at 3.
            sectionOfposition[k] = null;
            itemName[k] = names1ST[i];
            k++;
            
            String[] subNames = SubDict.allKeys();
            for (String name2ND : subNames ) {
                // The top-level index is stored instead of its name so the click handler can find
                // the parent through names1ST.
                sectionOfposition[k] = String.valueOf(i) +"###"+ name2ND;
                itemName[k] = name2ND;
                k++;
            }
        }
        
        // Trims the buffer to the k rows actually filled, so the adapter's count matches the data.
        TitleOfArray = new String[k];
		
		for (int i = 0; i < TitleOfArray.length; i++) {
			TitleOfArray[i] = itemName[i];
		}
		/* --------------------------------------- */		
    	ImageView iconMenu1 = (ImageView)findViewById(R.id.show_menu1);
    	ImageView iconMenu2 = (ImageView)findViewById(R.id.show_menu2);
    	ImageButton btnOptionsMenu = (ImageButton)findViewById(R.id.btn_OptionsMenu);
        if(isTablet(getApplicationContext())){
        	iconMenu1.setVisibility(View.GONE);
        	iconMenu2.setVisibility(View.GONE);
        	btnOptionsMenu.setVisibility(View.VISIBLE);        	
        } else{
        	iconMenu1.setVisibility(View.GONE);
        	iconMenu2.setVisibility(View.GONE);
        	btnOptionsMenu.setVisibility(View.VISIBLE);        	
        }        
    }



	/**
	 * 決定顯示選項酧單
	 */
    @Override
    public void openOptionsMenu() {
    	invalidateOptionsMenu();

    	Configuration config = getResources().getConfiguration();
   	    // For screens larger than the large size class, the configuration briefly reports large
   	    // while the menu opens.
   	    if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > 
   	        Configuration.SCREENLAYOUT_SIZE_LARGE) {
   	     int originalScreenLayout = config.screenLayout;
   	    	 
   	    	 config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
    	 super.openOptionsMenu();
   	     // Restores the real screen layout right after opening, so later code sees the true size.
   	     config.screenLayout = originalScreenLayout;
   	    } else {
   	        super.openOptionsMenu();
   	    }
    }
    
   
	/**
	 * 點選圖示 選擇閱讀音檔
	 */
	public void onClickShowMenu1(View v) {
		Intent intent = new Intent();
		intent.setClass(m03menu.this, a04book.class);
		startActivity(intent);		
	}
	/**
	 * 點選圖示 閱讀器 樣式
	 */
	public void onClickShowMenu2(View v) {
		Intent intent = new Intent();
		intent.setClass(m03menu.this, b02config.class);
		startActivity(intent);		
	}
	
	/**
	 * configuration改變會呼叫onConfigurationChanged
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	public void btn_OptionsMenu(View v) {
		openOptionsMenu();
	}
	
	/**
	 * 建立選項酧單
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item ids 0 and 1 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, getText(R.string.menu017))
			.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_setting))
			.setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 建立選項酧單 事件監聽
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = new Intent();
		
		// Handle all of the possible menu actions.
		switch (item.getItemId()) {
			case 0:
				intent.setClass(m03menu.this, a04book.class);
				startActivity(intent);
				break;
			case 1:
				intent.setClass(m03menu.this, b02config.class);
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	protected void onStart() {
		super.onStart();		
		// Loads the saved row before binding, because getView highlights the row whose position
		// equals m03position.
		getConfig();
		setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));
		// Scrolling happens only when a row was saved for this book; otherwise the list stays at
		// the top.
		if(m03position < unusePOSITION) {
			if(m03position > 0) {
				// Selects one row earlier so the saved row is not pinned at the very top. Example:
				// saved 5 puts row 4 first; saved 0 has no earlier row to use.
				setSelection(m03position-1);
			} else {
				setSelection(m03position);
			}
		}		
	}

	public void getConfig() {
		// Reads three settings in one query. A key with no row leaves its field at unusePOSITION.
		String sqlCMD = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( ? , ? , ? )";

		db = helper.getWritableDatabase();
		if(!db.isOpen()) {
	    	System.out.println("讀取失敗，getConfig");
		} else {

			// The middle key includes PlayBookSTR, matching the key that onListItemClick writes.
			Cursor cursor = db.rawQuery(sqlCMD, new String[] { "a01position", "m03position_" + PlayBookSTR, "var_FONT_SIZE" });
            while (cursor.moveToNext()){
    			int FieldsName = cursor.getColumnIndex("FIELD_NAME");
    			int	FieldsData = cursor.getColumnIndex("FIELD_DATA");
    			String FIELDname01  = cursor.getString(FieldsName);
    			String FIELDData01  = cursor.getString(FieldsData);

        		if(FIELDname01.equals("a01position")) {
        			// Stored values are numeric strings; parseInt throws if a value is not a
        			// number.
        			a01position = Integer.parseInt(FIELDData01);
        		}
        		if(FIELDname01.equals("m03position_" + PlayBookSTR)) {
        			m03position = Integer.parseInt(FIELDData01);
        		}
        		if(FIELDname01.equals("var_FONT_SIZE")) {
        		}
            } // END - while (cursor.moveToNext())
            
            cursor.close();
        	// The cursor is closed before the database, and the database is reopened on each read
        	// or write.
        	db.close();     
		}
	}


	/**
	 * 客製化ListAdapter，讓選到的項目不同背景色
	 *
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
		
		public MyCustomAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}

		/**
		 * A recycled row reuses its holder. For that reason every branch below resets the colours
		 * and icon visibility, so nothing carries over from the row's previous use.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			LayoutInflater inflater =getLayoutInflater();
			View row = convertView;
			ViewHolder holder;

			
			/*
	         * the ViewHolder design pattern to cache views to avoid expensive
	         * implicit calls to findViewById()
	         */
			if (row == null) {
				/* row01a.xml */
	            row = inflater.inflate(R.layout.row01a, parent, false);
	            holder = new ViewHolder();
	            holder.textView = (TextView) row.findViewById(R.id.weekofday);
	            holder.icon = (ImageView) row.findViewById(R.id.icon);   
	            row.setTag(holder);
			} else {
	            holder = (ViewHolder) row.getTag();            
			}

			// Drops the first four characters of each key for display. The full key stays in
			// TitleOfArray and is still used as the lookup key on click.
			holder.textView.setText(TitleOfArray[position].substring(4));
			// Header rows hide the icon and use grey, matching isEnabled, which blocks clicks on
			// them.
			if ( sectionOfposition[position] == null ) {
				holder.textView.setBackgroundColor(Color.parseColor("#C0C0C0"));
				holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				
				holder.icon.setVisibility(View.INVISIBLE);
				
				row.setBackgroundColor(Color.parseColor("#C0C0C0"));
			} else {
				String BackgroundColor ="#000000";
				String ForegroundColor ="#FFFFFF";
				
				holder.icon.setVisibility(View.VISIBLE);
				
				// The highlight follows m03position as loaded in onStart, so a new click shows
				// only after the screen starts again.
				if ( position == m03position ) {
					BackgroundColor = "#0282EF"; //藍色 
					ForegroundColor = "#FFFFFF"; //白色
				}

				int backColor = Color.parseColor(BackgroundColor);
				int foreColor = Color.parseColor(ForegroundColor);
				holder.textView.setBackgroundColor(backColor);
				holder.textView.setTextColor(foreColor);
				holder.icon.setBackgroundColor(backColor);

				row.setBackgroundColor(backColor);
			}
            
	           

	            return row;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Disabled header rows never reach onListItemClick, which relies on sectionOfposition
			// being non-null there.
			if ( sectionOfposition[position] == null ) {
				return false;
			} else {
				return true;
			}
		}
		
	}
	
	/**
	 * View Holder Object上面每個Row View需要的物件 
	 *
	 */
	public static class ViewHolder {
		TextView textView;
		ImageView icon;
		} // ViewHolder end


	/**
	 * 用戶點選清單選項後會產生的事件
	 *
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
	    // 取得該鍵值
		String []POSI = null;
		// Example: "0###A" splits into ["0", "A"]. Element 0 selects the parent key and the full
		// row key selects the array.
		POSI = sectionOfposition[position].split("###");

		NSDictionary SubrootDict = (NSDictionary) rootDict.objectForKey(names1ST[Integer.parseInt(POSI[0])]);		

		// Looks up the second-level value with the unshortened key from TitleOfArray, not the
		// trimmed display text.
		NSArray aryValue = (NSArray) SubrootDict.objectForKey(TitleOfArray[position]);

		String usePlistName = getString(R.string.a01toa02_plist);
		// Overwrites the private file named by the string resource with the chosen array as XML. A
		// write error is only printed, and the screen change still goes ahead.
		try {
			//從手機Memory的檔案系統中開啟名檔名稱所對應的檔案
			OutputStream fos = openFileOutput(usePlistName , Context.MODE_PRIVATE);
			//將字串寫入檔案，因為OutputStream沒有寫入字串的 write()方法，
			//所以得呼叫字串物件的 getBytes() 方法來取得字串所對映的 byte[] 物件
			fos.write(aryValue.toXMLPropertyList().getBytes());
			//關閉檔案控制代碼
			fos.close();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		
// ===========================================================================================================	
		String fieldName = "m03position_" + PlayBookSTR;
		// Stored under the per-book key, so the next onStart highlights and scrolls back to this
		// row.
		String fieldData = String.valueOf(position);
		String insertStr = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? ,  ? )";
		db = helper.getWritableDatabase();
		db.execSQL(insertStr, new Object[] { fieldName, fieldData });
		System.out.println("保存頁面點選記錄:"+insertStr + " " + fieldName + " = " + fieldData);	
// ===========================================================================================================	
		fieldName = "a01position";
		fieldData = String.valueOf(position);
		// The same position is also stored under a key shared by all books.
		insertStr = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + fieldName + "' ,  '" + fieldData + "' )";
		db = helper.getWritableDatabase();
		db.execSQL(insertStr);
		System.out.println("保存頁面點選記錄:"+insertStr);	
// ===========================================================================================================	
		fieldName = "a02position";
		// Resets a02position to the "no saved row" marker, so the next screen has no stale
		// selection after a new chapter is picked.
		fieldData = String.valueOf(unusePOSITION);
		insertStr = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + fieldName + "' ,  '" + fieldData + "' )";
		db = helper.getWritableDatabase();
		db.execSQL(insertStr);
		System.out.println("取消下一頁點選記錄:"+insertStr);	

		// Closed once, after all three writes on the same helper.
		db.close();
		
// ===========================================================================================================	
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The next screen receives the array XML directly, in addition to the file written above,
		// plus the full key and book name.
		bundle.putString("plistXML", aryValue.toXMLPropertyList());
		bundle.putString("TitleSTR", TitleOfArray[position]);
		bundle.putString("PlayBookSTR", PlayBookSTR);
		intent.setClass(m03menu.this, a04menu.class);
		intent.putExtras(bundle);
		startActivity(intent);		

	}	


}

/*
 * Shows the second menu level for one group picked in a01menu. onCreate parses the plist XML from
 * the intent extras into b2ndDict and copies its keys into TitleOfArray. onStart reloads the saved
 * row from a FIELDS entry named "a02position_" plus PlayBookSTR, so each group keeps its own last
 * position, then binds the list and scrolls to that row. A click saves the row under the same key,
 * writes the sentinel into a03position, and sends the chosen sub-dictionary and the unchanged
 * PlayBookSTR on to a03menu.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

public class a02menu extends ListActivity {

    private NSDictionary b2ndDict = null;

	private static final int NONEGRP = 3000;

	private String TitleOfArray[] = null;
	/**
	 * No saved row until getConfig reads one.
	 */
	private int a02position = unusePOSITION;

    /**
     * Sentinel meaning no row has been saved for this group; a static constant, so the field
     * initializer above may use it.
     */
    private static final int unusePOSITION = 9999;

	/**
	 * Group title received from a01menu. It forms this group's position key and is passed on to
	 * a03menu as is.
	 */
	private String PlayBookSTR = "";

	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;
	
    private static final int dbVERSION = 1;        //資料庫版本
    private static final String dbDBNAME = "b02config.db";  //資料庫名稱
	
    /**
     * True only for ORIENTATION_PORTRAIT; landscape, square and undefined orientations all give
     * false.
     */
    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    
    public static boolean isTablet(Context context){
    	    Configuration config = context.getResources().getConfiguration();
            // Masks out the size class; LARGE and anything above it count as tablet, while SMALL
            // and NORMAL do not.
            int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if(screenSize>= Configuration.SCREENLAYOUT_SIZE_LARGE)
                   return true;
            else
                   return false;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
  
  	    System.out.println("-------- a02menu onCreate --------");

  	    // Extras are the ones a01menu puts in its bundle.
  	    Bundle bundle = getIntent().getExtras();
  
		String TitleSTR = bundle.getString("TitleSTR");
		String plistXML = bundle.getString("plistXML");

		PlayBookSTR = bundle.getString("PlayBookSTR");
		System.out.println("-------- a02menu PlayBookSTR --------"+PlayBookSTR);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a02menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		TextView mTitleText = (TextView) findViewById(R.id.title_txt);
		// Strips the four-character prefix from the title; for example, "012,Morning" gives "<app
		// name> - Morning".
		mTitleText.setText(getText(R.string.app_name) + " - " + TitleSTR.substring(4));

		// 宣告DB物件..可放在 super.onCreate(savedInstanceState);之後
		helper = new DBOpenHelper(a02menu.this, dbDBNAME, null, dbVERSION);

        try{
               // String.getBytes uses the platform default charset. On a parse failure the
               // exception is only printed and b2ndDict stays null.
               b2ndDict = (NSDictionary) PropertyListParser.parse(plistXML.getBytes());
        } catch (Exception e){e.printStackTrace();}

	    // Same capping as a01menu: TitleOfArray ends up with the smaller of the key count and
	    // NONEGRP entries.
	    String TmpStr[] = new String[NONEGRP];
	    String[] mSectionsOfChapters = b2ndDict.allKeys();
	    int x=0;
        for(String mSection : mSectionsOfChapters) { 
				if (x >= NONEGRP)
					break;
				TmpStr[x] = mSection;             
                x++;
		}
        TitleOfArray = new String[x];
        for(int y=0; y< x; y++) {
  		     TitleOfArray[y] = TmpStr[y];
	    }
		
		ImageView button01 = (ImageView) findViewById(R.id.show_menu1);
		ImageView button02 = (ImageView) findViewById(R.id.show_menu2);
		ImageButton OptButton = (ImageButton) findViewById(R.id.btn_OptionsMenu);

		// Both branches hide the two image buttons and show the options button, so the screen size
		// does not change the result.
		if( isTablet( getApplicationContext() ) ) {
                button01.setVisibility(View.GONE);
  			    button02.setVisibility(View.GONE);

  			    OptButton.setVisibility(View.VISIBLE);
		} else {
                button01.setVisibility(View.GONE);
	        	button02.setVisibility(View.GONE);
  			    OptButton.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void openOptionsMenu() {

  	    invalidateOptionsMenu(); 
     	Configuration config = getResources().getConfiguration();
  	    // Same large-screen handling as a01menu: the size is reported as LARGE only while the menu
  	    // opens, then restored.
  	    if ((config.screenLayout &
  	            Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
  	                  // 超大螢幕暫時當作大螢幕開啟選單
  	                  int originalScreenLayout = config.screenLayout;
  	                  config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
  		              super.openOptionsMenu();
  	                  config.screenLayout = originalScreenLayout;
  	    } else {
  	        	      super.openOptionsMenu();
  	    }
	}

    //切換橫豎屏幕後的處理
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}
	
	//點擊上方底板的按鈕跳到 a04book
	public void onClickShowMenu1(View v){

		Intent intent = new Intent();
		intent.setClass( this, a04book.class);

		startActivity(intent);
	}
	
	//點擊上方底板的b02config按鈕應該跳到設定頁面
	public void onClickShowMenu2(View v){

		Intent intent = new Intent();
		intent.setClass( this, b02config.class);
		startActivity(intent);  
	}

	public void btn_OptionsMenu( View view) {
			this.openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Ids 0 and 1 must match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, getText(R.string.menu017) ).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_setting) ).setIcon(android.R.drawable.ic_menu_preferences);
		
		return super.onCreateOptionsMenu(menu);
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
		// Runs before the adapter is set, because getView compares each row against the
		// a02position loaded here.
		getConfig();

        // use the custom adapter
        setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));

        //返回PAGE最後一個位置
		if(a02position < unusePOSITION) {
			// Scrolls one row above the saved row; for example, saved 4 selects 3, and saved 0
			// selects 0.
			if( a02position > 0) {
     		    setSelection(a02position-1);	
			}
			else
				setSelection(a02position);
		}
	}

    public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int layoutResourceId, String[] data) {
			super(context, layoutResourceId, data);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
	
				convertView = getLayoutInflater().inflate(R.layout.row01a, parent, false); 
				
				holder = new ViewHolder();

				holder.textView = (TextView) convertView.findViewById(R.id.weekofday);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Same four-character prefix strip as the screen title.
			holder.textView.setText(TitleOfArray[position].substring(4));

			if (position == a02position) { 
	            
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
	
	public void getConfig() {

		// 位置欄位名稱以參數帶入
		String dbFIELDS = "( ? , 'var_FONT_SIZE' )";
		String selectSQL = "SELECT FIELD_NAME , FIELD_DATA "+ 
							"FROM FIELDS WHERE FIELD_NAME IN " + dbFIELDS; 

		//取得資料庫物件;讀取      
		db = helper.getWritableDatabase();
	    if(!db.isOpen()){
	 	     System.out.println("讀取失敗，getConfig");
	 	     return;
	    }

		//取得Cursor物件
		Cursor cursor = db.rawQuery(selectSQL, new String[] { "a02position" + "_" + PlayBookSTR });

		//移動指標到下一筆記錄
		while(cursor.moveToNext()){
				int idx1 = cursor.getColumnIndex( "FIELD_NAME" );
			    int idx2 = cursor.getColumnIndex( "FIELD_DATA" );
				//取得資料的值
				String fieldName = cursor.getString( idx1 );
				String fieldData = cursor.getString( idx2 );

				// Compares against the same key string that was bound in the query, so only this
				// group's saved row is applied.
				if(fieldName.equals("a02position" + "_" + PlayBookSTR))
					a02position = Integer.parseInt(fieldData);

			    if(fieldName.equals("var_FONT_SIZE"))  ;  
            
	    }

		//釋放資源  
		cursor.close();

		//資料庫關閉 
		db.close();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

            // The list position picks the key from TitleOfArray, which is then used directly to
            // look up the child dictionary.
            NSDictionary b3rdDict = (NSDictionary)b2ndDict.objectForKey(TitleOfArray[position]);

      		String dbFIELDS = "a02position" + "_" + PlayBookSTR;
      		  
            // The group-specific key is bound as a parameter, while the position is joined in as
            // plain digits.
            String sqlstr = 	"INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? ,  '"
            		       + String.valueOf(position) + "' )";
            db = helper.getWritableDatabase();
            db.execSQL(sqlstr, new Object[] { dbFIELDS });
        	System.out.println("保存頁面點選記錄:" + sqlstr); 

            // Writes the sentinel under a03position.
            sqlstr = 	"INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a03position' ,  '"
           		              + String.valueOf(unusePOSITION) + "' )";
            db = helper.getWritableDatabase();
            db.execSQL(sqlstr);
            System.out.println("取消下一頁點選記錄:" + sqlstr); 
        
            db.close();
  
		   Intent intent = new Intent();
           Bundle bundle = new Bundle(); 

            String plistXML = b3rdDict.toXMLPropertyList();
            bundle.putString( "plistXML", plistXML);
            bundle.putString( "TitleSTR", TitleOfArray[position]);

            // Forwarded unchanged, so deeper screens receive the top-level group title rather than
            // this level's title.
            bundle.putString( "PlayBookSTR", PlayBookSTR);
            
            intent.setClass( this, a03menu.class);
            intent.putExtras(bundle);

            startActivity(intent);
	}
}

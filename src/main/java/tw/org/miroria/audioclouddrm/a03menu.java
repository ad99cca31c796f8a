/*
 * Shows one level of a property-list menu and opens the next level when a row is tapped. onCreate
 * parses the plist XML from the intent extras into a dictionary, and the dictionary's keys become
 * the list rows. onStart then reads this play book's saved row from the FIELDS table of the config
 * database, attaches the adapter and scrolls near that row. A tap stores the position, stores
 * unusePOSITION as the a04position value and stores the row title as FbbTitleSTR. It then passes
 * the chosen key's array, serialized back to XML, to a04menu. The options menu and the two click
 * handlers open a04book or b02config.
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

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class a03menu extends ListActivity {
    private String[] TitleOfArray = null;
    private String[] names2ND = null;
    /**
     * These three are static, so they are shared by every instance of this screen, and each
     * onCreate overwrites them with the values from its own intent.
     */
    private static String plistXML ;
    private static String PlayBookSTR="";
    private static String TitleSTR ;
    private static final int unusePOSITION = 9999;
    /**
     * Holds unusePOSITION until getConfig finds a saved row. The sentinel 9999 matches no row
     * index in a list shorter than 10000 rows, so nothing is highlighted.
     */
    private int a03position = unusePOSITION;
	private NSDictionary rootDict = null;
    /* For config read/write */
    private DBOpenHelper helper = null;
    private SQLiteDatabase db = null;
    private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

    static public boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * Masks out the screen-size bits of screenLayout, so both large and xlarge screens return
     * true.
     */
    static public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	System.out.println("-------- a03menu onCreate --------");
        // Assumes the starting intent carries extras; getString is called on the bundle without a
        // check.
        Bundle bundle = getIntent().getExtras();
        plistXML = bundle.getString("plistXML");
        TitleSTR = bundle.getString("TitleSTR");
        PlayBookSTR = bundle.getString("PlayBookSTR");
        System.out.println("PlayBookSTR: " + PlayBookSTR);
        
        requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );  /* 务必放在 setContentView() 前面 */
		setContentView(R.layout.a03menu);
		// The custom title layout can only be installed after setContentView, and only if the
		// feature was requested before it.
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.my_title );
        TextView textTitle = (TextView)findViewById(R.id.title_txt);
        // Drops the four-character prefix of the title; for example "001,Intro" becomes "Intro".
        textTitle.setText(getText(R.string.app_name) + " - " + TitleSTR.substring(4));

        helper = new DBOpenHelper(this,dbDBNAME, null, dbVERSION);

        // 读取菜单 
        try {
        	// If parsing fails, the exception is only printed and rootDict stays null.
        	rootDict = (NSDictionary)PropertyListParser.parse(plistXML.getBytes());
        } catch (Exception e) { e.printStackTrace(); }
        // Row order is the order allKeys returns. names2ND and TitleOfArray share that order, so a
        // list position indexes both arrays and the dictionary lookup in onListItemClick.
        names2ND = rootDict.allKeys();
        TitleOfArray = new String[names2ND.length];
        int n3rd = 0;
        for (String name2ND : names2ND) {
        	TitleOfArray[n3rd] = name2ND;
        	n3rd++;
        }
        ImageView menuBtn1 = (ImageView)findViewById(R.id.show_menu1);
        ImageView menuBtn2 = (ImageView)findViewById(R.id.show_menu2);
        ImageButton OptionsMenu = (ImageButton)findViewById(R.id.btn_OptionsMenu);
        // Both branches set the same visibility: they hide the two image buttons and show the
        // options button.
        if ( isTablet(getApplicationContext()) ){
            menuBtn1.setVisibility(View.GONE);
            menuBtn2.setVisibility(View.GONE);
            OptionsMenu.setVisibility(View.VISIBLE);        	
        }else{
            menuBtn1.setVisibility(View.GONE);
            menuBtn2.setVisibility(View.GONE);
        	OptionsMenu.setVisibility(View.VISIBLE);        	
        }
    }
    /**
     * Called by the Android Menu Button.
     *
     *        - google does not recommend calling this method directly
     *          we use invalidateOptionsMenu to refresh the menu.
     */
    @Override
    public void openOptionsMenu() {
        /**
         * Tell the activity that something has changed in the menu. Will
         * cause onCreateOptionsMenu to be called and the user will see the
         * refreshed menu.
         */
        invalidateOptionsMenu();
        Configuration config = getResources().getConfiguration();
        // On screens larger than LARGE, the configuration's size is set to LARGE while
        // super.openOptionsMenu runs and then restored. The platform menu code therefore sees a
        // LARGE layout.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
                super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else{
                super.openOptionsMenu();
        }
    }
    
    /**
     * menu commands for tablets
     */
    public void onClickShowMenu1(View v){
		// Opens a04book with no extras; onClickShowMenu2 below does the same for b02config.
		Intent intent = new Intent();
		intent.setClass(a03menu.this, a04book.class);
		startActivity(intent);
    }
    public void onClickShowMenu2(View v){
		Intent intent = new Intent();
		intent.setClass(a03menu.this, b02config.class);
		startActivity(intent);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    @SuppressWarnings("deprecation")
	public void btn_OptionsMenu(View v){
    	// Goes through the openOptionsMenu override above, so the menu is first invalidated and
    	// the screen-size adjustment applies.
    	openOptionsMenu();  /* Opens the option menu. */
    } 	
  	 @Override
  	   public boolean onCreateOptionsMenu(Menu menu) {
  	        /**
  	         * Option Menu
  	         */
 	        menu.add(0, 0, 0, getText(R.string.menu017)).setIcon(android.R.drawable.ic_menu_info_details);
 	        // Item ids 0 and 1 are the values onOptionsItemSelected switches on.
 	        menu.add(0, 1, 1, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
 	        return super.onCreateOptionsMenu(menu);
  	    }
  	    /*
  	     * (non-Javadoc)
  	     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
  	     */
  	    @Override
  	    public boolean onOptionsItemSelected(MenuItem item) {
  	        Intent intent = new Intent();
  	    	// Id 0 opens a04book and id 1 opens b02config; any other id falls through to the
  	    	// superclass.
  	    	switch (item.getItemId()) {
  	        case 0:
 		    	intent.setClass(this, a04book.class);
  		        startActivity(intent);
  	            break;            
 	        case 1:
 		    	intent.setClass(this, b02config.class);
 		    	startActivity(intent);  /* update configuration */
 	            break;            
  	        default:
  	        }
  	        return super.onOptionsItemSelected(item);
  	    }  /* Option menu */

    @Override
    protected void onStart() {
        super.onStart();
        // Must run before the adapter is set, because getView compares each row with a03position.
        getConfig();

        setListAdapter(new MyCustomAdapter(this,R.layout.row01a,TitleOfArray));  
        if (a03position < unusePOSITION) {
        	// Scrolls one row above the saved row so the saved row is not pinned to the top. For
        	// example, a saved 5 gives setSelection(4), and a saved 0 stays at 0.
        	if ( a03position > 0 ) {
        		setSelection(a03position-1);
        	}else {
        		setSelection(a03position);
        	}        	
        }
    }

    /**
     * Database read function
     */
	 public void getConfig(){

     	// The position key is built per play book: PlayBookSTR "X" gives "a03position_X". Both
     	// entries are bound to the two placeholders in order.
     	String Config[] = { "a03position_" + PlayBookSTR , "var_FONT_SIZE" };  // FIELD_NAME
     	String strSQL = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE " +
			    		"FIELD_NAME IN " + "( ? , ?  )";
         /* DB init */
         db = helper.getWritableDatabase();
         // If the database is not open, the method returns and a03position keeps its previous
         // value.
         if (!db.isOpen()) {
             System.out.println("讀取失敗，getConfig");
             return;
         }
        	 
         
         Cursor cursor = db.rawQuery(strSQL, Config);
         while (cursor.moveToNext()) {
             int selectFN = cursor.getColumnIndex("FIELD_NAME");
             int selectFI = cursor.getColumnIndex("FIELD_DATA");
             String field_name = cursor.getString(selectFN);
             String field_info = cursor.getString(selectFI);
             if (field_name.equals("a03position_" + PlayBookSTR)) {
            	 // Integer.parseInt throws if the stored value is not a number.
            	 a03position = Integer.parseInt(field_info);
            	 System.out.println("getConfig (a02) a03position: " + field_info);
             }
             if (field_name.equals("var_FONT_SIZE")) {
             }
         }
         cursor.close();
         db.close();
     }

    @Override  /* list click */
    protected void onListItemClick(ListView l, View view, int position, long id) {
 
    	/*
    	 * 保存頁面點選記錄
    	 */
    	db = helper.getWritableDatabase();
        String sqlstr = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? ,  ? )";
        // Stores the tapped position under this play book's key, so the next onStart highlights
        // and scrolls to it.
        String[] sqlArgs = { "a03position_" + PlayBookSTR, String.valueOf(position) };
        db.execSQL(sqlstr, sqlArgs);
        System.out.println("保存頁面點選記錄:" + sqlArgs[0] + " = " + sqlArgs[1]);
        	/*
        	 * 取消下一頁點選記錄
        	 */
    			String a04Str = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + "a04position" + "' ,  '"
                + String.valueOf(unusePOSITION) + "' )";  /* unusePOSITION 取消下一頁點選記錄 */
                db = helper.getWritableDatabase();
                db.execSQL(a04Str);
                System.out.println("取消下一頁點選記錄:" + a04Str);
        	/*
        	 * save/read DBField
        	 */
            String FbbTitleSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + "FbbTitleSTR" + "' ,  ? )";
            // The stored title has its four-character prefix removed, the same way the row text is
            // shown.
            String FbbTitle = TitleOfArray[position].substring(4);
               db = helper.getWritableDatabase();
               db.execSQL(FbbTitleSQL, new Object[] { FbbTitle });
               System.out.println("FbbTitleSTR: " + FbbTitle);
               // A single close follows all three writes.
               db.close();
               
            /*
             * 读取plist
             */
               NSArray nS2NDArray = (NSArray)(rootDict.objectForKey(names2ND[position]));
               Intent intent = new Intent();
               Bundle bundle = new Bundle();
               // The array goes out as XML text, the form the next screen receives in its plistXML
               // extra.
               bundle.putString("plistXML", nS2NDArray.toXMLPropertyList());
               bundle.putString("TitleSTR", TitleOfArray[position] );
               bundle.putString("PlayBookSTR", PlayBookSTR);
               intent.setClass(a03menu.this, a04menu.class);
               intent.putExtras(bundle);
               startActivity(intent);

    }
 	 /**
 	  * Copies the stream in 1024-byte chunks until read returns -1, closes both streams and
 	  * decodes the bytes with the platform default charset.
 	  */
 	 public String read(InputStream in) throws IOException {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         byte[] by = new byte[1024];
         int len = 0;
         while((len=in.read(by))!=-1){
             baos.write(by, 0, len);
         }
         byte[] data = baos.toByteArray();  
         baos.close();
         in.close();
         return new String(data);
     }

     /**
      * getView ignores the adapter's own item list and reads the outer TitleOfArray by position.
      */
     public class MyCustomAdapter extends ArrayAdapter<String> {

         public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
             super(context, textViewResourceId, objects);
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
 
             ViewHolder holder;
             // Inflates a row once and caches its child views in the tag; recycled rows reuse that
             // holder instead of calling findViewById again.
             if (convertView == null) {
                 convertView = getLayoutInflater().inflate(R.layout.row01a, parent, false);
                 holder = new ViewHolder();
                 holder.textView = (TextView) convertView.findViewById(R.id.weekofday);
                 holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                 convertView.setTag(holder);
             } else {
                 holder = (ViewHolder) convertView.getTag();
             }
            
            holder.textView.setText(TitleOfArray[position].substring(4));
    		// The else branch resets every color as well, because a recycled view may still carry
    		// the highlight from an earlier row.
    		if ( position == a03position ) {
                holder.textView.setBackgroundColor(Color.parseColor("#0282EF"));
                holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
                holder.icon.setBackgroundColor(Color.parseColor("#0282EF"));
                convertView.setBackgroundColor(Color.parseColor("#0282EF"));				
    		}else {
                holder.textView.setBackgroundColor(Color.parseColor("#000000"));
                holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
                holder.icon.setBackgroundColor(Color.parseColor("#000000"));
                convertView.setBackgroundColor(Color.parseColor("#000000"));				
    		}
            return convertView;
         }//getView
             
		@Override
		public boolean isEnabled(int position) { 
			// Every row stays clickable.
			return true; 
		}
     }

     public static class ViewHolder {
         TextView textView;
         ImageView icon;
     }
}

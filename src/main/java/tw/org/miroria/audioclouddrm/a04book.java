/*
 * Rebuilds and shows the list of saved bookmarks each time the screen starts. onStart reads
 * settings from FIELDS. bookDict copies every BOOKMARK row into a plist array and writes it to a
 * private file. bookDict_read parses that file into rootArray, which getView and onListItemClick
 * then read by position. The first four elements of each entry carry a "NNN," counter prefix that
 * the display strips with substring(4). Tapping a row saves several playback fields, stops
 * b05PlayService and opens b03player. Each row's icon shows whether a cached file for its address
 * exists under store_extsd_path.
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
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class a04book extends ListActivity {

    private static final String A04TAG = "A04TAG";
 
    // Empty until the list file parses, so a missing or broken file shows no rows.
    private NSArray rootArray = new NSArray(0);
    private static final int NONEGRP = 3000;
    private String[] sectionOfposition = new String[NONEGRP];
    private String[] TitleOfArray = null;
    private static final int unusePOSITION = 9999;
    /**
     * Stays unusePOSITION (9999), meaning no highlighted or scrolled-to row, until getConfig reads
     * a02position.
     */
    private int a02position = unusePOSITION;
    /**
     * Static, so it is shared across instances. It keeps "0" until getConfig finds a
     * store_extsd_path value, and getView uses it as the directory for the cache check.
     */
    private static String store_extsd_path = "0";

    /* For config read/write */
    private DBOpenHelper DBhelper = null;
    private SQLiteDatabase db = null;
	private static final int dbVERSION = 1;
    private static final String dbDBNAME = "b02config.db";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        System.out.println("a04book.java");
        
        setContentView(R.layout.a04book);  
        
        
        DBhelper = new DBOpenHelper(a04book.this,dbDBNAME, null, dbVERSION);
    }
    public void bookDict_read(){

        // 读取菜单  
        try {
        	// Reads the file that bookDict writes, using the same resource name. On failure,
        	// rootArray keeps its previous value and a toast is shown.
        	rootArray = (NSArray)PropertyListParser.parse(openFileInput(getString(R.string.a01toa02_plist)));
        } catch (Exception e) { e.printStackTrace(); 
        	Toast.makeText(getApplicationContext(), "\u8b80\u53d6\u83dc\u55ae\u6587\u6a94 \u5931\u6557", Toast.LENGTH_LONG).show();
		} 
        // One title slot per parsed element; an empty array gives an empty list.
        TitleOfArray = new String[rootArray.count()];
        for (int i=0; i<rootArray.count(); i++) {
            // The adapter gets these strings, but getView reads each row's fields from rootArray
            // directly.
            TitleOfArray[i] = rootArray.objectAtIndex(i).toString();
        }
    }
    public void bookDict() {
    	NSDictionary bookMarkDict = new NSDictionary();
    	/*
    	 * 建立查詢表格
    	 */
    	String strSQL = " select  WEB_ADDR , FIELD_DATA1, FIELD_DATA2, FIELD_DATA3, FIELD_DATA4 from BOOKMARK ORDER BY FIELD_DATA4 ";
        db = DBhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(strSQL, null);
        // Entries are keyed by WEB_ADDR, so rows with the same address collapse into one, with the
        // last row read winning.
        while (cursor.moveToNext()) {
     	    NSArray bookMark = new NSArray(5);
            int selectKY=cursor.getColumnIndex("WEB_ADDR");
        	String key = cursor.getString(selectKY);
            int selectD1=cursor.getColumnIndex("FIELD_DATA1");
        	String data1 = cursor.getString(selectD1);
            int selectD2=cursor.getColumnIndex("FIELD_DATA2");
        	String data2 = cursor.getString(selectD2);
            int selectD3=cursor.getColumnIndex("FIELD_DATA3");
        	String data3 = cursor.getString(selectD3);
            int selectD4=cursor.getColumnIndex("FIELD_DATA4");
        	String data4 = cursor.getString(selectD4);
        	// Elements 1 and 4 are URL-decoded here; elements 0, 2 and 3 are stored as read.
        	try {
        		bookMark.setValue(0, new NSString( key ));
        		bookMark.setValue(1, new NSString( URLDecoder.decode(data1, "UTF-8") ));
        		bookMark.setValue(2, new NSString( data2 ));
        		bookMark.setValue(3, new NSString( data3 ));
        		bookMark.setValue(4, new NSString( URLDecoder.decode(data4, "UTF-8") ));
			} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            /* put bookMark */
            bookMarkDict.put(key, bookMark);
        }
        /*
         * 建立 NSArray a04 (章回目錄)
         */
        NSArray a04Array = new NSArray(bookMarkDict.count());
        // Counts entries in the order allKeys returns, so the numbering follows the dictionary's
        // key order.
        int a04Count = 0;
        try {
        	String[] keys = bookMarkDict.allKeys();
        	for (String bookMarkList : keys) {
        		NSArray bookMarkRow = new NSArray(5);
        		NSArray books = (NSArray)bookMarkDict.objectForKey(bookMarkList);
       		 	// With a04Count 0 and a decoded title "Intro", element 0 becomes "001,Intro".
       		 	// Elements 0 and 2 are URL-decoded a second time here, and element 3 comes from
       		 	// FIELD_DATA2 decoded once.
       		 	bookMarkRow.setValue(0, new NSString(String.format("%03d,%s", a04Count+1, URLDecoder.decode(books.objectAtIndex(1).toString(), "UTF-8"))));
       		 	// Element 1 is the prefixed WEB_ADDR. getView strips the prefix to build the cache
       		 	// file name.
       		 	bookMarkRow.setValue(1, new NSString(String.format("%03d,%s", a04Count+1, books.objectAtIndex(0).toString())));
       		 	bookMarkRow.setValue(2, new NSString(String.format("%03d,%s", a04Count+1, URLDecoder.decode(books.objectAtIndex(4).toString(), "UTF-8"))));
       		 	bookMarkRow.setValue(3, new NSString(String.format("%03d,%s", a04Count+1, URLDecoder.decode(books.objectAtIndex(2).toString(), "UTF-8"))));
       		 	// Element 4 is FIELD_DATA3 with no prefix.
       		 	bookMarkRow.setValue(4, new NSString( books.objectAtIndex(3).toString() ));
                a04Array.setValue(a04Count, bookMarkRow);
                a04Count++;
			}
        } catch (UnsupportedEncodingException e) { e.printStackTrace();  }
        cursor.close();
        db.close();
        System.out.println(a04Array.toXMLPropertyList());
        /*
         * 写入plist (章回目錄)
         */
       	String plistFile = getString(R.string.a01toa02_plist);
               try     // 把构造的NSArray写入到property list plist文件中
               {
                   // MODE_PRIVATE replaces the file on each write. A failure is only printed, and
                   // bookDict_read then parses whatever file is already there.
                   OutputStream str = openFileOutput( plistFile, Context.MODE_PRIVATE);
                   str.write(a04Array.toXMLPropertyList().getBytes());
                   str.close();
                   
               }  catch (Exception e) {
            	   e.printStackTrace();
               }

    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);   
	}

	public void btn_OptionsMenu(View v) {
		// Click handler for the options button; it opens the menu built below.
		openOptionsMenu();
    }
    /*
     * Option Menu
     */

	 @Override
 	   public boolean onCreateOptionsMenu(Menu menu) {
	        menu.add(0, 0, 0, getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
	        menu.add(0, 1, 1, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
	        return super.onCreateOptionsMenu(menu);
 	    }
 	    @Override
 	    public boolean onOptionsItemSelected(MenuItem item) {
 	        Intent intent = new Intent();
 	    	// Id 0 opens E05about and id 1 opens b02config.
 	    	switch (item.getItemId()) {
 	        case 0:
		    	intent.setClass(this, E05about.class);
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
        // getConfig loads a02position and the storage path first. bookDict must write the file
        // before bookDict_read parses it, so the list reflects the current BOOKMARK table.
        getConfig();

        bookDict();
        bookDict_read();
        setListAdapter(new MyCustomAdapter(this,R.layout.row01book,TitleOfArray)); 
        if (a02position < unusePOSITION) {
        	// Scrolls one row above the saved row; for example, a saved 3 gives setSelection(2).
        	if ( a02position > 0 ) {
        		setSelection(a02position-1);
        	}else {
        		setSelection(a02position);
        	}        	
        }
		}
    	 
    /**
     * Database read function
     */
	 public void getConfig(){

     	// The four setting names are fixed in the SQL, so no bind arguments are passed.
     	String strSQL = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE " +
			    		"FIELD_NAME IN " + "( 'saveToSDCard' , 'a02position' , 'store_extsd_path' , 'var_FONT_SIZE'  )";

     /* DB init */
     db = DBhelper.getWritableDatabase();
     if (!db.isOpen()) {
         System.out.println("讀取失敗，getConfig");
         return;
     }
        	 
     Cursor cursor = db.rawQuery(strSQL, null);
     while (cursor.moveToNext()) {
         int selectFN = cursor.getColumnIndex("FIELD_NAME");
         int selectFI = cursor.getColumnIndex("FIELD_DATA");
         String field_name = cursor.getString(selectFN);
         String field_info = cursor.getString(selectFI);
         if (field_name.equals("a02position")) {
        	 // Integer.parseInt throws if the stored value is not a number.
        	 a02position = Integer.parseInt(field_info);
         }
         if (field_name.equals("store_extsd_path")) {
        	 store_extsd_path = field_info;
         }
         if (field_name.equals("saveToSDCard")) {
        	 
         }
         if (field_name.equals("var_FONT_SIZE")) {

         }
     }
     cursor.close();
     db.close();
 }
    @Override  /* list click */
    protected void onListItemClick(ListView l, View v, int position, long id) {
           // Reads the same parsed entry that getView drew at this position.
           NSArray a04array = (NSArray)rootArray.objectAtIndex(position);
           Log.v(A04TAG, a04array.objectAtIndex(0).toString());
           
            // Saves the tapped position, which onStart and getView use to scroll to and highlight
            // the row next time.
            String sqlstr = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + "a02position" + "' ,  '"
            						+ String.valueOf(position) + "' )";
               db = DBhelper.getWritableDatabase();
               db.execSQL(sqlstr);
               
               // Records the name of the list file this screen writes.
               String plistXMLS = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + "plistXML" + "' ,  '"
            						+ getString(R.string.a01toa02_plist) + "' )";
               
               db.execSQL(plistXMLS);
               
               String playRefer = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + "PlayTitleSTR" + "' ,  '"
            						+ getString(R.string.title17) + "' )";

               db.execSQL(playRefer);
               // Stores the four-character text "null", not an SQL NULL.
               playRefer = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + "e04TitleSTR" + "' ,  '"
					+ "null" + "' )";
               db.execSQL(playRefer);
               
               playRefer = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '" + "PlayIndexID" + "' ,  '"
            						+ String.valueOf(position) + "' )";
               db.execSQL(playRefer);
               System.out.println(playRefer);

    		   
	    	Intent serviceIntent = new Intent(a04book.this, b05PlayService.class);
	    	stopService( serviceIntent );  /* stop the playing service */
               
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

                // The extra is offset by 900, so row 2 is sent as 902, while the database row
                // above stores the plain position 2.
                bundle.putInt("PlayIndexID", (position + 900));
                bundle.putString("TitleSTR", TitleOfArray[position]);
                // Element 3 is sent as PlayBookSTR with its "NNN," prefix still attached.
                bundle.putString("PlayBookSTR", a04array.objectAtIndex(3).toString() );
                           
		                    intent.setClass(a04book.this, b03player.class);
		                    intent.putExtras(bundle);
		                    startActivity(intent);
     }  /* Click listener for a04book list */
 


     public class MyCustomAdapter extends ArrayAdapter<String> {

         public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
             super(context, textViewResourceId, objects);
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
 
             ViewHolder holder;
             if (convertView == null) {
                 convertView = getLayoutInflater().inflate(R.layout.row01book, parent, false);
                 holder = new ViewHolder();
                 holder.textView = (TextView) convertView.findViewById(R.id.weekofday);
                 holder.textInfo = (TextView) convertView.findViewById(R.id.row_info);  // display
                 holder.textBook = (TextView) convertView.findViewById(R.id.row_book);
                 holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                 convertView.setTag(holder);
             } else {
                 holder = (ViewHolder) convertView.getTag();
             }
            
            // Row text comes from rootArray, not from the adapter's strings. Elements 0, 2 and 3
            // are rendered as HTML after their four-character prefix is removed.
            NSArray a04array = (NSArray)rootArray.objectAtIndex(position);
            String strWebAddr = a04array.objectAtIndex(1).toString().substring(4);
            holder.textView.setText(Html.fromHtml(a04array.objectAtIndex(0).toString().substring(4)));  // First Title
            holder.textBook.setText(Html.fromHtml(a04array.objectAtIndex(2).toString().substring(4)));
            holder.textInfo.setText(Html.fromHtml(a04array.objectAtIndex(3).toString().substring(4)));
    		// The else branch restores every color, because a recycled view may still hold the
    		// highlight.
    		if ( position == a02position ) {
                holder.textInfo.setTextColor(Color.parseColor("#000000"));
                holder.textBook.setTextColor(Color.parseColor("#FF0000"));
                holder.textView.setBackgroundColor(Color.parseColor("#87ceeb"));
                holder.textView.setTextColor(Color.parseColor("#000000"));
                holder.icon.setBackgroundColor(Color.parseColor("#87ceeb"));
                convertView.setBackgroundColor(Color.parseColor("#87ceeb"));				
    		}else {
                holder.textInfo.setTextColor(Color.parseColor("#00FF00"));
                holder.textBook.setTextColor(Color.parseColor("#FFFF00"));
                holder.textView.setBackgroundColor(Color.parseColor("#000000"));
                holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
                holder.icon.setBackgroundColor(Color.parseColor("#000000"));
                convertView.setBackgroundColor(Color.parseColor("#000000"));				
    		}
            
                String DUMPFILE = "Cache_";  /* 將檔名加上MD5碼 */
                // The kept file is "Cache_" plus the MD5 of the FixSVR2 result plus subZencName
                // and subNencCase (the encoded copy), looked up under store_extsd_path. The icon
                // shows whether that file exists.
                String MD5String = DCSTools.getMD5( DCSTools.FixSVR2(strWebAddr).getBytes() );
                DUMPFILE = DUMPFILE + MD5String + DCSTools.subZencName + DCSTools.subNencCase ;
                // The name is resolved relative to store_extsd_path, so the "0" default resolves
                // under a directory literally named "0".
                File f = new File( store_extsd_path , DUMPFILE);
                if ( f.exists() ) {
                	holder.icon.setImageResource(R.drawable.ic_save_plist);
                }else {
                	holder.icon.setImageResource(R.drawable.icon_right);
                }
            return convertView;
         }//getView
             
		@Override
		public boolean isEnabled(int position) { 
			String section = sectionOfposition[position]; 
			return true; 
		}
     }

     public static class ViewHolder {
         TextView textView;
         TextView textInfo;
         TextView textBook;
         ImageView icon;
     }
}

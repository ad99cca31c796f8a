/*
 * Shows the chapters of one book as a list and opens the player for the chosen row. onCreate
 * parses the property-list XML passed in the intent into rootArray and the title array; onStart
 * must run after it, because it reads the FIELDS table through getConfig and then builds the
 * adapter from those titles. getConfig sets the saved row and the cache directory, which getView
 * uses to highlight one row and to show a saved-file icon. A row click either shows the purchase
 * dialog or saves the playback state to FIELDS and starts the player.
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

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class a04menu extends ListActivity {
	
	/**
	 * These three statics are overwritten from the intent extras on every onCreate, so all
	 * instances share the values from the latest launch.
	 */
	private static String PlayBookSTR = "";
	private static String plistXML = null;
	private static String TitleSTR = null;
	/**
	 * unusePOSITION means no row is saved for this book. onStart only scrolls when the value is
	 * below it.
	 */
	private int a04position = unusePOSITION;
	/**
	 * Directory searched for cached audio files in getView; replaced by the store_extsd_path row
	 * whenever getConfig finds one.
	 */
	private static String store_extsd_path = "0";
	private static final int unusePOSITION = 9999;
		
    /**
     * Each element is itself an NSArray: index 0 holds the row title and index 1 the audio link,
     * and the first four characters of each are cut off before use.
     */
    private NSArray rootArray = null;
    private String[] TitleOfArray = null;

    private  DBOpenHelper helper = null;
    private SQLiteDatabase db = null;
    private static final String dbDBNAME = "b02config.db";
    private static final int dbVERSION = 1;
    
    /**
     * Only the value 1 lets a row click open the player; any other value shows the purchase
     * dialog.
     */
    private int isPayAct = 0;
    
    public static boolean isScreenOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation 
		== Configuration.ORIENTATION_PORTRAIT;
	}

    /**
     * True for the large and the xlarge size classes, because the masked size is compared with >=
     * against SCREENLAYOUT_SIZE_LARGE.
     */
    public static boolean isTablet(Context c) {
    	return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("-------- a04menu onCreate --------");
		
		Bundle bundle = getIntent().getExtras();
		// All three extras are needed: a missing plistXML fails the parse below, and TitleSTR must
		// have at least four characters for substring(4).
		plistXML = bundle.getString("plistXML");
		TitleSTR = bundle.getString("TitleSTR");
		PlayBookSTR = bundle.getString("PlayBookSTR");
		System.out.println("PlayBookSTR: "+PlayBookSTR);
		// A custom title has to be requested before setContentView; setFeatureInt then installs
		// its layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.a04menu);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		TextView titleText = (TextView) findViewById(R.id.title_txt);
		titleText.setText(getText(R.string.app_name) +" - "+ TitleSTR.substring(4) );
		
	    helper = new DBOpenHelper(a04menu.this, dbDBNAME, null, dbVERSION);
	    
	    //##### 解析 plistXML
		try {
			// A parse failure is only printed, so rootArray stays null and reading its length on
			// the next line throws.
			rootArray = (NSArray) PropertyListParser.parse(plistXML.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		int MAX_Index = rootArray.getArray().length;
		NSArray oa = null;

		TitleOfArray = new String[MAX_Index];
		// ----- 先解析品名
		for (int i = 0; i < MAX_Index; i++) {
			oa = (NSArray) rootArray.objectAtIndex(i);
			TitleOfArray[i] = oa.objectAtIndex(0).toString();
		}
		
		ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1);
		ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2);
		ImageButton btn_OptionsMenu = (ImageButton) findViewById(R.id.btn_OptionsMenu);
		// Both branches hide the two images and show the options button, so the screen looks the
		// same at every size.
		if (isTablet(getApplicationContext())){ 
		   // this is a tablet.
			show_menu1.setVisibility(View.GONE);
			show_menu2.setVisibility(View.GONE);
			btn_OptionsMenu.setVisibility(View.VISIBLE);
			
	    } else {
			// this is a phone.
	    	show_menu1.setVisibility(View.GONE);
			show_menu2.setVisibility(View.GONE);
			btn_OptionsMenu.setVisibility(View.VISIBLE);
	    }	
	}

	@Override
	public void openOptionsMenu() {
		invalidateOptionsMenu();
		Configuration config = getResources().getConfiguration();
		// On xlarge screens the size class is set to large only while super.openOptionsMenu() runs
		// and is then put back; invalidateOptionsMenu() first makes the menu rebuild.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
		
	}
	
	public void onClickShowMenu1(View v){
		Intent intent = new Intent();
		intent.setClass(a04menu.this, a04book.class);
		
		startActivity(intent);
	}
	
	public void onClickShowMenu2(View v){
		Intent intent = new Intent();
		intent.setClass(a04menu.this, b02config.class);
		
		startActivity(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void btn_OptionsMenu(View v){
		openOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the values onOptionsItemSelected switches on, so they must stay in
		// step.
		menu.add(0, 0, 0, getText(R.string.menu017)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
			intent.setClass(a04menu.this, a04book.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(a04menu.this, b02config.class);		
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/** --- 當螢幕「回復」時會被執行 --- */
    @Override
    protected void onStart() {
	     super.onStart();
	    	
	     getConfig();

		 // The adapter is rebuilt on every start, so the highlight and the cache icons follow the
		 // latest saved row and directory.
		 setListAdapter(new MyCustomAdapter(this,  R.layout.row01a,  TitleOfArray));
         // The value 9999 means no row is stored. Otherwise the list scrolls to one row above the
         // saved row, so a saved 5 selects row 4; a saved 0 selects row 0, which avoids -1.
         if (a04position < unusePOSITION){
        	 if (a04position > 0){
        		 setSelection(a04position-1);
        	 } else {
        		 setSelection(a04position);
        	 }
         }
	}
    
	private void buy_conf(){
		AlertDialog.Builder ad = new AlertDialog.Builder(a04menu.this);
		
		ad.setTitle(getString(R.string.buy_title));
		ad.setMessage(getString(R.string.buy_prompt))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.buy_yes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				Intent intent = new Intent(a04menu.this, G01buy.class);
				startActivity(intent);
			}
		})
		.setNegativeButton(getString(R.string.buy_next), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
			
		});
		AlertDialog about = ad.create();
		about.show();				
	}
	
	public void getConfig(){
		// The ? is bound to "a04position_" plus the book key, so one query reads the per-book row
		// and the three shared keys together.
		String fieldsStr = "( ? , 'isPayAct' ,  'store_extsd_path' , 'var_FONT_SIZE'  )";
		String sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN " + fieldsStr;
		
		db = helper.getWritableDatabase();		
		// If the database is not open, every field keeps its earlier value.
		if (db.isOpen()==true){
			Cursor cursor = db.rawQuery(sql, new String[] { "a04position_"+ PlayBookSTR });
			while (cursor.moveToNext()) {
				// 取得欄位的索引值
				int nameColumn = cursor.getColumnIndex("FIELD_NAME");
				int dataColumn = cursor.getColumnIndex("FIELD_DATA");
				String FIELD_NAME_data = cursor.getString(nameColumn);
				String FIELD_DATA_data = cursor.getString(dataColumn);

				if (FIELD_NAME_data.equals("a04position_"+ PlayBookSTR)){
					// Integer.parseInt throws NumberFormatException if the stored text is not a
					// number.
					a04position = Integer.parseInt(FIELD_DATA_data); 
					System.out.println("getConfig (a02) a04position: "+ FIELD_DATA_data);
				}
				if (FIELD_NAME_data.equals("isPayAct")){
					isPayAct = Integer.parseInt(FIELD_DATA_data);
				}
				if (FIELD_NAME_data.equals("store_extsd_path")){
					store_extsd_path = FIELD_DATA_data;
				}
				if (FIELD_NAME_data.equals("var_FONT_SIZE")){
					// font size is read but not used here
				}
		
			}
			cursor.close();
			db.close();
		}else
			System.out.println("讀取失敗，getConfig");			
		
	}
	
	
	private void resetCOUNTER(){
		//##### DB实例化
		db = helper.getWritableDatabase();
		db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'counter' ,  '0' )");
	    db.close();		
		System.out.println("resetCOUNTER(): INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'counter' ,  '0' )");
	}
	
	@Override
	protected void onListItemClick(
	    ListView parent, 
	    View v, 
	    int position, 
	    long id){
		
			// Config is re-read only while the flag is not 1, so a purchase stored after onStart
			// is seen before the check below.
			if (isPayAct!=1) getConfig();
			if (isPayAct!=1){				
				buy_conf();
			} else {				
						String fileName = getString(R.string.a01toa02_plist);
						try {
						   // Overwrites the private file named by the string resource with the
						   // whole plist; a write error is only printed and the player still
						   // starts.
						   OutputStream a04book_plistFile = openFileOutput(fileName, MODE_PRIVATE);
						   a04book_plistFile.write(plistXML.getBytes());
						   a04book_plistFile.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						
						//##### DB实例化
						db = helper.getWritableDatabase();
						db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  ? )", new Object[] { TitleSTR });
						System.out.println("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  '"+ TitleSTR +"' )");
						// The stored PlayIndexID is the bare row position, while the intent below
						// adds 900: row 3 is stored as "3" and sent as 903.
						db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '"+ String.valueOf(position) +"' )");
						System.out.println("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '"+ String.valueOf(position) +"' )");
						
						String DBselectStr = "a04position_"+ PlayBookSTR;
						String execSql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( '"+DBselectStr+"' ,  '"+ String.valueOf(position) +"' )";
						// Saves the clicked row under the per-book key, which the next getConfig
						// reads back to restore the highlight and scroll.
						db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? ,  ? )", new Object[] { DBselectStr, String.valueOf(position) });
						System.out.println("保存頁面點選記錄:" + execSql);
						db.close();

						resetCOUNTER();
						// The playback service is stopped before the player activity starts.
						stopService(new Intent(a04menu.this, b05PlayService.class));
						
						System.out.println("-------- PlayBookSTR --------"+PlayBookSTR);
						Intent intent = new Intent();
						intent.setClass(a04menu.this, b03player.class);
						
						
						Bundle bundle = new Bundle();
						bundle.putString("PlayBookSTR", PlayBookSTR);
						bundle.putInt("PlayIndexID", 900+position);
						
						intent.putExtras(bundle);						
						startActivity(intent);
			}
	}
	
	// 建立自訂 adapter，擴充 ArrayAdapter。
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
				ViewHolder holder;
				
				if (convertView == null) {
                    // This a newView we inflate the new layout
                    LayoutInflater inflater = getLayoutInflater();
                    convertView = inflater.inflate(R.layout.row01a, parent, false);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.weekofday);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    convertView.setTag(holder);

                } else {
                    // View was defined so we can just recycle the old one
                    holder = (ViewHolder) convertView.getTag();
                }
				
				holder.textView.setText(TitleOfArray[position].substring(4));
				// Both branches set all colors, because a recycled row would otherwise keep the
				// highlight of the row it showed before.
				if (position==a04position){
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

				// The cache file name is "Cache_" plus the MD5 of the link (after cutting four
				// characters and passing it through FixSVR2), then two fixed suffixes, inside
				// store_extsd_path.
				String a04_encAudioLink = ((NSArray)rootArray.objectAtIndex(position)).objectAtIndex(1).toString().substring(4);
				
				a04_encAudioLink = DCSTools.FixSVR2(a04_encAudioLink);
				
				// <Build MD5>	
				String new_dc4FileName = "Cache_" + DCSTools.getMD5(a04_encAudioLink.getBytes()) + DCSTools.subZencName + DCSTools.subNencCase;
				File a04_tempfile = new File(store_extsd_path, new_dc4FileName);
				System.out.println("a04_encAudioLink "+ a04_encAudioLink);
				System.out.println("a04_tempfile     "+ a04_tempfile);
				
				// show the saved icon when the cached file exists
				if ( a04_tempfile.exists() )
				{
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(R.drawable.ic_save_plist);
				}
				else
				{
					holder.icon.setVisibility(View.INVISIBLE);
				}
                
				return convertView;
			}
		}

		
		// To avoid calling findViewById everytime the list is scrolled,
		// we can save the views as we get them in a ViewHolder.
		public static class ViewHolder {
            TextView textView ;
            ImageView icon;
        }
	
		
	/**
	 * Reads the stream to its end in 1024-byte chunks, closes both streams, and decodes the bytes
	 * with the platform default charset.
	 */
	public String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			int len = in.read(buffer);
			if (len < 0) {
				break;
			}
			bos.write(buffer, 0, len);
		}
		byte[] inbyte = bos.toByteArray();
		bos.close();
		in.close();
		return new String(inbyte);
	}
			

}

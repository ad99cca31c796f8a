/*
 * Drives the home screen of an audio catalogue app: it lays out scaled section icons, reorders the
 * book grid by a time-of-day spinner, and opens a section's menu when an icon is tapped. Settings
 * live in a FIELDS name/value table reached through DBOpenHelper; getConfig loads them into
 * fields, while the click handlers, DATE_verification and the spinner listener write them back. A
 * section tap either restores a cached plist when offline or starts download_AsyncTask, whose
 * doInBackground calls the section's *_plist builder and whose onPostExecute calls the matching
 * *_next method to open the player or menu screen. Paid book buttons check isPayAct and send
 * unpaid users through buy_conf. menuIS_GET links fetch and *_next: at 0 the *_next method falls
 * back to a bundled asset plist.
 */
package tw.org.miroria.audioclouddrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose onStart reloads configuration and licence state every time the screen returns, so
 * values changed on other screens reach the click handlers here.
 */
public class MainActivity extends Activity {

    /**
     * Default shared preferences; used only to read the licensDate entry in DATE_verification.
     */
    private SharedPreferences prefs;
    /**
     * Last non-empty property-list dictionary parsed by getRemoteSVRS; a reply with no keys leaves
     * the previous value in place.
     */
    private NSDictionary rootDict=null;  //根Dictionary

    /**
     * Stamp of the last hymn menu download, built as getToday(0) + "_" + store_extsd_path;
     * btn_hymns10 compares it with the current stamp to decide whether the network may be skipped.
     */
    private String hymnsday="";
    /**
     * Spinner position 0 to 4; the btn_aXXcx methods switch on it so a tap opens the book that
     * onItemSelected placed on that icon for the same position.
     */
    private int DYspinner_ini=0;

	
	private static final int unusePOSITION = 9999;
	/**
	 * Week offset loaded from FIELDS; btn_morrevival passes it to getToday so the requested date
	 * lies that many weeks before today.
	 */
	private int    store_WEEKS = 0;
	
 	 /**
 	  * Flag text "1" or "0", toggled by btn_save and mirrored by the save button image; static, so
 	  * every instance of this activity shares it.
 	  */
 	 private static String saveToSDCard="0";
	 /**
	  * Directory for the external database, or "0" when none is set; it is also part of the
	  * hymnsday stamp, so changing the path makes the next hymn tap go back to the network.
	  */
	 private static String store_extsd_path="0";
	 /**
	  * 1 while the licence is current, otherwise 0; DATE_verification computes it and getConfig
	  * reloads it, and it gates every btn_aXX book button.
	  */
	 private int isPayAct=0;

	 
	
	 /**
	  * Configuration database opened through DBhelper; every FIELDS read and write in this class
	  * goes through it.
	  */
	 private static final String dbDBNAME="b02config.db";
	 private static final int    dbVERSION=1;	                 
	 private DBOpenHelper DBhelper=null;
	 /**
	  * Helper for user_info.db under store_extsd_path, created in onCreate only when that
	  * directory reports writable; when non-null it replaces DBhelper for all plist cache reads
	  * and writes.
	  */
	 private DBOpenHelper DBhelper_EXT=null;

     /**
      * Shared handle: each method assigns a fresh writable database from DBhelper and closes it
      * when finished, so no method may assume it is still open from an earlier call.
      */
     private SQLiteDatabase db=null;

	 /**
	  * Screen width in pixels, taken once in onCreate and reused when the spinner listener redraws
	  * the grid icons.
	  */
	 private int sp_width=0;
	 /**
	  * Icons per row in the book grid: 3 in portrait, 4 in landscape; set before the first FixIcon
	  * call that uses it.
	  */
	 private int iconColumns=0;

	 /**
	  * Invisible web view loaded in onStart; isFirst counts onStart calls so only later starts
	  * trigger a reload.
	  */
	 private WebView HiddenWebView = null;
	 private int isFirst=0;
	 private ImageButton btn_save=null;
	 
	 /**
	  * Both hold yyyyMMdd as eight-digit integers, so plain integer comparison orders them like
	  * calendar days; DateLIMIT is 0 when no licence date is stored or it cannot be parsed.
	  */
	 private int    DateLIMIT=0;
	 private int    DateTODAY=0;
	    
	    private static String date_audiobible; 
        /**
         * Source codes sent as the third string parameter to download_AsyncTask; doInBackground
         * and onPostExecute both switch on them to pick the section's builder and next step, so
         * the values must stay distinct.
         */
        private static final int int_btn_audiobible=1;
        private static final int int_btn_hymns10=2;
        private static final int int_btn_lifestudy=3;
        private static final int int_btn_morrevival=4;
        private static final int int_btn_Group=5;

        /**
         * 1 once a menu plist is already in place from the network or the cache; 0 tells the
         * *_next methods to copy the bundled asset first. Each section click sets it to 0 before
         * deciding.
         */
        private int menuIS_GET=0;
        /**
         * The single menu download in flight; each section click cancels the previous one first,
         * and a cancelled AsyncTask never reaches onPostExecute, so only the newest tap opens a
         * screen.
         */
        private download_AsyncTask download_Asy=null;
                            
        /**
         * Recomputes isPayAct from the licensDate preference and stores it in FIELDS. The limit is
         * one year after the stored date, compared as yyyyMMdd integers with today; a missing
         * preference, an unparsable date or a limit earlier than today gives 0, otherwise 1. When
         * DCSTools.inDEVedit is set the result is forced to 1 regardless.
         */
        public void DATE_verification()
        {
           prefs = PreferenceManager.getDefaultSharedPreferences(this);  
           String DateSTR = prefs.getString("licensDate", "NULL");
   	       String strSQL = "";
   	       DateLIMIT=0; 
           if( ! DateSTR.equals("NULL") )
           {
        	    
               try
               {
               	 Log.v("ola_log",DateSTR);
               	 
            	 // Fixed offsets 0–4, 5–7 and 8–10 expect the year first and month and day after
            	 // one separator each; a string shorter than ten characters makes substring throw,
            	 // the catch leaves DateLIMIT at 0 and the licence counts as expired.
            	 String Y = String.format("%s",DateSTR.toString().substring(0,4));
                 String M = String.format("%s",DateSTR.toString().substring(5,7));
                 String D = String.format("%s",DateSTR.toString().substring(8,10));
                 // Raising only the year and appending month and day keeps the eight-digit shape
                 // for four-digit years, so the result stays directly comparable with DateTODAY.
                 DateLIMIT = Integer.parseInt(String.format("%d%s%s", Integer.parseInt(Y)+1,M,D ));
                   
                 Log.v("ola_log",String.format("有效期限  %d",DateLIMIT));
               }
               catch(Exception e)
               {        
                   e.printStackTrace();
               }
           }
               
           
           SimpleDateFormat formatter2   =   new   SimpleDateFormat   ("yyyyMMdd");   
           Date   curDate   =   new   Date(System.currentTimeMillis());
           DateSTR = formatter2.format(curDate);
 	       System.out.println(String.format("今天日期  %s", DateSTR));
 	       
           DateTODAY = Integer.parseInt(String.format("%s",DateSTR));
           
           // The limit day itself is still valid because only DateLIMIT < DateTODAY expires; the
           // DateLIMIT == 0 test covers the missing and unparsable cases.
           if(DateLIMIT==0 || DateLIMIT<DateTODAY )
           {
              Log.v("ola_log","未註冊，過期"); 
        	  DateSTR="0";     	   
           }  
           else
           {
               Log.v("ola_log","有效註冊期間"); 
               DateSTR="1";
           }

           if(DCSTools.inDEVedit)
          	 DateSTR="1";
           
           // Stored as the text '0' or '1'; getConfig reads it back with Integer.parseInt, so only
           // numeric text may ever be written for this name.
           strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'isPayAct' ,  '"+ DateSTR  +"' )";
           db=DBhelper.getWritableDatabase();
           db.execSQL(strSQL);
           db.close();
           // Updates the field directly so callers see the new state without calling getConfig
           // again.
           isPayAct=Integer.parseInt(DateSTR);
           System.out.println("保存播放模式:"+strSQL); 
  
        }
        
        
        
        public static boolean isScreenOrientationPortrait(Context context)
        {
        	  // True only for portrait; any other orientation value, including undefined, counts
        	  // as not portrait.
        	  return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;   
        	  
        	}
        
        public static boolean isTablet(Context context) {
        	// Keeps only the size bits of screenLayout and treats LARGE and anything above it as a
        	// tablet size.
        	return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        	}
        
        
        
        
    	/**
    	 * Builds the home screen in a fixed order: window feature, layout, title bar, database
    	 * helper, spinner and icons, initial spinner position, configuration, optional external
    	 * database, menu button. DBhelper must exist before the spinner listener and getConfig
    	 * run, because both open it.
    	 */
    	@Override
    	protected void onCreate(Bundle savedInstanceState) 
    	{

		    super.onCreate(savedInstanceState);		    
		    System.out.println("HOUR:"+"11" );
		    
	        
	      	// A custom title has to be requested before setContentView; Android refuses window
	      	// feature requests once content has been added.
	      	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

	      	// Layout and grid column count follow the orientation at creation time: portrait uses
	      	// the vertical layout with 3 columns, anything else the horizontal one with 4.
	      	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	            setContentView(R.layout.activity_main_v); 
	            iconColumns=3; 
	      	} else {
	      		
	            setContentView(R.layout.activity_main_h);
	            iconColumns=4;
	      	}		    
	    
	  	  // The custom title layout can only be applied after setContentView, and only because the
	  	  // feature was requested above.
	  	  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_pay); 

          
          btn_save=(ImageButton)findViewById(R.id.btn_save);
          // Created before any FIELDS access, including the listener callbacks that the spinner
          // selection below will trigger.
          DBhelper = new DBOpenHelper(this, dbDBNAME,null ,dbVERSION );

/*************** 選項列 *****************************************/

	        Spinner spinner_date = (Spinner)findViewById(R.id.spinner_date);
	        
	        // Five spinner entries; their positions 0–4 become DYspinner_ini and are matched by
	        // onItemSelected and by every btn_aXXcx switch.
	        ArrayAdapter<String> aa_date = new ArrayAdapter<String>(this , R.layout.myspinner,
                    new String[] { getString(R.string.part01), getString(R.string.part02),getString(R.string.part03),getString(R.string.part04),getString(R.string.part05) }
                    );
	        aa_date.setDropDownViewResource(R.layout.myspinner);
	        spinner_date.setAdapter(aa_date); 

	         
        	// Pixel width drives icon scaling; for example a 1080-pixel width with 3 columns gives
        	// each grid icon 360 pixels.
        	final DisplayMetrics dm = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(dm);
        	sp_width=dm.widthPixels;

        	
        	// The four top section icons always use four columns whatever the orientation, while
        	// the book grid below uses iconColumns.
        	FixIcon(sp_width ,4 ,R.id.btn_audiobible,R.drawable.c0abible);
            FixIcon(sp_width ,4 ,R.id.btn_hymns,R.drawable.c0bhymns);
            FixIcon(sp_width ,4 ,R.id.btn_lifestudy,R.drawable.c0clife);
            FixIcon(sp_width ,4 ,R.id.btn_morrevival,R.drawable.c0dmorn);
            FixIcon(sp_width ,iconColumns ,R.id.btn_a11,R.drawable.c01qanda);
            FixIcon(sp_width ,iconColumns ,R.id.btn_a12,R.drawable.c10gospel);
            FixIcon(sp_width ,iconColumns ,R.id.btn_a13,R.drawable.c05begin);
            FixIcon(sp_width ,iconColumns ,R.id.btn_a21,R.drawable.c06care);
            FixIcon(sp_width ,iconColumns ,R.id.btn_a22,R.drawable.c02study);
            FixIcon(sp_width ,iconColumns ,R.id.btn_a23,R.drawable.c07life);
            FixIcon(sp_width ,iconColumns ,R.id.btn_a31,R.drawable.c09child);
            FixIcon(sp_width ,iconColumns ,R.id.btn_a32,R.drawable.c03service);
            FixIcon(sp_width ,iconColumns ,R.id.btn_a33,R.drawable.c04rsg);
            FixIcon(sp_width ,iconColumns ,R.id.btn_a41,R.drawable.c08study);

            FixIcon(sp_width ,iconColumns ,R.id.btn_facebook,R.drawable.c98face);
            FixIcon(sp_width ,iconColumns ,R.id.btn_about,R.drawable.c99about);
            
        	 
        	// Each selection stores the position in FIELDS, updates DYspinner_ini and redraws the
        	// ten grid buttons in the order for that part of the day. The order here must match
        	// the URLs picked in the btn_aXXcx methods, or a button would show one book's icon and
        	// open another.
        	spinner_date.setOnItemSelectedListener(
        			new AdapterView.OnItemSelectedListener() {
               
            	    @Override
            	    public void onItemSelected(AdapterView<?> adapter,  View view, int position, long id) {
            		  
               		 // Written before DYspinner_ini changes, so the stored and in-memory positions
               		 // agree after every selection.
               		 String strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'DYspinner_ini' ,  '"+Integer.toString(position) +"' )";
               	     db=DBhelper.getWritableDatabase();                      
               	     db.execSQL(strSQL);
               	     db.close();
               	     
               	     DYspinner_ini=position;
               	     System.out.println(String.format("DYspinner_ini %d",DYspinner_ini));
                     
               	  switch (position) 
                  {
                	  
                     
			   	      // Example: at position 0 btn_a12 shows c10gospel, and btn_a12cx opens the
			   	      // gospel list for the same position.
			   	      case 0:
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a11,R.drawable.c01qanda);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a12,R.drawable.c10gospel);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a13,R.drawable.c05begin);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a21,R.drawable.c06care);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a22,R.drawable.c02study);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a23,R.drawable.c07life);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a31,R.drawable.c09child);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a32,R.drawable.c03service);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a33,R.drawable.c04rsg);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a41,R.drawable.c08study);
			   	    	break;
                     
			   	      // Positions 1 and 2 share one layout and 3 and 4 another; the btn_aXXcx
			   	      // switches group the positions the same way.
			   	      case 1:
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a11,R.drawable.c01qanda);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a12,R.drawable.c10gospel);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a13,R.drawable.c05begin);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a21,R.drawable.c03service);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a22,R.drawable.c04rsg);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a23,R.drawable.c09child);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a31,R.drawable.c08study);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a32,R.drawable.c06care);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a33,R.drawable.c02study);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a41,R.drawable.c07life);
			   			
	             	  break;
	             	  
			   	      case 2:
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a11,R.drawable.c01qanda);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a12,R.drawable.c10gospel);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a13,R.drawable.c05begin);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a21,R.drawable.c03service);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a22,R.drawable.c04rsg);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a23,R.drawable.c09child);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a31,R.drawable.c08study);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a32,R.drawable.c06care);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a33,R.drawable.c02study);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a41,R.drawable.c07life);
			   		  break;
	             	  
			   	      case 3:
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a11,R.drawable.c01qanda);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a12,R.drawable.c05begin);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a13,R.drawable.c06care);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a21,R.drawable.c02study);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a22,R.drawable.c07life);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a23,R.drawable.c03service);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a31,R.drawable.c08study);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a32,R.drawable.c10gospel);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a33,R.drawable.c09child);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a41,R.drawable.c04rsg);
			   		break;
	             	  
			   	      case 4:
		              // default shares position 4's layout, so even an out-of-range position
		              // leaves every grid button with an image.
		              default:
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a11,R.drawable.c01qanda);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a12,R.drawable.c05begin);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a13,R.drawable.c06care);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a21,R.drawable.c02study);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a22,R.drawable.c07life);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a23,R.drawable.c03service);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a31,R.drawable.c08study);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a32,R.drawable.c10gospel);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a33,R.drawable.c09child);
			   			FixIcon(sp_width ,iconColumns ,R.id.btn_a41,R.drawable.c04rsg);
			   			
                  }
            
                   
            	    }

            	    @Override
            	    public void onNothingSelected(AdapterView<?> view) {
            	    }
            	});
        	
           
        	
        	
           // Picks the starting spinner position from the clock as an HHmm integer: 0–500 gives 4,
           // 501–800 gives 0, 801–1200 gives 1, 1201–1800 gives 2, later gives 3. For example
           // 07:30 reads as 730 and selects 0. The listener is already attached, so this choice is
           // also stored and the icons rearranged.
           String timeSTR= new SimpleDateFormat("HHmm").format(new Date(System.currentTimeMillis() ));

	       System.out.println(String.format("System Time %s", timeSTR));

	       int timeHHmm = Integer.parseInt(timeSTR);
	       if(timeHHmm >=0 && timeHHmm <501)
	    	   spinner_date.setSelection(4);
	       if(timeHHmm >500 && timeHHmm <801)
	    	   spinner_date.setSelection(0);
	       
	       if(timeHHmm >800 && timeHHmm <1201)
	    	   spinner_date.setSelection(1);
	       
	       if(timeHHmm >1200 && timeHHmm <1801)
	    	   spinner_date.setSelection(2);
	       
	       if(timeHHmm >1800)
	    	   spinner_date.setSelection(3);
	       
	       // Loads store_extsd_path and the other fields before the external database check below;
	       // without it the path would still be the static default or whatever an earlier instance
	       // left behind.
	       getConfig();
	       
           // "0" means no external path; otherwise user_info.db is opened there through
           // DBhelper_EXT, but only if the directory reports writable. When it does not,
           // DBhelper_EXT stays null and all caching stays in the main database.
           if( ! store_extsd_path.equals("0"))
           {
  		 	  
        	  File f = new File(store_extsd_path);
  		 	  
  		 	  if(f.canWrite())
  		 	  {
    		 	  f.mkdirs();     		 	  
      		 	  String DBPath = store_extsd_path + "/"+ "user_info.db";

      		 	  DBhelper_EXT =  new DBOpenHelper(this, DBPath, null ,dbVERSION );
  		 	  }
		 	  
           }
           
           // Both branches below hide the three shortcut images and show the options-menu button,
           // so the screen looks the same on phones and tablets.
           ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1);
           ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2);
           ImageView show_menu3= (ImageView) findViewById(R.id.show_menu3);

           ImageButton btn_OptionsMenu=(ImageButton)findViewById(R.id.btn_OptionsMenu);

	      //是否平板裝置
           if(isTablet(getApplicationContext()))
	       {
              show_menu1.setVisibility(View.GONE);
              show_menu2.setVisibility(View.GONE);
              show_menu3.setVisibility(View.GONE);
              btn_OptionsMenu.setVisibility(View.VISIBLE);
          }
          else
          {
              show_menu1.setVisibility(View.GONE);
              show_menu2.setVisibility(View.GONE);
              show_menu3.setVisibility(View.GONE);
        	  btn_OptionsMenu.setVisibility(View.VISIBLE);
          }
           
	 }

    @Override  
    public void openOptionsMenu() {  
        invalidateOptionsMenu();
        
        Configuration config = getResources().getConfiguration();  
        if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)  > Configuration.SCREENLAYOUT_SIZE_LARGE){  
        	  
        	
            int originalScreenLayout = config.screenLayout;  
            // Assigns the whole screenLayout value, not just the size bits; the saved original
            // brings every bit back after the call.
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;  
            super.openOptionsMenu();  
            config.screenLayout = originalScreenLayout;  
            
        }else{  
            super.openOptionsMenu();  
        }          
    }  
    
    /**
     * The three onClickShowMenu handlers repeat options menu items 0, 1 and 2: bookmarks screen,
     * reset dialog and settings screen.
     */
    public void onClickShowMenu1(View v) 
    {  
        Intent intent = new Intent();
        intent.setClass(this, a04book.class);
        startActivity(intent) ; 
   }
 
    public void onClickShowMenu2(View v) 
    {  
    	 ShowRESET(this);	
    }
    
    public void onClickShowMenu3(View v) 
    {  
       Intent intent = new Intent();
       intent.setClass(this, b02config.class);
       startActivity(intent) ; 
    }
   
    //WRITE_EXTERNAL_STORAGE
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
	     // Handles only request code 1. After a grant it writes a device identifier to
	     // miroria/androidid.txt under the app's data directory unless that file already exists;
	     // after a refusal it shows a toast and writes nothing.
	     File dir;
		  switch (requestCode) 
		  {
		    case 1: 
	            if (ActivityCompat.checkSelfPermission(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
	            {
	                   dir = new File("/data/data/tw.org.miroria.audioclouddrm" +File.separator +"miroria"+File.separator+ "androidid.txt");
	                   if(dir.exists())  
	                   {
	                           Log.d("Application", "The file"+dir.getName()+" exists!");	                           
	                   }
	                   else
	                   {
	                          Log.d("Application", "The file no longer exists!");	                          

	                  	      // Left-pads ANDROID_ID with fifteen zeros, then keeps the fifteen
	                  	      // characters that end just before the last one. A 16-character ID
	                  	      // gives a 31-character string and substring(15, 30), the ID without
	                  	      // its final character; a 10-character ID gives six zeros followed by
	                  	      // its first nine characters.
	                  	      String android_id_STR = "000000000000000"+ Secure.getString(getContentResolver(),Secure.ANDROID_ID); 
	                 	      int iBegin= android_id_STR.length();
	                 	      android_id_STR = android_id_STR.substring(iBegin-16,iBegin-1);
	                 	      writeToFile(this,"androidid.txt",android_id_STR);
	                   }
	            }
	            else
		     	{
		     		Toast.makeText(getApplicationContext()," 需要同意以使用完整功能。 ",Toast.LENGTH_LONG).show();

		     	}
		 	
	
		    	break;
		   
		  }
		  
    }

    public void writeToFile(Context context,String OutputFile, String data)
    {
        // Writes data as the whole content of OutputFile inside the miroria folder, creating that
        // folder first if it is missing. Any IOException, including a folder that still cannot be
        // created, is logged and swallowed, so callers get no sign of failure.
        File dirs = new File("/data/data/tw.org.miroria.audioclouddrm" +File.separator + "miroria");              
        if (!dirs.isDirectory())
        	dirs.mkdir() ;

        try 
        {

            if (!dirs.isDirectory()) 
                throw new IOException("Unable to create directory myFolder. SD card mounted?");
 
            File gpxfile = new File(dirs, OutputFile);
            Writer writer = new BufferedWriter(new FileWriter(gpxfile));
            writer.write(data);	            
            writer.close();

        } 
	    catch (IOException e) 
        {
            Log.w("write log", e.getMessage(), e);

        }
    }

    
  public void btn_save(View v) 
  {
    getConfig();
    if(saveToSDCard.equals("0"))
    {
     	saveToSDCard="1";
     	btn_save.setImageResource(R.drawable.btn_save_on);
   	
    }
    else
    {
    	saveToSDCard="0";  
    	btn_save.setImageResource(R.drawable.btn_save_off);
    }
    
    String strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'saveToSDCard' ,  '"+ saveToSDCard  +"' )";
    db=DBhelper.getWritableDatabase();
    db.execSQL(strSQL);      
    db.close();
   
         
  }  
  
  
	public void FixIcon(int screenWidth ,int columns,int ViewID,int drawableID )
	{
		
		
        Bitmap icon = BitmapFactory.decodeResource(getResources(), drawableID);

        int orgWidth = icon.getWidth();
        int orgHeight = icon.getHeight();
        float scaleWidth=0.0f;
        
        scaleWidth = ((float) screenWidth / columns) / orgWidth;
        Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleWidth);
	    
	    // The final true asks for filtering while scaling, which smooths enlarged icons.
	    Bitmap	bmpTran =  Bitmap.createBitmap(icon, 0, 0, orgWidth, orgHeight, matrix, true);	
		
	    ImageButton b;
	    
	    b = (ImageButton)findViewById(ViewID);
	    b.setImageBitmap(bmpTran);

		
	}	
   
  
  public void btn_OptionsMenu(View v) 
  {
      openOptionsMenu();    
  } 
    
    
    
    
    
    /**
     * Item ids 0, 1 and 2 are the values onOptionsItemSelected switches on; changing one side
     * needs the same change on the other.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    { 
        menu.add(0, 0, 0, getText(R.string.menu017)).setIcon(android.R.drawable.ic_menu_info_details); 
        menu.add(0, 1, 1, getText(R.string.str_ResetREG)).setIcon(R.drawable.ic_unlock); 
        menu.add(0, 2, 2, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences); 
 
        return super.onCreateOptionsMenu(menu); 
    } 
 
    
    /**
     * Same destination as options menu item 0.
     */
    public void btn_bookmark(View c)
    {
        Intent intent = new Intent();
        intent.setClass(this, a04book.class);
        startActivity(intent) ; 

    }
   
    
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) 
    { 
        Intent intent = new Intent();
    	
        // Ids other than 0–2 do nothing here; every id, handled or not, is still passed on to the
        // superclass through the return value.
        switch(item.getItemId()) 
        { 
            case 0: 
                
                intent.setClass(this, a04book.class);
                startActivity(intent) ; 

                break; 
                
                
            case 1:  
                      
                 ShowRESET(this);	

                 break; 
                 
                 
            case 2: 
                intent.setClass(this, b02config.class);
                startActivity(intent) ; 

                break;    
        } 
 
        return super.onOptionsItemSelected(item); 
    } 
    
    
    
    
    
    /**
     * Confirmation dialog: the positive button opens G01buy_rst, the neutral button only dismisses
     * it.
     */
    public void ShowRESET(Context context){   

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);  
        builder.setTitle("提示");//设置对话框标题  
        builder.setMessage("進行序號重設作業");  
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,G01buy_rst.class);
				startActivity(intent);
				
			}
		});  
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        builder.show();//显示对话框  
    }  
      
    
    
    
    
    /**
     * True only when an active network exists and reports both connected and available; no active
     * network gives false.
     */
    private boolean checkConnectivity()
    {
        ConnectivityManager connectivity = (ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null)
        {
            if (info.isConnected() && info.isAvailable())
            {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Non-cancelable purchase prompt. The positive button opens G01buy; the negative button,
     * labelled buy_next for SWID 99 and buy_priview otherwise, runs the btn_aXXcx method for SWID
     * 11 to 41, so an unpaid user can still open that book. SWID 99 matches no case, so from
     * btn_pay the negative button only closes the dialog.
     */
    private void buy_conf(final int SWID)
    {
        final AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(getString(R.string.buy_title));
        String priviewSTR="";
        
        if(SWID==99)
        	priviewSTR=getString(R.string.buy_next);
        else
        	priviewSTR=getString(R.string.buy_priview);
            
        alertDlg.setMessage(getString(R.string.buy_prompt)).setCancelable(false)
                .setPositiveButton(getString(R.string.buy_yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)              	
                {
                    dialog.cancel();
                       	
                	Intent intent = new Intent(MainActivity.this, G01buy.class);
                    startActivity(intent);
                	
                    
                }
            })
                .setNegativeButton(priviewSTR , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        switch(SWID)
                        {
                                case 11:
                                	btn_a11cx();
                                	break;
                            	case 12:
                            		btn_a12cx();
                            		break;
                            	case 13:
                            		btn_a13cx();
                            		break;
                            		
                            	case 21:
                            		btn_a21cx();
                            		break;                           		                          
                            	case 22:
                            		btn_a22cx();
                            		break; 
                            	case 23:
                            		btn_a23cx();
                            		break; 
                            		
                            	case 31:
                            		btn_a31cx();
                            		break;                           		                          
                            	case 32:
                            		btn_a32cx();
                            		break;                           		                          
                            	case 33:
                            		btn_a33cx();
                            		break;                           		                          
                            	case 41:
                            		btn_a41cx();
                            		break;                          		                          
                                 	
                        }
                    }
                });
        AlertDialog alertDialog = alertDlg.create();
        alertDialog.show();
        
        
    }


    
    /**
     * Opens the day's section: the request URL is the base path plus the day of the year, so day
     * 45 requests base + "45", while the cache key hashes only the base, so each day's download
     * replaces the same cache row. Offline, the cached plist or the bundled 01_bible.plist is
     * placed in a01toa02_plist and the player starts at once; online, download_AsyncTask does the
     * work.
     */
    public void btn_audiobible(View v) 
    {
    	 menuIS_GET=0;
		 String urlSTR="http://audiocloud.example/phone/bibleMusic/%E6%96%B0%E7%B4%84%E8%81%96%E7%B6%93/";
         Calendar c = Calendar.getInstance();

         int iDOY= c.get(Calendar.DAY_OF_YEAR);
         urlSTR=urlSTR+String.format("%d",iDOY);
    	
    	 // The value DCSTools.getMD5 gives for the base URL bytes names this section's cache row,
    	 // the same row btn_audiobible_plist saves under.
    	 String cache_fileNameSTR = "Cache_"+DCSTools.getMD5("http://audiocloud.example/phone/bibleMusic/%E6%96%B0%E7%B4%84%E8%81%96%E7%B6%93/".getBytes())+".plist";

    	 if( ! checkConnectivity() )
    	 {
    	       try
    	       {

    	            String plist_dst=getString(R.string.a01toa02_plist);
    	            // btn_audiobible_backup returns 1 when it wrote a cached copy and 0 when none
    	            // exists; only in the 0 case is the bundled asset copied.
    	            if( btn_audiobible_backup(cache_fileNameSTR,plist_dst)==0 )
    	            {
            	        DCSTools.copyAMFile("01_bible.plist",plist_dst,getAssets(),getApplicationContext());

    	            }
    	            
    	            // Set to 1 once either source is in place, so btn_audiobible_next does not
    	            // copy the asset over it again.
    	            menuIS_GET=1;
     	            btn_audiobible_next();
         	        return;	      	 
    		
    	       }
    	       catch (IOException e) 
    	       {
    		       e.printStackTrace();
    		       // Reached only when restoring the cache throws; the toast is the whole outcome
    		       // and no screen opens.
    		       Toast.makeText(this ,getString(R.string.str_offline) ,Toast.LENGTH_SHORT).show(); 

    	       }
    	 	              
   		
    	 }
    	 else
    	 {
    	        Log.v("ola_log","670--download_AsyncTask();");

    		    // Cancelling the earlier task keeps two quick taps from both opening a screen.
    		    if(download_Asy!=null)
    		    {
    		    	download_Asy.cancel(true);
    		    	download_Asy=null;
    		    }
    			download_Asy = new download_AsyncTask();
    			// Parameters are URL, cache key, source code and title; the title is empty because
    			// btn_audiobible_next uses fixed title strings.
    			download_Asy.execute(urlSTR,cache_fileNameSTR,String.valueOf(int_btn_audiobible),"");
    			
    			
    	 }    	 
    	 
    	 
    			  
    }
    
    public void btn_audiobible_next()
     {
        
           {
    	         if(menuIS_GET==0)
    	         {
    	            //從資產取    	   
    	            String plist_dst=getString(R.string.a01toa02_plist);
    	            DCSTools.copyAMFile("01_bible.plist",plist_dst,getAssets(),getApplicationContext());
    	         }
    	       //直接進入播放        
    	        db=DBhelper.getWritableDatabase();
      	        String strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  '"+ getString(R.string.title01) +"' )";
      	        db.execSQL(strSQL);

      	        strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayBookSTR' ,  '"+ getString(R.string.title01) +"' )";
      	        db.execSQL(strSQL); 
   
      	        strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'e04TitleSTR' ,  'null' )";
      	        db.execSQL(strSQL); 
      	        System.out.println("保存頁面點選記錄:"+strSQL); 

      	        strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '"+ String.valueOf(0) +"' )";
      	        db.execSQL(strSQL); 
      	        db.close();	 

      	        Intent intent = new Intent();
      	        intent.setClass(this,b03player.class);
      	        Bundle bundle = new Bundle();
      	        bundle.putString("PlayBookSTR", getString(R.string.title01));
      	        bundle.putInt("PlayIndexID", 0);
      	        intent.putExtras(bundle);
      	        startActivity(intent) ;         
    	   
           }
     
     }
    	
    public int btn_audiobible_backup(String data_src,String plist_dst) throws IOException
    {
        System.out.println("btn_audiobible_backup--- "+ data_src);
    	
    	String RSPstring= null;
        
    	if(DBhelper_EXT!=null)
           RSPstring=DCSTools.getsPLIST(DBhelper_EXT,data_src);
    	else
    	{
    		db = DBhelper.getWritableDatabase();
    		RSPstring=DCSTools.getsPLIST(DBhelper,data_src);
    	}
    		
     
        if(RSPstring!=null)
        {
            System.out.println("this.openFileOutput--- "+ plist_dst);
    	            
    	    // MODE_PRIVATE replaces any earlier content, so the menu file holds exactly the
    	    // restored copy.
    	    OutputStream utStream1 = openFileOutput(plist_dst, MODE_PRIVATE);
    		      // 接著把看到文字全部寫到檔案後
    	    utStream1.write(RSPstring.getBytes());
    	   
    	    utStream1.close();
    	
   		    return(1);
    	
        }
      
        return(0);
         
    	
    }
    
    public boolean btn_audiobible_plist(String values, String data_src)
    {
    	System.out.println("btn_audiobible_plist");

    		String plist_dst=getString(R.string.a01toa02_plist);
            JSONObject json = null;
            NSArray rootArrayAD=null;
            
            try 
            {

         		   json = getJSONObjectFromUrl(values);
         		   
                   JSONArray jArray = json.getJSONArray("rs");
         
                   // Sized one short because the loop below stops before the last element of rs.
                   rootArrayAD = new NSArray(jArray.length()-1);
                   for(int i=0; i < jArray.length()-1; i++) 
                   {
                	   
              		  JSONObject j  = jArray.getJSONObject(i);
                      
              		  String ITEM=j.getString("chapter");              		  
              		  String MP3_LINK=j.getString("mp3_link");
               		  Log.d("chapter ", ITEM);
                	  Log.d("mp3_link ", MP3_LINK);
              		  
                	  NSString objCHT = new NSString(String.format("%03d,%s", i+1 ,ITEM ));
                	  NSString objLIK = new NSString(String.format("%03d,%s", i+1 ,MP3_LINK ));
                          
	                  NSArray mArrayLEV = new NSArray(2);
		      		  mArrayLEV.setValue(0,objCHT);
		      		  mArrayLEV.setValue(1,objLIK);
		      		  rootArrayAD.setValue(i,mArrayLEV);                          
                      
      
                   } 
                   try 
                   {
         	         
                	  OutputStream utStream1 = openFileOutput(plist_dst, MODE_PRIVATE);
               	      
                      //直接把內文轉字串寫到檔案
                      
                	  utStream1.write(rootArrayAD.toXMLPropertyList().getBytes());		
                      utStream1.close();
                      
                     //把目錄存到資料庫快取
                        if(DBhelper_EXT!=null)
                        DCSTools.savePLIST(DBhelper_EXT,data_src, rootArrayAD.toXMLPropertyList() );
                      else
                        DCSTools.savePLIST(DBhelper,data_src, rootArrayAD.toXMLPropertyList() );


                    }
                    catch (Exception e) 
                    {
                    	e.printStackTrace();
                    }


              	
            } 
            catch (ClientProtocolException e) 
            {
                    e.printStackTrace();
                    rootArrayAD=null;
            } 
            catch (IOException e) 
            {
                	e.printStackTrace();
                	rootArrayAD=null;
            } 
            catch (JSONException e) 
            {
                	e.printStackTrace();
                	rootArrayAD=null;
            }
            
    	
    	return(rootArrayAD!=null);
    	
    }
    
    
    
    
    /**
     * Like btn_audiobible, but with a fixed URL and a daily limit: the cache is used instead of
     * the network when the device is offline, or when the hymn menu was already fetched today for
     * the current storage path and the licence is not active. Licensed users therefore fetch again
     * on every online tap.
     */
    public void btn_hymns10(View v) 
    {
    	// Loads hymnsday, isPayAct and store_extsd_path from FIELDS before the comparison below
    	// relies on them.
    	getConfig();
    	menuIS_GET=0;
    	String	save_fileNameSTR = "02_hymns.plist";
    	
    	System.out.println("btn_hymns10  hymnsday " + hymnsday);
		String urlSTR="http://audiocloud.example/phone/hymnsMusic/";

    	String cache_fileNameSTR = "Cache_"+DCSTools.getMD5("http://audiocloud.example/phone/hymnsMusic/".getBytes())+".plist";
    	String plist_dst=getString(R.string.a01toa02_plist);
   
        // The single | evaluates checkConnectivity even when the first test already decided.
        // Example: hymnsday equal to today's date plus "_0", store_extsd_path "0" and isPayAct 0
        // takes the cache branch.
        if( (hymnsday.equals( getToday(0) +"_" + store_extsd_path ) && isPayAct!=1) |  !checkConnectivity() )
    	 {
    	       try
    	       {

    	           if(btn_audiobible_backup(cache_fileNameSTR,plist_dst)==0 )
    	           {
    	        	   System.out.println(" btn_audiobible_backup " + cache_fileNameSTR +"--"+plist_dst );

           	        	DCSTools.copyAMFile(save_fileNameSTR,plist_dst,getAssets(),getApplicationContext());

    	           }
    	           
    	           menuIS_GET=1;
    	           btn_hymns10_next();
      	     	   return;	      	 
    		
    	      }
    	      catch (IOException e) 
    	      {
    		          e.printStackTrace();
    		          Toast.makeText(this ,getString(R.string.str_offline) ,Toast.LENGTH_SHORT).show(); 
    	      }
    	      
    	 }
         else
        	
    	 {
    		    Log.v("ola_log","945--btn_hymns10(); download_AsyncTask");
 
    		    if(download_Asy!=null)
    		    {
    		    	download_Asy.cancel(true);
    		    	download_Asy=null;
    		    }
    			download_Asy = new download_AsyncTask();
    			download_Asy.execute(urlSTR,cache_fileNameSTR,String.valueOf(int_btn_hymns10),"");
    			
    			
    	 }    	 
    	 
    	    			 
    }
    
    public boolean btn_hymns10_plist(String values, String data_src)
    {  
    	
    	  String plist_dst=getString(R.string.a01toa02_plist);

    	  
   	      JSONObject json = null;
          NSArray rootArrayAD=null;
                  
          try 
          {       		   
       		   json = getJSONObjectFromUrl(values);
       		  
       		   System.out.println(" getJSONObjectFromUrl " + values);
       		   
                     JSONArray jArray = json.getJSONArray("rs");
         
                     rootArrayAD = new NSArray(jArray.length()-1);
                     for(int i=0; i < jArray.length()-1; i++) 
                     {
                	   
              		      JSONObject j  = jArray.getJSONObject(i);
                          
              		      String ITEM=j.getString("number");              		  
              		      String MP3_LINK=j.getString("mp3_link");
              		      String MP3_CAT=j.getString("cat");
              		      String MP3_TYPE=j.getString("type");

               		      Log.d("chapter ", ITEM);
                	      Log.d("mp3_link ", MP3_LINK);              		  
                	      Log.d("mp3_type ", MP3_TYPE);
                	      Log.d("mp3_cat ", MP3_CAT);

                	      NSString objCHT = new NSString(String.format("%03d,%s", i+1 ,ITEM ));
                	      NSString objLIK = new NSString(String.format("%03d,%s", i+1 ,MP3_LINK ));                                     
                	      NSString objTYP = new NSString(String.format("%03d,%s", i+1 ,MP3_TYPE ));

            		      NSArray mArrayLEV = new NSArray(3);
                           
		      		      mArrayLEV.setValue(0,objCHT);
		      		      mArrayLEV.setValue(1,objLIK);
		      		      mArrayLEV.setValue(2,objTYP);
		      		      rootArrayAD.setValue(i,mArrayLEV);
                        
                     } 
                     
                     try 
                     {
              	          System.out.println("utStream2.write hymnsday_dst " + plist_dst );

    	                  OutputStream utStream2 = openFileOutput(plist_dst, MODE_PRIVATE);
                          //直接把內文轉字串寫到檔案
                          utStream2.write(rootArrayAD.toXMLPropertyList().getBytes());
                
                          utStream2.close();

                          System.out.println(" DCSTools.savePLIST " + data_src );

                        if(DBhelper_EXT!=null)
                           DCSTools.savePLIST(DBhelper_EXT,data_src, rootArrayAD.toXMLPropertyList() );
                        else
                         DCSTools.savePLIST(DBhelper,data_src, rootArrayAD.toXMLPropertyList() );
                        
                        db = DBhelper.getWritableDatabase();
 
                        // Same format btn_hymns10 compares against: a yyyy-MM-dd date, an
                        // underscore, then the storage path, which is "0" when no external path is
                        // set.
                        String SaveDate=getToday(0)+"_"+store_extsd_path;
                        
                      	String b02SQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'hymnsday' ,  '"+ SaveDate +"' )";
                      	System.out.println(" b02SQL " + b02SQL );
                      	
                      	db.execSQL(b02SQL);
                      	db.close();

                      } 
                      catch (Exception e) 
                      {
                        	//輸出錯誤訊息
                      	e.printStackTrace();
                      }

              	
          } 
          catch (ClientProtocolException e) 
          {
                    e.printStackTrace();
                    rootArrayAD=null;

          } 
          catch (IOException e) 
          {
                	e.printStackTrace();
                	rootArrayAD=null;
          } 
          catch (JSONException e) 
          {
                	e.printStackTrace();
                    rootArrayAD=null;

          }

          // rootArrayAD is null here only when one of the catches above ran, so the menu file
          // still has to be filled from the cache or the asset.
          if(rootArrayAD==null)
          {
              try 
              {
  	      	        if(btn_audiobible_backup(data_src,plist_dst)==0 )
  	        	    {
  	        	       System.out.println(" btn_audiobible_backup " + data_src +"--"+plist_dst );

  	        	       DCSTools.copyAMFile("02_hymns.plist",plist_dst,getAssets(),getApplicationContext());
  	        	       
  	        	    }
              } 
              catch (IOException e1) 
              {
          		     e1.printStackTrace();
          		     // If the restore itself throws, the method returns false at once without
          		     // trying the asset.
          		     return(false);
              }
                   
          }    	
          return(rootArrayAD!=null);
                        
        
    }    
                
    
    
    
    
    /**
     * Same steps as btn_audiobible_next, using title02 and the 02_hymns.plist asset.
     */
    public void btn_hymns10_next()
    {
        if(menuIS_GET==0)
        {
    	
        String plist_dst=getString(R.string.a01toa02_plist);
        DCSTools.copyAMFile("02_hymns.plist",plist_dst,getAssets(),getApplicationContext());
        
        }

        {
    	
  	     //直接進入播放   
  	     db=DBhelper.getWritableDatabase();
  	     String strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  '"+ getString(R.string.title02) +"' )";
  	     db.execSQL(strSQL);
  	     
  	     strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayBookSTR' ,  '"+ getString(R.string.title02) +"' )";
  	     db.execSQL(strSQL); 
  	     
  	     strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'e04TitleSTR' ,  'null' )";
  	     db.execSQL(strSQL); 
  	     System.out.println("保存頁面點選記錄:"+strSQL); 

  	     strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '"+ String.valueOf(0) +"' )";
   	     db.execSQL(strSQL); 
   	     db.close();

   	     Intent intent = new Intent();
  	     intent.setClass(this,b03player.class);
		    
   	     Bundle bundle = new Bundle();
   	     bundle.putString("PlayBookSTR",  getString(R.string.title02));
   	     bundle.putInt("PlayIndexID", 0);
 	     intent.putExtras(bundle);
  	     startActivity(intent)       ;         



        }

    	}
    
    
    /**
     * Same flow as btn_audiobible: the URL is the base plus the day of the year, the cache key
     * hashes only the base, and offline falls back to the cache and then to 03_life.plist.
     */
    public void btn_lifestudy(View v) 
    {
    	
    	menuIS_GET=0;
    	
  	      String urlSTR="http://audiocloud.example/phone/lifeMusic/";
          Calendar c = Calendar.getInstance();
          int iDOY= c.get(Calendar.DAY_OF_YEAR);
          System.out.println(c.get(Calendar.DAY_OF_YEAR));
   	      urlSTR=urlSTR+String.format("%d",iDOY );


   	      String cache_fileNameSTR = "Cache_"+DCSTools.getMD5("http://audiocloud.example/phone/lifeMusic/".getBytes())+".plist";
   	     
   		  if( ! checkConnectivity() )
   	      {
   	       try
   	       {

   	            String plist_dst=getString(R.string.a01toa02_plist);
   	            if( btn_audiobible_backup(cache_fileNameSTR,plist_dst)==0 )
   	            {
           	        	DCSTools.copyAMFile("03_life.plist",plist_dst,getAssets(),getApplicationContext());

   	            }
   	            
   	            menuIS_GET=1;
     	            btn_lifestudy_next();
        	        return;	      	 
   		
   	      }
   	      catch (IOException e) 
   	      {
   		          e.printStackTrace();

   		          Toast.makeText(this ,getString(R.string.str_offline) ,Toast.LENGTH_SHORT).show(); 

   	      }
   	 	              
  		
   	 }
   	 else
   	 {
   	       	    Log.v("ola_log","1187--btn_lifestudy(); download_AsyncTask");

   	            if(download_Asy!=null)
   		       {
   		    	    download_Asy.cancel(true);
   		    	    download_Asy=null;
   		       }
   			   download_Asy = new download_AsyncTask();
   			   download_Asy.execute(urlSTR,cache_fileNameSTR,String.valueOf(int_btn_lifestudy),"");
   			
   			
   	  }    	 
 

    }
    
    /**
     * Same steps as btn_audiobible_next, using title03 and the 03_life.plist asset.
     */
    public void btn_lifestudy_next()
    {
        
  	     {
 	        if(menuIS_GET==0)
	        {
  	            //從資產取    	   
  	            String plist_dst=getString(R.string.a01toa02_plist);
  	            DCSTools.copyAMFile("03_life.plist",plist_dst,getAssets(),getApplicationContext());
  	         }
 	       
  	     //直接進入播放   
  	     db=DBhelper.getWritableDatabase();
  	     String strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  '"+ getString(R.string.title03) +"' )";
  	     db.execSQL(strSQL);
  	     
  	     strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayBookSTR' ,  '"+ getString(R.string.title03) +"' )";
  	     db.execSQL(strSQL); 
  	     
  	     strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'e04TitleSTR' ,  'null' )";
  	     db.execSQL(strSQL); 
  	     System.out.println("保存頁面點選記錄:"+strSQL); 

  	     strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '"+ String.valueOf(0) +"' )";
   	     db.execSQL(strSQL); 
   	     db.close();

   	     Intent intent = new Intent();
  	     intent.setClass(this,b03player.class);
		    
   	     Bundle bundle = new Bundle();
   	     bundle.putString("PlayBookSTR",  getString(R.string.title03));
   	     bundle.putInt("PlayIndexID", 0);
 	     intent.putExtras(bundle);
  	     startActivity(intent)       ;         



        }

    	}
    
    
    
    /**
     * Same structure as btn_audiobible_plist, with the "volume" field as row title; the last
     * element of rs is skipped and write failures still return true.
     */
    public boolean btn_lifestudy_plist(String values, String data_src)
    {

          JSONObject json = null;
          NSArray rootArrayAD=null;
                  
          try 
          {
       		   json = getJSONObjectFromUrl(values);
       		   
                   JSONArray jArray = json.getJSONArray("rs");
         
                   rootArrayAD = new NSArray(jArray.length()-1);
                   for(int i=0; i < jArray.length()-1; i++) 
                   {
                	   
              		  JSONObject j  = jArray.getJSONObject(i);
                      
              		  String ITEM=j.getString("volume");              		  
              		  String MP3_LINK=j.getString("mp3_link");
               		  Log.d("chapter ", ITEM);
                	  Log.d("mp3_link ", MP3_LINK);
              		  
                	  NSString objCHT = new NSString(String.format("%03d,%s", i+1 ,ITEM ));
                	  NSString objLIK = new NSString(String.format("%03d,%s", i+1 ,MP3_LINK ));
                          
	                  NSArray mArrayLEV = new NSArray(2);
		      		  mArrayLEV.setValue(0,objCHT);
		      		  mArrayLEV.setValue(1,objLIK);
		      		  rootArrayAD.setValue(i,mArrayLEV);                          
                      
      
                   } 
                   try 
                   {
         	         String plist_dst=getString(R.string.a01toa02_plist);
                	 OutputStream utStream1 = openFileOutput(plist_dst, MODE_PRIVATE);
               	      
                      //直接把內文轉字串寫到檔案
                      
                	  utStream1.write(rootArrayAD.toXMLPropertyList().getBytes());		
                      utStream1.close();
                      
                      //把目錄存到資料庫快取
                      Log.d("mp3_link ", " btn_lifestudy_plist 寫入快取菜單文檔 "+ data_src);

                        if(DBhelper_EXT!=null)
                        DCSTools.savePLIST(DBhelper_EXT,data_src, rootArrayAD.toXMLPropertyList() );
                      else
                        DCSTools.savePLIST(DBhelper,data_src, rootArrayAD.toXMLPropertyList() );
                      
                    }
                    catch (Exception e) 
                    {
                    	e.printStackTrace();
                    }


              	
          } 
          catch (ClientProtocolException e) 
          {
                    e.printStackTrace();
                    rootArrayAD=null;
          } 
          catch (IOException e) 
          {
                	e.printStackTrace();
                	rootArrayAD=null;
          } 
          catch (JSONException e) 
          {
                    e.printStackTrace();
                    rootArrayAD=null;
          }
        	
    	return(rootArrayAD!=null);
                        
    	
    }    
    

    /**
     * Formats today minus the given number of whole weeks as yyyy-MM-dd in the default time zone.
     * week is a long, so the product is computed in long arithmetic: week 1 subtracts 604800000
     * ms, week 0 gives today, and a negative value gives a date in the future.
     */
    public static String getToday(long  week) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
        long times = System.currentTimeMillis();
        times=times-week*7*24*60*60*1000;
        
        return sdf.format(new Date(times));
    }

    
    /**
     * The URL ends with the date store_WEEKS weeks back, so 0 asks for today's entry and 1 for the
     * date a week earlier. The cache key still hashes only the base, so offline the last
     * downloaded menu is shown whatever the offset.
     */
    public void btn_morrevival(View v) 
    {

    	menuIS_GET=0;
        
        String urlSTR ="http://audiocloud.example/phone/morningMusic/"+getToday(store_WEEKS);
        String cache_fileNameSTR = "Cache_"+DCSTools.getMD5("http://audiocloud.example/phone/morningMusic/".getBytes())+".plist";

   	    if( ! checkConnectivity() )
   	    {
   	       try
   	       {

   	            String plist_dst=getString(R.string.a01toa02_plist);
   	            if( btn_audiobible_backup(cache_fileNameSTR,plist_dst)==0 )
   	            {
           	        	DCSTools.copyAMFile("04_morn.plist",plist_dst,getAssets(),getApplicationContext());

   	            }
   	            
   	            menuIS_GET=1;
     	            btn_morrevival_next();
        	        return;	      	 
   		
   	    }
   	    catch (IOException e) 
   	    {
   		       e.printStackTrace();
   		       Toast.makeText(this ,getString(R.string.str_offline) ,Toast.LENGTH_SHORT).show(); 

   	     }
   	 	              
   		
   	 }
   	 else
   	 {
   	     	    Log.v("ola_log","1378--btn_lifestudy(); download_AsyncTask");

   	     	    if(download_Asy!=null)
   		    {
   		    	download_Asy.cancel(true);
   		    	download_Asy=null;
   		    }
   			download_Asy = new download_AsyncTask();
   			download_Asy.execute(urlSTR,cache_fileNameSTR,String.valueOf(int_btn_morrevival),"");
   			
   			
   	  }    	 
 

    	
    }
    
    /**
     * Same steps as btn_audiobible_next, using title04 and the 04_morn.plist asset.
     */
    public void btn_morrevival_next()
    {
         
  	     {
 	        if(menuIS_GET==0)
 	        {
 	        //從資產取    	   
  	            String plist_dst=getString(R.string.a01toa02_plist);
  	            DCSTools.copyAMFile("04_morn.plist",plist_dst,getAssets(),getApplicationContext());
 	        }
  	     //直接進入播放   
  	     db=DBhelper.getWritableDatabase();
  	     String strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  '"+ getString(R.string.title04) +"' )";
  	     db.execSQL(strSQL);
  	     
  	     strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayBookSTR' ,  '"+ getString(R.string.title04) +"' )";
  	     db.execSQL(strSQL); 
  	     
  	     strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'e04TitleSTR' ,  'null' )";
  	     db.execSQL(strSQL); 
  	     System.out.println("保存頁面點選記錄:"+strSQL); 

  	     strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '"+ String.valueOf(0) +"' )";
   	     db.execSQL(strSQL); 
   	     db.close();

   	     Intent intent = new Intent();
  	     intent.setClass(this,b03player.class);
		    
   	     Bundle bundle = new Bundle();
   	     bundle.putString("PlayBookSTR",  getString(R.string.title04));
   	     bundle.putInt("PlayIndexID", 0);
 	     intent.putExtras(bundle);
  	     startActivity(intent)       ;         
         

        }

      
      }
    
    
  
    /**
     * Rows hold three strings, "NNN,year●week●day", "NNN,mp3_link" and "NNN,week"; an element with
     * year 3, week 2 and day 5 at index 0 gives "001,3●2●5" as its title. The last element of rs
     * is skipped, as in the other day-based builders.
     */
    public boolean btn_morrevival_plist(String values, String data_src)
    {

    	JSONObject json = null;
        NSArray rootArrayAD=null;
                  
        try 
        {
       		json = getJSONObjectFromUrl(values);
       		   
            JSONArray jArray = json.getJSONArray("rs");
         
            rootArrayAD = new NSArray(jArray.length()-1);
            for(int i=0; i < jArray.length()-1; i++) 
            {

                JSONObject j  = jArray.getJSONObject(i);
                                        
                String YEAR=j.getString("year");
                String WEEK=j.getString("week");
                String DAY=j.getString("day");
                String	VOLUME=YEAR+"●"+WEEK+"●"+DAY;

              	String ITEM= DAY;              		  
              	String MP3_LINK=j.getString("mp3_link");
              	String mp3_meeting=j.getString("week");
       
              	Log.d("year ", YEAR);
              	Log.d("chapter ", ITEM);
                Log.d("mp3_link ", MP3_LINK);
                Log.d("mp3_meeting ", mp3_meeting);
				
				NSString objCHT = new NSString(String.format("%03d,%s", i+1, VOLUME));
              	NSString objLIK = new NSString(String.format("%03d,%s", i+1, MP3_LINK ));
              	NSString objMEE = new NSString(String.format("%03d,%s", i+1, mp3_meeting ));
                          
	            NSArray mArrayLEV = new NSArray(3);
		      	mArrayLEV.setValue(0,objCHT);
		      	mArrayLEV.setValue(1,objLIK);
		      	mArrayLEV.setValue(2,objMEE);
		    	rootArrayAD.setValue(i,mArrayLEV);                          
                      

             } 
             try 
             {
                  	 String plist_dst=getString(R.string.a01toa02_plist);
                	   OutputStream utStream1 = openFileOutput(plist_dst, MODE_PRIVATE);
               	      
                  //直接把內文轉字串寫到檔案
                      
                	   utStream1.write(rootArrayAD.toXMLPropertyList().getBytes());		
                   utStream1.close();
                      
                //把目錄存到資料庫快取
                  if(DBhelper_EXT!=null)
                     DCSTools.savePLIST(DBhelper_EXT,data_src, rootArrayAD.toXMLPropertyList() );
                  else
                     DCSTools.savePLIST(DBhelper,data_src, rootArrayAD.toXMLPropertyList() );
                      
             }
             catch (Exception e) 
             {
             	e.printStackTrace();
             }


              	
        } 
        catch (ClientProtocolException e) 
        {
                  e.printStackTrace();
                  rootArrayAD=null;
        } 
        catch (IOException e) 
        {
            	e.printStackTrace();
            	rootArrayAD=null;
        } 
        catch (JSONException e) 
        {
                e.printStackTrace();
                rootArrayAD=null;
        }

        return(rootArrayAD!=null);
                                        	 

    			
    }    
    
    

    
    /**
     * Runs on every return to the screen: loads the hidden page with JavaScript enabled and file
     * access disabled, reloads FIELDS, resets FourPart to 'null', recomputes the licence and syncs
     * the save button image. DATE_verification comes after getConfig, so its freshly computed
     * isPayAct replaces the one just loaded.
     */
    @Override
	protected void onStart()
    {   
    	super.onStart();

        HiddenWebView = (WebView) findViewById(R.id.HiddenWebView);
        
        WebSettings myWebSettings = HiddenWebView.getSettings();
        myWebSettings.setJavaScriptEnabled(true);
        myWebSettings.setAllowFileAccess(false); 
        myWebSettings.setAllowUniversalAccessFromFileURLs(false);
        
        HiddenWebView.loadUrl("http://audiocloud.example/googleanalytics.html");
        System.out.println(" 有聲雲GOOGLE精準分析網頁 http://audiocloud.example/googleanalytics.html"); 
  
        getConfig();
        db=DBhelper.getWritableDatabase();
	    String strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'FourPart' ,  'null' )";
	    db.execSQL(strSQL);

	    // isFirst is 0 only during this instance's first onStart, so only later starts add a
	    // reload after loadUrl.
	    if(isFirst>0)
            HiddenWebView.reload();

	    
	    isFirst++;
        
        DATE_verification();

        // Keeps the button image in step with saveToSDCard, which another screen may have changed
        // while this one was stopped.
        if(saveToSDCard.equals("1"))
           btn_save.setImageResource(R.drawable.btn_save_on);    	
        else
           btn_save.setImageResource(R.drawable.btn_save_off);
    }
    
    /**
     * Opens the purchase prompt with SWID 99, whose negative button does nothing but close it.
     */
    public void btn_pay(View v) 
    {
        System.out.println("btn_a11");
        buy_conf(99);
                
    }
    
    /**
     * Gate used by every btn_aXX: when isPayAct is not 1 FIELDS are reloaded in case another
     * screen has stored an active licence since; if it is still not 1 the purchase prompt appears
     * with this button's SWID, otherwise the book opens directly.
     */
    public void btn_a11(View v) 
    { 
        System.out.println("btn_a11");

        checkConnectivity();
        if(isPayAct!=1)
           getConfig();
        
        if(isPayAct!=1)
            buy_conf(11);
        else
        	btn_a11cx();
 
    }
    /**
     * Opens E01qanda for every spinner position, matching the c01qanda icon that every layout
     * gives btn_a11.
     */
    public void btn_a11cx()
    {
        Intent intent = new Intent();
        intent.setClass(this, E01qanda.class);
        startActivity(intent) ;         

    }
    
    public void btn_a12(View v) 
    { 
        System.out.println("btn_a12");

        checkConnectivity();
        if(isPayAct!=1)
           getConfig();
        
        if(isPayAct!=1)
            buy_conf(12);
        else
        	btn_a12cx();

        
    }
    /**
     * Positions 0–2 open the gospel list and 3–4 the newMan list, the same books onItemSelected
     * shows on btn_a12 (c10gospel, then c05begin).
     */
    public void btn_a12cx()
    {
 	    switch(DYspinner_ini)
 	    {
 		    case 0:
 		    case 1:
 		    case 2:
 			    	btn_Group("http://audiocloud.example/phone/books/gospel",getString(R.string.title06));
	      	        break;               
 		        
 		    case 3:
 		    case 4:
 		    default:
 		           	btn_Group("http://audiocloud.example/phone/books/newMan",getString(R.string.title07));

 		    	
 	    }

    }
    
    public void btn_a13(View v) 
    { 
        System.out.println("btn_a13");
        checkConnectivity();
        if(isPayAct!=1)
            getConfig();
        
        if(isPayAct!=1)
            buy_conf(13);
        else
        	btn_a13cx();

    }
    
    /**
     * Positions 0–2 open newMan and 3–4 encourage, matching the c05begin and c06care icons that
     * btn_a13 shows for those positions.
     */
    public void btn_a13cx()
    {
       System.out.println("btn_a13");
       switch(DYspinner_ini)
	   {
		    case 0:
		    case 1:
		    case 2:
			   btn_Group("http://audiocloud.example/phone/books/newMan",getString(R.string.title07));
  	           break;

		    case 3:
		    case 4:
		    default:
		      	btn_Group("http://audiocloud.example/phone/books/encourage",getString(R.string.title08));
    	
	   
	   }
    }
    
    public void btn_a21(View v) 
    { 
        System.out.println("btn_a21");

        if(isPayAct!=1)
            getConfig();            

        if(isPayAct!=1)
            buy_conf(21);
        else
        	btn_a21cx();
	  

        
    }
    
    /**
     * Position 0 opens encourage, 1–2 serve and 3–4 edify, matching c06care, c03service and
     * c02study on btn_a21.
     */
    public void btn_a21cx()
    {
       System.out.println("btn_a21");
	   switch(DYspinner_ini)
	   {
		    case 0:
			   	btn_Group("http://audiocloud.example/phone/books/encourage",getString(R.string.title08));
			    break;
            
		    case 1:
		    case 2:
				  btn_Group("http://audiocloud.example/phone/books/serve",getString(R.string.title12));
                  break;
  	                   
		   case 3:
		   case 4:
		   default:
			   btn_Group("http://audiocloud.example/phone/books/edify",getString(R.string.title09));
           
	   }
    }
    
    public void btn_a22(View v) 
    { 
        System.out.println("btn_a22");

        if(isPayAct!=1)
            getConfig();
        
        if(isPayAct!=1)
            buy_conf(22);
        else
        	btn_a22cx();
 
    }

    /**
     * Position 0 opens edify, 1–2 rsg and 3–4 life, matching c02study, c04rsg and c07life on
     * btn_a22.
     */
    public void btn_a22cx()
    {
       System.out.println("btn_a22");
	   switch(DYspinner_ini)
	   {
		    case 0:
			    btn_Group("http://audiocloud.example/phone/books/edify",getString(R.string.title09));
		        break;

		    case 1:
		    case 2:
		        btn_Group("http://audiocloud.example/phone/books/rsg",getString(R.string.title13));
		        break;

		    case 3:
		    case 4:
		    default:
		        btn_Group("http://audiocloud.example/phone/books/life",getString(R.string.title10));
	   		   
	   }
    }
    
    public void btn_a23(View v) 
    { 
        System.out.println("btn_a23");

        if(isPayAct!=1)
            getConfig();
        
        if(isPayAct!=1)
            buy_conf(23);
        else
        	btn_a23cx();

    }
    
    /**
     * Position 0 opens life, 1–2 child and 3–4 serve, matching c07life, c09child and c03service on
     * btn_a23.
     */
    public void btn_a23cx()
    {
       System.out.println("btn_a23");
	   switch(DYspinner_ini)
	   {
		    case 0:
                btn_Group("http://audiocloud.example/phone/books/life",getString(R.string.title10));
                break;
				  
		    case 1:
		    case 2:
		    	btn_Group("http://audiocloud.example/phone/books/child",getString(R.string.title11));
            
		    	break;
  	                   
		    case 3:
		    case 4:
		    default:
                btn_Group("http://audiocloud.example/phone/books/serve",getString(R.string.title12));


	    }
    }
   
    public void btn_a31(View v) 
    { 
      
        System.out.println("btn_a31");
        if(isPayAct!=1)
         	getConfig();
            
        if(isPayAct!=1)
            buy_conf(31);
        else
        	btn_a31cx();

    }
    
    /**
     * Position 0 opens child and every other position practice, matching c09child and then
     * c08study on btn_a31.
     */
    public void btn_a31cx()
    {
        System.out.println("btn_a31");
	    switch(DYspinner_ini)
		{
			    case 0:
	                btn_Group("http://audiocloud.example/phone/books/child",getString(R.string.title11));
			        break;		 
			        
			    case 1:
				case 2:
				case 3:	
			    case 4:
			    default:
	                btn_Group("http://audiocloud.example/phone/books/practice",getString(R.string.title14));


		 }

    }
    
    
    
    
    public void btn_a32(View v) 
    { 
      
        System.out.println("btn_a32");
        if(isPayAct!=1)
         	getConfig();
            
        if(isPayAct!=1)
            buy_conf(32);
        else
        	btn_a32cx();


    }
    
    /**
     * Position 0 opens serve, 1–2 encourage and 3–4 gospel, matching c03service, c06care and
     * c10gospel on btn_a32.
     */
    public void btn_a32cx()
    {
        System.out.println("btn_a32");
	    switch(DYspinner_ini)
		{
	            case 0:
	                btn_Group("http://audiocloud.example/phone/books/serve",getString(R.string.title12));
	                break;
			    
			    case 1:			 
				case 2:
	                btn_Group("http://audiocloud.example/phone/books/encourage",getString(R.string.title08));
	                break;
			      
				case 3:	
			    case 4:
			    default:
			        btn_Group("http://audiocloud.example/phone/books/gospel",getString(R.string.title06));


		 }

    }
   

    public void btn_a33(View v) 
    { 
        System.out.println("btn_a33");
        if(isPayAct!=1)
             getConfig();
            
        if(isPayAct!=1)
            buy_conf(33);
        else
        	btn_a33cx();

    }
    
    /**
     * Position 0 opens rsg, 1–2 edify and 3–4 child, matching c04rsg, c02study and c09child on
     * btn_a33.
     */
    public void btn_a33cx()
    {
        System.out.println("btn_a33");
		switch(DYspinner_ini)
		{
			    case 0:
 	                btn_Group("http://audiocloud.example/phone/books/rsg",getString(R.string.title13));
			        break;
			    
			    case 1:        
			    case 2:
 	                btn_Group("http://audiocloud.example/phone/books/edify",getString(R.string.title09));
 	                break;

			    case 3:	
			    case 4:
			    default:
 	                btn_Group("http://audiocloud.example/phone/books/child",getString(R.string.title11));
			    }
    }

    public void btn_a41(View v) 
    { 
       
        System.out.println("btn_a41");
        if(isPayAct!=1)
          	getConfig();
            
        if(isPayAct!=1)
            buy_conf(41);
        else
        	btn_a41cx();
	  

    }

    /**
     * Position 0 opens practice, 1–2 life and 3–4 rsg, matching c08study, c07life and c04rsg on
     * btn_a41.
     */
    public void btn_a41cx()
    {
        System.out.println("btn_a41");
	    switch(DYspinner_ini)
		{
	          case 0:
	                btn_Group("http://audiocloud.example/phone/books/practice",getString(R.string.title14));
	                break;
			    case 1:              
			    case 2:	
	                btn_Group("http://audiocloud.example/phone/books/life",getString(R.string.title10));
	                break;

			    case 3:	
			    case 4:
			    default:
			        btn_Group("http://audiocloud.example/phone/books/rsg",getString(R.string.title13));

		    }
    }

    /**
     * Offline only shows a toast; online it hands a fixed web page to whatever app handles
     * ACTION_VIEW.
     */
    public void btn_facebook(View v) 
    {  
        if( ! checkConnectivity() )
	    {
	        Toast.makeText(this ,getString(R.string.str_offline) ,Toast.LENGTH_SHORT).show(); 
	        return;
	    }
	                
      //自動開啟FACEBOOK    
		startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse("https://www.facebook.com/examplepage")));
	
    }
    
    
    public void btn_about(View v) 
    {
        Intent intent = new Intent();
        intent.setClass(this, E05about.class);
        startActivity(intent) ;         

    }		
    
    /**
     * Opens a book list. subtext is matched against nine title resources to pick the bundled
     * fallback plist, for example title06 gives 05_gospel.plist and title08 gives 11_care.plist;
     * an unmatched title leaves data_src null. Unlike the day-based sections the cache key hashes
     * the full URL, and the menu goes to a01toe03_plist. Online, subtext travels as the task's
     * fourth parameter so onPostExecute can pass it to btn_Group_next.
     */
    public void btn_Group(String values,String subtext)
    { 	
    	    String data_src=null;

    	    if(subtext.equals(getString(R.string.title06)))           data_src="05_gospel.plist";
    	    if(subtext.equals(getString(R.string.title07)))           data_src="06_begin.plist";
    	    if(subtext.equals(getString(R.string.title12)))           data_src="07_work.plist";
    	    if(subtext.equals(getString(R.string.title13)))           data_src="08_rsg.plist";
    	    if(subtext.equals(getString(R.string.title11)))           data_src="09_child.plist";
    	    if(subtext.equals(getString(R.string.title14)))           data_src="10_learn.plist";   
    	    if(subtext.equals(getString(R.string.title08)))           data_src="11_care.plist";   
    	    if(subtext.equals(getString(R.string.title09)))           data_src="12_study.plist";   
    	    if(subtext.equals(getString(R.string.title10)))           data_src="13_life.plist";
            
            String  cache_fileNameSTR = "Cache_"+DCSTools.getMD5(values.getBytes())+".plist";         
            
            System.out.println("btn_gospel--- "+ cache_fileNameSTR);

          
            if( ! checkConnectivity() )
        	{
    	       try
        	   {

                    // a01toe03_plist is the menu file for this book-list path, separate from the
                    // a01toa02_plist that the player sections use.
                    String plist_dst=getString(R.string.a01toe03_plist);
                    if( btn_audiobible_backup(cache_fileNameSTR,plist_dst)==0 )
                    {
                	        DCSTools.copyAMFile(data_src,plist_dst,getAssets(),getApplicationContext());
                    }                		
            		
                    menuIS_GET=1;
            	    btn_Group_next(subtext);
                 	return;	      	 
        		
    	         }
    	         catch (IOException e) 
    	         {
    		           e.printStackTrace();
    		           Toast.makeText(this ,getString(R.string.str_offline) ,Toast.LENGTH_SHORT).show(); 

    	         }
    	 	              
    		
    	       }
        	   else
        	   {
        	   	   Log.v("ola_log","670--download_AsyncTask();");

        		   if(download_Asy!=null)
        		   {
        		    	download_Asy.cancel(true);
        		    	download_Asy=null;
        		    }
        			download_Asy = new download_AsyncTask();
        			download_Asy.execute(values,cache_fileNameSTR,String.valueOf(int_btn_Group),subtext);
        	   }
    }    
    
    
    /**
     * Uses the same title-to-asset mapping as btn_Group, so the two lists must be kept identical.
     * Records title, book and index 0 in FIELDS, then opens e03menu with only PlayBookSTR as
     * extra; unlike the player sections it does not reset e04TitleSTR.
     */
    public void btn_Group_next(String subtext)
    {
        String data_src=null;

		if(subtext.equals(getString(R.string.title06)))           data_src="05_gospel.plist";
	    if(subtext.equals(getString(R.string.title07)))           data_src="06_begin.plist";
	    if(subtext.equals(getString(R.string.title12)))           data_src="07_work.plist";
	    if(subtext.equals(getString(R.string.title13)))           data_src="08_rsg.plist";
	    if(subtext.equals(getString(R.string.title11)))           data_src="09_child.plist";
	    if(subtext.equals(getString(R.string.title14)))           data_src="10_learn.plist";   
	    if(subtext.equals(getString(R.string.title08)))           data_src="11_care.plist";   
	    if(subtext.equals(getString(R.string.title09)))           data_src="12_study.plist";   
	    if(subtext.equals(getString(R.string.title10)))           data_src="13_life.plist";
    
     
        if(menuIS_GET==0)
        {
        	
                    String plist_dst=getString(R.string.a01toe03_plist);
                    DCSTools.copyAMFile(data_src,plist_dst,getAssets(),getApplicationContext());
                    
         }

                    
          db=DBhelper.getWritableDatabase();
          String strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  '"+subtext+"' )";
          db.execSQL(strSQL);
            	     
          strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayBookSTR' ,  '"+subtext+"' )";
          db.execSQL(strSQL); 

          strSQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '"+ String.valueOf(0) +"' )";
      	  db.execSQL(strSQL); 
      	  db.close();
      	  
      	  Intent intent = new Intent();
      	  intent.setClass(this,e03menu.class);
              	        
      	  Bundle bundle = new Bundle();
          bundle.putString("PlayBookSTR", subtext );
          intent.putExtras(bundle);
          startActivity(intent) ;         

       
  
    }

    
    /**
     * Unlike the other builders it keeps every element of "rs": N elements give N rows of
     * "NNN,book_name" and "NNN,id". Writes the list to a01toe03_plist and to the cache under
     * data_src; returns false on request or parse failure, true otherwise even if writing failed.
     */
    public boolean btn_Group_plist(String values, String data_src)
    {

          JSONObject json = null;
          NSArray rootArrayAD=null;
                  
          try 
          {
        	   json = getJSONObjectFromUrl(values);
       		   
               JSONArray jArray = json.getJSONArray("rs");
               rootArrayAD = new NSArray(jArray.length());
               
               for(int i=0; i < jArray.length(); i++) 
               {

              		  JSONObject j  = jArray.getJSONObject(i);
                      
              		  String BOOK_NAME=j.getString("book_name");              		  
              		  String BOOK_ID=j.getString("id");
               		  Log.d("chapter ", BOOK_NAME);
                	  Log.d("id_link ", BOOK_ID);
              		  
                	  NSString objCHT = new NSString(String.format("%03d,%s", i+1 ,BOOK_NAME ));
                	  NSString objLIK = new NSString(String.format("%03d,%s", i+1 ,BOOK_ID ));
                          
	                  NSArray mArrayLEV = new NSArray(2);
		      		  mArrayLEV.setValue(0,objCHT);
		      		  mArrayLEV.setValue(1,objLIK);
		      		  rootArrayAD.setValue(i,mArrayLEV);                          
      
               } 
               try 
               {
         	        String plist_dst=getString(R.string.a01toe03_plist);
                	OutputStream utStream1 = openFileOutput(plist_dst, MODE_PRIVATE);
               	      
                   //直接把內文轉字串寫到檔案
                      
                   utStream1.write(rootArrayAD.toXMLPropertyList().getBytes());		
                   utStream1.close();
                      
                   //把目錄存到資料庫快取
                   if(DBhelper_EXT!=null)
                       DCSTools.savePLIST(DBhelper_EXT,data_src, rootArrayAD.toXMLPropertyList() );
                   else
                     DCSTools.savePLIST(DBhelper,data_src, rootArrayAD.toXMLPropertyList() );
               }
               catch (Exception e) 
               {
            	  e.printStackTrace();
               }
        	   
          } 
          catch (ClientProtocolException e) 
          {
                e.printStackTrace();
                rootArrayAD=null;
          } 
          catch (IOException e) 
          {
        	  e.printStackTrace();
        	  rootArrayAD=null;
          } 
          catch (JSONException e) 
          {
                e.printStackTrace();
                rootArrayAD=null;
          }           	
    	return rootArrayAD!=null;
    	
    	
         
    }
    
    /**
     * Blocking GET with a 30-second connection timeout, so it must run off the UI thread as the
     * task does. BasicResponseHandler turns a status of 300 or higher into an
     * HttpResponseException, a kind of ClientProtocolException, so non-success replies reach
     * callers as exceptions; a body that is not a JSON object throws JSONException.
     */
    public JSONObject getJSONObjectFromUrl(String urlString) throws ClientProtocolException, IOException, JSONException 
    {
        System.out.println("讀取遠端伺服器文檔: "+ urlString);
   
        HttpParams param = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(param, 30000);

        // Create a new HttpClient and GET request
        HttpClient httpclient = new DefaultHttpClient(param);
        HttpGet httpget = new HttpGet(urlString);

        // Execute the GET call and obtain the response
        ResponseHandler <String> responseHandler = new BasicResponseHandler();
        String response = httpclient.execute(httpget, responseHandler);
        System.out.println( "resp: "+response); 
        return new JSONObject(response);
    }



    
    //讀取遠端伺服器的檔案
    public void getRemoteSVRS(String urlString) throws Exception 
    {
         // Parses the reply as a property-list dictionary with a 5-second read timeout and keeps
         // it in rootDict only when it has at least one key; a root that is not a dictionary
         // throws ClassCastException to the caller. The connection is closed on every path.
         URL url = new URL(urlString);
         HttpURLConnection urlConnection = (HttpURLConnection) url .openConnection();
         urlConnection.setReadTimeout(5000);
                 
         try
    	 {
             System.out.println("讀取遠端伺服器文檔: "+ urlString);

             InputStream in = new BufferedInputStream(urlConnection.getInputStream());                
             NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(in);
             String[] names1ST = rootDict.allKeys();

              if(names1ST.length>0)
              {
                  //有資料
     		      this.rootDict=rootDict;
    		      System.out.println("names1ST.length: "+  String.valueOf(names1ST.length) );
                  
              }
             
    	 }
         finally 
         {
    	      urlConnection.disconnect();
         }         
    }

    
    
    //----------------------------------------------------------------------------------------------
  
	public void getConfig()
	{
      
    	// Copies six FIELDS rows into fields; a name absent from the table leaves its field
    	// unchanged, so defaults persist until a row exists. isPayAct and store_WEEKS go through
    	// Integer.parseInt, so non-numeric text in either throws and ends the load early. Callers
    	// use it to pick up values written by other screens.
    	db=DBhelper.getWritableDatabase();

    	// When the database is not open the method returns with every field unchanged.
    	if(!db.isOpen())
    	{
		    System.out.println("讀取失敗，getConfig");
    		 return;
    	   
    	}
    	 
    	String SQLSTR="SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'isPayAct' , 'hymnsday' , 'date_audiobible' , 'saveToSDCard' , 'store_extsd_path', 'store_WEEKS')";

    	Cursor cursor =db.rawQuery(SQLSTR,null);
    	while (cursor.moveToNext()) 
        { 
          	 int id1 = cursor.getColumnIndex("FIELD_NAME");
          	 int id2 = cursor.getColumnIndex("FIELD_DATA");

          	 String FIELD_NAME = cursor.getString(id1);	
          	 String FIELD_DATA = cursor.getString(id2);

             if(FIELD_NAME.equals("isPayAct"))
                 isPayAct=Integer.parseInt(FIELD_DATA);

             if(FIELD_NAME.equals("hymnsday"))
          	     hymnsday=FIELD_DATA;

             if(FIELD_NAME.equals("date_audiobible"))
                 date_audiobible=FIELD_DATA;
             
             if(FIELD_NAME.equals("store_extsd_path"))
                 store_extsd_path=FIELD_DATA; 
             
             if(FIELD_NAME.equals("saveToSDCard"))
                 saveToSDCard=FIELD_DATA;
 
             if(FIELD_NAME.equals("store_WEEKS"))
             {
            	 System.out.println("getConfig (b03) store_WEEKS: " + FIELD_DATA);
            	 store_WEEKS=Integer.parseInt(FIELD_DATA);
             }

        }
    	cursor.close();
        db.close();

	}

	   
    
	/**
	 * Times a fetch of servercheck.xml from server and returns the elapsed milliseconds when the
	 * body parses as a plist dictionary and is exactly 365 characters long; any failure or other
	 * length gives 9999. A valid reply 120 ms after the start returns 120. Errors while reading
	 * are swallowed; only building the URL or opening the connection can throw to the caller.
	 */
	public static int connSvrTest(String server) throws Exception
	{
		
      Long tsLong1 = System.currentTimeMillis();

   	 
	  String  urlString = String.format("http://%s/xmlapps/servercheck.xml",server);

      URL url = new URL(urlString);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setReadTimeout(5000);

      String sbody=null;
      String[] names1ST=null;
      try
      {
          BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream()); 
          sbody=convertStreamToString(bis);
          NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(sbody.getBytes());
          names1ST = rootDict.allKeys();
      }
      catch(Throwable e)
      {
          // on failure names1ST stays null
      }
      finally 
      {
          urlConnection.disconnect();
      }  
      if (names1ST == null) return(9999);

      System.out.println("connSvrTest: ok" +  urlString  + String.valueOf(names1ST .length) );

      if(sbody.length() == 365 )
      {

          Long tsLong2 = System.currentTimeMillis();

          return((int) (tsLong2-tsLong1));
      }
      return(9999);

	}

	   
	/**
	 * Decodes the whole stream as UTF-8 in 1024-character chunks and closes it afterwards; a null
	 * stream gives an empty string.
	 */
	public static String convertStreamToString(InputStream is) throws IOException
	{
	    // Wrap a BufferedReader around the InputStream
	    if(is!=null)
	    {
           Writer writer = new StringWriter();
          char[] buffer = new char[1024];
          try {
              Reader reader = new BufferedReader(
                      new InputStreamReader(is, "UTF-8"));
              int n;
              while ((n = reader.read(buffer)) != -1) {
                  writer.write(buffer, 0, n);
              }
          } finally {
              is.close();
          }
          return writer.toString();
	       
	    }
	    else        
	    {
	        return "";
	    }
	 
	}
	
	

    // Debug tag, for logging
    static final String TAG = "BuyMiroria";

    static final String SKU_MONTH = "tw.org.miroria.audiocloudsc01";

    static final int RC_REQUEST = 10001;

    boolean mIsPremium = false;
    
	/**
	 * Logs the message at error level, then shows it to the user through alert.
	 */
	void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Shows a message dialog with a single OK button that only dismisses it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }     


    /**
     * Fetches one section's menu in the background. Parameters are URL, cache key, source code as
     * text and title. doInBackground returns 1 when the section's builder succeeded and 0
     * otherwise; onPostExecute, on the UI thread, turns that into menuIS_GET and calls the
     * section's *_next method, which falls back to the bundled asset when nothing was fetched.
     */
    class download_AsyncTask extends AsyncTask<String, Boolean, Integer> {
    	
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in order, so the
         * values set here are the ones used there.
         */
        int sourceFROM=0;
        String TitleSTR=null;

    	
    	
        @Override
	    protected Integer doInBackground(String... params) 
	    {
	   			
    		String urlSTR = params[0];
    		String  cache_fileNameSTR = params[1];
    		// A non-numeric third parameter makes parseInt throw before any network work starts.
    		sourceFROM=Integer.parseInt(params[2]);
    		this.TitleSTR = params[3];
    		
    		try 
    		{
                // Pre-flight request: any status other than 200 ends the task with 0, and
                // onPostExecute then opens the screen with the asset menu. Exceptions here are
                // only logged and the builder below still runs, failing on its own if the server
                // is unreachable.
                URL url = new URL(urlSTR);
                HttpURLConnection urlConnection = (HttpURLConnection) url .openConnection();
                urlConnection.setReadTimeout(6000);
                
                Log.v("ola_log","urlConnection.getResponseCode()" + urlConnection.getResponseCode());
                
                if( urlConnection.getResponseCode()!=200)
                {
	    	       	  urlConnection.disconnect();
		    		  Log.v("ola_log","urlConnection.getResponseCode()" + urlConnection.getResponseCode());

	    		  
	    	       	  Log.v("ola_log","897--連線測試 失敗" +urlSTR);
	    	       	  return(0);
                }


    		} 
    		catch (MalformedURLException e) 
            {
	    		e.printStackTrace();
    		} 
    		catch (IOException e) 
    		{
	    		e.printStackTrace();
    		}
	   
    		switch(sourceFROM)
    		{
    		    case int_btn_audiobible:    
                    if( btn_audiobible_plist(urlSTR,cache_fileNameSTR) )
                    {
                    	 Log.v("ola_log","863--成功取得菜單");
                         return(1);
                     }    		    	
                    break;
    		    	
	    	    case int_btn_hymns10:    
	    	    case int_btn_lifestudy:    
                    Log.v("ola_log","868 this.btn_" + (sourceFROM==int_btn_hymns10?"hymns10_plist":"lifestudy_plist"));
                    // Hymns and life study share this case; the conditional expression picks the
                    // builder from sourceFROM.
                    if( (sourceFROM==int_btn_hymns10?btn_hymns10_plist(urlSTR,cache_fileNameSTR):btn_lifestudy_plist(urlSTR,cache_fileNameSTR)) )
                    {
                     	Log.v("ola_log","870--成功取得菜單");
                    	return(1);               
                    }
                    
                    break;

	    	    case int_btn_morrevival:    
                    Log.v("ola_log","889 this.btn_morrevival_plist");
                    if( btn_morrevival_plist(urlSTR,cache_fileNameSTR) )
                    {
                     	Log.v("ola_log","891--成功取得菜單");
                    	return(1);               
                    }
                    
                    break;
                    
	    	    case int_btn_Group:    
                    Log.v("ola_log","901 this.btn_Group_plist");
                    if(btn_Group_plist(urlSTR,cache_fileNameSTR))
                    {
                       	Log.v("ola_log","903--成功取得菜單");
                        return(1);
	       	         
                    }
	       	          
	    	        break;
    		}
    		
    		Log.v("ola_log","901--沒有取得菜單");
    		return(0); 	  
    		
	    	
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) 
	    {
	    	// result is always 0 or 1 from doInBackground; anything but 1 counts as no menu
	    	// fetched.
	    	if(result==1)
	    		menuIS_GET=1;
	    	else
	    		menuIS_GET=0;
	    	
    		// Each case opens the section's screen through its *_next method; an unknown
    		// sourceFROM opens nothing.
    		switch(sourceFROM)
    		{
		        case int_btn_audiobible: 
		    	   Log.v("ola_log","922--btn_audiobible_next()");
		          
		    	   btn_audiobible_next();
		    	   break;
		    	   
	    	    case int_btn_hymns10:   
			    	 Log.v("ola_log","922--btn_hymns10_next()");
			          
	    	   	     btn_hymns10_next();
	    	   	     break;
	    		case int_btn_lifestudy:	    		
			    	   Log.v("ola_log","914--btn_lifestudy_next()");
			          
		    	       btn_lifestudy_next();
		    	       
		    	       break;

		        case int_btn_morrevival:   
			    	
		    	   Log.v("ola_log","930--btn_morrevival_next()");
          
	    		   btn_morrevival_next();
	    		   break;
	    	    case int_btn_Group:   
			    	
	    	       Log.v("ola_log","930--btn_Group_next()");
	    		          
	    	   	   btn_Group_next(this.TitleSTR );
	    	   	   break;
    		}
    		
	    	
	  	
	    }    
	} 
    
}

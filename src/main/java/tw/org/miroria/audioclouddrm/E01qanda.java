/*
 * Lets the user search a question-and-answer service by keyword, lists the matching questions, and
 * opens the player on the tapped one. A search fetches JSON on a worker and turns each result into
 * a two-string plist row: a numbered question and a numbered audio link. The rows are written to a
 * private list file and also cached in a database under an MD5 of the request URL. When offline,
 * or when the fetch fails, the cached copy is copied back into that file instead. Each search then
 * rebuilds rootArray and TitleOfArray from the file. Settings come from the FIELDS table in
 * onCreate, and a tap saves play state there before starting the player.
 */
package tw.org.miroria.audioclouddrm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class E01qanda extends ListActivity {

    /**
     * Marks that no row is highlighted. getView compares each position with e01position, so this
     * value could only match in a list of at least 10000 rows.
     */
    private static final int unusePOSITION = 9999;
    /**
     * Display titles, one per row of rootArray. Each still carries its 'NNN,' number prefix, which
     * getView strips.
     */
    private String[] TitleOfArray = null;
    /**
     * Search result rows. Each element is a two-item NSArray holding the question text and the
     * audio link, both prefixed 'NNN,'. It is null until a search has produced rows.
     */
    private NSArray rootArray = null;
    private EditText strKeys ;

    //取得偉大架構 List position
    private int e01position = unusePOSITION;

         
    /**
     * Opens the internal config database. It holds the FIELDS table and also serves as the plist
     * cache store when there is no external helper.
     */
    private DBOpenHelper DBhelper = null;
    /**
     * Non-null only when onCreate found a writable storage path. In that case it replaces DBhelper
     * as the plist cache store.
     */
    private DBOpenHelper DBhelper_EXT = null;
    //------------------------------------------------------------------

    private SQLiteDatabase db = null;

    private static final String dbDBNAME = "b02config.db";
    private static final int dbVERSION = 1;

     /**
      * Static, so the value read by getConfig is shared by every instance. "0" means no storage
      * path is configured.
      */
     private static String store_extsd_path = "0" ;

    /**
     * Filled from FIELDS by getConfig. Only the value 1 lets a row tap open the player; any other
     * value shows the purchase dialog.
     */
    private int isPayAct = 0;
    //------------------------------------------------------------------
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // First let's verify the convertView is not null
            if (convertView == null) {
                // This a new view we inflate the new layout
                LayoutInflater inflater = getLayoutInflater();
                // Inflated only when there is no view to recycle. The holder stored as its tag
                // spares later findViewById calls.
                convertView = inflater.inflate(R.layout.row01a, parent, false);
                // Now we can fill the layout with the right values
                TextView tv = (TextView) convertView.findViewById(R.id.weekofday); 
                ImageView iv = (ImageView) convertView.findViewById(R.id.icon); 

                holder = new ViewHolder();
                holder.textView = tv;                    
                holder.icon = iv;  

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Drops the four-character 'NNN,' prefix written by btn_e01qanda_plist, e.g.
            // '007,Title' becomes 'Title'.
            holder.textView.setText(TitleOfArray[position].substring(4));            

            holder.icon.setVisibility(View.INVISIBLE);              

            // The last tapped row, as read from FIELDS, is drawn in blue. Every other row is set
            // back to black because a recycled view keeps the colors it had before.
            if ( position == e01position ) {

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

            NSArray chapterArray ;
            // Element 1 of the row is the audio link. Removing its 'NNN,' prefix gives the URL
            // whose MD5 names the cache file checked below.
            chapterArray = (NSArray) rootArray.objectAtIndex(position);

            NSObject mp3_link = chapterArray.objectAtIndex(1);            
            String strMP3Link =  mp3_link.toString().substring(4);            

            // The name is 'Cache_', the link's MD5 and two DCSTools suffixes. The icon appears
            // only if a file of exactly this name exists under store_extsd_path.
            String Chapter_mem_plist = "Cache_" + DCSTools.getMD5(strMP3Link.getBytes())+ DCSTools.subZencName + DCSTools.subNencCase;

            File file = new File(store_extsd_path, Chapter_mem_plist);

            // show the saved icon when the item is cached on the storage path
            if (file.exists() == true) {                

                holder.icon.setVisibility(View.VISIBLE);                      
                holder.icon.setImageResource(R.drawable.ic_save_plist);   

            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row can be tapped, including the highlighted one.
            return true;
        }
    }   

    //--------------------------------------------------------------------------
    protected void onStart() {
        super.onStart();

        // The adapter is rebuilt each time the activity becomes visible, so cache icons are
        // checked again, e.g. after returning from the player. Before any search rootArray is null
        // and nothing is shown.
        if ( rootArray != null ) 
            setListAdapter(new MyCustomAdapter(E01qanda.this, R.layout.row01a, TitleOfArray));
    }   

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);    
        System.out.println("-------- a01menu onCreate --------");

        // The custom title feature must be requested before setContentView; the title layout is
        // set after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.e01qanda);	
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_none);

        //------------------------------------------------------------------
        // 自訂Title:
        TextView title_txt = (TextView)findViewById(R.id.title_txt);
        // substring(4) drops the first four characters of the title05 string.
        title_txt.setText(
                getText(R.string.app_name) + " - "+
                        getText(R.string.title05).toString().substring(4));	

        strKeys = (EditText)findViewById( R.id.strKeys );

        //------------------------------------------------------------------
        DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

        // Must run after DBhelper is built. It fills isPayAct, e01position and store_extsd_path,
        // and the path check below depends on that last value.
        getConfig();

        if ( !store_extsd_path.equals("0")  ) {

            File dir = new File( store_extsd_path );
            // The external cache database is used only when the directory can already be written.
            // Otherwise caching falls back to the internal config database.
            if ( dir.canWrite() ) {
                dir.mkdirs();
                String dbFileName = store_extsd_path + "/" + "user_info.db" ;

                DBhelper_EXT = new DBOpenHelper(this, dbFileName , null, dbVERSION);
            }

        }

    }//onCreate

    //------------------------------------------------------------------------------
    private void buy_conf() {
        // Non-cancelable prompt. The positive button opens the purchase screen G01buy; the
        // negative one only dismisses the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);      
        builder.setTitle(getString(R.string.buy_title));
        builder.setMessage(getString(R.string.buy_prompt))
        .setCancelable(false)
        .setPositiveButton(getString(R.string.buy_yes), new DialogInterface.OnClickListener() {  
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();                                                      
                Intent aintent = new Intent(E01qanda.this, G01buy.class);                                                   
                startActivity(aintent);

            }   //public void onClick(final DialogInterface dialog, final int id) 
        })
        .setNegativeButton(getString(R.string.buy_next), new DialogInterface.OnClickListener() {                    
            public void onClick(final DialogInterface dialog, final int id) {               
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }//--------------------------------------------------------------------------    

    // 按Button偉大架構經文查詢:
    public void btn_e01qanda(View view){

        //-------------------------------------------------------------
        // 偉大架構畫面: 篇節經文資料
        String strKey = strKeys.getText().toString().trim(); 
        // Empty or blank input does nothing, and the list keeps whatever it showed.
        if ( strKey.length() > 0 ) {

            // The key is appended to the URL path, percent-encoded; spaces are removed first.
            strKey = strKey.replace(" ", ""); 

            String fullJSONurl = "http://qa-service.example/phone/ask_search/"+ G01buy_rst.urlEncode(strKey) ;
            // The cache key depends only on the full URL, so inputs that match after space removal
            // share one cache entry, e.g. 'a b' and 'ab'.
            String Chapter_mem_plist = "Cache_" + DCSTools.getMD5(fullJSONurl.getBytes())+".plist";
            boolean connectivity = checkConnectivity();

            // When offline, the cached result for this URL is copied into the list file. If there
            // is no cache entry, a toast appears and the list stays unchanged.
            if ( connectivity == false ) {  // 如果是離線狀態
                try {
                    if (btn_audiobible_backup( Chapter_mem_plist, getString(R.string.a01toa02_plist)) == 0 ) {             
                        Toast.makeText(this, getString(R.string.str_offline), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();           
                    Toast.makeText(this, getString(R.string.str_offline), Toast.LENGTH_SHORT).show();              
                    return;
                }
            } else {  // end of if ( connectivity == false ) {  // 如果是離線狀態

                // Saved here because btn_e01qanda_plist sets rootArray to null before it fetches.
                NSArray shownArray = rootArray;
                // The main thread may not use the network, so a worker searches and this waits.
                final boolean[] found = new boolean[1];
                DCSTools.waitForWorker(new Runnable() { public void run() {
                    found[0] = btn_e01qanda_plist( fullJSONurl, Chapter_mem_plist);
                }});
                // On a failed fetch, a cached copy is used if one exists. Without one, the earlier
                // rows are restored and a toast reports that nothing was found.
                if ( found[0] == false ) {
                    // The rows shown, and the player's list file, stay as they were until a result comes.
                    rootArray = shownArray;
                    try {
                        if (btn_audiobible_backup( Chapter_mem_plist, getString(R.string.a01toa02_plist)) == 0 ) {              
                            Toast.makeText(this, "查無信息", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();                        
                        Toast.makeText(this, getString(R.string.str_offline), Toast.LENGTH_SHORT).show();   
                        return;
                    }
                }

            }//end of  if ( connectivity == false ) {  // 如果是離線狀態


            try {
                // The list is read back from the list file rather than from rootArray in memory,
                // so the network branch and the cache branch both end on the same path.
                rootArray = (NSArray) PropertyListParser.parse( openFileInput( getString(R.string.a01toa02_plist) ) );
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Sized to match rootArray, so getView's position lookups in the two arrays stay
            // aligned.
            TitleOfArray = new String[ rootArray.count()];

            for( int ii = 0; ii < rootArray.count(); ii++){

                NSArray rowArray = (NSArray) rootArray.objectAtIndex(ii);
                NSObject chapter = rowArray.objectAtIndex(0);

                // Element 0 of each row is the numbered question, e.g. '001,question'; getView
                // removes the prefix when it displays it.
                TitleOfArray[ii] = chapter.toString();

            }

            setListAdapter(new MyCustomAdapter(E01qanda.this, R.layout.row01a, TitleOfArray));
        }   //if ( strKey.length() > 0 ) {

    }//void 
    //-------------------------------------------------------
    public int btn_audiobible_backup(String Chapter_mem_plist , String sPlistfile )  throws IOException {

        // Looks up cached plist text by key, in the external store when it exists and otherwise in
        // the internal one. Returns 1 after copying the text into the private file sPlistfile, or
        // 0 if there is no entry. Write errors propagate as IOException.
        String pList = null;

        //---------------------------------------
        if ( DBhelper_EXT != null )
            pList =  DCSTools.getsPLIST( DBhelper_EXT,  Chapter_mem_plist );
        else
            pList =  DCSTools.getsPLIST( DBhelper,      Chapter_mem_plist );

        if ( pList != null ) {

            // MODE_PRIVATE replaces the file's earlier contents, so the list file holds only this
            // result.
            OutputStream output = openFileOutput( sPlistfile ,MODE_PRIVATE);
            output.write(pList.getBytes());
            output.close();

            return 1;
        }
        return 0;
    }//--------------------------------------------------------------------------    

    // 按Button備份 plist 功能
    public boolean btn_e01qanda_plist( final String fullJSONurl ,final String Chapter_mem_plist){

        // Cleared first so that any exception below leaves null, which is what the return value
        // tests.
        rootArray = null;

        try{

            JSONObject Obj = getJSONObjectFromUrl( fullJSONurl ) ;
            //api-群組資訊-串列-回應 : rs[] Array:

            JSONArray JSONrs;   JSONObject jJSONrs;
            String sQuestion; String sSoundLink;

            // The response must hold an 'rs' array of objects with 'question' and 'mp3_link'. A
            // missing key throws JSONException, and the whole search then counts as failed.
            JSONrs = Obj.getJSONArray("rs");	        	// 取得串列

            rootArray = new NSArray(JSONrs.length());

            // 串列所有資料:
            for (int ii=0; ii < JSONrs.length(); ii++){
                jJSONrs = JSONrs.getJSONObject(ii);	// 逐筆資料

                sQuestion = jJSONrs.getString("question");
                sSoundLink = jJSONrs.getString("mp3_link");

                Log.d("chapter ", sQuestion );
                Log.d("mp3_link ", sSoundLink );

                // Rows are numbered from 1 and zero-padded to three digits for rows below 1000,
                // e.g. the first result becomes '001,' plus its text. getView strips these four
                // characters.
                NSString nsString01 = new NSString(String.format("%03d,%s",ii+1,sQuestion));
                NSString nsString02 = new NSString(String.format("%03d,%s",ii+1,sSoundLink));

                NSArray chapterArray = new NSArray(2);

                chapterArray.setValue(0, nsString01);
                chapterArray.setValue(1, nsString02);

                rootArray.setValue(ii, chapterArray);

            }//for (int ii=0; ii<JSONrs.length(); ii++)

            //-------------------------------------------------------------
            // 儲存偉大架構畫面: 經文資料

            String sCHAPTER = getString(R.string.a01toa02_plist);
            try {

                // Written to the file the list is rebuilt from, then stored in the cache under the
                // URL-derived key for offline use.
                OutputStream output = openFileOutput( sCHAPTER , MODE_PRIVATE);        
                output.write(rootArray.toXMLPropertyList().getBytes());
                output.close();

                // Storage failures in this block are caught and only logged. rootArray stays
                // filled, so the search still reports success.
                if ( DBhelper_EXT != null )
                    DCSTools.savePLIST( DBhelper_EXT, Chapter_mem_plist, rootArray.toXMLPropertyList()    );
                else
                    DCSTools.savePLIST( DBhelper, Chapter_mem_plist, rootArray.toXMLPropertyList()    );

            } catch (Exception e) {
                //有例外產生時
                e.printStackTrace();                        
            }

        }catch (ClientProtocolException e) {    
            e.printStackTrace();   
            rootArray = null;  

        } catch (IOException e) {    
            e.printStackTrace();  
            rootArray = null;  

        } catch (JSONException e) {    
            e.printStackTrace();    
            rootArray = null;   
        }

        // True only when the fetch and JSON parsing finished without a protocol, I/O or JSON
        // exception.
        if ( rootArray == null )
            return false;
        else
            return true;

    }//--------------------------------------------------------------------------

    public JSONObject getJSONObjectFromUrl(final String url) 
    throws ClientProtocolException,IOException, JSONException{    
        System.out.println("查詢指令: "+ url );                  

        // Connecting and each read wait 30000 ms = 30 s at most.
        final int timeout = 30000;
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);

        HttpClient httpclient = new DefaultHttpClient(httpParams);

        HttpGet httpget = new HttpGet(url);    
        // BasicResponseHandler returns the body as a string. For a status of 300 or above it
        // throws HttpResponseException, which is a ClientProtocolException. A body that is not a
        // JSON object throws JSONException.
        String strResp = httpclient.execute(httpget, new BasicResponseHandler());

        return new JSONObject( strResp );
    }//--------------------------------------------------------------------------

    private boolean checkConnectivity(){
        boolean connected = false;
        try {
            ConnectivityManager myConnectivityManager = (ConnectivityManager)
            getSystemService(Context.CONNECTIVITY_SERVICE);   //查詢WIFI連線狀態;
            // Wi-Fi or mobile data that is connected or still connecting counts as online. Any
            // exception during the lookup leaves the result false.
            if (myConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {    
                connected = true; 

            }else if(myConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()){
                connected = true; 
            }
        } catch (Exception e) {     
        }  

        return connected;

    }                                                                               /* checkConnectivity */    

    //--------------------------------------------------------------------------
    public void getConfig(){

        // Opened and closed within this call. If the database is not open, the method returns
        // early and the defaults are kept.
        db = DBhelper.getWritableDatabase();

        if ( db.isOpen() == false ) { //db初使化 
            System.out.println("讀取失敗，getConfig");
            return;
        }

        //---------------------------------------
        Cursor c = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME " +
                " IN ( 'isPayAct' , 'store_extsd_path' , 'e01position'  , 'var_FONT_SIZE'  )", null);    
        // isPayAct and e01position are parsed as integers. Names missing from the table keep their
        // defaults: 0, 9999 and "0".
        while (c.moveToNext()){
            int id = c.getColumnIndex("FIELD_NAME");
            int dr = c.getColumnIndex("FIELD_DATA");
            String FIELD_NAME = c.getString(id);
            String FIELD_DATA = c.getString(dr);

            if (  FIELD_NAME.equals( "isPayAct" ) ) {
                isPayAct = Integer.parseInt( FIELD_DATA );
            }

            if (  FIELD_NAME.equals( "e01position" ) ) {
                e01position = Integer.parseInt( FIELD_DATA );
            }

            if (  FIELD_NAME.equals( "store_extsd_path" ) ) {
                store_extsd_path = FIELD_DATA;
            }

            if (  FIELD_NAME.equals( "var_FONT_SIZE" ) ) {
                // font size is not used on this page
            }

        }//while (c.moveToNext())
        //---------------------------------------------------------------------------------------------------

        c.close();
        db.close();

    }//public void getConfig(){

    // 偉大架構畫面--讀取保存plist
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Without payment flag 1, no state is saved and the player is not started.
        if ( isPayAct != 1 ) {
            buy_conf();        
            return;            
        }//if ( isPayAct != 1 ) {

        System.out.println("E01qanda -- onListItemClick");

        //-------------------------------------------------------------
        db = DBhelper.getWritableDatabase();

        //---------------------------------------
        // 保存 e01position

        String strSQL = 
            "INSERT OR REPLACE INTO FIELDS " +
            "(FIELD_NAME, FIELD_DATA) " +
            "VALUES ( 'e01position' ,  '" + 
            String.valueOf(position)+
            "' )" ;    

        // The tapped position is stored as e01position, for highlighting when getConfig next runs
        // in onCreate, and again below as PlayIndexID. The in-memory e01position is not changed
        // here.
        db.execSQL(strSQL);              	        

        System.out.println("保存頁面點選記錄:" + strSQL );

        //---------------------------------------
        // 保存 PlayBookSTR

        strSQL = 
            "INSERT OR REPLACE INTO FIELDS " +
            "(FIELD_NAME, FIELD_DATA) " +
            "VALUES ( 'PlayBookSTR' ,  '" + 
            getString(R.string.title05) +
            "' )" ;    

        db.execSQL(strSQL);            
        System.out.println("PlayBookSTR: " + strSQL );

        // the search text is user input, so it is bound as an argument
        strSQL = 
            "INSERT OR REPLACE INTO FIELDS " +
            "(FIELD_NAME, FIELD_DATA) " +
            "VALUES ( 'FbbTitleSTR' ,  ? )" ;    
        db.execSQL(strSQL, new Object[] { strKeys.getText().toString().trim() });            
        System.out.println("FbbTitleSTR: " + strSQL );

        strSQL = 
            "INSERT OR REPLACE INTO FIELDS " +
            "(FIELD_NAME, FIELD_DATA) " +
            "VALUES ( 'PlayTitleSTR' ,  '" + 
            getString(R.string.title05) +
            "' )" ;

        db.execSQL(strSQL);

        //e04TitleSTR
        strSQL = 
            "INSERT OR REPLACE INTO FIELDS " +
            "(FIELD_NAME, FIELD_DATA) " +
            "VALUES ( 'e04TitleSTR' ,  '" + 
            "null" +
            "' )" ;
        // e04TitleSTR is set to the literal text 'null', not to SQL NULL.
        db.execSQL(strSQL);            
        System.out.println("保存頁面點選記錄:" + strSQL );

        //---------------------------------------
        // 保存 PlayIndexID

        strSQL = 
            "INSERT OR REPLACE INTO FIELDS " +
            "(FIELD_NAME, FIELD_DATA) " +
            "VALUES ( 'PlayIndexID' ,  '" + 
            String.valueOf(position) +
            "' )" ;    

        db.execSQL(strSQL);            	        

        db.close();        

        // 偉大架構畫面:

        Intent intent = new Intent();

        // The player also receives the book string and the row index directly in the bundle,
        // matching the values just saved.
        intent.setClass(E01qanda.this, b03player.class);                    
        Bundle bundle = new Bundle();

        bundle.putString("PlayBookSTR",   getString(R.string.title05) );
        bundle.putInt("PlayIndexID",      position );

        intent.putExtras(bundle);
        startActivity(intent);   

        //-----------------------------------------------------------------------------

    }//-----------------------------------------------------------------		

    //----------------------------------------------------------------
    public static class ViewHolder {
        /**
         * Views looked up once for each inflated row and reused while that row is recycled.
         */
        TextView textView; 
        ImageView icon; 
    }

}

/*
 * Shows a splash screen that reads saved settings, prepares the app's SQLite tables and, when no
 * storage path is saved yet, looks for a writable storage volume before moving on to the main
 * menu. onCreate creates the database helper, calls getConfig, then reopens the database to create
 * the CACHE_PLIST and BOOKMARK tables. If the saved path starts with "0", it calls
 * listAllDirectories and writes the chosen path and count into the FIELDS table. The scan fills
 * three fields in place: store_extsd_path, store_extsd_int and free_memory_MAX. onStart posts a
 * Runnable that opens MainActivity after 3 seconds, and onStop and back cancel it.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.view.Window;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class e00cover extends Activity 
{
//繼承 Activity
//宣告 Handler
private final Handler handler = new Handler();        

private static final String dbDBNAME = "b02config.db";       // 資料庫名稱
private static final int dbVERSION = 1;  // 資料庫版本
private DBOpenHelper DBhelper = null;             // 資料庫輔助程式
private SQLiteDatabase db = null;                 // 資料庫物件 

private long free_memory_MAX = 0;
private int store_extsd_int = 0;
private String  store_extsd_path = "0";
/**
 * Reads only the rows for store_extsd_path and var_FONT_SIZE. If the path row is absent, the field
 * keeps its "0" default. The font size is applied only in DCSTools.inDEVedit mode, and
 * Integer.parseInt throws if the stored text is not numeric. It closes the database at the end, so
 * onCreate opens it again afterwards.
 */
public void getConfig()
{
	db = DBhelper.getWritableDatabase();
    if(db.isOpen() ==false)
    {System.out.println("讀取失敗，getConfig"); return;}
    
    Cursor c = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA " +
    		"FROM FIELDS WHERE FIELD_NAME IN ( 'store_extsd_path'" +
    		" , 'var_FONT_SIZE' )" 
		,null);

   while(c.moveToNext())  // 將指標移至下一筆資料
      {   
		String fname;
        int index = c.getColumnIndex("FIELD_NAME");   
        int dindex = c.getColumnIndex("FIELD_DATA"); 
		fname = c.getString(index);
		String fData = c.getString(dindex);
		if (fname.equals("store_extsd_path"))
		{
			store_extsd_path = fData; 
		}
		if (fname.equals("var_FONT_SIZE"))
		{
			if(DCSTools.inDEVedit)
			{
				DCSTools.var_FONT_SIZE = Integer.parseInt(fData);
			}
		}
      }
        c.close();
    db.close();
}

protected void onCreate(Bundle savedInstanceState) 
{//程式開始初始化呼叫的方法
	super.onCreate(savedInstanceState);

	//不顯示標題列
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	//載入版面，並顯示
	setContentView(R.layout.e00cover);		
	if(DCSTools.inDEVedit)
	{
		DCSTools.subZencName = ".zip.mp3";
		DCSTools.subNencCase = ".mp3";
	}
	
	
// The helper must exist before getConfig runs, because getConfig calls
// DBhelper.getWritableDatabase.
DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
	getConfig();
    db = DBhelper.getWritableDatabase();

	db.execSQL("CREATE TABLE IF NOT EXISTS CACHE_PLIST (" +
			   		"CACHE_NAME TEXT PRIMARY KEY, " +
			   		"ACCESS_PLIST TEXT" + 
			   		")"
			   );
    System.out.println("建立資料表:" + "CREATE TABLE IF NOT EXISTS CACHE_PLIST (" +
	   		"CACHE_NAME TEXT PRIMARY KEY, " +
	   		"ACCESS_PLIST TEXT" + 
	   		")");
    
    
	db.execSQL("CREATE TABLE IF NOT EXISTS BOOKMARK (" +
		   		"WEB_ADDR TEXT PRIMARY KEY, " +
		   		"FIELD_DATA1 TEXT," + 
		   		"FIELD_DATA2 TEXT, " +
		   		"FIELD_DATA3 TEXT, " +
		   		"FIELD_DATA4 TEXT " + 
		   		")"
		   );
    System.out.println("建立資料表:" + "CREATE TABLE IF NOT EXISTS BOOKMARK (" +
	   		"WEB_ADDR TEXT PRIMARY KEY, " +
	   		"FIELD_DATA1 TEXT," + 
	   		"FIELD_DATA2 TEXT, " +
	   		"FIELD_DATA3 TEXT, " +
	   		"FIELD_DATA4 TEXT " + 
	   		")");
    {
    	//沒有 SD 卡，偵測
    	if(store_extsd_path.substring(0, 1).equals("0"))
    	{
     		// Scanning happens only when the saved path starts with "0", which is either the
     		// default or a "no card" value saved on an earlier launch.
     		try {
				listAllDirectories();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		System.out.println(String.format("store_extsd_path: %s", store_extsd_path));
    		System.out.println(String.format(" store_extsd_int: %d", store_extsd_int));
    		System.out.println(String.format(" free_memory_MAX: %d", free_memory_MAX));

    		//寫入偵測值到資料庫
    		if(store_extsd_path.equals("0") != true)
    		{
    			// The chosen volume gets "/Music/AudioCloud" appended, so /storage/sdcard1 is
    			// saved as /storage/sdcard1/Music/AudioCloud. store_extsd is the number of
    			// distinct volumes minus one, because the count starts at -1; two volumes store 1.
    			String sql1 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) " + 
    					"VALUES ( 'store_extsd_path' ,  ? )";
    			String path1 = store_extsd_path + "/Music/AudioCloud";
    			db.execSQL(sql1, new Object[] { path1 });
    			System.out.println(sql1 + " " + path1);
    			String sql2 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) " + 
    					"VALUES ( 'store_extsd' ,  '" + 
    					String.format("%d",store_extsd_int) + 
    					"' )";
    			db.execSQL(sql2);
    			System.out.println(sql2);
    		}
    		else
    		{
    			// Saving "0" makes the next launch scan again.
    			db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'store_extsd_path' , '0' )");
                System.out.println("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'store_extsd_path' , '0' )");
    		}
    	}
    }
    db.close();

    SimpleDateFormat sdf;
    sdf = new SimpleDateFormat("yyyyMMdd");
    
    String System_Time = sdf.format(new Date(System.currentTimeMillis()));
    
   System.out.println(String.format("System Time %s",System_Time));
   System.out.println(String.format("System Time %d",System.currentTimeMillis()));
}

/**
 * The 3-second countdown is posted on every start, so returning to this screen schedules another
 * jump to the menu.
 */
@Override
protected void onStart() {
	super.onStart(); // Always call the superclass method first
		//倒數3秒
	handler.postDelayed(GotoMenu, 3000);
}

// Leaving the splash (home, a rotation) cancels the countdown; onStart counts 3 s again.
@Override
protected void onStop() {
	super.onStop();
	handler.removeCallbacks(GotoMenu);
}

//實作 Runnable() 介面
//倒數 3 秒後，進入主選單
private Runnable GotoMenu = new Runnable() {
 // The cover activity is not finished here, so it remains below MainActivity.
 public void run() {
	 Intent intent = new Intent();
	 //進入主選單
     intent.setClass(e00cover.this, MainActivity.class);		
	 startActivity(intent);
   	  
 }
};

//設定完成返回鍵功能
@Override
public void onBackPressed() {
   super.onBackPressed();
   // Stops the pending countdown
   // so we don't get a callback to launch the main activity.
   handler.removeCallbacks(GotoMenu);
}

/**
 * Resets the result fields, then counts writable volumes and keeps the one with the most free
 * bytes. It looks first at entries of /mnt and /storage, then at the output of the mount command.
 * Volumes are told apart only by their free byte count, so two volumes with equal free space count
 * once.
 */
public void listAllDirectories() throws IOException{
	store_extsd_path = "0";
	store_extsd_int = -1;

	String root[] ={"/mnt","/storage" }; 
	
	String tmp = "";
	for (int i=0;i<root.length;i++) {
		
	    File dir = new File(root[i]);
	    if (!dir.isDirectory()) continue;
	    String list[] = dir.list();
	    if(list != null)
	       for (int j=0; j<list.length;j++)
	       {
	    	   // Entry names are matched case-insensitively against "sdcard" and "ext". A name
	    	   // containing both, such as "extsdcard", is checked twice, but the duplicate check
	    	   // stops it from being counted a second time.
	    	   String key[] = {"sdcard","ext" };
	    	   for (int k=0;k<key.length;k++)
	    	   {
	    		  if( list[j].toLowerCase().indexOf(key[k]) >-1 )
	    		   {
	    		   		File file =  new File(root[i]+"/"+list[j]);
	    		   		// sd_card_free returns 0 for unwritable paths, and the check below skips
	    		   		// any path whose value is not above 0.
	    		   		long tmp_free_memory = sd_card_free(file) ;
		    		   if ((file.isDirectory()) && (tmp_free_memory > 0))
		    		   {
		    		    	// Free counts are stored as ",N," in tmp. The commas stop ",24," from
		    		    	// matching inside ",1024,", because that text has "10" before "24" and
		    		    	// no comma.
		    		    	if (tmp.indexOf(String.format(",%d,",tmp_free_memory)) < 0   )
		    				{
		    		    		tmp += String.format(",%d,",tmp_free_memory);
		    		    		store_extsd_int+=1;//extsd
		    							
		    						if ( free_memory_MAX < tmp_free_memory )
		    							{
		    				    				free_memory_MAX = tmp_free_memory;
					    				    		store_extsd_path = file.toString();
		    							}
		    				}
		    		    }
	    		   }
	    	   }
	       }
	} 
	    // 由 mount 輸出偵測掛載點
    Process process;
            // Each line of mount output names a mount point as its second space-separated token.
            // For example, "dev /storage/x vfat rw" gives "/storage/x". Lines containing "secure"
            // or "asec" are skipped.
            process = Runtime.getRuntime().exec("mount");

            InputStream is           = process.getInputStream();
            InputStreamReader inStrR = new InputStreamReader(is);
            BufferedReader br        = new BufferedReader(inStrR);

            String data;
            // Starts with the volumes found above, so a volume seen both ways counts once.
            String temp = tmp;
            String[] temp_array;

                while ((data = br.readLine()) != null) {
	              if (data.contains("secure")) continue;
	              if (data.contains("asec")) continue;
	              // "vfat" also contains "fat". The fat test runs before the fuse test, so a line
	              // matching both takes this branch.
	              if (data.contains("fat")) 
	              {
	                  // contains fat, which is sdcard.. :)
	            	  System.out.println(data);
	                  temp_array = data.split(" ");
	                  if (temp_array != null && temp_array.length > 1) 
	                  {
	                	  long tmp_free_memory = sd_card_free( new File(temp_array[1]));
	                	  	if (temp.indexOf(String.format(",%d,",tmp_free_memory)) < 0   )  
		                	{
			    		    	  File file = new File(temp_array[1]  );
			    		    	  if ((file.isDirectory()) && (tmp_free_memory > 0))
			    		    	  {
		    		    		temp += String.format(",%d,",tmp_free_memory);
				    		    store_extsd_int+=1;//extsd
					    		  if ( (free_memory_MAX < tmp_free_memory ) )
								  {
				    				    free_memory_MAX = tmp_free_memory;
				    				    store_extsd_path = file.toString();
								  }
			    		    	   }				
	                	}
	                  }
	              }
	              else if (data.contains("fuse")) 
	              {
	            	  System.out.println(data);
	                  temp_array = data.split(" ");
	                  if (temp_array != null && temp_array.length > 1) 
	                  {
	                	  // Only the fuse branch catches exceptions. A failure on one fuse line is
	                	  // printed, and the remaining lines are still read.
	                	  try
	                	  {
		                      long tmp_free_memory = sd_card_free( new File(temp_array[1]));
		                      if (temp.indexOf(String.format(",%d,", tmp_free_memory )) < 0 )   
			                	{
		                		  
			    		    	  File file = new File(temp_array[1]  );
			    		    	  if ((file.isDirectory()) && (tmp_free_memory > 0))
			    		    	  {
			    		    		  store_extsd_int+=1;
				    		    	temp += String.format(",%d,",tmp_free_memory );
					    		  if ( (free_memory_MAX < tmp_free_memory ) )
								  {
				    				    free_memory_MAX = tmp_free_memory;
				    				    store_extsd_path = file.toString();
								  }
			    		    	   }				
			                	}
	                	  
	                  }
	                  catch(Exception e){e.printStackTrace();}
	                  }
	              }
	        }
                // The reader is closed and the process destroyed only after every line has been
                // read.
                br.close();
                process.destroy();
}
    /**
     * Returns the free bytes on the path's file system, or 0 when the path cannot be written.
     */
    public long sd_card_free(File pathFile) {
        
        if (!pathFile.canWrite()) return 0L;

        StatFs stats = new StatFs(
                pathFile.getPath());

        // Both values are cast to long before multiplying. For example, 1,000,000 blocks × 4096
        // bytes is 4,096,000,000, which is more than an int can hold.
        return (long) stats.getAvailableBlocks()
                * (long) stats.getBlockSize();
}
}

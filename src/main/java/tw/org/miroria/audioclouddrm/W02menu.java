/*
 * Fetches a JSON list on a worker, turns the first item of its "rs" array into a one-entry plist
 * array of two prefixed strings, saves that as a private app file and then opens b03player. The
 * worker and onCreate share the result through rootArray. Any fetch, parse or write failure is
 * only printed, so b03player starts either way.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSString;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W02menu extends Activity {
	NSArray rootArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w02menu);
        // Fixed at 1, so the entry goes to index 0 and every string gets the "001," prefix.
        int book_id=1;

        Toast.makeText(getApplicationContext(),"w02", Toast.LENGTH_LONG).show();
		// The main thread may not use the network, so a worker fetches the list and this waits.
		DCSTools.waitForWorker(new Runnable() { public void run() {
		try {
			String url="http://audio.sample-host.example/phone/bibleMusic/%E6%96%B0%E7%B4%84%E8%81%96%E7%B6%93/1";
			
			JSONObject json=getJSONObjectFromUrl(url);
			JSONArray jsonArray = json.getJSONArray("rs");
			rootArray = new NSArray(1);
			 
			// Only the first item is read; an empty "rs" throws JSONException here, which skips
			// the file write.
			JSONObject jobj = jsonArray.getJSONObject(0);
					String chapter = jobj.getString("chapter");
		            String mp3_link = jobj.getString("mp3_link");
		            Log.d("chapter ", chapter);
		            Log.d("mp3_link ", mp3_link);
		            // With book_id 1, a chapter value X becomes "001,X"; the link gets the same
		            // prefix.
		            NSString ch_name = new NSString(String.format("%03d", book_id)+","+chapter);
		            NSString ch_link = new NSString(String.format("%03d", book_id)+","+mp3_link);
		            NSArray inner = new NSArray(2);
					inner.setValue(0, ch_name);
					inner.setValue(1, ch_link);
		            
					rootArray.setValue(book_id-1, inner);
            
            String a01toa02_plist = getString(R.string.a01toa02_plist);
        	try{
        		  // MODE_PRIVATE replaces any earlier contents of the file.
        		  OutputStream fos = openFileOutput(a01toa02_plist, Context.MODE_PRIVATE);
        	      fos.write(rootArray.toXMLPropertyList().getBytes());
        	      fos.close();
        	 }catch(Exception e){
        		 e.printStackTrace();
        	 }
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}});
		
		
		
		Intent intent=new Intent();
		intent.setClass(W02menu.this, b03player.class);
		startActivity(intent);
    }
	
	
	static final int BUFFER_SIZE = 4096;

	/**
	 * Reads the whole body into memory in 4096-byte chunks until read returns -1, then decodes it
	 * as UTF-8; a read that waits longer than 5000 ms throws.
	 */
	public  String getRemoteSVRS(String addr) throws Exception {
	  URL url = new URL(addr);
	  HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	  conn.setReadTimeout(5000);
	  InputStream is = new BufferedInputStream(conn.getInputStream());
	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	  byte[] data = new byte[BUFFER_SIZE];
	  int len = 0;
	  while ((len = is.read(data, 0, BUFFER_SIZE)) != -1) {
	    baos.write(data, 0, len);
	  }
	  byte[] dat = baos.toByteArray();
	  return new String(dat, "UTF-8");
	}
	
	
	
	 /**
	  * BasicResponseHandler returns the body for a 2xx status and throws a ClientProtocolException
	  * subclass otherwise; a body that is not a JSON object throws JSONException.
	  */
	 public JSONObject getJSONObjectFromUrl(String urlString)
	            throws ClientProtocolException, IOException, JSONException {
	        HttpClient httpClient = new DefaultHttpClient();

	        HttpGet get = new HttpGet(urlString);

	        String response = httpClient.execute(get, new BasicResponseHandler());

	        return new JSONObject(response);
	    }

}

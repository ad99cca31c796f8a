/*
 * Fetches a top-level JSON array on a worker and turns each item's song_name and mp3_link into
 * "NNN,"-prefixed strings in a plist array. Back on the calling thread, it saves that array as a
 * private app file. rootArray carries the result from the worker to the write step, and no other
 * activity is started.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSString;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W07Amenu extends Activity {
	NSArray rootArray = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w07a_menu);
        
        
		// The main thread may not use the network, so a worker fetches the list and this waits.
		DCSTools.waitForWorker(new Runnable() { public void run() {
        JSONArray jArray;
        try {
        	String url="http://audio.sample-host.example/phone/booksAllItems/1501";
			jArray = getJSONArrayFromUrl(url);
			// One slot per item; the array is created before the loop, so a failure partway
			// through still leaves rootArray non-null for the write below.
			rootArray = new NSArray(jArray.length());
		    for(int i=0;i<jArray.length();i++)
		    {
		    	JSONObject jobj = jArray.getJSONObject(i);
				String song_name = jobj.getString("song_name");
	            String mp3_link = jobj.getString("mp3_link");
	            
	            Log.d("song_name ", song_name);
	            Log.d("mp3_link ", mp3_link);
	            // Item i = 0 gives "001,<song_name>"; the prefix counts from 1.
	            NSString ch_name = new NSString(String.format("%03d", i+1)+","+song_name);
	            NSString ch_link = new NSString(String.format("%03d", i+1)+","+mp3_link);
	            
	            NSArray inner = new NSArray(2);
				inner.setValue(0, ch_name);
				inner.setValue(1, ch_link);
	            
				rootArray.setValue(i, inner);
		    }
		    
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}});

	    

        // A failed fetch leaves no list: the player's list file stays as it was.
        if (rootArray == null) return;
        String a01toa02_plist = getString(R.string.a01toa02_plist);
    	try{
    		  // MODE_PRIVATE replaces any earlier list; an exception from building or writing the
    		  // XML is only printed.
    		  OutputStream fos = openFileOutput(a01toa02_plist, Context.MODE_PRIVATE);
    	      fos.write(rootArray.toXMLPropertyList().getBytes());
    	      fos.close();
    	 }catch(Exception e){
    		 e.printStackTrace();
    	 }
				
	}
	
	/**
	 * Unlike the object-returning helpers, this one needs the body to be a bare JSON array, or it
	 * throws JSONException; a non-2xx status throws from BasicResponseHandler.
	 */
	public JSONArray getJSONArrayFromUrl(String urlString)
            throws ClientProtocolException, IOException, JSONException {
        HttpClient httpClient = new DefaultHttpClient();

        HttpGet get = new HttpGet(urlString);

        String response = httpClient.execute(get, new BasicResponseHandler());

        return new JSONArray(response);
    }
}

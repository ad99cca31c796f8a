/*
 * Fetches a JSON list on a worker and saves its first "rs" item as a one-entry plist array of two
 * "001,"-prefixed strings in a private app file. The volume field supplies the name, and mp3_link
 * supplies the link. No other activity is started afterwards, and failures are only printed.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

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

public class W04menu extends Activity {
	/**
	 * Assigned by the worker; it stays null if the request or parsing fails first.
	 */
	NSArray rootArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w04menu);
        // Fixed at 1, which gives index 0 in rootArray and the "001," prefix on both strings.
        int volume_id=1;

        Toast.makeText(getApplicationContext(),"w04menu", Toast.LENGTH_LONG).show();
		// The main thread may not use the network, so a worker fetches the list and this waits.
		DCSTools.waitForWorker(new Runnable() { public void run() {
		try {
			String url="http://audio.sample-host.example/phone/lifeMusic/1";
			
			JSONObject json=getJSONObjectFromUrl(url);
			JSONArray jsonArray = json.getJSONArray("rs");
			rootArray = new NSArray(1);
			 
			// Only the first item is used; an empty "rs" throws JSONException and nothing is
			// written.
			JSONObject jobj = jsonArray.getJSONObject(0);
					String chapter = jobj.getString("volume");
		            String mp3_link = jobj.getString("mp3_link");
		            Log.d("chapter ", chapter);
		            Log.d("mp3_link ", mp3_link);
		            // A volume value V becomes "001,V", and the link is prefixed the same way.
		            NSString ch_name = new NSString(String.format("%03d", volume_id)+","+chapter);
		            NSString ch_link = new NSString(String.format("%03d", volume_id)+","+mp3_link);
		            NSArray inner = new NSArray(2);
					inner.setValue(0, ch_name);
					inner.setValue(1, ch_link);
		            
					rootArray.setValue(volume_id-1, inner);
            
            String a01toa02_plist = getString(R.string.a01toa02_plist);
        	try{
        		  // MODE_PRIVATE overwrites whatever list was saved there before.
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
		
    }
	
	
	
	
	 /**
	  * Returns the body parsed as a JSON object; a non-2xx status throws from BasicResponseHandler
	  * before any parsing.
	  */
	 public JSONObject getJSONObjectFromUrl(String urlString)
	            throws ClientProtocolException, IOException, JSONException {
	        HttpClient httpClient = new DefaultHttpClient();

	        HttpGet get = new HttpGet(urlString);

	        String response = httpClient.execute(get, new BasicResponseHandler());

	        return new JSONObject(response);
	    }

}

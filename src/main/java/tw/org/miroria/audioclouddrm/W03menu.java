/*
 * Fetches a JSON list on a worker and turns each item of its "rs" array, except the last, into a
 * pair of "NNN,"-prefixed strings in a plist array. It saves that array as a private app file and
 * then opens b03player. rootArray carries the result out of the worker; failures are only printed,
 * and b03player starts regardless.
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

public class W03menu extends Activity {
	NSArray rootArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w03menu);
        Toast.makeText(getApplicationContext(),"w03menu", Toast.LENGTH_LONG).show();

		// The main thread may not use the network, so a worker fetches the list and this waits.
		DCSTools.waitForWorker(new Runnable() { public void run() {
		try {
			String url="http://audio.sample-host.example/phone/hymnsMusic/";
			
			JSONObject json=getJSONObjectFromUrl(url);
			JSONArray jsonArray = json.getJSONArray("rs");
			// Sized one below the item count, matching the loop bound, so for 5 items indices 0 to
			// 3 are filled.
			rootArray = new NSArray(jsonArray.length()-1);
			for(int i=0;i<jsonArray.length()-1;i++)
	        {

				JSONObject jobj = jsonArray.getJSONObject(i);
				// Each item must have "number" and "mp3_link" fields; a missing one throws
				// JSONException and skips the file write.
				String chapter = jobj.getString("number");
	            String mp3_link = jobj.getString("mp3_link");
	            Log.d("chapter ", chapter);
	            Log.d("mp3_link ", mp3_link);
	            // The prefix counts from 1: item i = 0 gets "001," and item i = 11 gets "012,".
	            NSString ch_name = new NSString(String.format("%03d", i+1)+","+chapter);
	            NSString ch_link = new NSString(String.format("%03d", i+1)+","+mp3_link);
	            NSArray inner = new NSArray(2);
				inner.setValue(0, ch_name);
				inner.setValue(1, ch_link);
	            
				rootArray.setValue(i, inner);
	        }
            
            String a01toa02_plist = getString(R.string.a01toa02_plist);
        	try{
        		  // MODE_PRIVATE replaces any earlier contents; the XML is encoded with the
        		  // platform default charset.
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
		intent.setClass(W03menu.this, b03player.class);
		startActivity(intent);

	
    }
	
	
	
	
	 /**
	  * Parses the whole response body as one JSON object; a non-2xx status surfaces as a
	  * ClientProtocolException from BasicResponseHandler.
	  */
	 public JSONObject getJSONObjectFromUrl(String urlString)
	            throws ClientProtocolException, IOException, JSONException {
	        HttpClient httpClient = new DefaultHttpClient();

	        HttpGet get = new HttpGet(urlString);

	        String response = httpClient.execute(get, new BasicResponseHandler());

	        return new JSONObject(response);
	    }

}

/*
 * Fetches a JSON list on a worker and turns every item of its "rs" array into a pair of
 * "NNN,"-prefixed strings, question then mp3_link. The pairs go into a plist array saved as a
 * private app file. rootArray carries the result out of the worker; failures are only printed, and
 * no other activity is started.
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

public class W06menu extends Activity {
	NSArray rootArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w06menu);

        Toast.makeText(getApplicationContext(),"w06menu", Toast.LENGTH_LONG).show();
		
		// The main thread may not use the network, so a worker fetches the list and this waits.
		DCSTools.waitForWorker(new Runnable() { public void run() {
		try {
			String url="http://audio.sample-host.example/phone/ask_search/%E7%94%9F%E5%91%BD";
			
			JSONObject json=getJSONObjectFromUrl(url);
			JSONArray jsonArray = json.getJSONArray("rs");
			// One slot per item, so an empty "rs" gives an empty array and the write below saves
			// an empty plist array.
			rootArray = new NSArray(jsonArray.length());
			int book_id;
			for(int i=0;i<jsonArray.length();i++)
	        {
					JSONObject jobj = jsonArray.getJSONObject(i);
					// Items need "question" and "mp3_link" fields; a missing one throws
					// JSONException and no file is written.
					String chapter = jobj.getString("question");
		            String mp3_link = jobj.getString("mp3_link");
		            // Numbering starts at 1: the item at i = 0 gets "001," and the item at i = 99
		            // gets "100,".
		            book_id=i+1;
		            NSString ch_name = new NSString(String.format("%03d", book_id)+","+chapter);
		            NSString ch_link = new NSString(String.format("%03d", book_id)+","+mp3_link);
		            NSArray inner = new NSArray(2);
					inner.setValue(0, ch_name);
					inner.setValue(1, ch_link);
		            
					rootArray.setValue(i, inner);
		            	            
					Log.d("chapter ", chapter);
		            Log.d("mp3_link ", mp3_link);
	        }
			 

            
            String a01toa02_plist = getString(R.string.a01toa02_plist);
        	try{
        		  // MODE_PRIVATE overwrites the earlier list; the XML is encoded with the platform
        		  // default charset.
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
	  * Returns the body parsed as a JSON object; a non-2xx status throws from
	  * BasicResponseHandler.
	  */
	 public JSONObject getJSONObjectFromUrl(String urlString)
	            throws ClientProtocolException, IOException, JSONException {
	        HttpClient httpClient = new DefaultHttpClient();

	        HttpGet get = new HttpGet(urlString);

	        String response = httpClient.execute(get, new BasicResponseHandler());

	        return new JSONObject(response);
	    }

}

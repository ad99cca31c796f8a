/*
 * Fetches a JSON list on a worker and turns each "rs" item into a pair of "NNN,"-prefixed strings
 * holding book_name and id. The pairs go into a plist array that the calling thread then saves as
 * a private app file. The second string carries an id rather than an audio link. rootArray carries
 * the result from the worker, and no other activity is started.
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

public class W07menu extends Activity {
	NSArray rootArray = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w07menu);
        
        
       
        // Read by the anonymous Runnable, so it must stay effectively final.
        String url="http://audio.sample-host.example/phone/books/gospel";
		// The main thread may not use the network, so a worker fetches the list and this waits.
		DCSTools.waitForWorker(new Runnable() { public void run() {
		try {
			JSONObject json=getJSONObjectFromUrl(url);
			JSONArray jsonArray = json.getJSONArray("rs");
			// Allocated before the loop, so a failure partway through still leaves rootArray
			// non-null for the write below.
			rootArray = new NSArray(jsonArray.length());
			int book_id;
			for(int i=0;i<jsonArray.length();i++)
	        {
					JSONObject jobj = jsonArray.getJSONObject(i);
					String book_name = jobj.getString("book_name");
		            String id = jobj.getString("id");
		            book_id=i+1;
		            Log.d("chapter ", book_name);
		            Log.d("id_link ", id);
		            // Item i = 2 gives book_id 3, so the strings read "003,<book_name>" and
		            // "003,<id>".
		            NSString ch_name = new NSString(String.format("%03d", book_id)+","+book_name);
		            NSString ch_id = new NSString(String.format("%03d", book_id)+","+id);
		            NSArray inner = new NSArray(2);
					inner.setValue(0, ch_name);
					inner.setValue(1, ch_id);
		            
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
    		  // MODE_PRIVATE replaces any earlier list; errors from building or writing the XML
    		  // are only printed.
    		  OutputStream fos = openFileOutput(a01toa02_plist, Context.MODE_PRIVATE);
    	      fos.write(rootArray.toXMLPropertyList().getBytes());
    	      fos.close();
    	 }catch(Exception e){
    		 e.printStackTrace();
    	 }
				
	}
	
	
	 /**
	  * Parses the body as a JSON object; a non-2xx status throws from BasicResponseHandler.
	  */
	 public JSONObject getJSONObjectFromUrl(String urlString)
	            throws ClientProtocolException, IOException, JSONException {
	        HttpClient httpClient = new DefaultHttpClient();

	        HttpGet get = new HttpGet(urlString);

	        String response = httpClient.execute(get, new BasicResponseHandler());

	        return new JSONObject(response);
	    }
}

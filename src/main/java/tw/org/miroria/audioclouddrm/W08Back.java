/*
 * Closes itself as soon as it is created, so nothing of it is shown.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.os.Bundle;

public class W08Back extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	finish();
    }
	
}

/*
 * Shows the about screen with a custom title bar and a version label built from the package's
 * versionName, followed by " DRM" or " PLAY".
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class b01about extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b01about);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		TextView titleText = (TextView) findViewById(R.id.title_txt);
		titleText.setText(getText(R.string.app_name) +" ● "+getString(R.string.str_about));
		
		String versionName = ""; 
		try {
			PackageInfo pInfo	= getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName	= pInfo.versionName;
			
			// 只需要透過 packageName 來判斷
			if (pInfo.packageName.lastIndexOf("drm") >= 0){
				versionName += " DRM";						
			} else {
				versionName += " PLAY";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		TextView versionText = (TextView) findViewById(R.id.about_version);
		versionText.setText("Ver "+versionName);
	}
	
}

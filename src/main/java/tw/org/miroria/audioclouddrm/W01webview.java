/*
 * Hosts a WebView that loads a remote page and turns the page's links into screen changes. Every
 * link the page follows goes to the installed WebViewClient. The client matches the end of the URL
 * against a fixed set of pseudo-URL suffixes and starts W02menu or, for one of them, W03menu.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class W01webview extends Activity {
	private WebView browser = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.w01webview);
		Toast.makeText(getApplicationContext(), "w01webview", Toast.LENGTH_LONG).show();
		
		
		browser = (WebView) findViewById(R.id.webView1);

		browser.loadUrl("http://audiocloud.vendor.example/googleanalytics.html");
		
		// Links of the page open the matching menu screen
		browser.setWebViewClient(new WebViewClient() {

			@Override

			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
                    System.out.println(url);
					
                    // A fresh Intent is made for each call and given only a target class, so no
                    // extras reach the menu screen.
                    Intent sendIntent = new Intent(); 
					
                    // endsWith looks only at the end of the URL, so a longer URL ending in the
                    // same text also takes this branch.
                    if (url.endsWith("http://c0abible/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c0bhymns/")) {
    					sendIntent.setClass(W01webview.this,W03menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c0clife/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    }  else if (url.endsWith("http://c0dmorn/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else  if (url.endsWith("http://c01qanda/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c10gospel/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c05begin/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c03service/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c04rsg/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    }
					else if (url.endsWith("http://c09child/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c08study/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c06care/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c11learn/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c07life/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    } else if (url.endsWith("http://c98face/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
						return true;
                    }  else if (url.endsWith("http://c99about/")) {
    					sendIntent.setClass(W01webview.this,W02menu.class);
						startActivity(sendIntent);
                    }
					// Links that match no suffix also return true, so they are dropped without
					// opening anything.
					return true;
			}
		});	
    }

}

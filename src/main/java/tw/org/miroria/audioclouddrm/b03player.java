/*
 * Plays one track list on a single screen. A property-list file gives the array of tracks, a
 * background play service is started or reused, and the screen sends it control broadcasts
 * ("play", "pause", "prev", "next") plus seek positions. The service answers on two broadcast
 * actions: regSYNC and unregSYNC attach and detach the receivers across start, resume and pause,
 * and updateUI and showPD turn the messages into the seek bar, time labels, title and a progress
 * dialog. Settings are read into fields from a FIELDS name/value table by getConfig, and per-track
 * last positions, bookmarks and the current index go back into the same database. PlayIndexID
 * indexes rootArray, and prev and next wrap around its ends.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class b03player extends Activity implements SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "b03player";

	/**
	 * Only copied into and out of the instance-state bundle.
	 */
	private static int adverURLIX;
	/**
	 * The text "null" marks a value that is not set, and the title logic compares against it.
	 * Being static, these strings outlive a single activity instance.
	 */
	private static String FbbTitleSTR = "null";
	private static String e04TitleSTR = "null";
	/**
	 * The default is long enough for the substring(4) calls made on it in onCreate.
	 */
	private static String PlayTitleSTR = "000000000000";
	private static String PlayBookSTR = "null";
	private static String BookFromStr = "null";
	/**
	 * Written by checkConnectivity just before PlayAudio reads it.
	 */
	private static boolean isOnline;
	/**
	 * Static, so the registered state survives activity recreation; onRestoreInstanceState also
	 * restores it. unregSYNC relies on it to avoid unregistering twice.
	 */
	private static boolean mBroadcastIsRegistered;
	/**
	 * Each entry is itself an NSArray: item 0 is the display title and item 1 the track key, and
	 * both are read with their first four characters dropped. An optional item 2 holds a subtitle.
	 */
	private static NSArray rootArray;
	/**
	 * getConfig replaces this with the stored 'store_extsd_path' row when one exists.
	 */
	private static String store_extsd_path = "/data/data/tw.org.miroria.android.audioclouddrm/app_textures/Music/";
	
	/**
	 * intent carries seek positions to the service and is created only if the plist parses;
	 * ctrlIntent carries the userCTRL commands.
	 */
	Intent intent, ctrlIntent;
	boolean mBufferBroadcastIsRegistered;

	private SeekBar seekBar;

	private TextView text_Title = null;
	private TextView str_timeStart = null;
	private TextView str_timeLeft = null;
	private ImageButton btn_Prev = null, btn_Play = null, btn_Stop = null,
			btn_Next = null, btn_bookMark = null, btn_save = null;

	/**
	 * Either "0" or "1", read from and written back to the 'saveToSDCard' row.
	 */
	private String saveToSDCard = "0";

	/**
	 * int_changeICON holds the id of the button last pressed, so changeICON can restore its image.
	 * PlayIndexID_PRE starts at 999 so the first progress update refreshes the bookmark icon.
	 * int_timeLeft is in milliseconds, and isPayAct is 1 when payment is recorded.
	 */
	private int int_changeICON = 0, PlayIndexID = 0, PlayIndexID_PRE = 999,
			int_timeLeft = 0, isPayAct = 0, sp_width;
	
	/**
	 * At most one buffering dialog exists; every close also sets this back to null so a new one
	 * can be made.
	 */
	private ProgressDialog pdBuff = null;
	private final Handler handler = new Handler();

	private DBOpenHelper DBhelper = null;
	private SQLiteDatabase db = null;

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

	/**
	 * Static and shared with every instance. boolMusicPlaying says a session has been started;
	 * boolPlayIsPause chooses the play or pause image.
	 */
	protected static boolean boolPlayIsPause = true, boolMusicPlaying;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

    	// A custom title must be requested before setContentView, or the later setFeatureInt calls
    	// fail.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

    	if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		setContentView(R.layout.b03player_v);
    	} else {
    		setContentView(R.layout.b03player_v);
    	}

		// Without extras, the static values from the previous screen stay in use.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
	    	PlayBookSTR = bundle.getString("PlayBookSTR");
	    	PlayIndexID = bundle.getInt("PlayIndexID");
    	}
    	
    	System.out.println("PlayBookSTR: " + PlayBookSTR);
    	
    	// Loads PlayTitleSTR and e04TitleSTR before the window title is built from them.
    	getConfig();
    	    	
    	boolean four_Part = false;
    	if (PlayBookSTR.equals(getString(R.string.title01))) four_Part = true;
    	if (PlayBookSTR.equals(getString(R.string.title02))) four_Part = true;
    	if (PlayBookSTR.equals(getString(R.string.title03))) four_Part = true;
    	if (PlayBookSTR.equals(getString(R.string.title04))) four_Part = true;

		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
			
		// The shorter screen side is used so the button icons keep the same size in both
		// orientations.
		if(metrics.widthPixels < metrics.heightPixels) sp_width = metrics.widthPixels;
		else sp_width = metrics.heightPixels;

		// For the four main books, an index below 800 gets the play title bar and a larger one
		// gets the post title bar; every other book always gets the post title bar.
		if(four_Part) {
			if(PlayIndexID < 800) {
	    		getWindow().setFeatureInt(
					Window.FEATURE_CUSTOM_TITLE,
					R.layout.my_title_play);
	    	} else {
	    		getWindow().setFeatureInt(
					Window.FEATURE_CUSTOM_TITLE,
					R.layout.my_title_post);
	    	}
		} else {
    		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				R.layout.my_title_post);
    	}

    	// Takes off the 900 offset that selected the post title bar, for example 902 becomes index
    	// 2.
    	if(PlayIndexID > 800) PlayIndexID = PlayIndexID - 900;
		
    	btn_bookMark = (ImageButton) findViewById(R.id.btn_bookmark);
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
			
		System.out.println("-------- a01menu e04TitleSTR --------" + e04TitleSTR);
		// A stored subtitle is added to both the window title and BookFromStr, which the bookmark
		// screen receives.
		if(!e04TitleSTR.endsWith("null")) {
			title_txt.setText(getText(R.string.app_name) + " - "
				+ PlayTitleSTR.substring(4) + " ● " + e04TitleSTR);
			BookFromStr = PlayTitleSTR.substring(4) + " ● " + e04TitleSTR;
		} else {
			title_txt.setText(getText(R.string.app_name) + " - "
				+ PlayTitleSTR.substring(4));
			if(!PlayBookSTR.equals(PlayTitleSTR)) {
				BookFromStr = PlayBookSTR.substring(4) + " ● "
					+ PlayTitleSTR.substring(4);
			} else {
				BookFromStr = PlayBookSTR.substring(4);
			}
		}
		
		
		// Each control icon is scaled to the shorter side divided by 4.5, for example 1080 / 4.5 =
		// 240 pixels wide.
		FixIcon(sp_width, 4.5f, R.id.btn_Prev, R.drawable.btn_prev_web);
		FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_play_web);
		FixIcon(sp_width, 4.5f, R.id.btn_Next, R.drawable.btn_next_web);
		FixIcon(sp_width, 4.5f, R.id.btn_Stop, R.drawable.btn_stop_web);
	    
		text_Title = (TextView) findViewById(R.id.str_title);
		str_timeStart = (TextView) findViewById(R.id.str_timeStart);
		str_timeLeft = (TextView) findViewById(R.id.str_timeLeft);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);

		btn_Prev = (ImageButton) findViewById(R.id.btn_Prev);
		btn_Prev.setOnClickListener(listenerB03);

		btn_Play = (ImageButton) findViewById(R.id.btn_Play);
		btn_Play.setOnClickListener(listenerB03);

		btn_Stop = (ImageButton) findViewById(R.id.btn_Stop);
		btn_Stop.setOnClickListener(listenerB03);

		btn_Next = (ImageButton) findViewById(R.id.btn_Next);
		btn_Next.setOnClickListener(listenerB03);

		btn_save = (ImageButton) findViewById(R.id.btn_save);
		
		ctrlIntent = new Intent("tw.org.miroria.audioclouddrm.controlevent");

		// The track list is read from an app-private file. A parse failure is only printed, and
		// then the seek intent is not created either.
		try {
			rootArray = (NSArray)PropertyListParser
				.parse(openFileInput(getString(R.string.a01toa02_plist)));
			intent = new Intent("tw.org.miroria.audioclouddrm.sendseekbar");
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// With fewer than two tracks there is nothing to step to, so prev and next are hidden.
		if (rootArray.count() < 2) {
			btn_Prev.setVisibility(View.INVISIBLE);
			btn_Next.setVisibility(View.INVISIBLE);
		}

		getConfig();

		// When the service already runs from an earlier visit, nothing new is started; onStart
		// reattaches the receivers and shows the current title instead.
		if (!isMyServiceRunning()) {
			Intent serviceIntent = new Intent(b03player.this, b05PlayService.class);
			serviceIntent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
			serviceIntent.putExtra("PlayBookSTR", PlayBookSTR);

			// From API 26 a service started while the app may be in the background has to be
			// started as a foreground service.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(serviceIntent);
			} else {
				startService(serviceIntent);
			}

			// Receivers are registered right after the start request so the first progress
			// broadcasts reach the screen.
			regSYNC();
			
			boolMusicPlaying = true;
			boolPlayIsPause = false;
			
			FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_pause_web);
			PlayAudio(PlayIndexID);
		}
		
		System.out.println("onCreate: " + String.valueOf(boolPlayIsPause));
	}

	/**
	 * Scales the drawable evenly so its width becomes width / float_len, keeping the aspect ratio.
	 * For example, a 120×100 source with width 1080 and 4.5 gets scale 240 / 120 = 2.0 and ends at
	 * 240×200.
	 */
	public void FixIcon(int width, float float_len, int XML_IMG, int JPG_IMG) {
		Bitmap originalImage = BitmapFactory.decodeResource(getResources(),
				JPG_IMG);
 		int currentWidth = originalImage.getWidth();
		int currentHeight = originalImage.getHeight();

		float newWidth = width / float_len;
		float scaleWidth = newWidth / currentWidth;
		float scaleHeight = scaleWidth;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedImage = Bitmap.createBitmap(originalImage, 0, 0,
				currentWidth, currentHeight, matrix, true);
		ImageButton imgBtn = (ImageButton) findViewById(XML_IMG);
		imgBtn.setImageBitmap(resizedImage);
	}

	/**
	 * Stores the seek bar's current progress under the track key with ".LAST" added, so the
	 * position can be looked up per track later.
	 */
	public void save_LastPOS() {
		int lastPOS = seekBar.getProgress();
		String lastPosKey = ((NSArray) rootArray.objectAtIndex(PlayIndexID))
				.objectAtIndex(1).toString().substring(4) + ".LAST";
		// Doubling single quotes keeps a key with an apostrophe from ending the SQL string
		// literal.
		lastPosKey = lastPosKey.replace("'", "''");

		String SQL_A;
		SQL_A = " INSERT OR REPLACE INTO FIELDS ( FIELD_NAME, FIELD_DATA ) "
				+ " VALUES ( '" + lastPosKey + "' , '" + String.valueOf(lastPOS)
				+ "' ) ";
		System.out.println("記錄最後播放點 " + SQL_A);

		db = DBhelper.getWritableDatabase();
		db.execSQL(SQL_A);
		db.close();
	}

	/**
	 * Runs only when the activity handles the change itself instead of being recreated; it shows
	 * the current track's title again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("onConfigurationChanged:");

		try {
			String tempStr;
			tempStr = ((NSArray) rootArray.objectAtIndex(PlayIndexID))
					.objectAtIndex(0).toString().substring(4);
			text_Title.setText(tempStr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Opens the bookmark screen with the current track entry serialized as an XML property list,
	 * plus the titles that identify the book.
	 */
	public void btn_bookmark(View v) {
		NSArray OutDict = (NSArray) rootArray.objectAtIndex(PlayIndexID);

		Intent mIntent = new Intent();

		Bundle bundle = new Bundle(1);
		bundle.putString("OutDict", OutDict.toXMLPropertyList());
		bundle.putString("PlayTitleSTR", PlayTitleSTR);
		bundle.putString("BookFromStr", BookFromStr);
		bundle.putString("PlayBookSTR", PlayBookSTR);

		mIntent.setClass(this, b07booknote.class);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}

	/**
	 * Not cancelable, so the dialog ends only through one of its two buttons: buy opens the
	 * purchase screen, and preview goes on to the menu through btn_menucx.
	 */
	private void buy_conf(int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.buy_title));
		builder.setMessage(getString(R.string.buy_prompt))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.buy_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								Intent toG01buy = new Intent();
								toG01buy.setClass(b03player.this, G01buy.class);
								startActivity(toG01buy);
							}
						}).setNegativeButton(getString(R.string.buy_priview),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								btn_menucx();
							}
						});
		builder.create().show();
	}

	/**
	 * Switches the keep-a-copy setting. Turning it on saves the flag and restarts playback of the
	 * current track; turning it off only saves the flag and changes the icon.
	 */
	public void btn_save(View v) {
    	getConfig();
    	
    	// The kept file is "Cache_" + MD5 of the track key (entry 1 minus its first four
    	// characters) + DCSTools.subZencName + subNencCase. It is split at the last separator. With no
    	// separator, lastIndexOf gives -1, so the name is the whole string and the path part is
    	// empty.
    	String Encfile_NAME = "Cache_" + DCSTools.getMD5(((NSArray) rootArray
				.objectAtIndex(PlayIndexID)).objectAtIndex(1).toString()
				.substring(4).getBytes()) + DCSTools.subZencName + DCSTools.subNencCase;
		String Rfile_NAME = Encfile_NAME
				.substring(Encfile_NAME.lastIndexOf(File.separatorChar) + 1,
						Encfile_NAME.length());
		String Rfile_PATH = Encfile_NAME.substring(0,
				Encfile_NAME.lastIndexOf(File.separatorChar) + 1);

		// Builds the folder the copy would sit in, under the configured storage path.
		Rfile_PATH = store_extsd_path + "/" + Rfile_PATH;
		File play_ac = new File(Rfile_PATH, Rfile_NAME);
		
		if(saveToSDCard.equals("0")) {
			saveToSDCard = "1";
			
			// The on image also shows whether a copy of this track already exists.
			if(!play_ac.exists()) {
				btn_save.setImageResource(R.drawable.btn_save_on);
			} else {
				btn_save.setImageResource(R.drawable.btn_save_on_sd);
			}

			String SQL_A;
			SQL_A = "INSERT OR REPLACE INTO FIELDS "
					+"(FIELD_NAME, FIELD_DATA) "
					+"VALUES ( 'saveToSDCard' , "
					+" '"+ saveToSDCard +"' )";

			db = DBhelper.getWritableDatabase();
			db.execSQL(SQL_A);
			db.close();

			// A running service is stopped first, so the start below always begins a fresh service
			// with the current index and book.
			Intent serviceIntent = new Intent(b03player.this, b05PlayService.class);
			if (isMyServiceRunning()) {
				System.out.println("StopService");
				stopService(serviceIntent);
			}

			FixIcon(sp_width, 4.5f, R.id.btn_Play,
					R.drawable.btn_play_pressed_web);
			
			System.out.println("StartService");
			serviceIntent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
			serviceIntent.putExtra("PlayBookSTR", PlayBookSTR);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(serviceIntent);
			} else {
				startService(serviceIntent);
			}

			regSYNC();
			
			ctrlIntent.putExtra("userCTRL", "play");
			sendBroadcast(ctrlIntent);
			
			boolMusicPlaying = true;
			boolPlayIsPause = false;
			
			PlayAudio(PlayIndexID);

			// Removing a pending run first leaves only one icon reset queued.
			this.handler.removeCallbacks(changeICON);
			this.handler.postDelayed(changeICON, 100);
		} else {
			saveToSDCard = "0";
			btn_save.setImageResource(R.drawable.btn_save_off);
			
			String SQL_A;
			SQL_A = "INSERT OR REPLACE INTO FIELDS "
					+"(FIELD_NAME, FIELD_DATA) "
					+"VALUES ( 'saveToSDCard' , "
					+" '"+ saveToSDCard +"' )";

			db = DBhelper.getWritableDatabase();
			db.execSQL(SQL_A);
			db.close();
		}
	}

	public void btn_Post(View v) {
		btn_PostAct();
	}
	
	/**
	 * Shares the current track title through the system chooser. The subtitle comes from
	 * e04TitleSTR, or from FbbTitleSTR when that is unset.
	 */
	public void btn_PostAct() {
		String subTitle = e04TitleSTR;
		
		if(subTitle.equals("null")) {
			subTitle = FbbTitleSTR;
		}
		
		Toast.makeText(b03player.this,
			text_Title.getText(), Toast.LENGTH_SHORT).show();

		if (!subTitle.equals("null")
				&& !PlayBookSTR.equals(getString(R.string.title01))
				&& !PlayBookSTR.equals(getString(R.string.title03))) {
			PlayBookSTR.substring(4);
			String.valueOf(text_Title.getText());
		} else {
			PlayBookSTR.substring(4);
			String.valueOf(text_Title.getText());
		}

		String shareURL;
		// Only the fourth book puts the subtitle and a full-width space in front of the track
		// title in the shared link.
		if (PlayBookSTR.equals(getString(R.string.title04))) {
			shareURL = "http://media.example/share/music/" + subTitle + "　"+ String.valueOf(text_Title.getText());
		} else {
			shareURL = "http://media.example/share/music/"
				+ String.valueOf(text_Title.getText());
		}

		System.out.println(shareURL);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
			"Android有聲●雲APP線上試聽");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, PlayBookSTR + "\n" + shareURL);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	/**
	 * When payment is not recorded, the config is read again first, so a purchase made since the
	 * last read is seen before the buy prompt is shown.
	 */
	public void btn_menu(View v) {

		if (isPayAct != 1)
			getConfig();
		if (isPayAct != 1)
			buy_conf(12);
		else
			btn_menucx();
	}

	/**
	 * Detaches the receivers and stops the service before leaving, so no progress broadcast
	 * reaches this screen after playback ends.
	 */
	public void btn_menucx() {
		System.out.println("B03player btn_menu");
		System.out.println("B03player PlayBookSTR " + PlayBookSTR);

		unregSYNC();

		Intent serviceIntent = new Intent(b03player.this, b05PlayService.class);
		stopService(serviceIntent);

		String menuBook = "";
		Intent intent = new Intent();

		// The menu screen is chosen by the book title. When no title matches, menuBook stays empty
		// and nothing is started or written.
		if (PlayBookSTR.equals(getString(R.string.title01))) {
			menuBook = getString(R.string.title01);
			intent.setClass(this, m01menu.class);
		}

		if (PlayBookSTR.equals(getString(R.string.title02))) {
			menuBook = getString(R.string.title02);
			intent.setClass(this, m02menu.class);
		}

		if (PlayBookSTR.equals(getString(R.string.title03))) {
			menuBook = getString(R.string.title03);
			intent.setClass(this, m03menu.class);
		}

		if (PlayBookSTR.equals(getString(R.string.title04))) {
			menuBook = getString(R.string.title04);
			intent.setClass(this, m04menu.class);
		}

		// Writes the 'FourPart' row and opens the menu screen for the matching book.
		if (!menuBook.equals("")) {
			String SQL_A;
			SQL_A = "INSERT OR REPLACE INTO FIELDS "
				+"(FIELD_NAME, FIELD_DATA) "
				+"VALUES ( 'FourPart' ,  'FourPart' )";

			db = DBhelper.getWritableDatabase();
			db.execSQL(SQL_A);
			db.close();

			Bundle bundle = new Bundle(1);
			bundle.putString("PlayBookSTR", menuBook);
			intent.putExtras(bundle);

			startActivity(intent);
		}
	}

	/**
	 * Handles the four transport buttons. Each pressed image is reset 100 ms later by changeICON,
	 * using the id saved in int_changeICON.
	 */
	private View.OnClickListener listenerB03 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(b03player.this, b05PlayService.class);
			
			ImageButton btn = (ImageButton) v;
			int_changeICON = btn.getId();

			switch (btn.getId()) {
			case R.id.btn_Prev:
				FixIcon(sp_width, 4.5f, R.id.btn_Prev,
						R.drawable.btn_prev_pressed_web);
				FixIcon(sp_width, 4.5f, R.id.btn_Play,
						R.drawable.btn_pause_web);

				// Wraps to the last track, for example index 0 of 5 tracks becomes 4.
				if (PlayIndexID > 0) {
					PlayIndexID = PlayIndexID - 1;
				} else {
					PlayIndexID = rootArray.count() - 1;
				}

				// A service is started only when none is running; the "prev" broadcast below is
				// sent in both cases.
				if (!isMyServiceRunning()) {
					System.out.println("StartService");
					intent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
					intent.putExtra("PlayBookSTR", PlayBookSTR);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(intent);
					} else {
						startService(intent);
					}

					regSYNC();
				}

				ctrlIntent.putExtra("userCTRL", "prev");
				sendBroadcast(ctrlIntent);

				boolMusicPlaying = true;
				boolPlayIsPause = false;
				
				handler.removeCallbacks(changeICON);
				handler.postDelayed(changeICON, 100);
				PlayAudio(PlayIndexID);
				break;
			case R.id.btn_Play:
				// When no session is running, a service is started and told to play. Otherwise the
				// press switches between resume and pause.
				if(!boolMusicPlaying) {
					FixIcon(sp_width, 4.5f, R.id.btn_Play,
							R.drawable.btn_play_pressed_web);
					
					System.out.println("StartService");
					intent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
					intent.putExtra("PlayBookSTR", PlayBookSTR);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(intent);
					} else {
						startService(intent);
					}

					regSYNC();

					ctrlIntent.putExtra("userCTRL", "play");
					sendBroadcast(ctrlIntent);

					boolMusicPlaying = true;
					boolPlayIsPause = false;
					
					PlayAudio(PlayIndexID);
					
					handler.removeCallbacks(changeICON);
					handler.postDelayed(changeICON, 100);
				} else {
					if(boolPlayIsPause){
						FixIcon(sp_width, 4.5f, R.id.btn_Play,
								R.drawable.btn_pause_web);
								
						boolPlayIsPause = false;
						
						ctrlIntent.putExtra("userCTRL", "play");
						sendBroadcast(ctrlIntent);
	
					}else{
						FixIcon(sp_width, 4.5f, R.id.btn_Play,
								R.drawable.btn_play_web);
								
						boolPlayIsPause = true;
						// The service's "play" resumes from the saved position, so the pause point is saved.
						save_LastPOS();
						
						ctrlIntent.putExtra("userCTRL", "pause");
						sendBroadcast(ctrlIntent);
					}
				}
				
				break;
			case R.id.btn_Stop:
				FixIcon(sp_width, 4.5f, R.id.btn_Stop,
						R.drawable.btn_stop_pressed_web);
				FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_play_web);
				
				// The position is saved while the seek bar still shows it, before the service
				// stops.
				save_LastPOS();
				
				if (isMyServiceRunning()) {
					System.out.println("StopService");
					stopService(intent);
				}
				
				unregSYNC();

				boolMusicPlaying = false;
				boolPlayIsPause = true;
				
				handler.removeCallbacks(changeICON);
				handler.postDelayed(changeICON, 100);
				break;
			case R.id.btn_Next:
				FixIcon(sp_width, 4.5f, R.id.btn_Next,
						R.drawable.btn_next_pressed_web);
				FixIcon(sp_width, 4.5f, R.id.btn_Play,
						R.drawable.btn_pause_web);

				// Wraps to the first track, for example the last index of 5 tracks, 4, becomes 0.
				if (PlayIndexID < rootArray.count() - 1) {
					PlayIndexID = PlayIndexID + 1;
				} else {
					PlayIndexID = 0;
				}

				if (!isMyServiceRunning()) {
					System.out.println("StartService");
					intent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
					intent.putExtra("PlayBookSTR", PlayBookSTR);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(intent);
					} else {
						startService(intent);
					}

					regSYNC();
				}

				ctrlIntent.putExtra("userCTRL", "next");
				sendBroadcast(ctrlIntent);

				boolMusicPlaying = true;
				boolPlayIsPause = false;
				
				PlayAudio(PlayIndexID);

				handler.removeCallbacks(changeICON);
				handler.postDelayed(changeICON, 100);
				
				break;
			}
		}
	};

	private void checkConnectivity() {
		try {
			// Wi-Fi is checked first. An exception, for example no info for a missing radio, falls
			// through to the next check. If neither is connected, isOnline ends false.
			if (((ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
				isOnline = true; 
				return;
			} 
		} catch (Exception e1) { }
		
		try {
			if (((ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
				isOnline = true; 
				return;
			}
		} catch (Exception e2) { }
		
		// Neither network type reported connected, or both lookups threw.
		isOnline = false; 
		return;
	}
	
	/**
	 * Reads the named configuration rows into fields. A row that is missing leaves its field
	 * unchanged, so defaults and earlier values stay.
	 */
	public void getConfig() {
		String SQLStr = "SELECT FIELD_NAME , FIELD_DATA "
				+ "FROM FIELDS WHERE FIELD_NAME IN "
				+ "( 'FbbTitleSTR' ,  'isPayAct' , 'e04TitleSTR' , 'PlayTitleSTR' , " 
				+ " 'store_extsd_path' , 'saveToSDCard' , 'var_FONT_SIZE'  )";

		db = DBhelper.getWritableDatabase();
		// When the database cannot be opened, nothing is read and every field keeps its value.
		if (!db.isOpen()) {
			System.out.println("讀取失敗，getConfig");
			return;
		}
		
		Cursor cursor = db.rawQuery(SQLStr, null);

		while (cursor.moveToNext()) {
			int nameColumn = cursor.getColumnIndex("FIELD_NAME");
			int dataColumn = cursor.getColumnIndex("FIELD_DATA");
			String fieldName = cursor.getString(nameColumn);
			String fieldData = cursor.getString(dataColumn);

			if (fieldName.equals("FbbTitleSTR")) {
				FbbTitleSTR = fieldData;
				System.out.println("getConfig (e04) FbbTitleSTR: "+ fieldData);
			}
			
			if (fieldName.equals("saveToSDCard")) {
				saveToSDCard = fieldData;
				System.out.println("getConfig (e04) saveToSDCard: "+ fieldData);
			}
			
			// 記錄目前註冊狀態
			if (fieldName.equals("isPayAct")) {
				isPayAct = Integer.parseInt(fieldData);
				System.out.println("getConfig (e04) isPayAct: "+ fieldData);
			}

			if (fieldName.equals("e04TitleSTR")) {
				e04TitleSTR = fieldData;
				System.out.println("getConfig (b03) e04TitleSTR: "+ fieldData);
			}
			
			if (fieldName.equals("PlayTitleSTR")) {
				PlayTitleSTR = fieldData;
				System.out.println("getConfig (b03) PlayTitleSTR: "+ fieldData);
			}

			if (fieldName.equals("store_extsd_path")) store_extsd_path = fieldData;

		}

		cursor.close();
		db.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, getText(R.string.menu017)).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_setting)).setIcon(
				android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
			intent.setClass(this, a04book.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(this, b02config.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the position before stopping the service while the seek bar still holds it, then
	 * deletes the temporary play file named by DCSTools.play_ac().
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregSYNC();
		
		save_LastPOS();
		Intent serviceIntent = new Intent(b03player.this, b05PlayService.class);
		stopService(serviceIntent);
		
		File play_ac = new File(store_extsd_path, DCSTools.play_ac());
		if(play_ac.exists()) play_ac.delete();
	}

	/**
	 * Checks that the track can be played and shows its title. Callers pass PlayIndexID, which the
	 * offline check also reads.
	 */
	private void PlayAudio(int rootArrayIX) {

		checkConnectivity();
		// Offline playback needs the kept encoded copy of the current track. Without it the method
		// shows a toast and returns before the title is updated.
		if (!isOnline) {
			String Encfile_NAME = "Cache_"
					+ DCSTools.getMD5(((NSArray) rootArray
							.objectAtIndex(PlayIndexID)).objectAtIndex(1)
							.toString().substring(4).getBytes())
					+ DCSTools.subZencName + DCSTools.subNencCase;
			String Rfile_NAME = Encfile_NAME.substring(
					Encfile_NAME.lastIndexOf(File.separatorChar) + 1,
					Encfile_NAME.length());
			String Rfile_PATH = Encfile_NAME.substring(0,
					Encfile_NAME.lastIndexOf(File.separatorChar) + 1);

			Rfile_PATH = store_extsd_path + "/" + Rfile_PATH;
			File play_ac = new File(Rfile_PATH, Rfile_NAME);

			if (!play_ac.exists()) {
				Toast.makeText(b03player.this, getString(R.string.str_offline), Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			// Online, a fixed page is loaded into a hidden WebView with JavaScript enabled.
			WebView wvHidden = (WebView) findViewById(R.id.HiddenWebView);
			wvHidden.getSettings().setJavaScriptEnabled(true);
			wvHidden.loadUrl("http://media.example/googleanalytics.html");
			System.out.println(" 有聲雲GOOGLE精準分析網頁 "
					+ "http://media.example/googleanalytics.html");
		}

		NSArray oneTrack = (NSArray) rootArray.objectAtIndex(rootArrayIX);
		String tempStr = oneTrack.objectAtIndex(0).toString().substring(4);

		// A three-item entry whose item 2 has more than four characters gives the subtitle
		// directly. A two-item entry reloads the subtitle from the database, and a three-item
		// entry with a short item 2 changes nothing.
		if (oneTrack.count() == 3) {
			if (oneTrack.objectAtIndex(2).toString().length() > 4) {
				FbbTitleSTR = oneTrack.objectAtIndex(2).toString().substring(4);
			} 
		} else {
			getConfig();
		}
		
		text_Title.setText(tempStr);
	}
	
	/**
	 * Compares the class name of every running service. From API 26 the list holds only this app's
	 * own services, which is all this check needs.
	 */
	private boolean isMyServiceRunning() {
		
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo info : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("tw.org.miroria.audioclouddrm.b05PlayService".equals(
					info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStart() {

		// Views and listeners are looked up again here, as in onCreate, before any state is shown.
		text_Title = (TextView) findViewById(R.id.str_title);
		str_timeStart = (TextView) findViewById(R.id.str_timeStart);
		str_timeLeft = (TextView) findViewById(R.id.str_timeLeft);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);

		btn_Prev = (ImageButton) findViewById(R.id.btn_Prev);
		btn_Prev.setOnClickListener(listenerB03);

		btn_Play = (ImageButton) findViewById(R.id.btn_Play);
		btn_Play.setOnClickListener(listenerB03);

		btn_Stop = (ImageButton) findViewById(R.id.btn_Stop);
		btn_Stop.setOnClickListener(listenerB03);

		btn_Next = (ImageButton) findViewById(R.id.btn_Next);
		btn_Next.setOnClickListener(listenerB03);

		// A service left running from an earlier visit is reattached, and its current title is
		// shown.
		if (isMyServiceRunning()) {
			regSYNC();
			
			String tempStr;
			tempStr = ((NSArray) rootArray.objectAtIndex(PlayIndexID))
					.objectAtIndex(0).toString().substring(4);
			text_Title.setText(tempStr);

			Log.i(TAG, "isMyServiceRunning() true");
		} else {
			Log.i(TAG, "isMyServiceRunning() false");
		}
		
		if(!boolPlayIsPause){
			FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_pause_web);
		}else{
			FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_play_web);
		}
		
		// is_bookmark also reloads the config and may change the save icon as a side effect.
		if (is_bookmark() > 0) {
			btn_bookMark.setImageResource(R.drawable.ic_book_add);
		} else {
			btn_bookMark.setImageResource(R.drawable.ic_book_out);
		}

		System.out.println("onStart: "+ String.valueOf(boolPlayIsPause));

		// Another screen can leave a file name in the 'check_DeleteFile' row. If that file or its
		// encoded variant exists, playback is stopped and both files are deleted here.
		String check_DeleteFile = "null";
		db = DBhelper.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(
			"SELECT FIELD_NAME , FIELD_DATA FROM FIELDS "
			+"WHERE FIELD_NAME = 'check_DeleteFile' ",
			null);
			
		while (cursor.moveToNext()) {
			int nameColumn = cursor.getColumnIndex("FIELD_NAME");
			int dataColumn = cursor.getColumnIndex("FIELD_DATA");
			String fieldName = cursor.getString(nameColumn);
			String fieldData = cursor.getString(dataColumn);
		
			if (fieldName.equals("check_DeleteFile")) {
				check_DeleteFile = fieldData;
			}
		}
		cursor.close();
		
		if (!check_DeleteFile.equals("null")) {			
			File play_ac_N = new File(store_extsd_path, check_DeleteFile + DCSTools.subNencCase);
			File dest = new File(store_extsd_path, check_DeleteFile);
			
			// The non-short-circuit | runs both exists checks.
			if(dest.exists() | play_ac_N.exists()) {
				Intent serviceIntent = new Intent(b03player.this, b05PlayService.class);
				stopService(serviceIntent);
				
				FixIcon(sp_width, 4.5f, R.id.btn_Stop, R.drawable.btn_stop_web);
				FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_play_web);
		
				unregSYNC();
		
				boolMusicPlaying = false;
				boolPlayIsPause = true;
				
				handler.removeCallbacks(changeICON);
				handler.postDelayed(changeICON, 100);
				
				File play_ac = new File(store_extsd_path, ".play.ac");
				if(play_ac.exists()) play_ac.delete();
					
				System.out.println("刪除文檔: "+ dest.toString());
				if(dest.exists()) dest.delete();
				if(play_ac_N.exists()) play_ac_N.delete();
			}
		}

		// Resetting the row to 'null' makes the delete happen only once for each request.
		String SQLinsert = "INSERT OR REPLACE INTO FIELDS "
				+ "(FIELD_NAME, FIELD_DATA) " + "VALUES "
				+ "( 'check_DeleteFile' , 'null' )";

		db.execSQL(SQLinsert);
		db.close();

		if(saveToSDCard.equals("0")) {
			btn_save.setImageResource(R.drawable.btn_save_off);
		} else {
			btn_save.setImageResource(R.drawable.btn_save_on);
		}

		// The base onStart runs only after all the state above has been restored.
		super.onStart();
	}

	/**
	 * Counts the BOOKMARK rows whose WEB_ADDR equals the current track key, returning 0 when there
	 * are none. It also refreshes the config and, when keeping is on, the save icon.
	 */
	public int is_bookmark() {
		NSArray oneTrack = (NSArray) rootArray.objectAtIndex(PlayIndexID);

		String webAddr = oneTrack.objectAtIndex(1).toString().substring(4);
		webAddr = webAddr.replace("'", "''");
		String SQL_L = " select  FIELD_DATA1, FIELD_DATA2, FIELD_DATA3 "
				+ "from BOOKMARK where    WEB_ADDR = '" + webAddr + "' ";
		webAddr = null;

		int bookmark_NO = 0;
		db = DBhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(SQL_L, null);

		while (cursor.moveToNext()) {
			bookmark_NO++;
		}
		cursor.close();
		db.close();

		getConfig();

		String Encfile_NAME = "Cache_"
				+ DCSTools.getMD5(oneTrack.objectAtIndex(1).toString()
						.substring(4).getBytes()) + DCSTools.subZencName + DCSTools.subNencCase;
		String Rfile_NAME = Encfile_NAME.substring(
				Encfile_NAME.lastIndexOf(File.separatorChar) + 1,
				Encfile_NAME.length());
		String Rfile_PATH = Encfile_NAME.substring(0,
				Encfile_NAME.lastIndexOf(File.separatorChar) + 1);

		Rfile_PATH = store_extsd_path + "/" + Rfile_PATH;
		File play_ac = new File(Rfile_PATH, Rfile_NAME);
		
		if(saveToSDCard.equals("1")) {
			if(!play_ac.exists()) {
				btn_save.setImageResource(R.drawable.btn_save_on);
			} else {
				btn_save.setImageResource(R.drawable.btn_save_on_sd);
			}
		}

		return bookmark_NO;
	}

	/**
	 * Each receiver is unregistered only when its flag says it is registered, because
	 * unregistering one that is not registered throws IllegalArgumentException.
	 */
	private void unregSYNC() {
		if (mBroadcastIsRegistered) {
			try {
				unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
	        }
	    }	
		
		if (mBufferBroadcastIsRegistered) {
			unregisterReceiver(broadcastBufferReceiver);
			mBufferBroadcastIsRegistered = false;
	    }
	}
	
	/**
	 * The flags stop a second registration of the same receiver when regSYNC runs from several
	 * lifecycle steps.
	 */
	private void regSYNC() {
		// From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (!mBroadcastIsRegistered) {
				registerReceiver(broadcastReceiver, 
					new IntentFilter("tw.org.miroria.audioclouddrm.seekprogress"), Context.RECEIVER_NOT_EXPORTED);
				mBroadcastIsRegistered = true;
			}

			if (!mBufferBroadcastIsRegistered) {
				registerReceiver(broadcastBufferReceiver,
					new IntentFilter("tw.org.miroria.audioclouddrm.broadcastbuffer"), Context.RECEIVER_NOT_EXPORTED);
				mBufferBroadcastIsRegistered = true;
			}
		} else {		
			if (!mBroadcastIsRegistered) {
				registerReceiver(broadcastReceiver, new IntentFilter("tw.org.miroria.audioclouddrm.seekprogress"));
				mBroadcastIsRegistered = true;
			}
			
			if (!mBufferBroadcastIsRegistered) {
				registerReceiver(broadcastBufferReceiver,
					new IntentFilter("tw.org.miroria.audioclouddrm.broadcastbuffer"));
				mBufferBroadcastIsRegistered = true;
			}
		}
	}
	
	/**
	 * Runs after onStart, so the index and play state restored here take the place of what onStart
	 * showed.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mBroadcastIsRegistered = savedInstanceState.getBoolean("mBroadcastIsRegistered");
		boolPlayIsPause = savedInstanceState.getBoolean("boolPlayIsPause");
		PlayIndexID = savedInstanceState.getInt("PlayIndexID");
		adverURLIX = savedInstanceState.getInt("adverURLIX");

		if(!boolPlayIsPause){
			FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_pause_web);
		}else{
			FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_play_web);
		}
		
		String tempStr;
		tempStr = ((NSArray) rootArray.objectAtIndex(PlayIndexID))
				.objectAtIndex(0).toString().substring(4);
		text_Title.setText(tempStr);
		
		System.out.println("onRestoreInstanceState: "+ String.valueOf(boolPlayIsPause));
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("mBroadcastIsRegistered", mBroadcastIsRegistered);
		savedInstanceState.putBoolean("boolPlayIsPause", boolPlayIsPause);
		savedInstanceState.putInt("PlayIndexID", PlayIndexID);
		savedInstanceState.putInt("adverURLIX", adverURLIX);
		
		System.out.println("onSaveInstanceState: "+ String.valueOf(boolPlayIsPause));
		
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Reattaches the receivers only when the service is still running, for example after returning
	 * from another screen.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "b03player-->onResume");
		
		if (isMyServiceRunning()) {
			regSYNC();
		} 
		
		System.out.println("onResume: "+ String.valueOf(boolPlayIsPause));

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Receivers are detached while the screen is hidden, so no UI updates happen in the
		// background.
		Log.i(TAG, "b03player-->onPause");

		unregSYNC();
		
		super.onPause();
	}

	/**
	 * Handles buffer broadcasts. A 'buffering' value that will not parse is ignored, and a missing
	 * StatusValue counts as 0.
	 */
	private void showPD(Intent intent) {
	
		String buffStr = intent.getStringExtra("buffering");
		String STATUSStr = intent.getStringExtra("StatusValue");	
		String ContentTitle = intent.getStringExtra("Mp3SaveName");	
		int buff_NO;
		int statusValue = 0;
		try {
			buff_NO = Integer.parseInt(buffStr);
			if(STATUSStr != null) statusValue = Integer.parseInt(STATUSStr);
		} catch (NumberFormatException e) {
			return;
		}
		
		// The progress is applied before the switch, so an open horizontal dialog tracks every
		// message.
		if (pdBuff != null) pdBuff.setProgress(statusValue);
		// 0 closes the dialog, 1 opens it, 2 sets the play button background, and 3 shows the
		// failure text and calls Off_pdBuff after 6 seconds.
		switch (buff_NO) {
		case 0:
			if (pdBuff != null) {
				pdBuff.dismiss();
				pdBuff = null;
			}
			break;
		case 1:
			// Status 999 selects the spinner dialog instead of the 0–100 bar.
			if (statusValue != 999) {
				BufferDialogue(ContentTitle);
			} else {
				BufferDialogue("999");
			}
			break;
		case 2:
			btn_Play.setBackgroundResource(R.drawable.btn_play);
			break;
		case 3:
			if (pdBuff != null) {
				pdBuff.setMessage(getString(R.string.str_DownFail));
				handler.postDelayed(Off_pdBuff, 6000);
			}
			break;
		}
	}

	/**
	 * Makes a dialog only when none is open. "999" gives an indeterminate spinner; any other value
	 * gives a horizontal bar from 0 to 100 that cannot be cancelled and whose progress showPD
	 * sets.
	 */
	private void BufferDialogue(String Title) {
		if (pdBuff == null) {
			if (Title.equals("999")) {
				pdBuff = ProgressDialog
						.show(b03player.this, getString(R.string.str_buffering),
								getString(R.string.str_acquiringsong), true);
				pdBuff.show();
			} else {
				pdBuff = new ProgressDialog(this);
				pdBuff.setTitle("提示");
				pdBuff.setMessage("下載中，請等待！");
				pdBuff.setIndeterminate(false);
				pdBuff.setMax(100);
				pdBuff.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pdBuff.setCancelable(false);
				pdBuff.show();
			}
		}
	}
		
	private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showPD(intent);
		}
	};
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(intent);
		}
	};

	/**
	 * Closes the dialog and ends playback the way the stop button does, but without saving the
	 * position.
	 */
	private Runnable Off_pdBuff = new Runnable() {
		@Override
		public void run() {
			if (pdBuff != null) {
				pdBuff.dismiss();
				pdBuff = null;
			}

			FixIcon(sp_width, 4.5f, R.id.btn_Stop, R.drawable.btn_stop_web);
			FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_play_web);
			
			final Intent serviceIntent = new Intent(b03player.this,
					b05PlayService.class);
			stopService(serviceIntent);
	
			unregSYNC();

			boolMusicPlaying = false;
			boolPlayIsPause = true;
		}
	};
	
	/**
	 * Posted 3 seconds after fewer than 1000 ms remain. If less than 500 ms still remain when it
	 * runs, the track counts as finished: with 300 ms left the bar and labels reset, and with 700
	 * ms left nothing changes.
	 */
	private Runnable checkRepeat = new Runnable() {
		@Override
		public void run() {
			if(int_timeLeft < 500) {
				seekBar.setProgress(0);

				FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_play_web);
				str_timeStart.setText("00:00");
				str_timeLeft.setText("00:00");
				
				boolMusicPlaying = false;
				boolPlayIsPause = true;
			}
		
			handler.removeCallbacks(checkRepeat);
		}
	};

	/**
	 * Puts back the normal image of the button last pressed. Play gets the pause image because a
	 * press leading here leaves playback running.
	 */
	private Runnable changeICON = new Runnable() {
		public void run() {
			switch (int_changeICON) {
			case R.id.btn_Prev:
				FixIcon(sp_width, 4.5f, int_changeICON, R.drawable.btn_prev_web);
				break;
			case R.id.btn_Play:
				FixIcon(sp_width, 4.5f, int_changeICON, R.drawable.btn_pause_web);
				break;
			case R.id.btn_Stop:
				FixIcon(sp_width, 4.5f, int_changeICON, R.drawable.btn_stop_web);
				break;
			case R.id.btn_Next:
				FixIcon(sp_width, 4.5f, int_changeICON, R.drawable.btn_next_web);
				break;
			}
		}
	};

	/** 更新UI */
	private void updateUI(Intent intent) {
	
		// All three values must parse as integers and the index must lie inside rootArray;
		// otherwise the message is dropped.
		String mediamaxStr = intent.getStringExtra("mediamax");	
		String counterStr = intent.getStringExtra("counter");	
		String PlayIndexIDSTR = intent.getStringExtra("PlayIndexID");	
		int mediamax, counter, servicePlayIndexID;
		try {
			mediamax = Integer.parseInt(mediamaxStr);
			counter = Integer.parseInt(counterStr);
			servicePlayIndexID = Integer.parseInt(PlayIndexIDSTR);
		} catch (NumberFormatException e) {
			return;
		}
		if (rootArray == null || servicePlayIndexID < 0
				|| servicePlayIndexID >= rootArray.count()) {
			return;
		}

		seekBar.setMax(mediamax);
		seekBar.setProgress(counter);
		
		String PlayTITLE = intent.getStringExtra("PlayTITLE");	
		text_Title.setText(PlayTITLE);
		
		// The service moved to another track on its own, so the screen takes that index and shows
		// the playing state.
		if(servicePlayIndexID != PlayIndexID) {
			PlayIndexID = servicePlayIndexID;
			
			boolMusicPlaying = true;
			boolPlayIsPause = false;
			FixIcon(sp_width, 4.5f, R.id.btn_Play, R.drawable.btn_pause_web);
		}
		
		// The bookmark icon and the stored index are refreshed once for each track change, not on
		// every progress message.
		if(PlayIndexID_PRE != PlayIndexID) {
			if (is_bookmark() > 0) {
				btn_bookMark.setImageResource(R.drawable.ic_book_add);
			} else {
				btn_bookMark.setImageResource(R.drawable.ic_book_out);
			}
			
			PlayIndexID_PRE = PlayIndexID;
			// The settings' delete option reads the current row from FIELDS.
			db = DBhelper.getWritableDatabase();
			db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' , ? )", new Object[] { String.valueOf(PlayIndexID) });
			db.close();
		}
		
		// The first progress message means buffering is over, so any open dialog is closed.
		if (pdBuff != null) {
			pdBuff.dismiss();
			pdBuff = null;
		}
		
		str_timeStart.setText(sectoTimeStr(counter));
		// For example mediamax 185000 and counter 65000 show "01:05" and "-02:00".
		int_timeLeft = mediamax - counter;
		str_timeLeft.setText("-" + sectoTimeStr(int_timeLeft));
		
		// Near the end of the track a finish check is queued. Removing the pending run first keeps
		// only the latest one.
		if(int_timeLeft < 1000) {
			this.handler.removeCallbacks(checkRepeat);
			this.handler.postDelayed(checkRepeat, 3000);
		}
	}
	
	/** 將毫秒數轉換為時間 */
	public String sectoTimeStr(int millis) {

		// Milliseconds are cut to whole seconds, for example 125000 gives "02:05". A negative
		// input such as -1500 gives 0 minutes and -1 second, clamped to "00:00". 100 minutes or
		// more prints three digits, so 6000000 gives "100:00".
		int totalSecs = millis / 1000, minutes = totalSecs / 60, second = totalSecs % 60;
		if (second < 0) {
			second = 0;
		}
		return String.format("%02d:%02d", minutes, second);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only changes made by the user are handled. Each drag step updates the labels, sends the
		// new position to the service and saves it as the track's last position.
		if (fromUser) {
			int int_max = seekBar.getMax();
			int int_progress = seekBar.getProgress();
			str_timeStart.setText(sectoTimeStr(int_progress));
			int_timeLeft = int_max - int_progress;
			str_timeLeft.setText("-" + sectoTimeStr(int_timeLeft));

			intent.putExtra("seekpos", int_progress);
			sendBroadcast(intent);
			
			save_LastPOS();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}

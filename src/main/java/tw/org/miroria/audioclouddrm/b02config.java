/*
 * Settings screen. getConfig loads the FIELDS rows into the fields once, in onCreate; the widgets
 * are then set from those values, and each check box and the radio group receive their listener
 * only after their initial state is set, so restoring them writes nothing back. Every later change
 * is stored at once through saveField, which opens and closes the database for each write. The
 * connection scan times each media host on a background task and stores the fastest as
 * MediaServer, and the delete box stores the cache name of the player's current row, built as the
 * player builds the names of kept downloads.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings screen. It shows the stored value of each setting and stores the user's change in
 * FIELDS under the name its readers use: playMode (b05PlayService: 0 next track, 1 loop, 2 stop),
 * saveToSDCard, saveToSDCard_bat, store_extsd_path, store_WEEKS, MediaServer and
 * check_DeleteFile (b03player deletes that kept file on its next start).
 */
public class b02config extends Activity {

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	/**
	 * The weeks spinner offers 0 to maxWEEKS.
	 */
	private static final int maxWEEKS = 10;
	/** The media hosts that b05PlayService puts into the links. */
	private static final String[] mediaServers = { "media-main.example", "media-backup.example" };

	private DBOpenHelper DBhelper = null;

	/**
	 * These defaults remain when FIELDS has no row of that name.
	 */
	private String playMode = "0";
	private String saveToSDCard = "0";
	private String saveToSDCard_bat = "0";
	private String store_extsd_path = "0";
	private String store_WEEKS = "0";
	private String MediaServer = mediaServers[0];
	/**
	 * The string "null" means that no kept file is marked for deletion.
	 */
	private String check_DeleteFile = "null";
	private String PlayIndexID = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b02config_rev);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.app_name) + " - " + getText(R.string.str_setting));

		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		// Must run before the widgets are set up, since they read the fields it fills.
		getConfig();

		RadioGroup rgrp_playMode = (RadioGroup) findViewById(R.id.rgrp_playMode);
		// Any value other than "0" or "1" checks rbtn_One, which saveField stores as "2".
		rgrp_playMode.check(playMode.equals("0") ? R.id.rbtn_Continue
				: playMode.equals("1") ? R.id.rbtn_Loop : R.id.rbtn_One);
		rgrp_playMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				saveField("playMode", checkedId == R.id.rbtn_Continue ? "0"
						: checkedId == R.id.rbtn_Loop ? "1" : "2");
			}
		});

		bindCheckBox(R.id.downloadCheck, "saveToSDCard", saveToSDCard);
		bindCheckBox(R.id.downloadCheck_bat, "saveToSDCard_bat", saveToSDCard_bat);

		// The stored place first (what e00cover detected, or "0" for none), then the app's own
		// external files folder.
		final ArrayList<String> places = new ArrayList<String>();
		// The stored place goes first, so selection 0 shows the current value; the own folder is
		// added only when it differs, so it never appears twice, and only when getExternalFilesDir
		// returns a folder.
		places.add(store_extsd_path);
		File ownFolder = getExternalFilesDir(null);
		if (ownFolder != null && !places.contains(ownFolder.getPath())) places.add(ownFolder.getPath());
		bindSpinner(R.id.spinner_SDCARD, "store_extsd_path", places, 0);

		ArrayList<String> weeks = new ArrayList<String>();
		for (int i = 0; i <= maxWEEKS; i++) weeks.add(String.valueOf(i));
		int week = Integer.parseInt(store_WEEKS);
		// The list holds "0" to "10", so the index equals the count; a stored count above
		// maxWEEKS, such as "12", selects index 0.
		bindSpinner(R.id.spinner_WEEKS, "store_WEEKS", weeks, week <= maxWEEKS ? week : 0);

		CheckBox deleteFile = (CheckBox) findViewById(R.id.check_DeleteFile);
		// Any stored value other than "null" means that a file is marked.
		deleteFile.setChecked(!check_DeleteFile.equals("null"));
		deleteFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				String fileName = isChecked ? keptFileOfCurrentTrack() : "null";
				if (fileName == null) {
					// Unchecking here fires this listener again with false, which saves "null", so
					// a failed lookup leaves nothing marked.
					button.setChecked(false);
					return;
				}
				saveField("check_DeleteFile", fileName);
				if (isChecked) Toast.makeText(b02config.this, getString(R.string.str_confMessage), Toast.LENGTH_SHORT).show();
			}
		});

		// An empty report shows just the current host.
		showServer("");
	}

	private void bindCheckBox(int viewId, final String fieldName, String value) {
		CheckBox checkBox = (CheckBox) findViewById(viewId);
		// Only "1" counts as checked; anything else, including the default "0", leaves the box
		// clear.
		checkBox.setChecked(value.equals("1"));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				saveField(fieldName, isChecked ? "1" : "0");
			}
		});
	}

	private void bindSpinner(int viewId, final String fieldName, final ArrayList<String> values, int selected) {
		Spinner spinner = (Spinner) findViewById(viewId);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.myspinner, values);
		adapter.setDropDownViewResource(R.layout.myspinner);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the text of the chosen item, so store_WEEKS holds the count as text and
				// store_extsd_path the folder path.
				saveField(fieldName, values.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * The name b03player.onStart looks for: the kept download of row PlayIndexID of the player's
	 * list, or null when there is no list.
	 */
	private String keptFileOfCurrentTrack() {
		try {
			NSArray rootArray = (NSArray) PropertyListParser.parse(openFileInput(getString(R.string.a01toa02_plist)));
			// PlayIndexID picks the row and column 1 holds the link; substring(4) drops its
			// prefix. A bad index or list throws and yields null.
			String link = ((NSArray) rootArray.objectAtIndex(Integer.parseInt(PlayIndexID))).objectAtIndex(1).toString().substring(4);
			// FixSVR2 removes the host, so the name is the same for every server; the MD5 of the
			// rewritten link gives "Cache_<md5>.cache".
			return "Cache_" + DCSTools.getMD5(DCSTools.FixSVR2(link).getBytes()) + DCSTools.subZencName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Times each media host with MainActivity.connSvrTest and keeps the fastest that answers. */
	public void btn_connScan(View v) {
		((TextView) findViewById(R.id.text_connScan)).setText(getString(R.string.str_connScan));
		new connScan_AsyncTask().execute(mediaServers);
	}

	class connScan_AsyncTask extends AsyncTask<String, Void, String> {
		private final StringBuilder report = new StringBuilder();

		@Override
		protected String doInBackground(String... servers) {
			String fastest = null;
			// 9999 marks no answer; a host is taken only when it is faster than that, so if every
			// host fails, fastest stays null and MediaServer is left as it was.
			int fastestTime = 9999;
			for (String server : servers) {
				int time = 9999;
				try {
					// A host that throws keeps 9999 and is reported as "-".
					time = MainActivity.connSvrTest(server);
				} catch (Exception e) {
					e.printStackTrace();
				}
				report.append("\n").append(server).append(": ").append(time < 9999 ? time + " ms" : "-");
				// The strict comparison means a tie keeps the host listed earlier in mediaServers.
				if (time < fastestTime) {
					fastestTime = time;
					fastest = server;
				}
			}
			return fastest;
		}

		@Override
		protected void onPostExecute(String fastest) {
			if (fastest != null) {
				// The field is updated too, so showServer shows the new host.
				MediaServer = fastest;
				saveField("MediaServer", fastest);
			}
			showServer(report.toString());
		}
	}

	private void showServer(String report) {
		((TextView) findViewById(R.id.text_connSVR)).setText(getString(R.string.str_connSVR) + MediaServer);
		((TextView) findViewById(R.id.text_connScan)).setText(getString(R.string.str_connScan) + report);
	}

	private void saveField(String fieldName, String value) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		// Bound parameters store the value as it is, so a path containing quotes cannot break the
		// statement.
		db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? , ? )", new Object[] { fieldName, value });
		db.close();
	}

	public void getConfig() {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		// Names with no row leave their defaults; FIELD_NAME is the primary key, so each name
		// appears at most once.
		Cursor cursor = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN "
				+ "( 'playMode' , 'saveToSDCard' , 'saveToSDCard_bat' , 'store_extsd_path' , 'store_WEEKS' , "
				+ "'MediaServer' , 'check_DeleteFile' , 'PlayIndexID' )", null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			String data = cursor.getString(1);
			if (name.equals("playMode")) playMode = data;
			if (name.equals("saveToSDCard")) saveToSDCard = data;
			if (name.equals("saveToSDCard_bat")) saveToSDCard_bat = data;
			if (name.equals("store_extsd_path")) store_extsd_path = data;
			if (name.equals("store_WEEKS")) store_WEEKS = data;
			if (name.equals("MediaServer")) MediaServer = data;
			if (name.equals("check_DeleteFile")) check_DeleteFile = data;
			if (name.equals("PlayIndexID")) PlayIndexID = data;
		}
		cursor.close();
		db.close();
	}
}

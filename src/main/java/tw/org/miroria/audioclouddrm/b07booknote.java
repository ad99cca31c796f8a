/*
 * Bookmark editor. onCreate reads the extras, parses the row's title and link, and loads any saved
 * note for that link; the add and delete buttons then write or remove the BOOKMARK row and close
 * the screen. WEB_ADDR keys every read and write, so saving again for the same track replaces its
 * row instead of adding a second one. Each database use opens and closes its own connection.
 */
package tw.org.miroria.audioclouddrm;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.net.URLDecoder;

/**
 * Bookmark editor opened from the player with the track's row (OutDict, plist XML). It shows the
 * track and where it comes from, takes a note, and adds or deletes the track's BOOKMARK row:
 * WEB_ADDR the link, FIELD_DATA1 the title and FIELD_DATA4 the note (URL-encoded twice, as a04book
 * decodes them twice), FIELD_DATA2 BookFromStr (encoded once) and FIELD_DATA3 PlayBookSTR.
 */
public class b07booknote extends Activity {
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

	private DBOpenHelper DBhelper = null;
	private EditText editText_BookMark = null;
	private String WEB_ADDR = "";
	private String TitleSTR = "";
	private String BookFromStr = "";
	private String PlayBookSTR = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b07booknote);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_note);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.app_name) + " - " + getText(R.string.str_BookEdit));

		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		editText_BookMark = (EditText) findViewById(R.id.editText_BookMark);

		// If OutDict is missing, getBytes throws inside the try below, which is caught and leaves
		// the title and link empty.
		Bundle bundle = getIntent().getExtras();
		BookFromStr = bundle.getString("BookFromStr");
		PlayBookSTR = bundle.getString("PlayBookSTR");
		try {
			// Row entries carry the four-character prefix that substring(4) drops.
			NSArray OutDict = (NSArray) PropertyListParser.parse(bundle.getString("OutDict").getBytes("UTF-8"));
			TitleSTR = OutDict.objectAtIndex(0).toString().substring(4);
			WEB_ADDR = OutDict.objectAtIndex(1).toString().substring(4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.txt_bookmark)).setText(TitleSTR + "\n" + BookFromStr);

		SQLiteDatabase db = DBhelper.getWritableDatabase();
		// WEB_ADDR is the primary key, so there is at most one note.
		Cursor cursor = db.rawQuery("SELECT FIELD_DATA4 FROM BOOKMARK WHERE WEB_ADDR = ?", new String[] { WEB_ADDR });
		try {
			// Decoded twice to undo the double encoding of btn_bookmark_add; a decode error leaves
			// the box empty.
			if (cursor.moveToNext()) editText_BookMark.setText(URLDecoder.decode(URLDecoder.decode(cursor.getString(0), "UTF-8"), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		db.close();
	}

	public void btn_bookmark_add(View v) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		// INSERT OR REPLACE rewrites all five columns, so a second save replaces the title, source
		// and note together.
		db.execSQL("INSERT OR REPLACE INTO BOOKMARK (WEB_ADDR, FIELD_DATA1, FIELD_DATA2, FIELD_DATA3, FIELD_DATA4) VALUES ( ? , ? , ? , ? , ? )",
				new Object[] { WEB_ADDR, G01buy_rst.urlEncode(G01buy_rst.urlEncode(TitleSTR)), G01buy_rst.urlEncode(BookFromStr), PlayBookSTR,
						G01buy_rst.urlEncode(G01buy_rst.urlEncode(editText_BookMark.getText().toString())) });
		db.close();
		finish();
	}

	public void btn_bookmark_del(View v) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		// A link without a row deletes nothing; the screen closes either way.
		db.execSQL("DELETE FROM BOOKMARK WHERE WEB_ADDR = ?", new Object[] { WEB_ADDR });
		db.close();
		finish();
	}
}

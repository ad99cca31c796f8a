/*
 * Static helpers shared by the screens and the player: they compute cache names for downloads,
 * read and write cached plists in CACHE_PLIST, rewrite and percent-encode addresses, probe the
 * network, and XOR-encode kept files with a repeating key. Each plist helper opens the database
 * through the given helper and closes it before returning, so calls need no set order.
 * waitForWorker lets a main-thread caller run a blocking check such as chcheck_Connect on another
 * thread.
 */
package tw.org.miroria.audioclouddrm;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shared helpers: cache names, the plist cache, addresses and the DRM of kept downloads.
 */
public final class DCSTools {

	/** The developer edition; it passes the licence check, so it stays off. */
	public static final boolean inDEVedit = false;

	public static int var_FONT_SIZE = 0;

	/** Suffix of a kept download ("Cache_" + md5 + subZencName). */
	public static String subZencName = ".cache";
	/** Added to a kept download's name for its encoded copy. */
	public static String subNencCase = ".drm";

	/** Key of the encoded copies. */
	public static final String crypt_key = "tw.org.miroria.audioclouddrm";

	private DCSTools() {}

	public static String getMD5(byte[] message) {
		// Delegates to b05PlayService, so a cache name computed here matches the one the player
		// computes for the same bytes.
		return b05PlayService.getMD5(message);
	}

	/** The decoded play file's name in the storage place. */
	public static String play_ac() {
		return ".play.ac";
	}

	/** Copies a bundled asset to the app's private file of that name. */
	public static void copyAMFile(String asset, String file, AssetManager am, Context context) {
		try {
			InputStream in = am.open(asset);
			OutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE);
			byte[] buf = new byte[4096];
			int n;
			// Writes only the n bytes that each read returned, so the final short block is copied
			// without padding.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The cached plist of that name, or null. */
	public static String getsPLIST(DBOpenHelper helper, String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT ACCESS_PLIST FROM CACHE_PLIST WHERE CACHE_NAME = ?", new String[] { name });
		// A fresh cursor starts before the first row, so moveToNext reaches it; CACHE_NAME is the
		// primary key, so there is at most one match.
		String plist = c.moveToNext() ? c.getString(0) : null;
		c.close();
		db.close();
		return plist;
	}

	public static void savePLIST(DBOpenHelper helper, String name, String plist) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// INSERT OR REPLACE overwrites the earlier plist of the same CACHE_NAME, so each name
		// keeps only its latest list.
		db.execSQL("INSERT OR REPLACE INTO CACHE_PLIST (CACHE_NAME, ACCESS_PLIST) VALUES ( ? , ? )", new Object[] { name, plist });
		db.close();
	}

	/** The link with its server part as SERVERIP2, so its cache name is the same on every server. */
	public static String FixSVR2(String link) {
		return link.replaceFirst("^(\\w+://)[^/]+", "$1SERVERIP2");
	}

	/** Percent-encodes the bytes that an address may not hold as they are (spaces, non-ASCII). */
	public static String WebAddressFormat(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(java.nio.charset.Charset.forName("UTF-8"))) {
			// Masking with 0xff turns Java's signed byte into 0 to 255, so a UTF-8 byte such as
			// 0xC3 compares as 195 rather than -61. "a é" becomes "a%20%C3%A9", while "%" (0x25)
			// passes through as it is, so an address that is already encoded is not encoded a
			// second time.
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f) {
				sb.append(String.format("%%%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/**
	 * Runs work on a worker thread and waits for it: Android refuses network calls on the main
	 * thread, and the caller goes on with what the work leaves behind.
	 */
	public static void waitForWorker(Runnable work) {
		Thread worker = new Thread(work);
		worker.start();
		try {
			// join blocks the calling thread, the main thread included, until the work ends; an
			// interrupt ends only the wait, and the worker goes on running.
			worker.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** True when the address answers with a success status. */
	public static boolean chcheck_Connect(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// getResponseCode sends the request; the 5000 ms limits cover connecting and reading,
			// and any IOException, a timeout included, yields false.
			int code = conn.getResponseCode();
			conn.disconnect();
			return code >= 200 && code < 300;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean haveInternet(ConnectivityManager cm) {
		// getActiveNetworkInfo gives null when no network is active, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Writes src XORed with the key to dst; decode is the same operation. */
	public static void encode(String src, String dst, String key) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		byte[] k = key.getBytes("UTF-8");
		byte[] buf = new byte[8192];
		long done = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			// The key index comes from done + i, the position in the whole file rather than in the
			// buffer, so the key keeps its phase across 8192-byte reads; with crypt_key's 28
			// bytes, file byte 8192 uses key byte 8192 % 28 = 16. XOR applied twice with the same
			// key restores the bytes, which is why decode just calls encode.
			for (int i = 0; i < n; i++) buf[i] ^= k[(int) ((done + i) % k.length)];
			out.write(buf, 0, n);
			done += n;
		}
		in.close();
		out.close();
	}

	public static void decode(String src, String dst, String key) throws IOException {
		encode(src, dst, key);
	}
}

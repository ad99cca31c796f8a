/*
 * Plays the tracks listed in a property list saved in app storage, taking each track from a cache
 * folder or from a stream, and reports progress to the app by broadcast. onStartCommand loads
 * settings from the SQLite FIELDS table, registers the seek and control receivers, and calls
 * PlayAudio with the row index from the intent. PlayAudio prunes old cache files, builds the
 * track's link, and either starts download_AsyncTask, whose onPostExecute calls PlayAudio_Next, or
 * calls PlayAudio_Next at once. PlayAudio_Next plays a decoded local file or passes a link to
 * OnLine_AsyncTask for streaming. Playback begins in onPrepared, and onCompletion repeats the
 * track, moves to the next one or stops, by play mode. Static fields carry the current index,
 * cache paths and settings between calls, and a foreground notification shows the track title.
 */
package tw.org.miroria.audioclouddrm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipFile;

/**
 * The service is its own listener for the five player callbacks set in onCreate, so every player
 * event comes back into this class.
 */
public class b05PlayService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    /**
     * startForeground and cancelNotification both use this ID, so the cancel in onDestroy removes
     * the foreground notification.
     */
    private final static int NOTIFICATION_ID = 3825; // 通知的 ID
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notification;

    private MediaPlayer mediaPlayer = null;

    /**
     * Created with the service on the main thread, so posted runnables run on the same thread as
     * the receivers and AsyncTask results.
     */
    private final Handler handler = new Handler();
    private static final String TAG = "b05PlayService";

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    /**
     * Set from the track subject in initNotification and sent with each position broadcast.
     */
    public String PlayTITLE = "";

    /**
     * Set only when a call pauses audio that was playing, so the end of a call resumes only that
     * playback and not playback the user paused.
     */
    private boolean isPausedInCall = false;
    private boolean receiversRegistered = false;
    Intent bufferIntent;
    Intent seekIntent;
    /**
     * 1 while the batch download started by onPrepared is running; onPrepared then plays instead
     * of starting another batch.
     */
    private static int ISrunDownLoad;
    /**
     * Row index into rootArray of the current track; play_Prev and play_Next wrap it within 0 to
     * count minus 1.
     */
    private static int PlayIndexID;
    /**
     * Base cache path whose audio is in the single play file at present; PlayAudio_Next skips
     * decoding when the next path equals it.
     */
    private static String PlayIndexID_ENC = "null";
    /**
     * Index of the last track PlayAudio handled; the starting value 999 differs from any lower
     * index, so the first call prunes the cache.
     */
    private static int PlayIndexID_PRE = 999;
    /**
     * Read from the config table by getConfig, which also turns looping on for mode 1.
     */
    private static int intPlayMode;
    private static String PlayTitleSTR = "null";
    /**
     * A value ending in "null" selects the fixed backup host for the link; any other value selects
     * AudioServer.
     */
    private static String FourPart = "null";
    private static final int offset_pos = 0;
    int mediaPosition;
    int intSeekPos;
    String sntSeekPos;
    private static String thisSUBJECT = "null";
    /**
     * The default host is replaced whenever the config table has a MediaServer row.
     */
    private static String PlayBookSTR = "", AudioServer = "media-main.example";
    /**
     * "1" turns on caching of the current track or of all tracks; store_extsd_path is the cache
     * folder.
     */
    private static String saveToSDCard = "0", saveToSDCard_bat = "0", store_extsd_path = "0";
    /**
     * The database is opened and closed again on each read or delete, so no connection stays open
     * between calls.
     */
    private DBOpenHelper DBhelper = null;
    private SQLiteDatabase db = null;
    private static final String dbDBNAME = "b02config.db";
    private static final int dbVERSION = 1;

    //Streaming
    private String download_AsyncTask_str = "0";
    /**
     * Label sent as Mp3SaveName in buffering broadcasts; during a copy it holds the remaining byte
     * count.
     */
    private String download_AsyncTask_run = "Download";
    /**
     * Link of the current track after PlayAudio fills in the host; used when a download fails and
     * playback streams instead.
     */
    private String strAudioLink = "0";
    /**
     * Progress percent of the running download, 999 while a stream link is checked, and 0 after
     * PlayAudio starts a track.
     */
    private int download_status_int = 0;
    /**
     * Next row that the batch download will fetch.
     */
    private int download_batch_int = 0;

    /**
     * Each entry is an array: element 0 is the subject and element 1 the link, both with a
     * four-character prefix dropped on use; element 4, when present, is the book name.
     */
    private static NSArray rootArray = null;
    /**
     * Both task references are kept so that a newer request can cancel the older task; a cancelled
     * AsyncTask does not run onPostExecute, so only one continuation follows.
     */
    private download_AsyncTask download_Asy = null;
    private OnLine_AsyncTask OnLine_Asy = null;

    @Override
    public void onCreate() {

        // Created once here; getConfig, gets_LastPOS and remove_LastPOS each open a database from
        // it and close it again.
        DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
        // Progress and position go to this app only.
        bufferIntent = new Intent("tw.org.miroria.audioclouddrm.broadcastbuffer").setPackage(getPackageName());
        seekIntent = new Intent("tw.org.miroria.audioclouddrm.seekprogress").setPackage(getPackageName());

        // Listeners are set before any data source, so the first prepare already reports back to
        // this service.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Leaves the player idle, the state setDataSource needs.
        mediaPlayer.reset();

        try {
            // On any parse error the exception is only printed, and the static rootArray keeps its
            // earlier value, which is null on a first load.
            rootArray = (NSArray) PropertyListParser.parse(openFileInput(getString(R.string.a01toa02_plist)));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "b05PlayService-->onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The player is released first, and then the call listener, notification, update loop and
        // both receivers are removed.
        if (mediaPlayer != null) mediaPlayer.release();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        cancelNotification();
        handler.removeCallbacks(sendUpdatesToUI);
        unregisterReceiver(UserControlReceiver);
        unregisterReceiver(broadcastReceiver);
        // Tells the player screen with code "2" that playback has ended.
        resetButtonPlayStopBroadcast(); //重置播放狀態
        Log.i(TAG, "b05PlayService-->onDestroy");
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "b05PlayService-->onStart");
        super.onStart(intent, startId);
    }

    /**
     * Reads eight named rows and copies each one found into its static field; a missing row leaves
     * the earlier value. Called from onStartCommand, PlayAudio and once a second by
     * sendUpdatesToUI, so a play mode change takes effect within about a second.
     */
    public void getConfig() {
        db = DBhelper.getWritableDatabase();
        if (!db.isOpen()) {
            System.out.println("讀取失敗，getConfig");
            return;
        }
        String sqlSTR = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'FourPart' , 'PlayTitleSTR' , 'MediaServer' , 'playMode' , 'isPausedInCall' , 'saveToSDCard' , 'saveToSDCard_bat' , 'store_extsd_path' )";
        Cursor cc = db.rawQuery(sqlSTR, null);
        while (cc.moveToNext()) {
            int nameColumn = cc.getColumnIndex("FIELD_NAME");
            int dataColumn = cc.getColumnIndex("FIELD_DATA");
            String FIELD_NAME = cc.getString(nameColumn);
            String FIELD_DATA = cc.getString(dataColumn);
            if (FIELD_NAME.equals("FourPart")) FourPart = FIELD_DATA;
            if (FIELD_NAME.equals("PlayTitleSTR")) PlayTitleSTR = FIELD_DATA;
            if (FIELD_NAME.equals("MediaServer")) AudioServer = FIELD_DATA;
            if (FIELD_NAME.equals("playMode")) {
                // A non-numeric playMode value throws NumberFormatException, which nothing here
                // catches.
                intPlayMode = Integer.parseInt(FIELD_DATA);
                if (intPlayMode == 1) { //1代表使用者選擇的重複播放模式
                    mediaPlayer.setLooping(true);
                } else {
                    mediaPlayer.setLooping(false);
                }
            }
            if (FIELD_NAME.equals("store_extsd_path")) store_extsd_path = FIELD_DATA;
            if (FIELD_NAME.equals("saveToSDCard")) saveToSDCard = FIELD_DATA;
            if (FIELD_NAME.equals("saveToSDCard_bat")) saveToSDCard_bat = FIELD_DATA;
        }
        cc.close();
        db.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.v(TAG, "Starting telephony");
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Log.v(TAG, "Starting listener");
            // A later start replaces the listener of the one before, which onDestroy could not
            // remove.
            if (phoneStateListener != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            // Ringing and off-hook pause only audio that is playing; idle resumes only when the
            // pause was made by a call.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    Log.v(TAG, "Starting CallStateChange");
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                pauseMedia();
                                isPausedInCall = true;
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (mediaPlayer != null) {
                                if (isPausedInCall) {
                                    isPausedInCall = false;
                                    playMedia();
                                }
                            }
                            break;
                    }
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
        }


        // Settings are loaded first because initNotification builds its title from PlayTitleSTR.
        getConfig();
        initNotification();

        // The receivers are registered on the first start only: each registration delivers every
        // command once more, and onDestroy removes them once.
        if (!receiversRegistered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the third argument sets the receiver's export state: only this app's
            // player sends these commands.
            registerReceiver(broadcastReceiver,new IntentFilter("tw.org.miroria.audioclouddrm.sendseekbar"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(UserControlReceiver, new IntentFilter("tw.org.miroria.audioclouddrm.controlevent"), Context.RECEIVER_NOT_EXPORTED);
        } else if (!receiversRegistered) {
            registerReceiver(broadcastReceiver, new IntentFilter("tw.org.miroria.audioclouddrm.sendseekbar"));
            registerReceiver(UserControlReceiver, new IntentFilter("tw.org.miroria.audioclouddrm.controlevent"));
        }
        receiversRegistered = true;

        // The extras carry the row index as a string, parsed here, and the book name.
        PlayIndexID = Integer.parseInt(intent.getExtras().getString("PlayIndexID"));
        PlayBookSTR = intent.getExtras().getString("PlayBookSTR");
        System.out.println("220 PlayIndexID" + intent.getExtras().getString("PlayIndexID"));
        // A start that arrives while audio plays records the new index and book but keeps the
        // current track playing.
        if (!mediaPlayer.isPlaying()) PlayAudio(PlayIndexID);
        Log.i(TAG, "b05PlayService-->onStartCommand");
        super.onStartCommand(intent, flags, 0);
        // Not sticky: a service the system restarts gets a null intent, which names no row to play.
        return START_NOT_STICKY;
    }

    /**
     * A seek is applied only while playing; the update loop is removed and posted again a second
     * later, so the next position broadcast comes after the seek.
     */
    public void updateSeekPos(Intent intent) {
        int seekPos = intent.getIntExtra("seekpos", 0);
        if (mediaPlayer.isPlaying()) {
            handler.removeCallbacks(sendUpdatesToUI);
            mediaPlayer.seekTo(seekPos);
            setupHandler();
        }
    }

    /**
     * Prepares and starts playback of one row: prunes the cache when the track changes, chooses
     * the host and cache name, refreshes the notification, resets the player, and then starts a
     * download or goes straight to PlayAudio_Next.
     */
    private void PlayAudio(int PlayIndexID) {
        this.download_status_int = 0;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean online_status = DCSTools.haveInternet(connMgr);
        getConfig();
        this.PlayIndexID = PlayIndexID;

        //將快取暫存清理
        if (PlayIndexID_PRE != PlayIndexID) {
            File tempfile3 = null;
            NSDictionary root = new NSDictionary();
            for (int ii = 0; ii < rootArray.count(); ii++) {
                NSArray trackArray = (NSArray) rootArray.objectAtIndex(ii);
                String strAudioLink = trackArray.objectAtIndex(1).toString();
                // The first four characters of the stored link are dropped before it is used as a
                // key or a link.
                strAudioLink = strAudioLink.substring(4);
                System.out.println(" strAudioLink:  " + strAudioLink);
                // 判斷是固定或是Summary
                if (trackArray.count() > 4) PlayBookSTR = trackArray.objectAtIndex(4).toString();
                if (PlayBookSTR.equals(getString(R.string.title04))) { //summary
                    ;
                } else { //固定
                    String encAudioLink = DCSTools.FixSVR2(strAudioLink);
                    // Builds the encoded cache name that download_AsyncTask writes: the base name
                    // plus DCSTools.subNencCase.
                    String b05_tempfileSTR = "Cache_" + getMD5(encAudioLink.getBytes()) + DCSTools.subZencName + DCSTools.subNencCase;
                    File b05_encAudioLink = new File(store_extsd_path + "/", b05_tempfileSTR);
                    if (PlayIndexID != ii) {
                        System.out.println("b05_encAudioLink " + encAudioLink);
                        System.out.println("b05_tempfile     " + b05_encAudioLink);
                        // The key is the modification time in zero-padded milliseconds, so the keys
                        // sort oldest first. Files modified in the same millisecond share one key,
                        // so only the last of them is listed and can be pruned.
                        if (b05_encAudioLink.exists())
                            root.put(String.format("%020d", b05_encAudioLink.lastModified()), new NSString(b05_encAudioLink.toString()));
                    }
                }
            }
            String[] nsDicKeys = root.allKeys();
            Arrays.sort(nsDicKeys);
            if (nsDicKeys.length > 10) {
                // Keys sort oldest first, and this loop deletes from index length-10 down to 0.
                // With 12 listed files, indexes 2, 1 and 0 are deleted and 9 remain. The file of
                // the track about to play is never listed.
                for (int iii = nsDicKeys.length - 10; iii > -1; iii--) {
                    tempfile3 = new File(root.objectForKey(nsDicKeys[iii]).toString());
                    // In development mode the oldest files are listed but kept.
                    if (DCSTools.inDEVedit) { //開發版編輯中
                        System.out.println("  開發版，不刪除，tempfile3:  " + tempfile3);
                    } else {
                        tempfile3.delete();
                        System.out.println("  刪除檔案，tempfile3:  " + tempfile3);
                    }
                }
            }
        }
        // Recorded after pruning, so the next call with the same index skips it.
        PlayIndexID_PRE = PlayIndexID;
        NSArray trackArray = (NSArray) rootArray.objectAtIndex(PlayIndexID);
        strAudioLink = trackArray.objectAtIndex(1).toString();
        strAudioLink = strAudioLink.substring(4);
        if (trackArray.count() > 4) PlayBookSTR = trackArray.objectAtIndex(4).toString();

        // A book name equal to any of the four titles sets FourPart to "FourPart" and so selects
        // the configured server; any other name selects the backup host.
        int Status = 0;
        // 判斷是固定或是Summary
        if (PlayBookSTR.equals(getString(R.string.title01))) Status = R.string.title01;
        if (PlayBookSTR.equals(getString(R.string.title02))) Status = R.string.title02;
        if (PlayBookSTR.equals(getString(R.string.title03))) Status = R.string.title03;
        if (PlayBookSTR.equals(getString(R.string.title04))) Status = R.string.title04;
        if (Status > 0) {
            FourPart = "FourPart";
        } else {
            FourPart = "null";
        }

        String encAudioLink = DCSTools.FixSVR2(strAudioLink);
        // Base cache name without the encoded suffix: the download writes plain audio to it and
        // the encoded copy to it plus subNencCase.
        String subZencName_tempfileSTR = "Cache_" + DCSTools.getMD5(encAudioLink.getBytes()) + DCSTools.subZencName;
        if (!FourPart.endsWith("null")) {
            strAudioLink = strAudioLink.replace("SERVERIP2", AudioServer);
        } else {
            strAudioLink = strAudioLink.replace("SERVERIP2", "media-backup.example");
        }

        System.out.println("211," + strAudioLink);
        // The subject becomes the notification text and PlayTITLE when initNotification runs
        // below.
        thisSUBJECT = trackArray.objectAtIndex(0).toString();
        thisSUBJECT = thisSUBJECT.substring(4);

        initNotification();
        // Stop and reset return the player to idle so a new data source can be set; the stream
        // type is set before any prepare.
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // A download is made when either cache setting is "1" and the cache folder exists;
            // otherwise the link goes to PlayAudio_Next to stream.
            if (saveToSDCard.equals("1") || saveToSDCard_bat.equals("1")) {
                String b05_urlFILE = DCSTools.WebAddressFormat(strAudioLink);
                String b05_fileSTORE = subZencName_tempfileSTR;
                String b05_storePATH = store_extsd_path + "/";
                System.out.println("fileSTORE:  " + b05_fileSTORE);
                System.out.println("sotrePATH:  " + b05_storePATH);
                System.out.println("  urlFILE:  " + b05_urlFILE);

                File storePATH = new File(store_extsd_path);
                if (storePATH.isDirectory()) {
                    download_AsyncTask_str = "null";
                    if (download_Asy != null) {
                        download_Asy.cancel(true);
                        download_Asy = null;
                    }
                    download_Asy = new download_AsyncTask();
                    // The fourth argument "0" marks a single-track download, whose onPostExecute
                    // calls PlayAudio_Next.
                    download_Asy.execute(b05_urlFILE, b05_fileSTORE, b05_storePATH, "0");
                } else {
                    download_AsyncTask_str = strAudioLink;
                    PlayAudio_Next();
                }
            } else {
                download_AsyncTask_str = strAudioLink;
                PlayAudio_Next();
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Chooses the source from download_AsyncTask_str: a failed download or a link beginning with
     * "http" is streamed; a local base path is decoded into the single play file and prepared at
     * once.
     */
    private void PlayAudio_Next() {
        if (download_Asy != null) {
            download_Asy.cancel(true);
            download_Asy = null;
        }
        try {
            // "null" is set when a download starts and is replaced only when the task stores a
            // path, so it marks a failed download; playback then streams the track's link, which
            // PlayAudio keeps in the field strAudioLink.
            if (download_AsyncTask_str.equals("null")) {
                System.out.println("01 -- mediaPlayer.setDataSource: " + strAudioLink);
                PlayAudio_OnLine(strAudioLink);
            } else {
                System.out.println(download_AsyncTask_str.substring(0, 4));
                if (download_AsyncTask_str.substring(0, 4).equals("http")) {
                    System.out.println("03 -- mediaPlayer.setDataSource: " + download_AsyncTask_str);
                    PlayAudio_OnLine(download_AsyncTask_str);
                } else {
                    String b05_file_ac = store_extsd_path + "/" + DCSTools.play_ac();
                    try {
                        if (!DCSTools.inDEVedit) {
                            File b05_playFile = new File(store_extsd_path, DCSTools.play_ac());
                            // Example: if the base path is the one recorded in PlayIndexID_ENC and
                            // the play file exists, decoding is skipped and the file is played as
                            // it is.
                            boolean path_switch = download_AsyncTask_str.equals(PlayIndexID_ENC) == false;
                            if (!b05_playFile.exists() | path_switch) {
                                DCSTools.decode(download_AsyncTask_str + DCSTools.subNencCase, b05_file_ac, DCSTools.crypt_key);
                                PlayIndexID_ENC = download_AsyncTask_str;
                            }
                        } else { //開發版直接播原始檔案
                            b05_file_ac = download_AsyncTask_str + DCSTools.subNencCase;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The play file may hold another track's audio: report the failure instead.
                        sendPlayFailBroadcast();
                        return;
                    }
                    System.out.println("02 -- mediaPlayer.setDataSource: " + b05_file_ac);
                    // A local file is prepared synchronously; playback then starts in onPrepared.
                    mediaPlayer.setDataSource(b05_file_ac);
                    mediaPlayer.prepare();
                }
            }
        } catch (IllegalArgumentException e) {
            System.out.println("03 -- mediaPlayer.prepare");
            sendPlayFailBroadcast();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            System.out.println("04 -- mediaPlayer.prepare");
            sendPlayFailBroadcast();
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("05 -- mediaPlayer.prepare");
            sendPlayFailBroadcast();
            e.printStackTrace();
        }
    }

    /**
     * When offline, only a toast is shown and no fail broadcast is sent; otherwise any older link
     * check is cancelled before a new one starts.
     */
    private void PlayAudio_OnLine(String b05_urlFILE) {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean online_status = DCSTools.haveInternet(connMgr);
        if (online_status == false) {
            Toast.makeText(this, this.getString(R.string.str_offline), Toast.LENGTH_LONG).show();
            return;
        }

        if (OnLine_Asy != null) {
            OnLine_Asy.cancel(true);
            OnLine_Asy = null;
        }
        OnLine_Asy = new OnLine_AsyncTask();
        OnLine_Asy.execute(b05_urlFILE);
    }

    /**
     * Runs on the main thread from OnLine_AsyncTask.onPostExecute after the link answered.
     */
    private void PlayAudio_OnLine_go(String b05_urlFILE) {
        try {
            mediaPlayer.setDataSource(DCSTools.WebAddressFormat(b05_urlFILE));
            // A stream prepares in the background, so a slow server does not hold the main
            // thread; playback starts in onPrepared, and a failure reaches onError.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            sendPlayFailBroadcast();
            e.printStackTrace();
        } catch (SecurityException e) {
            sendPlayFailBroadcast();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            sendPlayFailBroadcast();
            e.printStackTrace();
        } catch (IOException e) {
            sendPlayFailBroadcast();
            e.printStackTrace();
        }
    }

    /**
     * Downloads every row in turn: each finished task's onPostExecute calls this method again,
     * until the index passes the last row and playback starts.
     */
    private void Download_Batch_Next() {
        if (download_Asy != null) {
            download_Asy.cancel(true);
            download_Asy = null;
        }
        // With no rows left the batch ends, the flag clears, and the track prepared before the
        // batch starts playing.
        if (download_batch_int >= rootArray.count()) {
            ISrunDownLoad = 0;
            playMedia();
            return;
        }


        NSArray trackArray = (NSArray) rootArray.objectAtIndex(download_batch_int);
        String strAudioLink = trackArray.objectAtIndex(1).toString();

        strAudioLink = strAudioLink.substring(4);
        String encAudioLink = DCSTools.FixSVR2(strAudioLink);
        String subZencName_tempfileSTR = "Cache_" + DCSTools.getMD5(encAudioLink.getBytes()) + DCSTools.subZencName;

        // The host follows FourPart of the track being played, the same for every row in the
        // batch.
        if (!FourPart.endsWith("null")) {
            strAudioLink = strAudioLink.replace("SERVERIP2", AudioServer);
        } else {
            strAudioLink = strAudioLink.replace("SERVERIP2", "media-backup.example");
        }

        String b05_urlFILE = DCSTools.WebAddressFormat(strAudioLink);
        String b05_fileSTORE = subZencName_tempfileSTR;
        String b05_storePATH = store_extsd_path + "/";
        System.out.println("fileSTORE:  " + b05_fileSTORE);
        System.out.println("sotrePATH:  " + b05_storePATH);
        System.out.println("  urlFILE:  " + b05_urlFILE);
        File storePATH = new File(store_extsd_path);
        if (storePATH.isDirectory()) {
            download_AsyncTask_str = "null";
            if (download_Asy != null) {
                download_Asy.cancel(true);
                download_Asy = null;
            }
            download_Asy = new download_AsyncTask();
            download_Asy.execute(b05_urlFILE, b05_fileSTORE, b05_storePATH, "1");
        } else {
            download_AsyncTask_str = strAudioLink;
            PlayAudio_Next();
        }
        // Incremented after execute; this is sound because the task's onPostExecute runs on the
        // main thread only after this method returns.
        download_batch_int++;
    }

    /**
     * Opens the installed APK as a zip, copies the entry under assets with the given name to
     * destPath in 1024-byte blocks, and replaces any file already there; the cache folder is
     * created first.
     */
    private void copyZipFile(String assetName, String destPath) throws IOException {
        PackageManager pm = getPackageManager();
        String apkPath = null;
        try {
            apkPath = pm.getApplicationInfo(getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 從 APK 內的 assets 取出檔案
        ZipFile zipFile = new ZipFile(apkPath);
        InputStream inputStream = zipFile.getInputStream(zipFile.getEntry("assets/" + assetName));
        new File(store_extsd_path).mkdirs();
        File destFile = new File(destPath);
        if (destFile.exists()) destFile.delete();
        RandomAccessFile outputStream = new RandomAccessFile(destFile, "rw");
        byte data[] = new byte[1024];
        int count;
        while ((count = inputStream.read(data)) != -1) {
            outputStream.write(data, 0, count);
        }
        outputStream.close();
        inputStream.close();
    }

    /**
     * Parameters are link, base file name, folder ending in a slash, and batch flag "1" or "0".
     * Returns 1 when a plain or encoded cache file is ready and 0 on failure;
     * download_AsyncTask_str is written here and read by PlayAudio_Next once onPostExecute runs.
     */
    class download_AsyncTask extends AsyncTask<String, Boolean, Integer> {
        String CACHE_NAME = "";
        String batchDOWN;

        @Override
        protected Integer doInBackground(String... urlDownLoad) {
            String urlFILE = urlDownLoad[0];
            String fileSTORE = urlDownLoad[1];
            String storePATH = urlDownLoad[2];
            batchDOWN = urlDownLoad[3];
            if (batchDOWN.equals("1")) {
                download_AsyncTask_run = "Batch Download: " + urlDownLoad[1];
            } else {
                download_AsyncTask_run = "Download: " + urlDownLoad[1];
            }

            System.out.println("DownLoad: " + urlFILE);

            int count = 0;
            File DnFolder = new File(storePATH);
            DnFolder.mkdirs();
            File newfile0 = new File(storePATH, fileSTORE + DCSTools.subNencCase);
            // An encoded copy already present means no network use: the base path is the result,
            // and onPostExecute finds no plain file to encode.
            if (newfile0.exists()) {
                File newfile1 = new File(storePATH, fileSTORE);
                CACHE_NAME = newfile1.toString();
                download_AsyncTask_str = newfile1.toString();

                return 1;
            }
            File temfile0 = new File(storePATH, fileSTORE);
            CACHE_NAME = temfile0.toString();
            long fileSize = 0;
            // A partial plain file is resumed: with 300000 bytes stored, the request asks for
            // bytes=300000- and the new bytes are written from that offset.
            if (temfile0.exists()) fileSize = temfile0.length();
            URL url = null;
            try {
                url = new URL(urlFILE);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(5 * 1000);
                urlConnection.setRequestProperty("User-Agent", "NetFox");
                urlConnection.setRequestProperty("RANGE", String.format("bytes=%d-", fileSize));
                // Only a 206 partial response is accepted; any other code returns 0, so a
                // single-track download falls back to streaming.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    Log.v("ola_log", "urlConnection.getResponseCode()" + urlConnection.getResponseCode());
                    Log.v("ola_log", "897--連線測試 失敗" + urlFILE);
                    return 0; //數據流不存在則跳離
                }
                long reallong = urlConnection.getContentLength();
                // A length below 1 skips the copy: a second request with a range from 0 is opened
                // only to read its length, and the stored partial file is taken as the result.
                if (reallong < 1) {
                    HttpURLConnection urlConnection2 = (HttpURLConnection) url.openConnection();
                    urlConnection2.setReadTimeout(5 * 1000);
                    urlConnection2.setRequestProperty("User-Agent", "NetFox");
                    urlConnection2.setRequestProperty("RANGE", "bytes=0-");
                    reallong = urlConnection2.getContentLength();
                    download_AsyncTask_str = temfile0.toString();
                    urlConnection2.disconnect();
                    urlConnection.disconnect();
                    return 1;
                }
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                RandomAccessFile outputStream = new RandomAccessFile(temfile0, "rw");
                outputStream.seek(fileSize);

                byte data[] = new byte[1024];
                long downloadedSize = fileSize;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                    downloadedSize += count;
                    // Percent of the whole file: with 200 bytes stored and 800 remaining, after
                    // 400 more bytes it is 600 * 100 / 1000 = 60.
                    download_status_int = (int) (downloadedSize * 100 / (fileSize + reallong));
                    // One buffering broadcast is sent for each read.
                    sendBufferingBroadcast();
                    download_AsyncTask_run = String.format("%d", reallong);
                }
                inputStream.close();
                outputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
            download_AsyncTask_str = temfile0.toString();

            return 1;

        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                File temfile0 = new File(CACHE_NAME);
                if (temfile0.exists()) {
                    try {
                        DCSTools.encode(CACHE_NAME, CACHE_NAME + DCSTools.subNencCase, DCSTools.crypt_key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    File file_ac = new File(store_extsd_path, DCSTools.play_ac());
                    if (file_ac.exists()) {
                        file_ac.delete();
                    }
                    if (temfile0.exists()) {
                        temfile0.renameTo(file_ac);
                        PlayIndexID_ENC = CACHE_NAME;
                    }

                }
                System.out.println("DownLoad: OK....");
            } else {
                System.out.println("DownLoad: FAIL..");
            }
            // The batch flag picks the continuation: the next batch row, or playback of this
            // track.
            if (batchDOWN.equals("1")) {
                Download_Batch_Next();
            } else {
                PlayAudio_Next();
            }
        }
    }

    /**
     * Checks in the background that a stream link answers, then prepares it on the main thread, or
     * shows the offline toast and sends code "0".
     */
    class OnLine_AsyncTask extends AsyncTask<String, Boolean, Integer> {
        String urlFILE = null;

        @Override
        protected Integer doInBackground(String... urlDownLoad) {
            urlFILE = urlDownLoad[0];
            // The value 999 is sent with the buffering broadcast while the link is checked.
            download_status_int = 999;
            sendBufferingBroadcast();
            boolean chcheckR = DCSTools.chcheck_Connect(DCSTools.WebAddressFormat(urlFILE));
            if (chcheckR == false) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                PlayAudio_OnLine_go(urlFILE);
            } else {
                Toast.makeText(b05PlayService.this, b05PlayService.this.getString(R.string.str_offline), Toast.LENGTH_LONG).show();
                sendBufferCompleteBroadcast();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        remove_LastPOS();

        if (intPlayMode == 1) { //1代表使用者選擇的重複播放模式
            mediaPlayer.seekTo(0);
            playMedia();
        } else if (intPlayMode == 0) { //0代表使用者選擇的自動播放模式
            try {
                play_Next();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { //其它皆代表使用者選擇的停止播放模式
            stopMedia();
            stopSelf();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (saveToSDCard_bat.equals("1") && ISrunDownLoad == 0) {
            ISrunDownLoad = 1;
            download_batch_int = 0;
            Download_Batch_Next();
        } else {
            sendBufferCompleteBroadcast();
            ISrunDownLoad = 0;
            playMedia();
            int LastPOS = gets_LastPOS();
            mediaPlayer.seekTo(LastPOS);
        }
    }

    /**
     * The key is the track link without its four-character prefix plus ".LAST"; each single quote
     * is doubled to keep the SQL literal intact, so it's becomes it''s.
     */
    public void remove_LastPOS() {
        NSArray trackArray = (NSArray) rootArray.objectAtIndex(PlayIndexID);
        String strAudioLink = trackArray.objectAtIndex(1).toString();
        strAudioLink = strAudioLink.substring(4);
        strAudioLink += ".LAST";
        strAudioLink = strAudioLink.replace("'", "''");
        String sqlSTR = "DELETE FROM FIELDS WHERE FIELD_NAME = '" + strAudioLink + "' ";
        System.out.println("移除播放位置記錄 " + sqlSTR);
        db = DBhelper.getWritableDatabase();
        db.execSQL(sqlSTR);
        db.close();
    }

    /**
     * Returns the FIELD_DATA of the last matching row, or 0 when no row matches; a non-numeric
     * value throws NumberFormatException.
     */
    public int gets_LastPOS() {
        NSArray trackArray = (NSArray) rootArray.objectAtIndex(PlayIndexID);
        String strAudioLink = trackArray.objectAtIndex(1).toString();
        strAudioLink = strAudioLink.substring(4);
        strAudioLink += ".LAST";
        strAudioLink = strAudioLink.replace("'", "''");
        String sqlSTR = "SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = '" + strAudioLink + "' ";
        System.out.println("取得最後播放時間 " + sqlSTR);
        String seekValue = "0";
        db = DBhelper.getWritableDatabase();
        Cursor cc = db.rawQuery(sqlSTR, null);
        while (cc.moveToNext()) {
            int dataColumn = cc.getColumnIndex("FIELD_DATA");
            seekValue = cc.getString(dataColumn);
        }
        cc.close();
        db.close();

        System.out.println("LastPOS " + seekValue);
        return Integer.parseInt(seekValue);
    }

    /**
     * Handles the string commands prev, play, pause and next; "stop" is accepted and does nothing.
     */
    private final BroadcastReceiver UserControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userCTRL = intent.getStringExtra("userCTRL");
            Log.i(TAG, intent.getStringExtra("userCTRL"));
            if (userCTRL.equals("prev")) {
                System.out.println("if (userCTRL.equals('prev')):171");
                play_Prev();

            }
            // Play resumes from the saved position, which the player's pause, stop and seek store.
            if (userCTRL.equals("play")) {
                int LastPOS = gets_LastPOS();
                mediaPlayer.seekTo(LastPOS);
                mediaPlayer.start();
            }
            if (userCTRL.equals("pause")) {
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            }
            if (userCTRL.equals("stop")) {
            }
            if (userCTRL.equals("next")) {
                play_Next();
            }
        }
    };

    /**
     * Starts the player only when it is not playing and restarts the update loop. Once posted, the
     * loop posts itself again every second, also while paused, until stopMedia or onDestroy
     * removes it.
     */
    private void playMedia() {
        Log.v(TAG, "Play Media");
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            setupHandler();
        }
    }

    /**
     * Pauses without stopping the update loop; LogMediaPosition sends nothing while paused.
     */
    public void pauseMedia() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Handled here, so a stream that fails is reported and does not count as completed.
        sendPlayFailBroadcast();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (!mediaPlayer.isPlaying()) {
            playMedia();
            Toast.makeText(this, "SeekComplete", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When run, reports a failure if no download progress has been recorded since PlayAudio reset
     * the value to 0.
     */
    private Runnable Check_Buffering = new Runnable() {
        public void run() {
            if (download_status_int == 0) {
                sendPlayFailBroadcast();
            }
        }
    };

    /**
     * Removing the runnable first keeps a single update chain, however often this is called.
     */
    private void setupHandler() {
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
    }

    /**
     * Each tick sends the position and rereads the settings, so play mode changes made elsewhere
     * take effect here.
     */
    private final Runnable sendUpdatesToUI =
            new Runnable() {
                public void run() {
                    LogMediaPosition();
                    getConfig();
                    handler.postDelayed(this, 1000); // 1 seconds
                }
            };

    /**
     * Sends the position and duration in milliseconds, the row index and the title, all as
     * strings, and only while playing.
     */
    private void LogMediaPosition() {
        if (mediaPlayer.isPlaying()) {
            mediaPosition = mediaPlayer.getCurrentPosition();
            seekIntent.putExtra("counter", String.valueOf(mediaPosition));
            seekIntent.putExtra("mediamax", String.valueOf(mediaPlayer.getDuration()));
            seekIntent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
            seekIntent.putExtra("PlayTITLE", PlayTITLE);
            sendBroadcast(seekIntent);
        }
    }

    /**
     * Carries seek requests in milliseconds in the extra "seekpos", which defaults to 0.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSeekPos(intent);
        }
    };

    /**
     * Code "1" is progress, with StatusValue holding the percent or 999. The one bufferIntent is
     * reused, so extras set by earlier sends stay on later ones.
     */
    private void sendBufferingBroadcast() {
        bufferIntent.putExtra("buffering", "1");
        bufferIntent.putExtra("StatusValue", String.format("%d", download_status_int));
        bufferIntent.putExtra("Mp3SaveName", download_AsyncTask_run);
        sendBroadcast(bufferIntent);
    }

    /**
     * Code "3" is failure; Mp3SaveName carries the current source value, which is "null" after a
     * failed download.
     */
    private void sendPlayFailBroadcast() {
        bufferIntent.putExtra("buffering", "3");
        bufferIntent.putExtra("StatusValue", "0");
        bufferIntent.putExtra("Mp3SaveName", download_AsyncTask_str);
        sendBroadcast(bufferIntent);
    }

    /**
     * Code "0" sets no other extras, so it repeats the StatusValue and Mp3SaveName of the last
     * send.
     */
    private void sendBufferCompleteBroadcast() {
        bufferIntent.putExtra("buffering", "0");
        sendBroadcast(bufferIntent);
    }

    private void resetButtonPlayStopBroadcast() {
        bufferIntent.putExtra("buffering", "2");
        sendBroadcast(bufferIntent);
    }

    /**
     * Wraps from the first row to the last: with 5 rows, index 0 goes to 4. play_Next wraps 4 back
     * to 0.
     */
    private void play_Prev() {
        if (PlayIndexID > 0) {
            PlayIndexID = PlayIndexID - 1;
        } else {
            PlayIndexID = rootArray.count() - 1;
        }
        PlayAudio(PlayIndexID);
    }

    private void play_Next() {
        if (PlayIndexID < rootArray.count() - 1) {
            PlayIndexID = PlayIndexID + 1;
        } else {
            PlayIndexID = 0;
        }
        PlayAudio(PlayIndexID);
    }

    /**
     * Only ends the update loop; the player itself is not stopped here.
     */
    private void stopMedia() {
        handler.removeCallbacks(sendUpdatesToUI);
    }

    /**
     * Rebuilds the notification on each call and passes it to startForeground with the same ID,
     * which replaces the shown one. The channel is created on API 26 and later, before a builder
     * needs its ID.
     */
    private void initNotification() {
        CharSequence contentTitle = getString(R.string.app_name);
        long when = System.currentTimeMillis();
        Context context = getApplicationContext();

        // The first four characters of the title are dropped: the default "null" leaves an empty
        // title after the dot, and a value shorter than four characters throws.
        String tickerText = getString(R.string.app_name) + " ●" + PlayTitleSTR.substring(4);
        CharSequence contentText = thisSUBJECT;
        // On the call from onStartCommand, thisSUBJECT still holds the subject of the previous
        // track, or "null" on a first start, until PlayAudio sets it.
        PlayTITLE = (String) contentText;

        Intent notificationIntent = new Intent(this, b03player.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE gives the intent the mutability flag that API 31 and later require; the
        // SINGLE_TOP flag reuses a player activity already on top.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_id_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "My Notifications",
                    NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            channel.setDescription("Channel description");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(this, "my_channel_id_01");
        } else {
            notification = new NotificationCompat.Builder(this);
        }
        if (notification != null) {

            Drawable drawableicon = ContextCompat.getDrawable(this, R.drawable.icon_128);
            Bitmap iconBitmap = ((BitmapDrawable) drawableicon).getBitmap();

            notification
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_notificationicon)
                    .setLargeIcon(iconBitmap)
                    .setContentTitle(tickerText)
                    .setContentText(contentText);

            startForeground(NOTIFICATION_ID, notification.build());
        }
    }

    /**
     * Removes the notification with the foreground ID when the service is destroyed.
     */
    private void cancelNotification() {
        // 取得系統的通知服務
        String notificationService = Context.NOTIFICATION_SERVICE;
        // 取得通知管理員
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                notificationService);
        // 取消通知
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * 方法：取得MD5的編碼結果
     *
     * @param message 要編碼的位元組
     * @return 回傳一個字串
     */
    public static String getMD5(byte[] message) {
        // 此字串為指定HEX字元編碼
        final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Stays null when MD5 is not available or hashing throws.
        String returnString = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(message);
            // 取得雜湊值的 byte 陣列
            byte messageDigestMD5[] = messageDigest.digest();
            // 因為MD5長度是一個128-bit的十六進位的數字，所以我們需要一個長度為32的字串
            final StringBuilder stringBuilder = new StringBuilder(32);
            // 將每一個byte的數字，轉換成相對應編碼字串並放入StringBuilder裡，
            for (byte bytes : messageDigestMD5) {
                // The high nibble comes first: a digest byte 0xA7 is -89 in Java, -89 & 0xf0 is
                // 0xa0, shifted gives 10 and so 'a', and the low nibble 7 gives '7', which makes
                // "a7".
                stringBuilder.append(HEX_CHARS[(bytes & 0xf0) >>> 4]).append(HEX_CHARS[bytes & 0x0f]);
            }
            // 轉換StringBuilder成字串，並回傳該字串
            returnString = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }
}

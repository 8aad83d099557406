/*
 * Gates launch on write-storage and record-audio permissions, then opens the Corona activity and
 * finishes, leaving a runtime listener that registers Java functions for Lua once the runtime
 * loads. The largest of these, cardComp, dispatches on its first string argument to sharing, store
 * links, locale queries, screen recording, real-time multiplayer rooms, in-app billing with a
 * server receipt check, overlay video and Play Games requests, and reports asynchronous outcomes
 * through named LuaTable events. Results of activities started on the Corona activity are
 * forwarded back into onActivityResult here. Shared state lives in fields: the Games client, room
 * id and participants, the recorder and projection chain, and the sku-to-payload table.
 */
package com.elrero.overrapid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.vending.billing.IInAppBillingService;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.storage.FileServices;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseGameActivity so it receives onSignInSucceeded and onSignInFailed and can call
 * beginUserInitiatedSignIn and getApiClient. The instance finishes itself as soon as permissions
 * allow, but the Lua functions, the forwarded result handler and the billing connection keep
 * referring to its fields afterwards.
 */
public class MainActivity extends BaseGameActivity{

    /**
     * Log tag for most messages here; a few log lines use their own literal tags instead.
     */
    public static String TAG = "Corona/OverRapid";
    /**
     * Set in onCreate. Permission dialogs pass it to requestPermissions, and the Lua handlers use
     * it for runOnUiThread and as the context for overlay video views.
     */
    protected static Activity currentActivity;
    /**
     * Same object as currentActivity, typed as a Context; used to build VideoViews and
     * FileServices and to read the package name for store links.
     */
    protected static Context currentContext;
    /**
     * Assigned once in onLoaded. Each NamedJavaFunction receives its own LuaState parameter, which
     * shadows this field inside invoke.
     */
    public static LuaState luaState;
    /**
     * Reassigned on every runtime lifecycle callback, so it holds whichever runtime reported last.
     */
    public static CoronaRuntime runtime;
    /**
     * Created at the end of onCreate; only the initLogFile and logToFile branches of cardComp use
     * it.
     */
    Logger mLogger;

    /**
     * Compared against the request code in onRequestPermissionsResult, where a match opens a share
     * chooser for mLastFileName.
     */
    private final int REQUEST_VIDEO_SHARE = 2415;
    /**
     * Capture size shared by setVideoSize and createVirtualDisplay, so the recorder input surface
     * and the virtual display it receives have the same 1280 by 720 size.
     */
    private final int RECOORD_WIDTH = 1280;
    private final int RECOORD_HEIGHT = 720;

    /**
     * Null until onServiceConnected runs and again after a disconnect; requestIAB and getPayDatas
     * call it directly, so billing calls need the bind to have completed.
     */
    IInAppBillingService mService;
    /**
     * Request code for the purchase flow launched by startIntentSenderForResult; matched in
     * onActivityResult to parse and verify the purchase.
     */
    private final int IAB_REQ = 3924;

    /**
     * Request code for the screen-capture consent screen; its result in onActivityResult is what
     * actually starts recording.
     */
    private final int RECORD_REQUEST_CODE = 2413;

    // BGA stuff
    private FrameLayout mWrapper;
    /**
     * The BGA layers are created only by the "init" event of setBGAFunc; every other BGA event
     * dereferences them, so "init" has to run first.
     */
    private ImageView mImage;
    private ImageView mImage2;
    /**
     * Bottom layer of mWrapper; the two ImageViews are added after it and so draw on top.
     */
    private FastVideoView mVideo;

    /**
     * Set true by every cardComp call and by the permission-result launch path. Sign-in callbacks
     * check it before sending _init, and the launch checks use it to avoid starting the Corona
     * activity twice.
     */
    private boolean isInited = false;

    /**
     * Binding callbacks for the billing service; onServiceConnected fills mService asynchronously
     * some time after bindService in onCreate.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference lets onDestroy skip unbindService once the connection is
            // gone.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // Stub.asInterface wraps the binder in the AIDL proxy whose getPurchases and
            // getBuyIntent calls cross into the Play Store process.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Maps Surface rotation constants to degrees for the recorder's orientation hint;
     * SparseIntArray.get returns 0 for any key not appended here.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        // Surface.ROTATION_0 through ROTATION_270 are the constants 0 to 3, so the four keys are
        // 0, 1, 2 and 3.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }



    /**
     * Read from the "pref" preferences only when write permission is missing at startup. While
     * true it forces the rationale flag to true, so the request dialog is shown instead of the
     * settings dialog.
     */
    private boolean isFirstLaunch = false;
    /**
     * Maps each sku to the UUID sent as developer payload in its latest requestIAB; a repeat
     * request for the same sku overwrites the entry.
     */
    private Hashtable<String, String> payloads = new Hashtable<String, String>();

    // -----------------------------------------------------------------------------------------------------
    //   GPGS FOR MULTIPLAYER
    // -----------------------------------------------------------------------------------------------------
    private String mRoomId = null;

    /**
     * Replaced by each room callback that receives a non-null room; mpGetPlayer and mpSendMessage
     * iterate it whenever mRoomId is set.
     */
    private ArrayList<Participant> mParticipants = null;
    /**
     * Reassigned from getApiClient() at the start of every cardComp call, and passed to the
     * loaders when sign-in succeeds.
     */
    private GoogleApiClient mGoogleApiClient;
    // -----------------------------------------------------------------------------------------------------



    // -----------------------------------------------------------------------------------------------------
    //   SNAPSHOT FUNCTION
    // -----------------------------------------------------------------------------------------------------
    private SnapshotLoader mSnapshotLoader;
    /**
     * Like the other loaders below, created only in onSignInSucceeded; GPGS events that use them
     * stay null-dependent until a sign-in has succeeded.
     */
    private SnapshotUploader mSnapshotUploader;
    // -----------------------------------------------------------------------------------------------------


    // -----------------------------------------------------------------------------------------------------
    //   Leaderboard Score FUNCTION
    // -----------------------------------------------------------------------------------------------------
    private LeaderboardScoreLoader mLeaderboardScoreLoader;
    /**
     * Started by the "loadLocalPlayer" GPGS event.
     */
    private LocalPlayerLoader mLocalPlayerLoader;
    private SetHighScoreLoader mSetHighScoreLoader;
    private UnlockAchievementLoader mUnlockAchievementLoader;
    // -----------------------------------------------------------------------------------------------------


    // -----------------------------------------------------------------------------------------------------
    //   Video Recoord FUNCTIONS and CLASSES
    // -----------------------------------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay() {
        // Only the density is taken from the real display; width and height come from the
        // recording constants.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Mirrors into the recorder's input surface, so mMediaRecorder must already be prepared
        // with a SURFACE video source and mMediaProjection must be non-null; onActivityResult
        // calls this right after obtaining the projection.
        return mMediaProjection.createVirtualDisplay("MainActivity",
                RECOORD_WIDTH, RECOORD_HEIGHT, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
    }
    /**
     * Created once in onCreate and reused. Each recording reconfigures it from the initial state,
     * and stopRecord's stop followed by reset returns it to that state for the next one.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Absolute path of the file being recorded; set by recordScreen and read when scanning and
     * when sharing.
     */
    private String mLastFileName;
    /**
     * Called when the screen capture stops: releases the virtual display,
     * scans the recorded file and offers to share it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // Runs when the projection stops, which stopRecord triggers through
            // mMediaProjection.stop().
            Log.v(TAG,"Stopping Recording");
            // The virtual display is released first so nothing keeps drawing into the recorder
            // surface.
            if(mVirtualDisplay != null)
            {
                mVirtualDisplay.release();
            }

            // Unregistering before clearing the field means this callback will not fire again, and
            // a null projection makes the next recordScreen fetch mProjectionManager afresh.
            if (null != mMediaProjection) {
                mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                mMediaProjection = null;
            }

            // scan the recorded file so the gallery picks up the new video
            MediaScannerConnection.scanFile(CoronaEnvironment.getCoronaActivity(), new String[]{mLastFileName}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // The Toast is posted to the main looper so it is shown on the UI
                            // thread whatever thread delivers the scan callback.
                            Handler asyncTaskHandler = new Handler(Looper.getMainLooper());
                            asyncTaskHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CoronaEnvironment.getCoronaActivity(), "Saved! " + mLastFileName, Toast.LENGTH_LONG).show();
                                    Log.d(TAG,mLastFileName);
                                }
                            });

                            // Shares the content Uri returned by the scanner rather than the raw
                            // file path.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("video/mp4");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(sendIntent, "Share video to..."));

                        }
                    });
        }
    }
    /**
     * Fetched lazily by recordScreen, but the capture intent and getMediaProjection use
     * mProjectionManager instead.
     */
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Fetched only while mMediaProjection is null; onActivityResult calls getMediaProjection on
     * it, so it must have been set by a recordScreen call first.
     */
    private MediaProjectionManager mProjectionManager;
    /**
     * Non-null between a granted capture request and the projection's onStop.
     */
    private MediaProjection mMediaProjection;
    /**
     * A new callback is created for each granted capture and unregistered in its own onStop.
     */
    private MediaProjectionCallback mMediaProjectionCallback;
    /**
     * Created after the projection is granted and released in onStop.
     */
    private VirtualDisplay mVirtualDisplay;
    // -----------------------------------------------------------------------------------------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order in onCreate: relax StrictMode, go fullscreen, load expansion files, check
        // permissions through dialogs, launch Corona if both permissions are held, then create the
        // recorder, bind billing and create the logger regardless of the outcome.
        super.onCreate(savedInstanceState);

        // permitAll lifts StrictMode checks on the main thread, so the blocking receipt HTTP POST
        // in onActivityResult does not raise NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // -- Full Screen --
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Before Jelly Bean the status bar is hidden with a window flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            // From Jelly Bean on, SYSTEM_UI_FLAG_FULLSCREEN on the decor view hides the status bar
            // instead.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // -- set Activity and Context --
        currentActivity = this;
        // Static so the anonymous dialog listeners and Lua functions can reach the activity after
        // it has finished.
        currentContext = this;


        // Corona Init
        FileServices fs = new FileServices(this);
        // Both expansion file names are set before loadExpansionFiles, which opens the archives
        // they name.
        fs.setMainExpansionFileName("main.509.com.elrero.overrapid.obb");
        fs.setPatchExpansionFileName("patch.513.com.elrero.overrapid.obb");
        fs.loadExpansionFiles();


        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // request Permission
        if(ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 권한체크에 동의를 하지 않았을 경우.
            //reject
            boolean rationale = this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //check if first lanuch
            SharedPreferences setting = getSharedPreferences("pref", MODE_PRIVATE);
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after "don't ask again". The first-launch flag tells the two apart: on the first
            // launch rationale is forced true so the request dialog appears, and a later false
            // leads to the settings dialog.
            isFirstLaunch = setting.getBoolean("isFirstLaunch", true);
            if(isFirstLaunch) {
                SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("isFirstLaunch", false);
                // commit writes synchronously, so the flag is already false on the next launch
                // even if the process ends right after.
                edit.commit();
                rationale = true;
            }

            Log.d(TAG,"Rationale = " + rationale);
            // No rationale on a later launch is read as a permanent denial: the dialog sends the
            // user to the app's system settings page and finishes this activity.
            if(!rationale) {
                // configure alert dialog..
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                dlgAlert.setMessage(R.string.explaination_audio2);
                dlgAlert.setTitle(R.string.notice);
                dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                });

                dlgAlert.show();


            } else {
                // With a rationale, the dialog's button re-requests write permission with code
                // 424, which onRequestPermissionsResult handles.
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                dlgAlert.setMessage(R.string.explaination_write);
                dlgAlert.setTitle(R.string.notice);
                dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.currentActivity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},424);
                    }
                });
                dlgAlert.show();



            }
        } else {
            // write permission granted



            // check audio permission
            if(ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            {
                // 권한체크에 동의를 하지 않았을 경우.
                //reject
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                // Write is granted but audio is not: the button requests RECORD_AUDIO with code
                // 423.
                dlgAlert.setMessage(R.string.explaination_audio);
                dlgAlert.setTitle(R.string.notice);
                dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.currentActivity,new String[]{Manifest.permission.RECORD_AUDIO },423);
                    }
                });

                dlgAlert.show();
            }

        }

        // if all success, run init
        if(!isInited && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            // nomal loading..
            CoronaEnvironment.showCoronaActivity(getApplicationContext());
            // Reached only with both permissions granted. The listener must be added so that
            // onLoaded can register the Lua functions once the Corona runtime starts.
            CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
            // The Corona activity takes over from here; its activity results come back to this
            // instance through the handler registered in onLoaded.
            finish();
        } else {
            // check permission status
            if(ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                //get permission status
                boolean rationale = this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Reached when write access is held but audio access is not. The audio dialog from
                // above is already showing, and this extra dialog is chosen from the write
                // permission's rationale state.
                if(isFirstLaunch) {
                    rationale = true;
                }
                // False rationale opens the settings dialog; true shows the write request dialog.
                if(!rationale) {
                    // configure alert dialog..
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.explaination_audio2);
                    dlgAlert.setTitle(R.string.notice);
                    dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            finish();
                        }
                    });

                    dlgAlert.show();

                } else {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.explaination_write);
                    dlgAlert.setTitle(R.string.notice);
                    dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.currentActivity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},424);
                        }
                    });

                    dlgAlert.show();
                }
            }
        }


        // Created even when permissions are still pending, so recordScreen always finds a recorder
        // object.
        mMediaRecorder = new MediaRecorder();

        //IAB
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the bind intent explicit to the Play Store package; bindService rejects
        // implicit intents from Lollipop on.
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if needed; mService arrives later through
        // mServiceConn.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        //IAB END

        //Logger
        mLogger = new Logger();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mService is non-null only after onServiceConnected, so unbinding is skipped when the
        // service never connected.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Static accessor for the activity stored in onCreate.
     */
    protected static Activity getCurrentActivity(){
        return currentActivity;
    }

    /**
     * Static accessor for the context stored in onCreate.
     */
    protected static Context getCurrentContext(){
        return currentContext;
    }




    /**
     * Listener given to CoronaEnvironment. onLoaded builds and registers every Lua-callable Java
     * function, and the other callbacks only refresh the static runtime field.
     */
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

        @Override
        public void onLoaded(CoronaRuntime coronaRuntime) {

            // Kept statically so code outside the Lua callbacks can reach the same Lua state.
            luaState = coronaRuntime.getLuaState();
            runtime = coronaRuntime;

            // the waiting room and the capture grant are started on the Corona activity: hand their results on
            CoronaEnvironment.getCoronaActivity().registerActivityResultHandler(new CoronaActivity.OnActivityResultHandler() {
                @Override
                public void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data) {
                    // The anonymous handler belongs to this MainActivity instance, so forwarded
                    // results run against its fields, such as mMediaRecorder and payloads, even
                    // after it has finished.
                    onActivityResult(requestCode, resultCode, data);
                }
            });

            // getFileStreamPath resolves the name inside the app's private files directory; the
            // "getResourceDir" event returns its absolute path.
            final File baseDir = CoronaEnvironment.getCoronaActivity().getFileStreamPath(
                    "coronaResources");

            // Dispatcher registered under getName(). Argument 1 picks the action and later
            // arguments are action-specific; the return value is the number of results pushed, 0
            // for actions that report back only through events.
            NamedJavaFunction cardComp = new NamedJavaFunction() {

                @Override
                public int invoke(LuaState luaState) {


                    // get api client
                    mGoogleApiClient = getApiClient();
                    // Every call marks the bridge ready, so sign-in callbacks arriving after the
                    // first Lua call send _init events.
                    isInited = true;

                    // set defualt return value
                    int returnValue = 0;

                    // jnlua's checkString raises a Lua error when the argument is neither a string
                    // nor a number, which aborts the call before any branch runs.
                    String type = luaState.checkString(1);
                    Log.d(TAG, "Corona Event / " + type);


                    // Returns one string result.
                    if (type.equals("getResourceDir")) {
                        luaState.pushString(baseDir.getAbsolutePath());
                        returnValue = 1;
                    }
                    else if(type.equals("shareSNS")){
                        // A failure while building or starting the chooser pushes false and
                        // returns at once; otherwise true is pushed.
                        try {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, luaState.checkString(2));
                            startActivity(Intent.createChooser(sendIntent, "Share to..."));
                        }catch (Exception e){
                            e.printStackTrace();
                            luaState.pushBoolean(false);
                            return 1;
                        }
                        luaState.pushBoolean(true);
                        returnValue = 1;
                    }

                    else if(type.equals("showGoogleServices")) {
                        // Only "leaderboards" and "achievements" open a screen; any other
                        // serviceType does nothing and returns 0 values.
                        String serviceType = luaState.checkString(2);
                        if(serviceType.equals("leaderboards")){
                            Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
                            // Launched from the Corona activity because this activity has already
                            // finished.
                            CoronaEnvironment.getCoronaActivity().startActivityForResult(intent, 332);
                        } else if(serviceType.equals("achievements")){
                            Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
                            CoronaEnvironment.getCoronaActivity().startActivityForResult(intent, 333);
                        }
                    }

                    else if(type.equals("showPlayStore")) {
                        //Open playstore with app info
                        Uri uri = Uri.parse("market://details?id=" + currentContext.getPackageName());
                        // NO_HISTORY keeps the store screen out of the back stack, and
                        // MULTIPLE_TASK lets it open as a separate task.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        // If no app handles the market scheme, the web store URL is opened
                        // instead.
                        try {
                            startActivity(goToMarket);
                        } catch (Exception e) {
                            //when play store was not installed
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + currentContext.getPackageName())));
                        }
                    }

                    else if(type.equals("getLanguage")){
                        // Locale.getLanguage gives a lowercase code, for example "en".
                        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
                        String strLanguage = systemLocale.getLanguage();
                        luaState.pushString(strLanguage);
                        returnValue = 1;
                    }

                    else if(type.equals("getContury")){
                        // Locale.getCountry gives an uppercase region code such as "US", or an
                        // empty string when the locale has no region.
                        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
                        String strCountry = systemLocale.getCountry();
                        Log.d(TAG,"Country : " + strCountry);
                        luaState.pushString(strCountry);
                        returnValue = 1;
                    }
                    // -----------------------------------------------------------------------------------------------------
                    //   Exit with event
                    // -----------------------------------------------------------------------------------------------------
                    else if(type.equals("requestExit")) {
                        // Finishing the Corona activity ends the game screen.
                        CoronaEnvironment.getCoronaActivity().finish();
                    }
                    // -----------------------------------------------------------------------------------------------------



                    else if (type.equals("openMusyncStore")){
                        //Open playstore with app info
                        Uri uri = Uri.parse("market://details?id=com.coweye.musync.googleplay");
                        // Same market-then-web fallback as showPlayStore, but for a fixed package
                        // id.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (Exception e) {
                            //when play store was not installed
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.coweye.musync.googleplay")));
                        }
                    }


                    // -----------------------------------------------------------------------------------------------------
                    //   Video Recording
                    // -----------------------------------------------------------------------------------------------------
                    else if(type.equals("recordScreen")){


                        // MediaProjection needs Lollipop; older versions only see a toast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            // mkdirs returns false when the folder already exists, and that result
                            // is ignored.
                            File dirToCreate = new File(Environment.getExternalStorageDirectory(),"OverRapid");
                            dirToCreate.mkdirs();

                            // Obtained here but not used by the capture request below, which goes
                            // through mProjectionManager.
                            if (mMediaProjectionManager == null) {
                                mMediaProjectionManager =
                                        (MediaProjectionManager) getSystemService(
                                                Context.MEDIA_PROJECTION_SERVICE);
                            }


                            // MediaRecorder requires this order: sources, then output format, then
                            // output file, size, encoders and rates, then prepare. Calling a
                            // setter out of order throws IllegalStateException.
                            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            // The name comes from Date.toString(), so it contains spaces and
                            // colons.
                            mLastFileName = new File(Environment.getExternalStorageDirectory(),"/OverRapid/" + (new Date()).toString() + ".mp4").getAbsolutePath();
                            mMediaRecorder.setOutputFile(
                                    mLastFileName);

                            // Must equal the virtual display size so frames fill the encoder
                            // input.
                            mMediaRecorder.setVideoSize(RECOORD_WIDTH, RECOORD_HEIGHT);
                            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            // 3000000 bits per second is about 3 Mbps, roughly 22 MB per minute of
                            // video before audio.
                            mMediaRecorder.setVideoEncodingBitRate(3000000);
                            // Requests 45 frames per second from the encoder.
                            mMediaRecorder.setVideoFrameRate(45);
                            int rotation = getWindowManager().getDefaultDisplay().getRotation();
                            int orientation = ORIENTATIONS.get(rotation + 90);
                            // Stored as rotation metadata in the MP4 so players can turn the video
                            // upright.
                            mMediaRecorder.setOrientationHint(orientation);
                            // prepare creates the input surface that createVirtualDisplay needs
                            // later.
                            try {
                                mMediaRecorder.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On failure the recorder is reset to its initial state and the
                                // call returns without asking for capture consent.
                                mMediaRecorder.reset();
                                return 0;
                            }
                            // Reuses mProjectionManager while a projection is still active; after
                            // onStop has cleared the projection, the manager is fetched again.
                            if (mMediaProjection == null) {

                                mProjectionManager = (MediaProjectionManager) getSystemService
                                        (Context.MEDIA_PROJECTION_SERVICE);


                            }
                            // Recording does not start here: the consent result comes back through
                            // the forwarded handler to onActivityResult with RECORD_REQUEST_CODE,
                            // which builds the projection and starts the recorder.
                            CoronaEnvironment.getCoronaActivity().startActivityForResult(mProjectionManager.createScreenCaptureIntent(), RECORD_REQUEST_CODE);

                        }
                        else {
                            // The toast is posted to the UI thread because invoke is called by the
                            // Lua runtime.
                            currentActivity.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    Toast.makeText(CoronaEnvironment.getApplicationContext(), "Screen record doesn't supported on android version below 4.4.4 (Kitkat)", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                    else if(type.equals("stopRecord"))
                    {
                        // Needs a recording that has actually started: stop() throws
                        // IllegalStateException if the recorder is not recording, and
                        // mMediaProjection is null unless consent was granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            // stop finalizes the MP4, and reset clears the configuration so the
                            // next recordScreen can set it up again.
                            mMediaRecorder.stop();
                            mMediaRecorder.reset();
                            // Stopping the projection triggers MediaProjectionCallback.onStop,
                            // which releases the display, scans the file and opens the share
                            // chooser.
                            mMediaProjection.stop();
                        }
                    }
                    // -----------------------------------------------------------------------------------------------------


                    // -----------------------------------------------------------------------------------------------------
                    //   GPGS FOR MULTIPLAYER
                    // -----------------------------------------------------------------------------------------------------
                    else if(type.equals("prepareMultiPlayer")){
                        Log.d("OverRapid","prepareMultiPlayer called");
                        // An exclusive bit mask of 0 asks for no role-based matching.
                        long exclusiveBitMask = 0;
                        // checkout how many user will participant
                        final int minAutoMatchCriteria = 1;
                        // A minimum and maximum of 1 auto-match exactly one opponent.
                        final int maxAutoMatchCriteria = 1;

                        Bundle autoMatchCriteriaBundle = RoomConfig.createAutoMatchCriteria(
                                minAutoMatchCriteria, maxAutoMatchCriteria, exclusiveBitMask);


                        // Play Games only matches players who created rooms with the same variant,
                        // so Lua can keep separate match pools this way.
                        int varient = luaState.checkInteger(2);

                        Log.d(TAG,"VARIANT => " + String.valueOf(varient));

                        // The room update listener handles room lifecycle, the message listener
                        // handles incoming data, and the status listener tracks peers; all three
                        // are tied to this one room config.
                        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(new RoomUpdateListener() {
                                    @Override
                                    public void onRoomCreated(int i, Room room) {
                                        // A null room means creation failed; nothing is launched
                                        // and no id is stored.
                                        if (room != null) {
                                            Log.d(TAG,"GPGS ROOM CREATED! id -> " + room.getRoomId() + " i -> " + String.valueOf(i));
                                            // The third argument is the minimum number of
                                            // participants the waiting room needs before play can
                                            // start.
                                            Intent intent =
                                                    Games.RealTimeMultiplayer.getWaitingRoomIntent(
                                                            mGoogleApiClient, room, 1);
                                            // Stored before the waiting room opens so a cancel in
                                            // onActivityResult can leave this room.
                                            mRoomId = room.getRoomId();

                                            // Request code 10024 is handled in onActivityResult,
                                            // which reports _GPGS_MATCH.
                                            CoronaEnvironment.getCoronaActivity().startActivityForResult(intent, 10024);

                                            if(room != null) {
                                                mParticipants = room.getParticipants();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onJoinedRoom(int i, Room room) {
                                        // Only refreshes the participant list; no event reaches
                                        // Lua.
                                        Log.d(TAG,"GPGS ROOM JOINED! id -> " + (room != null ? room.getRoomId() : null) + " i -> " + String.valueOf(i));
                                        if(room != null) {
                                            mParticipants = room.getParticipants();
                                        }
                                     }

                                    @Override
                                    public void onLeftRoom(int i, String s) {Log.d(TAG,"GPGS ROOM LEFT! s -> " + s + " i -> " + String.valueOf(i));}

                                    @Override
                                    public void onRoomConnected(int i, Room room) {
                                        Log.d(TAG,"GPGS ROOM CONNECTED! id -> " + (room != null ? room.getRoomId() : null) + " i -> " + String.valueOf(i));
                                        if(room != null) {
                                            mParticipants = room.getParticipants();
                                        }
                                    }

                                })
                                .setMessageReceivedListener(new RealTimeMessageReceivedListener() {
                                    @Override
                                    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
                                        // actually handle the message here!
                                        byte[] messageBytes = realTimeMessage.getMessageData();
                                        // Messages are decoded as UTF-8 to match the encoding
                                        // mpSendMessage uses; message stays null if decoding
                                        // throws.
                                        String message = null;
                                        try {
                                            message = new String(messageBytes, 0, messageBytes.length, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                        // Each message is passed on as a _GPGS_MSG table holding
                                        // the text and whether it arrived on the reliable channel.
                                        LuaTable returnTable = new LuaTable();
                                        returnTable.setName("_GPGS_MSG");
                                        returnTable.put("message",message);
                                        returnTable.put("isReliable",realTimeMessage.isReliable());
                                        returnTable.sendEvent();

                                    }
                                })
                                .setRoomStatusUpdateListener(new RoomStatusUpdateListener() {
                                    @Override
                                    public void onRoomConnecting(Room room) {
                                        Log.d(TAG,"GPGS S_ROOM CONNECTING! id -> " + room.getRoomId());
                                        if(room != null) {
                                            mParticipants = room.getParticipants();
                                        }
                                    }
                                    @Override
                                    public void onRoomAutoMatching(Room room) {
                                        Log.d(TAG,"GPGS S_ROOM AUTO MATCHING! id -> " + room.getRoomId());
                                        if(room != null) {
                                            mParticipants = room.getParticipants();
                                        }
                                    }
                                    @Override
                                    public void onPeerInvitedToRoom(Room room, List<String> list) {
                                        Log.d(TAG,"GPGS S_ROOM INVITING! id -> " + room.getRoomId());
                                    }
                                    @Override
                                    public void onPeerDeclined(Room room, List<String> list) {
                                        Log.d(TAG,"GPGS S_ROOM PEER_DECLINED! id -> " + room.getRoomId());
                                    }
                                    @Override
                                    public void onPeerJoined(Room room, List<String> list) {
                                        Log.d(TAG,"GPGS S_ROOM PEER_JOINED! id -> " + room.getRoomId());
                                    }
                                    @Override
                                    public void onPeerLeft(Room room, List<String> list) {
                                        Log.d(TAG,"GPGS S_ROOM PEER_LEFT! id -> " + room.getRoomId());
                                    }
                                    @Override
                                    public void onConnectedToRoom(Room room) {
                                        Log.d(TAG,"GPGS S_ROOM ROOM CONNECTED! id -> " + room.getRoomId());
                                        if(room != null) {
                                            mParticipants = room.getParticipants();
                                        }
                                    }
                                    @Override
                                    public void onDisconnectedFromRoom(Room room) {
                                        Log.d(TAG,"GPGS S_ROOM ROOM DISCONNECTED! id -> " + room.getRoomId());
                                        // Clearing the room id makes mpGetPlayer and mpSendMessage
                                        // do nothing until a new room is stored.
                                        mRoomId = null;
                                    }
                                    @Override
                                    public void onPeersConnected(Room room, List<String> list) {
                                        Log.d(TAG,"GPGS S_ROOM PEERS CONNECTED! id -> " + room.getRoomId());
                                    }
                                    @Override
                                    public void onPeersDisconnected(Room room, List<String> list) {
                                        Log.d(TAG,"GPGS S_ROOM PEERS DISCONNECTED! id -> " + room.getRoomId());
                                        // Any peer disconnect also clears the room id, since a
                                        // match here has only one opponent.
                                        mRoomId = null;
                                    }
                                    @Override
                                    public void onP2PConnected(String s) {
                                        Log.d(TAG,"GPGS S_ROOM P2P CONNECTED! s -> " + s);
                                    }

                                    @Override
                                    public void onP2PDisconnected(String s) {
                                        Log.d(TAG,"GPGS S_ROOM P2P DISCONNECTED! s -> " + s);
                                        // Losing the peer-to-peer link clears the room id the same
                                        // way.
                                        mRoomId = null;
                                    }
                                })
                                .setVariant(varient);
                        // The auto-match bundle built above is attached here before build.
                        roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteriaBundle);
                        RoomConfig roomConfig = roomConfigBuilder.build();
                        // Room creation is asynchronous; its outcome arrives through
                        // onRoomCreated.
                        Games.RealTimeMultiplayer.create(mGoogleApiClient,roomConfig);

                    }
                    // -----------------------------------------------------------------------------------------------------


                    // -----------------------------------------------------------------------------------------------------
                    //   Custom Logging Feature =.=
                    // -----------------------------------------------------------------------------------------------------
                    else if(type.equals("initLogFile")){
                        // Pushes true once the logger has been asked to open the file and false
                        // otherwise; one value is returned either way.
                        String fileName = luaState.checkString(2);
                        if( fileName != null) {
                            mLogger.initLogFile(fileName);
                            luaState.pushBoolean(true);
                        } else {
                            luaState.pushBoolean(false);
                        }
                        returnValue = 1;
                    }
                    else if(type.equals("logToFile")){
                        // Argument 2 names the log file and argument 3 is the line to write.
                        String fileName = luaState.checkString(2);
                        String text = luaState.checkString(3);
                        if(fileName != null && text != null) {
                            mLogger.logToFile(fileName, text);
                            luaState.pushBoolean(true);
                        } else {
                            luaState.pushBoolean(false);
                        }
                        returnValue = 1;
                    }
                    // -----------------------------------------------------------------------------------------------------

                    else if(type.equals("requestIAB")){
                        // (requestIAB, SKU)
                        String sku = luaState.checkString(2);
                        // Argument 2 is the product id to buy.
                        Log.d(TAG,"SKU = " + sku);

                        // A random UUID developer payload is recorded per sku so the purchase
                        // result can be matched to this request.
                        String payload = UUID.randomUUID().toString();
                        payloads.put(sku, payload);

                        try {
                            // Billing API version 3 with a null continuation token returns the
                            // first page of owned in-app items.
                            Bundle ownedItems = mService.getPurchases(3, "com.elrero.overrapid", "inapp", null);
                            int response = ownedItems.getInt("RESPONSE_CODE");
                            // A RESPONSE_CODE of 0 means the query succeeded; any other code ends
                            // the request with no event.
                            if (response == 0) {
                                ArrayList<String> ownedSkus =
                                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                boolean isPurchased = false;

                                // Scans every owned sku without stopping at the first match;
                                // duplicates do no harm.
                                for (int i = 0; i < ownedSkus.size(); ++i) {
                                    String myItem = ownedSkus.get(i);
                                    if(sku.equals(myItem)){
                                        isPurchased = true;
                                    }
                                }

                                if(!isPurchased) {
                                    Bundle buyIntentBundle = mService.getBuyIntent(3, "com.elrero.overrapid",
                                            sku, "inapp", payload);
                                    // BUY_INTENT holds the PendingIntent for the purchase screen.
                                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                                    // The purchase screen is started from this activity with
                                    // IAB_REQ, and the outcome returns to onActivityResult.
                                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                                            IAB_REQ, new Intent(), 0, 0, 0);
                                } else {
                                    // An item that is already owned is reported straight away as a
                                    // successful iabRequest, without the purchase screen or a
                                    // server check.
                                    LuaTable returnTable = new LuaTable();
                                    returnTable.setName("iabRequest");
                                    returnTable.put("sku",sku);
                                    returnTable.put("isError",false);
                                    returnTable.sendEvent();
                                }
                            }
                        }
                        catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }

                        // Results arrive later through iabRequest events, so nothing is pushed.
                        returnValue = 0;
                    }

                    else if(type.equals("getPayDatas")){
                        // Checks every owned purchase against the receipt server and sends a
                        // single payDataRequest table whose keys are the skus the server accepted.
                        try {
                            Log.d(TAG,"sending payment datas");
                            // Uses the same first-page getPurchases query as requestIAB.
                            Bundle ownedItems = mService.getPurchases(3, "com.elrero.overrapid", "inapp", null);
                            int response = ownedItems.getInt("RESPONSE_CODE");

                            Log.d(TAG,"bundle response = " +String.valueOf(response));

                            if (response == 0) {
                                ArrayList<String> ownedSkus =
                                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                ArrayList<String>  purchaseDataList =
                                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");


                                LuaTable returnTable = new LuaTable();
                                returnTable.setName("payDataRequest");


                                Log.d(TAG,"skus size = " + String.valueOf(ownedSkus.size()));
                                // The loop follows the purchase data list; the sku list is only
                                // logged.
                                for(int i = 0; i < purchaseDataList.size(); ++i){

                                    String purchaseData = purchaseDataList.get(i);
                                    try {
                                        String url = "http://receipt-check.example:3000/googleiab/receipt/validation";
                                        HttpClient httpclient = new DefaultHttpClient();
                                        HttpParams httpParams = httpclient.getParams();
                                        // Each receipt waits up to 5000 ms to connect and 5000 ms
                                        // per read, so with three receipts and an unreachable
                                        // server the loop can block about 15 seconds on connect
                                        // timeouts alone.
                                        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                                        HttpConnectionParams.setSoTimeout(httpParams, 5000);
                                        HttpPost httppost = new HttpPost(url);
                                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                        // The raw purchase JSON is sent as the form field
                                        // RawReceipt.
                                        nameValuePairs.add(new BasicNameValuePair("RawReceipt", purchaseData));
                                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                                        HttpResponse response2 = httpclient.execute(httppost);
                                        HttpEntity httpEntity = response2.getEntity();

                                        String response_result = EntityUtils.toString(httpEntity);

                                        // The sku key comes from the purchase JSON's productId
                                        // field, not from the server reply.
                                        JSONObject jo = new JSONObject(purchaseData);

                                        String sku = jo.getString("productId");

                                        Log.d(TAG,"sku : " + sku + " / response : " + response_result);
                                        // Any reply body containing "true" counts as valid; for
                                        // example {"valid":true} passes.
                                        boolean success = response_result.contains("true");

                                        if (success){
                                            // Only the keys matter to Lua; the value is a
                                            // placeholder.
                                            returnTable.put(sku,"dummy");
                                        }

                                    } catch (Exception e) {
                                        // A failure on one receipt leaves that sku out and the
                                        // loop continues with the next one.
                                        Log.d(TAG, "response err : "  + e.getStackTrace());
                                        e.printStackTrace();
                                    }
                                }


                                // Sent even when no receipt was accepted, so Lua always gets a
                                // reply after a successful query.
                                returnTable.sendEvent();

                            }
                        }
                        catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // The table event is the only result; nothing is pushed.
                        returnValue = 0;
                    }







                    // -----------------------------------------------------------------------------------------------------
                    //  Video Player
                    // -----------------------------------------------------------------------------------------------------
                    else if (type.equals("showLoading")) {
                        // View work must run on the UI thread; the Runnable is queued and invoke
                        // returns at once with 0 values.
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Each call builds a new VideoView, which is removed when playback
                                // completes.
                                final VideoView video = new VideoView(currentContext);
                                FileServices fs = new FileServices(currentContext);
                                // The video is first extracted to a file because VideoView is
                                // given a filesystem path.
                                File exMovie = fs.extractAssetFile("mres/ac2.mp4", false);
                                video.setVideoPath(exMovie.getAbsolutePath());

                                video.setLayoutParams(new FrameLayout.LayoutParams
                                        (FrameLayout.LayoutParams.FILL_PARENT,
                                                FrameLayout.LayoutParams.FILL_PARENT,
                                                Gravity.CENTER));

                                // The view is added to the Corona overlay so it covers the game
                                // view.
                                CoronaEnvironment.getCoronaActivity().getOverlayView().addView(video);

                                // On completion the view is hidden, videoEnd is sent, and then the
                                // view is detached from the overlay.
                                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        video.setVisibility(View.GONE);
                                        LuaTable returnTable = new LuaTable();
                                        returnTable.setName("videoEnd");
                                        returnTable.sendEvent();
                                        CoronaEnvironment.getCoronaActivity().getOverlayView().removeView(video);

                                    }
                                });

                                // setZOrderMediaOverlay places the video surface above other
                                // surface views, such as the game's rendering surface, while
                                // staying behind the window.
                                video.setZOrderMediaOverlay(true);
                                video.setVisibility(View.VISIBLE);
                                video.start();


                            }
                        });

                    }
                    else if (type.equals("showVideo")) {
                        // Read on the calling thread because the Runnable runs later on the UI
                        // thread, after invoke has returned.
                        final String resname = luaState.checkString(2);
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final VideoView video = new VideoView(currentContext);
                                FileServices fs = new FileServices(currentContext);
                                // Argument 2 is a file name under the mres asset folder.
                                File exMovie = fs.extractAssetFile("mres/" + resname, false);
                                video.setVideoPath(exMovie.getAbsolutePath());

                                video.setLayoutParams(new FrameLayout.LayoutParams
                                        (FrameLayout.LayoutParams.FILL_PARENT,
                                                FrameLayout.LayoutParams.FILL_PARENT,
                                                Gravity.CENTER));

                                CoronaEnvironment.getCoronaActivity().getOverlayView().addView(video);

                                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        video.setVisibility(View.GONE);
                                        LuaTable returnTable = new LuaTable();
                                        returnTable.setName("videoEnd");
                                        returnTable.sendEvent();
                                        CoronaEnvironment.getCoronaActivity().getOverlayView().removeView(video);

                                    }
                                });

                                video.setZOrderMediaOverlay(true);
                                video.setVisibility(View.VISIBLE);
                                video.start();


                            }
                        });

                    }
                    // -----------------------------------------------------------------------------------------------------


                    // -----------------------------------------------------------------------------------------------------
                    //  Google Service
                    // -----------------------------------------------------------------------------------------------------
                    else if(type.equals("GPGS")) {
                        // Only method "request" does anything; the event in argument 3 is matched
                        // by substring.
                        String method = luaState.checkString(2);
                        String event = luaState.checkString(3);
                        if (method.equals("request")) {
                            // Every event except login requires a connected client; while
                            // disconnected the others are ignored and 0 values are returned.
                            if (mGoogleApiClient.isConnected() || event.contains("login")) {

                                // login event
                                if(event.contains("login")){
                                    // _login is sent straight away, before sign-in finishes; the
                                    // actual outcome comes later as _init from onSignInSucceeded
                                    // or onSignInFailed.
                                    LuaTable returnTable = new LuaTable();
                                    Log.d("GameHelper", "beginUserInitiatedSignIn");
                                    Log.d("OverRapid/Corona", "beginUserInitiatedSignIn");
                                    // Starts the BaseGameActivity sign-in flow.
                                    beginUserInitiatedSignIn();
                                    returnTable.setName("_login");

                                    returnTable.sendEvent();
                                }

                                // logout event
                                if (event.contains("logout")) {
                                        // Logout is a separate if, so the else-if chain below
                                        // hangs off it and runs only for events that do not
                                        // contain "logout".
                                        LuaTable returnTable = new LuaTable();
                                        Games.signOut(mGoogleApiClient);
                                        returnTable.setName("_logout");
                                        returnTable.sendEvent();
                                }

                                // load local player
                                else if(event.contains("loadLocalPlayer")){
                                    // The loaders are created in onSignInSucceeded, so these
                                    // events need a sign-in that has already succeeded.
                                    mLocalPlayerLoader.start();
                                }

                                // load leaderboard scores
                                else if(event.contains("loadScores")){
                                    // Arguments 4 to 10 are passed in order as two strings, an
                                    // integer, two booleans and two strings; checkString,
                                    // checkInteger and checkBoolean raise Lua errors on mismatched
                                    // types.
                                    mLeaderboardScoreLoader.start(luaState.checkString(4) ,luaState.checkString(5) ,luaState.checkInteger(6),luaState.checkBoolean(7),luaState.checkBoolean(8),luaState.checkString(9),luaState.checkString(10));
                                }
                                // set highscore
                                else if(event.contains("setHighScore")){
                                    // Argument 4 is the leaderboard and argument 5 the score.
                                    mSetHighScoreLoader.start(luaState.checkString(4),luaState.checkInteger(5));
                                }

                                // unlock achievement
                                else if(event.contains("unlockAchievement")){
                                    // Argument 4 is the achievement to unlock.
                                    mUnlockAchievementLoader.start(luaState.checkString(4));
                                }


                                // upload to snapshot
                                else if(event.contains("saveData")){
                                    // Arguments 4 to 6 are passed to the snapshot uploader
                                    // unchanged.
                                    mSnapshotUploader.start(luaState.checkString(4),luaState.checkString(5),luaState.checkString(6));
                                }

                                // load from snapshot
                                else if(event.contains("loadData")){
                                    // Arguments 4 and 5 are passed to the snapshot loader
                                    // unchanged.
                                    mSnapshotLoader.start(luaState.checkString(4),luaState.checkString(5));
                                }




                                // if multiplayer mode

                                else if(event.contains("mpGetPlayer")) {
                                    // Without a room id, or after a disconnect cleared it, no
                                    // event is sent.
                                    if (mRoomId != null) {
                                        for (Participant p : mParticipants) {
                                            // Only participants whose getPlayer() returns null are
                                            // reported, and a separate _mpGetPlayer event is sent
                                            // for each one.
                                            if (p.getPlayer() == null) {
                                                String url = p.getHiResImageUrl();

                                                // Each event carries the picture URL, display name
                                                // and participant id that mpSendMessage later uses
                                                // as the target.
                                                LuaTable retTable = new LuaTable();
                                                retTable.setName("_mpGetPlayer");
                                                retTable.put("success",true);
                                                retTable.put("url",url);
                                                retTable.put("rivalName",p.getDisplayName());
                                                retTable.put("playerID",p.getParticipantId());
                                                retTable.sendEvent();

                                                Log.d(TAG,"URL -> " + url);
                                            }
                                        }

                                    }
                                }

                                else if(event.contains("mpSendMessage")) {
                                    // Sending also requires a stored room id and targets only
                                    // participants whose getPlayer() is null.
                                    Log.d(TAG,"FOUND MESSAGE");
                                    if (mRoomId != null) {
                                        Log.d(TAG,"FOUND ROOM");
                                        for (Participant p : mParticipants) {
                                            Log.d(TAG,"FOUND PLAYER");
                                            if (p.getPlayer() == null) {
                                                Log.d(TAG,"SENDING MESSAGE");
                                                try {
                                                    // The text in argument 4 is sent as UTF-8 bytes over
                                                    // the unreliable channel, with no delivery guarantee
                                                    // and no ordering; the receiver decodes it with
                                                    // UTF-8 in onRealTimeMessageReceived.
                                                    Games.RealTimeMultiplayer.sendUnreliableMessage(mGoogleApiClient, luaState.checkString(4).getBytes("UTF-8"), mRoomId, p.getParticipantId() );
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                }

                            }
                            // GPGS events report only through events, so nothing is pushed.
                            returnValue = 0;
                        }


                    }
                    // -----------------------------------------------------------------------------------------------------





                    return returnValue;
                }

                @Override
                public String getName() {
                    return "cardComp";
                }
            };

            // Returns one number: the output latency read through reflection, or -1 when the
            // method is missing or the call fails.
            NamedJavaFunction getLatencyAndroid = new NamedJavaFunction() {

                @Override
                public int invoke(LuaState luaState) {

                    /* Get audio output latency via reflection; -1 if unavailable. */
                    int latency = -1;
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    try {
                        // getOutputLatency is not part of the public AudioManager API, so it is
                        // looked up by name; NoSuchMethodException falls into the empty catch.
                        Method m = am.getClass().getMethod("getOutputLatency", int.class);
                        // The reflective call returns an Integer that is unboxed here for the
                        // music stream.
                        latency = (Integer) m.invoke(am, AudioManager.STREAM_MUSIC);

                    } catch (Exception e) {}

                    // Pushed as a Lua number; Lua has to treat -1 as "unknown".
                    luaState.pushNumber(latency);

                    return 1;
                }

                @Override
                public String getName() {
                    return "getLatencyAndroid";
                }
            };

            // Controls the BGA overlay. Each event name is tested with an independent contains
            // check, so one string can trigger several actions, and their Runnables reach the UI
            // thread in the order of the checks.
            NamedJavaFunction setBGAFunc = new NamedJavaFunction() {

                @Override
                public int invoke(LuaState luaState) {
                    // Argument 1 is the event name; the other arguments depend on the event.
                    String event = luaState.checkString(1);

                    // Arguments 2 and 3 are image file paths for the two mask layers and argument
                    // 4 is the alpha of the first layer.
                    if(event.contains("setMask")) {
                        // Arguments are read before posting because the Runnable runs after invoke
                        // has returned.
                        final float fAlpha = (float)luaState.checkNumber(4);
                        final String maskPath1 = luaState.checkString(2);
                        final String maskPath2 = luaState.checkString(3);

                        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                // Drawable.createFromPath returns null when the file cannot be
                                // decoded, which leaves the layer empty.
                                mImage.setImageDrawable(Drawable.createFromPath(maskPath1));
                                mImage.setAlpha(fAlpha);
                                // The second mask keeps whatever alpha it already has; only mImage
                                // takes the passed value.
                                mImage2.setImageDrawable(Drawable.createFromPath(maskPath2));
                            }
                        });
                    }

                    // Builds the overlay hierarchy; width and height are only printed.
                    if(event.contains("init")) {

                        final int width = luaState.checkInteger(2);
                        final int height = luaState.checkInteger(3);
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("WIDTH "+   String.valueOf(width));
                                System.out.println("HEIGHT "+   String.valueOf(height));

                                // The wrapper fills the overlay, so setting its alpha or
                                // visibility affects the video and both masks together.
                                mWrapper = new FrameLayout(CoronaEnvironment.getCoronaActivity());
                                mWrapper.setLayoutParams(new FrameLayout.LayoutParams
                                        (FrameLayout.LayoutParams.FILL_PARENT,
                                                FrameLayout.LayoutParams.FILL_PARENT,
                                                Gravity.CENTER));

                                // All three children fill the wrapper and are centered.
                                mVideo = new FastVideoView(CoronaEnvironment.getCoronaActivity());
                                mVideo.setLayoutParams(new FrameLayout.LayoutParams
                                        (FrameLayout.LayoutParams.FILL_PARENT,
                                                FrameLayout.LayoutParams.FILL_PARENT,
                                                Gravity.CENTER));

                                // FIT_CENTER with adjustViewBounds scales the mask to fit inside
                                // the view while keeping its aspect ratio.
                                mImage = new ImageView(CoronaEnvironment.getCoronaActivity());
                                mImage.setLayoutParams(new FrameLayout.LayoutParams
                                        (FrameLayout.LayoutParams.FILL_PARENT,
                                                FrameLayout.LayoutParams.FILL_PARENT,
                                                Gravity.CENTER));
                                mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                mImage.setAdjustViewBounds(true);

                                mImage2 = new ImageView(CoronaEnvironment.getCoronaActivity());
                                mImage2.setLayoutParams(new FrameLayout.LayoutParams
                                        (FrameLayout.LayoutParams.FILL_PARENT,
                                                FrameLayout.LayoutParams.FILL_PARENT,
                                                Gravity.CENTER));
                                mImage2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                mImage2.setAdjustViewBounds(true);
                                // Add order sets drawing order: video at the bottom, then mImage,
                                // then mImage2 on top.
                                mWrapper.addView(mVideo);
                                mWrapper.addView(mImage);
                                mWrapper.addView(mImage2);

                                CoronaEnvironment.getCoronaActivity().getOverlayView().addView(mWrapper);
                                // Starts hidden; bgaOn makes it visible.
                                mWrapper.setVisibility(View.GONE);
                            }
                        });
                    }

                    if(event.contains("bgaOff")) {

                        // Hides the overlay and stops the video.
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hiding before stopping keeps the last video frame from staying
                                // visible.
                                mWrapper.setVisibility(View.GONE);
                                mVideo.stopPlayback();
                                System.out.println("BGA END");

                            }
                        });
                    }


                    if(event.contains("bgaOn")) {
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                // Shows the overlay and restarts the video from the beginning.
                                mWrapper.setVisibility(View.VISIBLE);
                                // seekTo(0) rewinds, so each bgaOn plays the clip from the start.
                                mVideo.seekTo(0);
                                mVideo.start();
                                System.out.println("STARTED true");
                                System.out.println("HARDWARE "   + mVideo.isHardwareAccelerated());
                                // The completion listener is set again on each bgaOn, and every
                                // completion sends videoEnd.
                                mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        LuaTable listener = new LuaTable();
                                        listener.setName("videoEnd");
                                        listener.sendEvent();
                                    }
                                });
                            }
                        });
                    }

                    if(event.contains("bgaAlpha")){
                        // Argument 2 is the wrapper alpha, where 0 is fully transparent and 1
                        // fully opaque.
                        final float passed =  (float)luaState.checkNumber(2);
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                // The alpha applies to the whole wrapper, so the video and both
                                // masks fade together.
                                mWrapper.setAlpha(passed);
                                System.out.println("ALPHA "+   String.valueOf(passed));

                            }
                        });
                    }



                    // perform video stuff

                    if(event.contains("bgaPath")){
                        // Argument 2 is the video file path to load into the BGA player.
                        final String path = luaState.checkString(2);
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("PATH "+   path);
                                mVideo.setVideoPath( path) ;
                            }
                        });
                    }

                    if(event.contains("bgaPause")){
                       // Argument 2 true pauses and false resumes the video.
                       final boolean passed = luaState.checkBoolean(2);
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(passed){
                                    mVideo.pause();
                                } else {
                                    mVideo.start();
                                }
                            }
                        });
                    }


                    // suspend is run on the UI thread like every other video call.
                    if(event.contains("release")){
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVideo.suspend();
                            }
                        });

                    }




                    // All BGA work is posted, so nothing is returned to Lua.
                    return 0;
                }

                @Override
                public String getName() {
                    return "setBGAFunc";
                }
            };


            NamedJavaFunction showToast = new NamedJavaFunction() {

                @Override
                public int invoke(LuaState luaState) {

                    // Argument 1 is the text and argument 2 picks a long or short duration.
                    final String inputText = luaState.checkString(1);
                    final boolean isLong = luaState.checkBoolean(2);
                    // Posted to the UI thread because invoke is called by the Lua runtime.
                    CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CoronaEnvironment.getApplicationContext(), inputText, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                        }
                    });

                    return 0;
                }

                @Override
                public String getName() {
                    return "showToast";
                }
            };


            NamedJavaFunction currentTimeMillis = new NamedJavaFunction() {

                @Override
                public int invoke(LuaState luaState) {
                    // Epoch milliseconds, around 10^12, are far below 2^53, so the Lua double
                    // holds them exactly.
                    luaState.pushNumber(System.currentTimeMillis());
                    return 1;
                }
                @Override
                public String getName() {
                    return "currentTimeMillis";
                }
            };


            NamedJavaFunction nanoTime = new NamedJavaFunction() {

                @Override
                public int invoke(LuaState luaState) {
                        // nanoTime has an arbitrary origin, so only differences are meaningful;
                        // values above 2^53 nanoseconds (about 104 days) lose their lowest bits as
                        // doubles.
                        luaState.pushNumber(System.nanoTime());
                    return 1;
                }
                @Override
                public String getName() {
                    return "nanoTime";
                }
            };

            // Fetched once and captured by the vibrate function.
            final Vibrator v = (Vibrator) CoronaEnvironment.getApplicationContext().getSystemService(VIBRATOR_SERVICE);

            NamedJavaFunction vibrate = new NamedJavaFunction() {

                @Override
                public int invoke(LuaState luaState) {
                    // Fixed 70 ms pulse; the function takes no arguments.
                    v.vibrate(70);
                    return 0;
                }
                @Override
                public String getName() {
                    return "vibrate";
                }
            };




            // jnlua's register sets each function as a Lua global under its getName() value.
            coronaRuntime.getLuaState().register(cardComp);
            coronaRuntime.getLuaState().register(currentTimeMillis);
            coronaRuntime.getLuaState().register(nanoTime);
            coronaRuntime.getLuaState().register(showToast);
            coronaRuntime.getLuaState().register(setBGAFunc);
            coronaRuntime.getLuaState().register(getLatencyAndroid);
            coronaRuntime.getLuaState().register(vibrate);


        }

        /**
         * The lifecycle callbacks below only keep the static runtime reference current.
         */
        @Override
        public void onStarted(CoronaRuntime coronaRuntime) {
            runtime = coronaRuntime;
        }

        @Override
        public void onSuspended(CoronaRuntime coronaRuntime) {
            runtime = coronaRuntime;
        }

        @Override
        public void onResumed(CoronaRuntime coronaRuntime) {
            runtime = coronaRuntime;
        }

        @Override
        public void onExiting(CoronaRuntime coronaRuntime) {
            runtime = coronaRuntime;
        }
    }

    /**
     * Called by BaseGameActivity when sign-in fails; Lua only hears about it once a cardComp call
     * has marked the bridge ready.
     */
    @Override
    public void onSignInFailed() {
        Log.d(TAG, "Sign In Failed!");
        // Before the bridge is ready the failure is only logged, and no event is queued for later.
        if(isInited) {
            LuaTable returnTable = new LuaTable();
            returnTable.setName("_init");
            returnTable.put("isError",true);
            returnTable.sendEvent();
        } else {
            Log.d(TAG, "mCoronaView is null");
        }
    }

    /**
     * Called by BaseGameActivity when the Games client has connected.
     */
    @Override
    public void onSignInSucceeded() {
        // Loaders are created only when the bridge is ready, so a sign-in that completes before
        // the first cardComp call leaves them null.
        if(isInited) {
            Log.d(TAG, "Sign In SUCCEED!");


            Log.d(TAG, "Connected to google.");

            // Every loader gets mGoogleApiClient as last captured by cardComp.
            mLeaderboardScoreLoader = new LeaderboardScoreLoader(mGoogleApiClient);
            mLocalPlayerLoader = new LocalPlayerLoader(mGoogleApiClient);
            mSetHighScoreLoader = new SetHighScoreLoader(mGoogleApiClient);
            mUnlockAchievementLoader = new UnlockAchievementLoader(mGoogleApiClient);

            mSnapshotLoader = new SnapshotLoader(mGoogleApiClient);
            mSnapshotUploader = new SnapshotUploader(mGoogleApiClient);

            // _init with isError false tells Lua that the GPGS loaders now exist.
            LuaTable returnTable = new LuaTable();
            returnTable.setName("_init");
            returnTable.put("isError",false);
            returnTable.sendEvent();
        }
        else {
            Log.d(TAG, "mCoronaView is null");
        }
    }

    /**
     * Handles both startup permission codes: 424 is the write request and any re-request from its
     * dialogs, 423 is the first audio request. Each checks which permission is still missing,
     * shows the matching dialog, and once both are held starts the Corona activity a single time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so the code below relies on
        // checkSelfPermission rather than on the array.
        Log.d(TAG, "onRequestPermissionsResult = " + requestCode);
        Log.d(TAG,"IS VALID = " + String.valueOf(grantResults.length > 0));
        Log.d(TAG,"IS GRANTED = " + String.valueOf(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));

        // Opens a share chooser for the last recording path.
        if(requestCode == REQUEST_VIDEO_SHARE)
        {
            Log.d(TAG, "VIDSHARE(C) = " + requestCode);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("video/mp4");
            // Uri.parse on a plain path gives a Uri with no scheme.
            Uri uri = Uri.parse(mLastFileName);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sendIntent, "Share video to..."));
        }



        Log.d(TAG,"requestCode = " + requestCode);
        // if write external storage request is called
        if(requestCode == 424)
        {
            // check audio permission status
            if(ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            {
                // 권한체크에 동의를 하지 않았을 경우.
                //reject
                boolean rationale = this.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                // The first-launch flag forces the request dialog here too, as in onCreate.
                if(isFirstLaunch) {
                    rationale = true;
                }
                Log.d(TAG,"showRationale" +rationale);
                // A false rationale is read as a permanent denial and leads to the settings page.
                if(!rationale) {
                    // configure alert dialog..
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.explaination_audio2);
                    dlgAlert.setTitle(R.string.notice);
                    dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dlgAlert.show();
                    Log.d(TAG,"dialog shown");

                }
                else {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.explaination_audio);
                    dlgAlert.setTitle(R.string.notice);
                    dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Audio is re-requested with code 424, so its answer returns to this
                            // branch, which checks both permissions again.
                            ActivityCompat.requestPermissions(MainActivity.currentActivity,new String[]{Manifest.permission.RECORD_AUDIO },424);
                        }
                    });
                    dlgAlert.show();
                }



            }
            // check write permission status
            else if(ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // Audio is held here, so only write permission remains missing.
                boolean rationale = this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(isFirstLaunch) {
                    rationale = true;
                }
                Log.d(TAG,"showRationale" +rationale);
                if(!rationale) {
                    // configure alert dialog..
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.explaination_audio2);
                    dlgAlert.setTitle(R.string.notice);
                    dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dlgAlert.show();
                    Log.d(TAG,"dialog shown");

                }
                else {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.explaination_write);
                    dlgAlert.setTitle(R.string.notice);
                    dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-requests write access with code 424, continuing the same loop
                            // until both permissions are held or the user goes to settings.
                            ActivityCompat.requestPermissions(MainActivity.currentActivity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},424);
                        }
                    });
                    dlgAlert.show();
                }
            }

            // if all success, run init
            if(!isInited && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED )
            {
                // nomal loading..
                isInited = true;
                // isInited is set before launching so a later permission result cannot start the
                // Corona activity a second time.
                CoronaEnvironment.showCoronaActivity(getApplicationContext());
                CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
                finish();
            }
        }

        // if audio request is called
        if(requestCode == 423)
        {
            // check write permission status
            if(ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // 권한체크에 동의를 하지 않았을 경우.
                //reject
                boolean rationale = this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Mirrors the 424 branch in the opposite order: write access is checked first,
                // then audio.
                if(isFirstLaunch) {
                    rationale = true;
                }
                Log.d(TAG,"showRationale" +rationale);
                if(!rationale) {
                    // configure alert dialog..
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.explaination_audio2);
                    dlgAlert.setTitle(R.string.notice);
                    dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dlgAlert.show();
                    Log.d(TAG,"dialog shown");

                }
                else {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.explaination_write);
                    dlgAlert.setTitle(R.string.notice);
                    dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Write re-requests also use 424, so later results all go through the
                            // 424 branch.
                            ActivityCompat.requestPermissions(MainActivity.currentActivity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},424);
                        }
                    });
                    dlgAlert.show();
                }
            }
            // check audio permission status
            else if(ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            {
                boolean rationale = this.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                if(isFirstLaunch) {
                    rationale = true;
                }
                Log.d(TAG,"showRationale" +rationale);
                if(!rationale) {
                    // configure alert dialog..
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.explaination_audio2);
                    dlgAlert.setTitle(R.string.notice);
                    dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dlgAlert.show();
                    Log.d(TAG,"dialog shown");

                }
                else {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                    dlgAlert.setMessage(R.string.explaination_audio);
                    dlgAlert.setTitle(R.string.notice);
                    dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Audio is re-requested with 424 here as well, not 423.
                            ActivityCompat.requestPermissions(MainActivity.currentActivity,new String[]{Manifest.permission.RECORD_AUDIO },424);
                        }
                    });
                    dlgAlert.show();
                }
            }

            // if all success, run init
            if(!isInited && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED )
            {
                // nomal loading..
                isInited = true;
                // Same one-time launch as in the 424 branch.
                CoronaEnvironment.showCoronaActivity(getApplicationContext());
                CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Receives results both for this activity and, through the handler registered in onLoaded,
        // for activities started on the Corona activity.
        super.onActivityResult(requestCode, resultCode, data);

        // 10024 is the waiting room opened in onRoomCreated.
        if(requestCode == 10024) {

            // RESULT_OK means the waiting room closed with the match ready, reported as
            // _GPGS_MATCH with isError false.
            if (resultCode == RESULT_OK) {
                LuaTable retTable = new LuaTable();
                retTable.setName("_GPGS_MATCH");
                retTable.put("isError",false);
                retTable.sendEvent();
            } else if (resultCode == RESULT_CANCELED) {
                // Waiting room was dismissed with the Back button: leave the room.
                LuaTable retTable = new LuaTable();
                retTable.setName("_GPGS_MATCH");
                retTable.put("isError",true);
                retTable.sendEvent();
                // A null listener means the leave outcome is not observed; the room id is cleared
                // at once.
                Games.RealTimeMultiplayer.leave(mGoogleApiClient, null, mRoomId);
                mRoomId = null;
            } else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                // player wants to leave the room.
                LuaTable retTable = new LuaTable();
                retTable.setName("_GPGS_MATCH");
                retTable.put("isError",true);
                retTable.sendEvent();
                Games.RealTimeMultiplayer.leave(mGoogleApiClient, null, mRoomId);
                mRoomId = null;
            }
        } else if(requestCode == RECORD_REQUEST_CODE)
        {
            // The capture consent result: on approval the projection is created and recording
            // starts.
            Log.d(TAG, "Start Record!");
            // Guards the Lollipop-only projection calls below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            // Denial resets the recorder that recordScreen already prepared, so the next attempt
            // starts from its initial state.
            if (resultCode != RESULT_OK) {
                mMediaRecorder.reset();
                Toast.makeText(this,"ERROR : Permission Denied!", Toast.LENGTH_LONG).show();
                return;
            }
            // A fresh callback is used for each projection, and onStop unregisters it.
            mMediaProjectionCallback = new MediaProjectionCallback();
            // getMediaProjection needs the exact result code and data Intent from the consent
            // screen.
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            // A null handler delivers callbacks on the calling thread's looper, here the main
            // thread.
            mMediaProjection.registerCallback(mMediaProjectionCallback, null);
            // The display has to exist before start, so frames flow into the recorder surface once
            // encoding begins.
            mVirtualDisplay = createVirtualDisplay();
            // start requires the earlier prepare; the recording runs until stopRecord.
            mMediaRecorder.start();
        }
        else if(requestCode == IAB_REQ){
            // Handles the purchase screen: parses the purchase data, checks it with the receipt
            // server and sends an iabRequest event.
            String receivedPayload;
            String sku;
            // The purchase JSON comes from the INAPP_PURCHASE_DATA extra.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            boolean success = false;
            // Only RESULT_OK is handled; a cancelled purchase sends no event.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    sku = jo.getString("productId");
                    receivedPayload = jo.getString("developerPayload");
                    Log.d(TAG,purchaseData);
                    try {

                        // Same receipt endpoint and 5000 ms timeouts as in getPayDatas.
                        String url = "http://receipt-check.example:3000/googleiab/receipt/validation";
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpParams httpParams = httpclient.getParams();
                        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                        HttpConnectionParams.setSoTimeout(httpParams, 5000);
                        HttpPost httppost = new HttpPost(url);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("RawReceipt", purchaseData));
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                        HttpResponse response2 = httpclient.execute(httppost);
                        HttpEntity httpEntity = response2.getEntity();

                        String response = EntityUtils.toString(httpEntity);

                        Log.d(TAG, "response : " + response);

                        // A reply body containing "true" marks success; a network or HTTP failure
                        // leaves success false.
                        success = response.contains("true");


                    } catch (Exception e) {
                        Log.d(TAG, "response err : "  + e.getStackTrace());
                        e.printStackTrace();
                    }



                    // The event carries the sku and the payload echoed back in the purchase data.
                    LuaTable returnTable = new LuaTable();
                    returnTable.setName("iabRequest");
                    returnTable.put("sku",sku);
                    returnTable.put("payload",receivedPayload);
                    boolean isError = false;

                    // The payload comparison only feeds the log line below; it has no effect on
                    // the event.
                    if (!payloads.get(sku).equals(receivedPayload)){
                        isError = true;
                    }

                    // isError reports the server check alone: a reply without "true", or any
                    // exception, gives isError true.
                    returnTable.put("isError",!success);
                    returnTable.sendEvent();

                    Log.d(TAG,"IAB -> " + sku + "success:" + (isError ? "ERROR" : "SUCCESS!") + " -> " + receivedPayload);

                } catch (JSONException e) {
                    // Unparseable purchase data sends iabRequest with isError true and without a
                    // sku.
                    Log.e(TAG,"Failed to parse purchase data.");
                    LuaTable returnTable = new LuaTable();
                    returnTable.setName("iabRequest");
                    returnTable.put("isError",true);
                    returnTable.sendEvent();
                    e.printStackTrace();
                }
            }
        }
    }
}

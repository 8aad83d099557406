/*
 * Starts the full app through AppRun before each test and calls the Lua globals the game's scripts
 * use: mostly functions of cardComp, plus setBGAFunc, showToast and the clock and device helpers.
 * Each test checks the Android side effect of its call, such as started intents, files written,
 * views added to the Corona overlay, toasts, vibration, or the values returned to Lua. Results
 * come back as the array Lua's call returns, so [0] is the first result, and numbers arrive as
 * doubles.
 */
package com.elrero.overrapid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private AppRun run;

    /**
     * A fresh app for each test keeps Runtime events, started intents and overlay views from one
     * test out of the next.
     */
    @Before
    public void startApp() {
        run = AppRun.start();
    }

    @Test
    public void getResourceDirIsTheCoronaResourcesFolder() {
        // The resource directory is the coronaResources file among the Corona activity's private
        // files, returned as an absolute path.
        assertEquals(run.corona.getFileStreamPath("coronaResources").getAbsolutePath(), run.call("cardComp", "getResourceDir")[0]);
    }

    @Test
    public void shareSNSOpensAChooserWithTheText() {
        // shareSNS returns true once it has started a chooser, and the text travels in the
        // EXTRA_TEXT of the intent the chooser wraps.
        assertEquals(true, run.call("cardComp", "shareSNS", "I cleared it!")[0]);

        Intent chooser = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I cleared it!", send.getStringExtra(Intent.EXTRA_TEXT));

        // Called without text, shareSNS returns false.
        assertEquals(false, run.call("cardComp", "shareSNS")[0]);
    }

    @Test
    public void storePagesOpenInTheStoreApp() {
        run.call("cardComp", "showPlayStore");
        assertEquals(Uri.parse("market://details?id=com.elrero.overrapid"), shadowOf(run.app).getNextStartedActivity().getData());
        run.call("cardComp", "openMusyncStore");
        assertEquals(Uri.parse("market://details?id=com.coweye.musync.googleplay"), shadowOf(run.app).getNextStartedActivity().getData());
    }

    @Test
    public void storePageOpensOnTheWebWithoutAStoreApp() {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.elrero.overrapid");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(run.app).checkActivities(true);

        run.call("cardComp", "showPlayStore");

        assertEquals(web, shadowOf(run.app).getNextStartedActivity().getData());
    }

    /**
     * The ko-rKR qualifier sets the default locale, whose language and country codes the two calls
     * return; getContury is called by that exact name.
     */
    @Test
    @Config(qualifiers = "ko-rKR")
    public void languageAndCountryComeFromTheLocale() {
        assertEquals("ko", run.call("cardComp", "getLanguage")[0]);
        assertEquals("KR", run.call("cardComp", "getContury")[0]);
    }

    @Test
    public void requestExitFinishesTheGame() {
        // requestExit must finish the Corona activity itself.
        run.call("cardComp", "requestExit");
        assertTrue(run.corona.isFinishing());
    }

    @Test
    public void logFilesHoldTheLinesWrittenSinceInit() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "OverRapid/play.log");
        // initLogFile empties the file and logToFile appends the text plus a newline, and both
        // return true to Lua: after init and one line, the file is "first\n".
        assertEquals(true, run.call("cardComp", "initLogFile", "play.log")[0]);
        assertEquals(true, run.call("cardComp", "logToFile", "play.log", "first")[0]);
        assertEquals("first\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));

        // A second init truncates the file, so "first" is gone and only the two new lines remain.
        run.call("cardComp", "initLogFile", "play.log");
        run.call("cardComp", "logToFile", "play.log", "second");
        run.call("cardComp", "logToFile", "play.log", "third");
        assertEquals("second\nthird\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }

    @Test
    public void videosPlayOverTheGameAndEndWithVideoEnd() throws Exception {
        FrameLayout overlay = run.corona.getOverlayView();
        // showLoading and showVideo are checked the same way: each must play a file copied from
        // the asset mres/ac2.mp4, because the VideoView is given a file path.
        for (Object[] args : new Object[][] {{"showLoading"}, {"showVideo", "ac2.mp4"}}) {
            run.call("cardComp", args);
            // The video is the overlay's last child, the view added most recently.
            VideoView video = (VideoView) overlay.getChildAt(overlay.getChildCount() - 1);
            ShadowVideoView shadow = shadowOf(video);
            assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
            File played = new File(shadow.getVideoPath());
            try (InputStream asset = run.app.getAssets().open("mres/ac2.mp4")) {
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(played.toPath()));
            }

            // Completion must remove the view from the overlay and send videoEnd to Lua.
            shadow.getOnCompletionListener().onCompletion(null);
            assertEquals(-1, overlay.indexOfChild(video));
            assertNotNull(run.lastEvent("videoEnd"));
            // Clearing the recorded events makes the next pass prove its own videoEnd instead of
            // finding this one.
            run.lua().runtimeEvents.clear();
        }
    }

    @Test
    public void bgaOverlayFollowsItsCommands() throws Exception {
        FrameLayout overlay = run.corona.getOverlayView();
        // init builds a hidden wrapper as the overlay's first child, holding the FastVideoView and
        // then the two mask images, in that order.
        run.call("setBGAFunc", "init", 1280, 720);
        FrameLayout wrapper = (FrameLayout) overlay.getChildAt(0);
        assertEquals(View.GONE, wrapper.getVisibility());
        FastVideoView video = (FastVideoView) wrapper.getChildAt(0);
        ImageView mask = (ImageView) wrapper.getChildAt(1);
        ImageView mask2 = (ImageView) wrapper.getChildAt(2);

        String png = pngFile("mask.png");
        // setMask loads each PNG into its own mask and applies 0.25 to the first mask's alpha.
        run.call("setBGAFunc", "setMask", png, png, 0.25);
        assertNotNull(mask.getDrawable());
        assertNotNull(mask2.getDrawable());
        assertEquals(0.25f, mask.getAlpha(), 0.001f);

        run.call("setBGAFunc", "bgaPath", "/sdcard/bga.mp4");
        assertEquals("/sdcard/bga.mp4", shadowOf(video).getVideoPath());

        // bgaOn shows the wrapper and starts the video from position 0.
        run.call("setBGAFunc", "bgaOn");
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(0, video.getCurrentPosition());
        // The background video's completion also reaches Lua as videoEnd.
        shadowOf(video).getOnCompletionListener().onCompletion((MediaPlayer) null);
        assertNotNull(run.lastEvent("videoEnd"));

        // bgaAlpha fades the whole wrapper, so the video and both masks fade together.
        run.call("setBGAFunc", "bgaAlpha", 0.5);
        assertEquals(0.5f, wrapper.getAlpha(), 0.001f);
        // bgaPause follows its boolean: true pauses the video and false resumes it.
        run.call("setBGAFunc", "bgaPause", true);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        run.call("setBGAFunc", "bgaPause", false);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // bgaOff both hides the wrapper and stops the video; release then suspends the VideoView,
        // which frees its player.
        run.call("setBGAFunc", "bgaOff");
        assertEquals(View.GONE, wrapper.getVisibility());
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        run.call("setBGAFunc", "release");
        assertEquals(ShadowVideoView.SUSPEND, shadowOf(video).getCurrentVideoState());
    }

    private String pngFile(String name) throws Exception {
        // A real 4 by 4 PNG in the cache folder gives setMask a file it can decode.
        File file = new File(run.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void showToastShowsTheTextLongOrShort() {
        // true selects Toast.LENGTH_LONG and false selects LENGTH_SHORT.
        run.call("showToast", "Perfect!", true);
        assertEquals("Perfect!", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        run.call("showToast", "Miss", false);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void clocksReadTheSystemTime() {
        // Each clock value is bracketed by Java readings taken just before and just after the
        // call, and it arrives in Lua as a double.
        long before = System.currentTimeMillis();
        double millis = (Double) run.call("currentTimeMillis")[0];
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        long nanosBefore = System.nanoTime();
        double nanos = (Double) run.call("nanoTime")[0];
        assertTrue(nanos >= nanosBefore && nanos <= System.nanoTime());
    }

    @Test
    public void latencyIsTheAudioOutputLatency() {
        // Robolectric's audio system reports an output latency of 0; -1 would mean none could be had
        assertEquals(0.0, run.call("getLatencyAndroid")[0]);
    }

    @Test
    public void vibrateVibratesFor70Ms() {
        // One vibrate call must run the vibrator for 70 ms.
        run.call("vibrate");
        assertEquals(70, shadowOf((android.os.Vibrator) run.app.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}

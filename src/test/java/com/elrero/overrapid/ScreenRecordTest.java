/*
 * Checks the screen-recording path of the "cardComp" bridge, from the capture request through to
 * saving and sharing. recordScreen asks for screen capture through an activity started for result,
 * and a granted result puts the MediaRecorder into recording. stopRecord then saves an .mp4 under
 * OverRapid on external storage, shows a "Saved! " toast with the file's path, and opens a share
 * chooser carrying the scanned content URI. ScanningMediaScanner makes each scan complete at once
 * with SCANNED_VIDEO, and captureGrant builds the granted result around a projection binder. Two
 * more tests cover a recorder that cannot prepare and a refused capture.
 */
package com.elrero.overrapid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;

/**
 * The class-level shadow applies to every test in this class; one test also adds
 * PlatformMediaRecorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenRecordTest.ScanningMediaScanner.class)
public class ScreenRecordTest {

    /** The media content URI that the scanner gives each video it scans. */
    static final Uri SCANNED_VIDEO = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);

    /** Plays the device's media scanner: each file scanned is reported done, with SCANNED_VIDEO. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // The listener is called synchronously on the caller's thread, once per path in order,
            // before scanFile returns.
            for (String path : paths) {
                callback.onScanCompleted(path, SCANNED_VIDEO);
            }
        }
    }

    /** The grant that the capture screen returns: a projection token whose stop() ends the projection. */
    static Intent captureGrant() {
        // A one-element array lets the lambda keep the callback handed to start() and call it from
        // stop(), so stop() relies on start() having run first.
        final IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
        final Binder binder = new Binder();
        // The dynamic proxy answers only the calls named below; each other method returns false, 0
        // or null according to its return type.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "start": callback[0] = (IMediaProjectionCallback) args[0]; return null;
                        case "stop": callback[0].onStop(); return null;
                        // asBinder returns the same binder the proxy is attached to, so the token
                        // and the binder resolve to each other.
                        case "asBinder": return binder;
                        case "isValid": case "canProjectVideo": return true;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? false : type == int.class ? 0 : null;
                    }
                });
        // Attaching the proxy under the IMediaProjection descriptor lets a queryLocalInterface on
        // this binder return the proxy within the process, with no transaction.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Intent grant = new Intent();
        // The binder goes under EXTRA_MEDIA_PROJECTION, the key MediaProjectionManager reads a
        // projection from in a capture result.
        grant.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return grant;
    }

    /** The platform's own recorder in place of Robolectric's: its prepare() opens the output file. */
    @Implements(MediaRecorder.class)
    public static class PlatformMediaRecorder {
    }

    @Test
    public void recordingIsSavedScannedAndOffered() {
        AppRun run = AppRun.start();
        run.call("cardComp", "recordScreen");
        ShadowActivity.IntentForResult capture = shadowOf(run.corona).getNextStartedActivityForResult();
        // The capture request code is pinned; the result below must come back on this same
        // request.
        assertEquals(2413, capture.requestCode);

        shadowOf(run.corona).receiveResult(capture.intent, Activity.RESULT_OK, captureGrant());
        ShadowMediaRecorder recorder = Shadow.extract(recorderOf(run.main));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        run.call("cardComp", "stopRecord");
        // Runs work posted to the main looper, so the toast and the chooser exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        String saved = ShadowToast.getTextOfLatestToast();
        // The toast reads "Saved! " followed by the path, so removing that prefix leaves the saved
        // file's path.
        File file = new File(saved.substring("Saved! ".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "OverRapid"), file.getParentFile());
        assertTrue(file.getName().endsWith(".mp4"));
        // The chooser is started from the application context, so it is read from the
        // application's shadow, not the Corona activity's.
        Intent chooser = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        // The shared stream is the content URI the scanner reported, not a file URI.
        assertEquals(SCANNED_VIDEO, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    @Config(shadows = PlatformMediaRecorder.class)
    public void aRecorderThatCannotPrepareAsksForNoCapture() throws Exception {
        AppRun run = AppRun.start();
        // A plain file now sits where the OverRapid folder would be. No output file can be opened
        // inside it, so the platform recorder's prepare() fails.
        File folder = new File(Environment.getExternalStorageDirectory(), "OverRapid");
        folder.delete();
        assertTrue(folder.createNewFile());
        // Clears activities started during launch, so the null check below sees only what
        // recordScreen starts.
        shadowOf(run.corona).clearNextStartedActivities();

        run.call("cardComp", "recordScreen");

        assertNull(shadowOf(run.corona).getNextStartedActivityForResult());
    }

    @Test
    public void aRefusedCaptureShowsPermissionDenied() {
        AppRun run = AppRun.start();
        run.call("cardComp", "recordScreen");
        ShadowActivity.IntentForResult capture = shadowOf(run.corona).getNextStartedActivityForResult();

        shadowOf(run.corona).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

        // A cancelled capture with no data ends in this exact toast text.
        assertEquals("ERROR : Permission Denied!", ShadowToast.getTextOfLatestToast());
    }

    private static MediaRecorder recorderOf(MainActivity main) {
        // mMediaRecorder is private, so it is read by reflection.
        return org.robolectric.util.ReflectionHelpers.getField(main, "mMediaRecorder");
    }
}

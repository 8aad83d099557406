/*
 * Checks MainActivity's start gate. On a first launch it explains and asks for storage, then
 * microphone; once both are granted it starts CoronaActivity, finishes itself, keeps the screen on
 * and binds one service connection. Already-granted permissions skip the dialogs. Outside a first
 * launch, a permission with no rationale shown gets the second explanation and opens the app's
 * settings page. After the gate, the runtime listener registers the bridge's Lua functions, and
 * destroying the activity unbinds the service.
 */
package com.elrero.overrapid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class StartGateTest {

    @Test
    public void firstLaunchAsksStorageThenMicrophoneThenShowsCorona() {
        AppRun run = new AppRun();
        run.launch(null);
        // Answers each dialog and grants until CoronaActivity is started; run.dialogs keeps the
        // dialog texts in the order shown.
        run.grantUntilCoronaStarts();

        // Exactly two dialogs appear: the storage explanation first, then the audio one.
        assertEquals(Arrays.asList(run.app.getString(R.string.explaination_write), run.app.getString(R.string.explaination_audio)), run.dialogs);
        assertEquals(CoronaActivity.class.getName(), run.coronaIntent.getComponent().getClassName());
        assertTrue(run.main.isFinishing());
        // FLAG_KEEP_SCREEN_ON must be set on the main activity's window.
        assertNotEquals(0, run.main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(1, shadowOf(run.app).getBoundServiceConnections().size());

        // the runtime listener that MainActivity added registers the bridge when the runtime loads
        run.startCorona();
        // The exact set of seven Lua globals is compared, so adding or removing any bridge
        // function fails this test.
        assertEquals(new TreeSet<String>(Arrays.asList("cardComp", "currentTimeMillis", "nanoTime", "showToast",
                "setBGAFunc", "getLatencyAndroid", "vibrate")), new TreeSet<String>(run.lua().getGlobalNames()));
    }

    @Test
    public void permissionsAlreadyGrantedShowCoronaAtOnce() {
        AppRun run = new AppRun();
        // With both permissions granted before launch, CoronaActivity is the first started
        // activity and no dialog is needed.
        shadowOf(run.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        run.launch(null);

        assertEquals(CoronaActivity.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(run.main.isFinishing());
    }

    @Test
    public void permissionDeniedForGoodOpensTheAppSettingsAndFinishes() {
        AppRun run = new AppRun();
        // Marking the launch as not the first, with no rationale to show, makes the denial count
        // as permanent; the only dialog is the second audio explanation.
        run.app.getSharedPreferences("pref", 0).edit().putBoolean("isFirstLaunch", false).commit();
        run.launch(null);

        assertEquals(run.app.getString(R.string.explaination_audio2), run.answerDialog());
        Intent settings = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", "com.elrero.overrapid", null), settings.getData());
        assertTrue(run.main.isFinishing());
    }

    @Test
    public void microphoneDeniedForGoodAfterStorageGrantedOpensTheSettings() {
        AppRun run = new AppRun();
        run.app.getSharedPreferences("pref", 0).edit().putBoolean("isFirstLaunch", false).commit();
        // Only storage shows a rationale, so it gets an ordinary request, while the microphone,
        // with no rationale outside a first launch, counts as denied for good.
        shadowOf(run.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        run.launch(null);
        run.answerDialog();
        shadowOf(run.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage grant is delivered straight to onRequestPermissionsResult, after which the
        // microphone check runs.
        run.main.onRequestPermissionsResult(424, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});

        assertEquals(run.app.getString(R.string.explaination_audio2), run.answerDialog());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(run.app).getNextStartedActivity().getAction());
    }

    @Test
    public void destroyUnbindsTheBillingService() {
        AppRun run = AppRun.start();
        // Destroying the main activity must release the one service connection it bound at launch.
        run.mainController.destroy();

        assertEquals(1, shadowOf(run.app).getUnboundServiceConnections().size());
    }
}

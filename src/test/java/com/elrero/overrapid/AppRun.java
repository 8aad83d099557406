package com.elrero.overrapid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Starts the app under Robolectric as Android and a person do: the store's billing service is there,
 * MainActivity is launched, each permission dialog is answered with its button and the permission
 * granted, and the Corona activity that MainActivity asks for is started.
 */
class AppRun {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> dialogs = new ArrayList<String>();
    ActivityController<MainActivity> mainController;
    MainActivity main;
    Intent coronaIntent;
    ActivityController<CoronaActivity> coronaController;
    CoronaActivity corona;

    static AppRun start() {
        return start(null);
    }

    /** Starts the app with the given billing service, or the unpaid stand-in when null. */
    static AppRun start(IInAppBillingService.Stub billing) {
        AppRun run = new AppRun();
        run.launch(billing);
        run.grantUntilCoronaStarts();
        run.startCorona();
        return run;
    }

    void launch(IInAppBillingService.Stub billing) {
        ReflectionHelpers.setStaticField(CoronaEnvironment.class, "listeners", new ArrayList<Object>());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                billing != null ? billing : new InAppBillingService(app));
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    /** The dialog on screen: its text is recorded, and its button pressed. */
    String answerDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialogs.add(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** Answers each dialog and grants each permission asked, until the Corona activity is asked for. */
    void grantUntilCoronaStarts() {
        while ((coronaIntent = nextStarted(CoronaActivity.class.getName())) == null) {
            answerDialog();
            Intent screen = shadowOf(app).getNextStartedActivity();
            String[] asked = screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(asked);
            int[] granted = new int[asked.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadowOf(main).receiveResult(screen, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        }
    }

    /** The next activity started that is className, passing over the others (such as the permission screen). */
    Intent nextStarted(String className) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    void startCorona() {
        coronaController = Robolectric.buildActivity(CoronaActivity.class, coronaIntent).setup();
        corona = coronaController.get();
    }

    /** Calls the Lua global name with the arguments, as the game's scripts do. */
    Object[] call(String name, Object... args) {
        return lua().call(name, args);
    }

    LuaState lua() {
        return MainActivity.luaState;
    }

    /** The last event named name that reached Lua's Runtime, or null. */
    Map<Object, Object> lastEvent(String name) {
        List<Map<Object, Object>> events = lua().runtimeEvents;
        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i).get("name"))) {
                return events.get(i);
            }
        }
        return null;
    }
}

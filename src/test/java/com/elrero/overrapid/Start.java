package com.elrero.overrapid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.TreeSet;

/**
 * The app's start with Robolectric as its host (README): MainActivity launched, its permission
 * dialogs answered and granted, and the Corona activity started. Prints what it saw.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        AppRun run = new AppRun();
        run.launch(null);
        run.grantUntilCoronaStarts();
        for (String text : run.dialogs) {
            System.out.println("Dialog: " + text);
        }
        System.out.println("MainActivity finished: " + run.main.isFinishing());
        System.out.println("Started: " + run.coronaIntent.getComponent().getClassName());
        run.startCorona();
        System.out.println("Lua functions registered: " + new TreeSet<String>(run.lua().getGlobalNames()));
        System.out.println("cardComp(\"getResourceDir\") = " + run.call("cardComp", "getResourceDir")[0]);
    }
}

package com.elrero.overrapid;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Log files that the game writes, kept in the OverRapid folder on external storage beside the
 * screen recordings.
 */
public class Logger {

    private File getLogFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "OverRapid");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Starts the log file name afresh, empty. */
    public void initLogFile(String name) {
        write(name, "", false);
    }

    /** Appends text as a line to the log file name. */
    public void logToFile(String name, String text) {
        write(name, text + "\n", true);
    }

    private void write(String name, String text, boolean append) {
        try (FileWriter writer = new FileWriter(getLogFile(name), append)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e(MainActivity.TAG, "Logger: " + name, e);
        }
    }
}

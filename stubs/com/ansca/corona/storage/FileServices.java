/*
 * Stand-in for the Corona engine's FileServices: keeps the names of the APK expansion files and
 * extracts assets to files. The stand-in mounts no expansion file; assets are read from the APK.
 */
package com.ansca.corona.storage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileServices {
    private static String mainExpansionFileName;
    private static String patchExpansionFileName;
    private final Context context;

    public FileServices(Context context) {
        this.context = context;
    }

    public void setMainExpansionFileName(String fileName) {
        mainExpansionFileName = fileName;
    }

    public void setPatchExpansionFileName(String fileName) {
        patchExpansionFileName = fileName;
    }

    /** Looks for the named expansion files in the app's OBB folder; the stand-in mounts none. */
    public void loadExpansionFiles() {
        File obbDir = context.getObbDir();
        for (String name : new String[] {mainExpansionFileName, patchExpansionFileName}) {
            if (name != null && !new File(obbDir, name).isFile()) {
                System.out.println("FileServices: expansion file not found: " + name);
            }
        }
    }

    /**
     * Copies the asset at assetPath to a file under the app's coronaResources folder and returns it,
     * or null when it can't be read. An extracted file is kept unless overwrite is set.
     */
    public File extractAssetFile(String assetPath, boolean overwrite) {
        File file = new File(context.getFileStreamPath("coronaResources"), assetPath);
        if (file.exists() && !overwrite) {
            return file;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}

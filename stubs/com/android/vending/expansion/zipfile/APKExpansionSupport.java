// Stand-in for the APK expansion zip library (not on any registry here): finds the app's main
// and patch expansion files in its OBB folder and opens them as one ZipResourceFile.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {

    /**
     * Opens "main.&lt;mainVersion&gt;.&lt;package&gt;.obb" and "patch.&lt;patchVersion&gt;.&lt;package&gt;.obb"
     * of the app's OBB folder (context.getObbDir(), or where that isn't known
     * &lt;external storage&gt;/Android/obb/&lt;package&gt;), those of the two that exist (a version of 0 or
     * less is skipped); null when neither does.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = context.getPackageName();
        File obbDir = context.getObbDir();
        if (obbDir == null) {
            obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        }
        List<File> files = new ArrayList<>();
        if (mainVersion > 0) {
            files.add(new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"));
        }
        if (patchVersion > 0) {
            files.add(new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb"));
        }
        List<File> existing = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                existing.add(file);
            }
        }
        return existing.isEmpty() ? null : new ZipResourceFile(existing);
    }
}

/*
 * Robolectric tests of IOUtils' static helpers for the app's bundled assets and for entries in an
 * expansion (OBB) zip. The asset test reads real files in the test assets and copies one to the
 * files directory. The OBB test first writes a one-entry zip where the expansion file is expected,
 * then checks lookups and copies against it by version.
 */
package com.lorlabex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unity's asset and expansion-file (OBB) calls. */
@RunWith(RobolectricTestRunner.class)
public class IOUtilsTest {

    /**
     * Writes a zip holding a single UTF-8 entry and creates parent directories first. Closing the
     * stream in try-with-resources finishes the zip.
     */
    private static void zip(File file, String entry, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void assetsAreFoundListedAndCopied() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Paths are relative to the APK's asset root.
        assertTrue(IOUtils.AssetExist(activity, "kg_tools/Android_DeviceLevelConfig.json"));
        assertFalse(IOUtils.AssetExist(activity, "kg_tools/none.json"));
        // The listing returns full asset paths under the folder, in the order shown.
        assertEquals(Arrays.asList("kg-sdk-webview/close.png", "kg-sdk-webview/loading.png"),
                IOUtils.GetAllFilesInApk(activity, "kg-sdk-webview"));

        File out = new File(activity.getFilesDir(), "copy/config.json");
        // Copies the asset to out, creating the "copy" directory as needed; a missing asset
        // returns false.
        assertTrue(IOUtils.UnzipAssets(activity, "kg_tools/Android_DeviceLevelConfig.json", out.getPath()));
        assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("\"rule\""));
        assertFalse(IOUtils.UnzipAssets(activity, "kg_tools/none.json", out.getPath() + "2"));
    }

    @Test
    public void expansionFileEntriesAreFoundAndCopied() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file name carries version 5 and the package name, under Android/obb/<package>, which
        // is where the lookups below find it.
        zip(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.lorlabex.ww2/main.5.com.lorlabex.ww2.obb"),
                "Data/level1.bundle", "level one");

        assertTrue(IOUtils.AssetExistInOBB(activity, 5, 0, "Data/level1.bundle"));
        assertFalse(IOUtils.AssetExistInOBB(activity, 5, 0, "Data/level2.bundle"));
        // Version 6 has no file, so the lookup is false instead of failing.
        assertFalse("no such expansion file", IOUtils.AssetExistInOBB(activity, 6, 0, "Data/level1.bundle"));

        File out = new File(activity.getFilesDir(), "obb/level1.bundle");
        assertTrue(IOUtils.UnzipOBBAssets(activity, 5, 0, "Data/level1.bundle", out.getPath()));
        assertEquals("level one", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        File missing = new File(activity.getFilesDir(), "obb/level2.bundle");
        assertFalse(IOUtils.UnzipOBBAssets(activity, 5, 0, "Data/level2.bundle", missing.getPath()));
        // A failed copy leaves no output file behind.
        assertFalse(missing.exists());
    }
}

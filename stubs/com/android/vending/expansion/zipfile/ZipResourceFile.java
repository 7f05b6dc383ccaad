// Stand-in for the APK expansion zip library (not on any registry here): reads entries of the
// expansion zip files, a patch file's entry hiding the main file's of the same name.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    private final List<ZipFile> mZips = new ArrayList<>();

    ZipResourceFile(List<File> files) throws IOException {
        for (File file : files) {
            mZips.add(new ZipFile(file));
        }
    }

    /** The entry's content, from the last file holding it; null when no file does. */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (int i = mZips.size() - 1; i >= 0; i--) {
            ZipFile zip = mZips.get(i);
            ZipEntry entry = zip.getEntry(assetPath);
            if (entry != null) {
                return zip.getInputStream(entry);
            }
        }
        return null;
    }
}

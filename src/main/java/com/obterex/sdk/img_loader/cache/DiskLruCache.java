/*
 * open reads the journal, rebuilds the key order and sizes from the files still present, deletes
 * every other file in the folder except the journal, and rewrites the journal. Writers take an
 * Editor from edit, write the temporary file, then call commit, which renames it into place and
 * evicts old entries, or abort, which discards it. mEntries, mEditing and mSize are shared by
 * these steps and guarded by the instance lock. commit does not call flush, so the journal on disk
 * keeps the order of the last flush.
 */
package com.obterex.sdk.img_loader.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Files in one folder, one per key, dropped least recently used first when they pass maxSize. The "journal" file
 * holds the version on its first line and then the keys, least recently used first; opening with another
 * version empties the folder. An entry is written through an Editor to "key.tmp" and appears only on commit().
 */
public final class DiskLruCache {

    private static final String JOURNAL = "journal";
    private static final String TMP = ".tmp";

    private final File mDirectory;
    private final String mVersion;
    private final long mMaxSize;
    /**
     * The access-order map moves a key to the end on every get and put, so iteration starts at the
     * least recently used entry. Values are file lengths in bytes.
     */
    private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Keys that have an Editor open; edit refuses a second Editor for the same key.
     */
    private final Set<String> mEditing = new HashSet<>();
    /**
     * Sum of the committed file lengths, compared with mMaxSize after each commit.
     */
    private long mSize;

    private DiskLruCache(File directory, String version, long maxSize) {
        mDirectory = directory;
        mVersion = version;
        mMaxSize = maxSize;
    }

    public static DiskLruCache open(File directory, String version, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, version, maxSize);
        File journal = new File(directory, JOURNAL);
        List<String> lines = journal.isFile() ? Files.readAllLines(journal.toPath(), StandardCharsets.UTF_8)
                : Collections.emptyList();
        // An empty journal, no journal, or a different first line keeps no keys, so the cleanup
        // below deletes every file but the journal.
        boolean sameVersion = !lines.isEmpty() && lines.get(0).equals(version);
        // Keys are added in journal order, so the rebuilt access order matches it. Keys whose file
        // is gone are dropped.
        for (String key : sameVersion ? lines.subList(1, lines.size()) : Collections.<String>emptyList()) {
            File file = new File(directory, key);
            if (file.isFile()) {
                cache.mEntries.put(key, file.length());
                cache.mSize += file.length();
            }
        }
        File[] files = directory.listFiles();
        for (File file : files == null ? new File[0] : files) {
            // Removes files the journal does not list, such as leftover .tmp files; subfolders are
            // untouched.
            if (file.isFile() && !file.getName().equals(JOURNAL) && !cache.mEntries.containsKey(file.getName())) {
                file.delete();
            }
        }
        cache.flush();
        return cache;
    }

    public File getDirectory() {
        return mDirectory;
    }

    /** The committed file of key, or null. */
    public synchronized File getFile(String key) {
        File file = new File(mDirectory, key);
        // A lookup counts as a use, because mEntries.get moves the key to the most recent end.
        return mEntries.get(key) != null && file.isFile() ? file : null;
    }

    /** null while another editor of key is open. */
    public synchronized Editor edit(String key) {
        // mEditing.add returns false for a key already being edited. Each Editor must end in
        // commit or abort, or its key stays blocked.
        return mEditing.add(key) ? new Editor(key) : null;
    }

    public synchronized void flush() throws IOException {
        StringBuilder sb = new StringBuilder(mVersion).append('\n');
        for (String key : mEntries.keySet()) {
            sb.append(key).append('\n');
        }
        // The journal is written to journal.tmp and then renamed over journal; if the rename
        // fails, an IOException is thrown.
        File tmp = new File(mDirectory, JOURNAL + TMP);
        Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        if (!tmp.renameTo(new File(mDirectory, JOURNAL))) {
            throw new IOException("cannot write the journal of " + mDirectory);
        }
    }

    private synchronized void commit(Editor editor, File tmp) throws IOException {
        // The key is freed first, so it is released even if the rename below throws.
        mEditing.remove(editor.mKey);
        File file = new File(mDirectory, editor.mKey);
        // The old size is subtracted before the new one is added, so overwriting a key is not
        // counted twice. A failed rename leaves the key without an entry.
        Long old = mEntries.remove(editor.mKey);
        mSize -= old == null ? 0 : old;
        if (!tmp.renameTo(file)) {
            file.delete();
            throw new IOException("cannot commit " + file);
        }
        mEntries.put(editor.mKey, file.length());
        mSize += file.length();
        Iterator<Map.Entry<String, Long>> eldest = mEntries.entrySet().iterator();
        // Eviction starts from the eldest entry and skips the key just committed, so a single file
        // larger than mMaxSize stays. Example: with a max of 100, a at 60 and b at 30, committing
        // c at 50 gives 140; a is deleted and the size drops to 80.
        while (mSize > mMaxSize && eldest.hasNext()) {
            Map.Entry<String, Long> entry = eldest.next();
            if (!entry.getKey().equals(editor.mKey)) {
                new File(mDirectory, entry.getKey()).delete();
                mSize -= entry.getValue();
                eldest.remove();
            }
        }
        // mOutput is set only after a successful rename, so getOutputFile stays null after a
        // failure.
        editor.mOutput = file;
    }

    private synchronized void abort(Editor editor, File tmp) {
        // The key is freed and the partial temporary file is deleted; any earlier committed file
        // for the key is kept.
        mEditing.remove(editor.mKey);
        tmp.delete();
    }

    public final class Editor {
        private final String mKey;
        private File mOutput;

        private Editor(String key) {
            mKey = key;
        }

        private File tmpFile() {
            return new File(mDirectory, mKey + TMP);
        }

        /** Writes the new content; the caller closes it before commit() or abort(). */
        public OutputStream newOutputStream() throws IOException {
            return new FileOutputStream(tmpFile());
        }

        public void commit() throws IOException {
            DiskLruCache.this.commit(this, tmpFile());
        }

        public void abort() {
            DiskLruCache.this.abort(this, tmpFile());
        }

        /** The entry's file once committed, else null. */
        public File getOutputFile() {
            return mOutput;
        }
    }
}

/*
 * Builds a zip and inserts an APK Signing Block carrying a JSON value under a given id. It writes
 * the result to a temp file, points the application's sourceDir at it, then checks that
 * FunChannelReader returns the block's channel field.
 */
package com.milavia.sdk.base.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.milavia.sdk.base.FunSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The channel comes from the APK Signing Block of the installed APK. */
@RunWith(RobolectricTestRunner.class)
public class FunChannelReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A zip with an APK Signing Block inserted before its central directory. */
    private static byte[] apkWithBlock(int id, String value) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        ByteBuffer apk = ByteBuffer.wrap(zip.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The end-of-central-directory record is 22 bytes when the zip has no comment, and its
        // offset 16 holds where the central directory starts.
        int eocd = apk.capacity() - 22;
        int cdOffset = apk.getInt(eocd + 16);

        byte[] payload = value.getBytes(StandardCharsets.UTF_8);
        // Counts pair length, id, value, trailing size and the 16-byte magic, but not the leading
        // size field. For this test's 23-byte JSON: 8+4+23+8+16 = 59, so the buffer holds 67.
        int blockSize = 8 + 4 + payload.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate(blockSize + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(blockSize).putLong(4 + payload.length).putInt(id).put(payload)
                .putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        ByteBuffer result = ByteBuffer.allocate(apk.capacity() + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the entries first, then the block, then the central directory and end record; the
        // signing block must sit right before the central directory.
        result.put(apk.array(), 0, cdOffset).put(block.array()).put(apk.array(), cdOffset, apk.capacity() - cdOffset);
        // The central directory moved by the block's length, so its offset in the end record is
        // rewritten to match.
        result.putInt(result.capacity() - 22 + 16, cdOffset + block.capacity());
        return result.array();
    }

    @Test
    public void subChannelCodeIsReadFromTheSigningBlock() throws Exception {
        File apk = tmp.newFile("base.apk");
        Files.write(apk.toPath(), apkWithBlock(0x71777777, "{\"channel\":\"gp_spring\"}"));
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = apk.getPath();
        FunSdk.setAppContext(app);

        assertEquals("gp_spring", FunChannelReader.getSubChannelCode());
    }
}

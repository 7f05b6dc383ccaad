/*
 * Reads id-value entries from an APK's signing block: getAll opens the file read-only, finds the
 * block through ApkUtil and parses its entries into a map keyed by id, and get or getString copy
 * out one entry's bytes. An IOException or a missing signature gives null rather than an
 * exception.
 */
package com.milavia.sdk.base.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class PayloadReader {
    private PayloadReader() {}

    /**
     * 从APK签名块中读取指定 id 的数据
     */
    public static byte[] get(File apk, int id) {
        Map<Integer, ByteBuffer> values = getAll(apk);
        if(values == null) {
            return null;
        }
        ByteBuffer buffer = values.get(id);
        if(buffer == null) {
            return null;
        }
        return getBytes(buffer);
    }

    private static Map<Integer, ByteBuffer> getAll(File apk) {
        Map<Integer, ByteBuffer> values = null;
        RandomAccessFile file = null;
        FileChannel fileChannel = null;
        try {
            file = new RandomAccessFile(apk, "r");
            fileChannel = file.getChannel();
            values = ApkUtil.findIdValues((ByteBuffer) ApkUtil.findApkSigningBlock(fileChannel).getFirst());

        } catch (IOException ignored) {

        } catch (SignatureNotFoundException ignored) {

        } finally {
            // The channel is closed before the file, and close failures are ignored so they cannot
            // hide the result already computed.
            if(fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException ignored) {
                }
            }
            if(file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
        return values;
    }

    private static byte[] getBytes(ByteBuffer buffer) {
        byte[] array = buffer.array();
        int arrayOffset = buffer.arrayOffset();
        // Copies only the readable region, shifted by where the buffer starts in its backing
        // array: arrayOffset 4, position 8 and limit 20 give the 12 bytes at indices 12 to 23.
        return Arrays.copyOfRange(array, arrayOffset + buffer.position(),
                arrayOffset + buffer.limit());
    }
    public static String getString(File apk, int id) {
        byte[] bytes = get(apk, id);
        if(bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}

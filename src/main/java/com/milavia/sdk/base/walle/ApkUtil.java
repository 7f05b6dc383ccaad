package com.milavia.sdk.base.walle;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK Signing Block, which sits right before the ZIP central directory:
 * size (uint64), id-value pairs, size again (uint64), magic "APK Sig Block 42".
 * All numbers are little-endian.
 */
final class ApkUtil {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private ApkUtil() {
    }

    /**
     * Returns the whole block (both size fields and the magic included) and its offset in the file.
     */
    static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel channel)
            throws IOException, SignatureNotFoundException {
        long cdOffset = findCentralDirOffset(channel);
        if (cdOffset < 8 + MAGIC.length + 8) {
            throw new SignatureNotFoundException("no room for an APK Signing Block");
        }
        ByteBuffer footer = read(channel, cdOffset - 8 - MAGIC.length, 8 + MAGIC.length);
        long size = footer.getLong(0);
        byte[] magic = new byte[MAGIC.length];
        footer.position(8);
        footer.get(magic);
        if (!Arrays.equals(MAGIC, magic)) {
            throw new SignatureNotFoundException("no APK Signing Block before the central directory");
        }
        long offset = cdOffset - size - 8;
        if (size < 8 + MAGIC.length || offset < 0 || size > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + size);
        }
        ByteBuffer block = read(channel, offset, (int) (size + 8));
        if (block.getLong(0) != size) {
            throw new SignatureNotFoundException("APK Signing Block sizes differ");
        }
        return new Pair<>(block, offset);
    }

    /**
     * Maps each id to its value, in file order. The values share the block's array.
     */
    static Map<Integer, ByteBuffer> findIdValues(ByteBuffer block) throws SignatureNotFoundException {
        ByteBuffer pairs = slice(block, 8, block.capacity() - 8 - MAGIC.length);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        while (pairs.remaining() >= 8) {
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new SignatureNotFoundException("bad id-value pair length: " + length);
            }
            int id = pairs.getInt();
            int start = pairs.position();
            idValues.put(id, slice(pairs, start, start + (int) length - 4));
            pairs.position(start + (int) length - 4);
        }
        return idValues;
    }

    /**
     * The End of Central Directory record is found from the end, past a comment of up to 65535
     * bytes; it holds the central directory's offset.
     */
    private static long findCentralDirOffset(FileChannel channel) throws IOException, SignatureNotFoundException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("not a zip file");
        }
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(channel, fileSize - tailSize, tailSize);
        for (int commentLength = 0; commentLength <= tailSize - EOCD_MIN_SIZE; commentLength++) {
            int eocd = tailSize - EOCD_MIN_SIZE - commentLength;
            if (tail.getInt(eocd) == EOCD_SIGNATURE && (tail.getShort(eocd + 20) & 0xffff) == commentLength) {
                return tail.getInt(eocd + 16) & 0xffffffffL;
            }
        }
        throw new SignatureNotFoundException("no End of Central Directory record");
    }

    private static ByteBuffer read(FileChannel channel, long position, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }

    private static ByteBuffer slice(ByteBuffer source, int start, int end) {
        ByteBuffer copy = source.duplicate();
        copy.position(0).limit(end);
        copy.position(start);
        return copy.slice().order(ByteOrder.LITTLE_ENDIAN);
    }
}

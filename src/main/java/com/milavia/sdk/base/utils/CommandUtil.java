/*
 * Runs shell commands and reads Android system properties through one lazily created shared
 * instance. exec starts a "sh" process, writes the command to its stdin, closes stdin, then reads
 * stdout to the end with getStrFromBufferInputSteam. getProperty calls
 * android.os.SystemProperties.get by reflection. Both return null when anything fails, not an
 * exception.
 */
package com.milavia.sdk.base.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CommandUtil {

    private CommandUtil() {

    }

    /**
     * The holder class is loaded only on the first getSingleInstance call, so the instance is
     * created lazily and the JVM's class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final CommandUtil INSTANCE = new CommandUtil();
    }

    public static final CommandUtil getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads in 512-byte chunks until end of stream. All bytes are collected first and then decoded
     * together with the platform default charset.
     */
    private static String getStrFromBufferInputSteam(BufferedInputStream is) {
        if (null == is) {
            return "";
        }
        int bufferSize = 512;
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            while (true) {
                // A read of 0 bytes neither writes nor breaks, so the loop tries again; only -1
                // (end of stream) ends it.
                int read = is.read(buffer);
                if (read > 0) {
                    result.write(buffer, 0, read);
                }
                if (read < 0) {
                    break;
                }
            }
        } catch (Exception e) {
            // On an I/O error the bytes collected so far are still decoded and returned.
            e.printStackTrace();
        }
        return new String(result.toByteArray());
    }

    public String getProperty(String key) {
        String value = null;
        Object roSecureObj;
        try {
            // Looked up by reflection at each call; any Throwable, such as the class or method
            // being absent, leaves value null.
            Class<?> forName = Class.forName("android.os.SystemProperties");
            roSecureObj = forName.getMethod("get", String.class).invoke(null, key);
            if (roSecureObj != null) {
                value = (String) roSecureObj;
            }
        } catch (Throwable e) {

        }

        return value;
    }

    public String exec(String shell) {
        Process process = null;
        BufferedOutputStream bufOut = null;
        BufferedInputStream bufIn = null;
        try {
            // The command goes through sh's stdin rather than as an exec argument, so shell syntax
            // in the string is interpreted by the shell.
            process = Runtime.getRuntime().exec("sh");
            bufOut = new BufferedOutputStream(process.getOutputStream());
            bufIn = new BufferedInputStream(process.getInputStream());
            // Sends all later stderr to /dev/null, so only stdout reaches bufIn.
            bufOut.write("exec 2>/dev/null\n".getBytes());
            bufOut.write(shell.getBytes());
            bufOut.write('\n');
            bufOut.flush();
            // Closing stdin ends the shell's input so sh exits and waitFor can return. Output is
            // read to end of stream before waiting for the process to finish.
            bufOut.close();
            // Reading before waitFor lets the process drain its stdout; getStrFromBufferInputSteam
            // returns only at end of stream.
            String output = getStrFromBufferInputSteam(bufIn);
            process.waitFor();
            return output;
        } catch (Exception e) {
        } finally {
            if (null != bufOut) {
                try {
                    bufOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != bufIn) {
                try {
                    bufIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on success and failure alike, after both streams are closed; an exception
            // before the return above falls through to return null.
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

}

/*
 * Stream helpers that copy or fully read data and then close the streams they are given, even on
 * failure, so callers hand over the streams and must not reuse them. Errors become false, an empty
 * result or a log entry rather than an exception.
 */
package com.obterex.sdk.tool.util;

import android.content.Context;
import android.net.Uri;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FPIOUtil {
  public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

  public static void close(Closeable... closeables) {
    if (closeables == null) {
      return;
    }
    for (Closeable closeable : closeables) {
      if (closeable == null) {
        continue;
      }
      // A close failure is ignored so that the remaining closeables are still closed.
      try {
        closeable.close();
      } catch (Exception e) {
        // no op
      }
    }
  }

  public static boolean copyStreamToFile(InputStream inputStream, OutputStream outputStream) {
    if (inputStream == null || outputStream == null) {
      // If only one stream is null, the other is still closed before returning false.
      close(inputStream, outputStream);
      return false;
    }

    try {
      byte[] data = new byte[2048];
      int nbread;
      while ((nbread = inputStream.read(data)) != -1) {
        outputStream.write(data, 0, nbread);
        outputStream.flush();
      }
    } catch (Exception e) {
      return false;
    } finally {
      close(inputStream, outputStream);
    }
    return true;
  }

  public static boolean copyUriToFile(Context context, Uri imagePhotoUri,
      OutputStream outputStream) {
    if (context == null || imagePhotoUri == null || outputStream == null) {
      close(outputStream);
      return false;
    }
    try {
      InputStream inputStream = context.getContentResolver()
          .openInputStream(imagePhotoUri);
      // openInputStream can return null, which copyStreamToFile treats as a failure, closing the
      // output stream.
      return copyStreamToFile(inputStream, outputStream);
    } catch (Exception e) {
      close(outputStream);
      return false;
    }
  }

  public static ByteArrayOutputStream readFrom(InputStream in) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      byte[] buffer = new byte[4096];
      for (int nRead; (nRead = in.read(buffer)) != -1; ) {
        baos.write(buffer, 0, nRead);
      }
      baos.flush();
    } catch (Exception e) {
      FunLog.w("[FunIOUtil|readFrom] read failed", e);
    } finally {
      close(in);
    }
    return baos;
  }

  public static String readString(InputStream inputStream) {
    ByteArrayOutputStream baos = readFrom(inputStream);
    try {
      return baos.toString("UTF-8");
    } catch (Exception e) {
      FunLog.w("[FunIOUtil|readString] read string failed:", e);
    } finally {
      close(baos);
    }
    return "";
  }

  public static byte[] toByteArray(InputStream input) {
    ByteArrayOutputStream baos = readFrom(input);
    byte[] ret = baos.toByteArray();
    close(baos);
    return ret;
  }

  public static boolean uriIsContext(Uri beforeUri) {
    if (beforeUri == null) {
      return false;
    }
    // Only the content scheme counts; a file URI or a null URI gives false.
    return "content".equals(beforeUri.getScheme());
  }
}

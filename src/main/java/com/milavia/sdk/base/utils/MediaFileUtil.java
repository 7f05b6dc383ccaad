/*
 * Classifies a path by its extension through a static table filled once when the class loads;
 * lookups upper-case the extension so its case doesn't matter. getFileType is the one lookup the
 * other methods share, and the inclusive range checks then decide image or video from the numeric
 * type.
 */
package com.milavia.sdk.base.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Media type of a file, told by its extension. Image types are 1-20, video types 21-40.
 */
public final class MediaFileUtil {

    private static final int FIRST_IMAGE_TYPE = 1;
    private static final int LAST_IMAGE_TYPE = 20;
    private static final int FIRST_VIDEO_TYPE = 21;
    private static final int LAST_VIDEO_TYPE = 40;

    /**
     * Keys are upper-case extensions without the dot; aliases such as JPG and JPEG share one type
     * number and MIME type.
     */
    private static final Map<String, MediaFileType> TYPES = new HashMap<>();

    static {
        add("JPG", 1, "image/jpeg");
        add("JPEG", 1, "image/jpeg");
        add("PNG", 2, "image/png");
        add("GIF", 3, "image/gif");
        add("BMP", 4, "image/x-ms-bmp");
        add("WEBP", 5, "image/webp");
        add("HEIC", 6, "image/heic");
        add("MP4", 21, "video/mp4");
        add("M4V", 21, "video/mp4");
        add("3GP", 22, "video/3gpp");
        add("WEBM", 23, "video/webm");
        add("MKV", 24, "video/x-matroska");
        add("MOV", 25, "video/quicktime");
    }

    private MediaFileUtil() {
    }

    private static void add(String extension, int fileType, String mimeType) {
        // put overwrites, so a repeated extension keeps only its last entry.
        TYPES.put(extension, new MediaFileType(fileType, mimeType));
    }

    /**
     * Null when the path has no known extension.
     */
    public static MediaFileType getFileType(String path) {
        if (path == null) {
            return null;
        }
        // The last dot is used, so "a.tar.mp4" yields MP4; "dir.v2/file" yields "v2/file", which
        // is not in the table and gives null.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Locale.ROOT keeps upper-casing independent of the device locale; "photo.Jpg" becomes
        // JPG, giving type 1 and image/jpeg.
        return TYPES.get(path.substring(dot + 1).toUpperCase(Locale.ROOT));
    }

    /**
     * Null for a null path or an unknown extension.
     */
    public static String getFileMineType(String path) {
        MediaFileType type = getFileType(path);
        return type == null ? null : type.getMimeType();
    }

    public static boolean isImageFileType(int fileType) {
        // Inclusive range, so type 6 (HEIC) is an image while 21 (MP4) is not.
        return fileType >= FIRST_IMAGE_TYPE && fileType <= LAST_IMAGE_TYPE;
    }

    public static boolean isImageFileType(String path) {
        MediaFileType type = getFileType(path);
        // An unknown extension gives false rather than an exception.
        return type != null && isImageFileType(type.getFileType());
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType >= FIRST_VIDEO_TYPE && fileType <= LAST_VIDEO_TYPE;
    }

    public static boolean isVideoFileType(String path) {
        MediaFileType type = getFileType(path);
        return type != null && isVideoFileType(type.getFileType());
    }

    /**
     * Immutable pair of type number and MIME type, constructed only within this package.
     */
    public static final class MediaFileType {
        private final int fileType;
        private final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }

        public int getFileType() {
            return fileType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}

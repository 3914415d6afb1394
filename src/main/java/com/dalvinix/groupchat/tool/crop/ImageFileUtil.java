/*
 * Reads a fixed list of EXIF tags from one picture with ExifInterface into an insertion-ordered
 * map and writes them into another JPEG; copyAttributes chains the two to carry them from a source
 * path to a new file. Only tags the source really has are stored, so the target keeps its own
 * values for tags the source lacks. Each read and each write opens the file by absolute path, and
 * a write reaches the target file only through saveAttributes.
 */
package com.dalvinix.groupchat.tool.crop;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copies the EXIF attributes (orientation, time, camera, GPS) of a picture onto a JPEG made from
 * it, so a resized or cropped copy keeps them.
 */
public final class ImageFileUtil {
    /** When set, compressed copies get no attributes */
    public static boolean skipAttributes;

    /**
     * This order is the order in which values are stored, written and printed by
     * describeAttributes.
     */
    private static final String[] TAGS = {
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD };

    private ImageFileUtil() {
    }

    /** The attributes one picture has, tag to value */
    public static final class Attributes {
        /**
         * LinkedHashMap keeps the TAGS order, so toString prints pairs as {tag=value, tag=value}
         * in that order.
         */
        final Map<String, String> values = new LinkedHashMap<String, String>();
    }

    public static Attributes readAttributes(File file) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        Attributes attributes = new Attributes();
        for (String tag : TAGS) {
            String value = exif.getAttribute(tag);
            // getAttribute returns null for an absent tag; skipping it keeps writeAttributes from
            // setting null values.
            if (value != null) {
                attributes.values.put(tag, value);
            }
        }
        return attributes;
    }

    /** Writes the attributes into the JPEG file */
    public static void writeAttributes(Attributes attributes, File file) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        for (Map.Entry<String, String> entry : attributes.values.entrySet()) {
            exif.setAttribute(entry.getKey(), entry.getValue());
        }
        // setAttribute only changes the in-memory copy; nothing reaches the file until this call.
        exif.saveAttributes();
    }

    public static void copyAttributes(String sourcePath, File file) throws IOException {
        // The source is read in full before the target is opened, so source and target may be the
        // same file.
        writeAttributes(readAttributes(new File(sourcePath)), file);
    }

    /** "tag=value" pairs of the file, for the log */
    public static String describeAttributes(File file) throws IOException {
        return readAttributes(file).values.toString();
    }
}

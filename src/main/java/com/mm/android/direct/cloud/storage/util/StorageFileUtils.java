package com.mm.android.direct.cloud.storage.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** Names of downloaded cloud records on the phone. */
public class StorageFileUtils {
    /** The names of the files in dir ending with suffix; empty when dir can't be read. */
    public static ArrayList<String> listFilesWithSuffix(String dir, String suffix) {
        ArrayList<String> names = new ArrayList<String>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(suffix)) {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }

    /**
     * The file paths of a record: [0] the video, [1] its thumbnail, named
     * deviceId_type_yyyyMMddHHmmss.
     */
    public static String[] getFileNames(String deviceId, String type, long startTime) {
        String base = deviceId + "_" + type + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(startTime));
        return new String[]{base + ".mp4", base + ".jpg"};
    }

    /** The last part of a path. */
    public static String toFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

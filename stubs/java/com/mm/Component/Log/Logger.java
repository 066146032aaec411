// Stand-in for the native "Log" library's Java entry (com.mm.Component.Log.Logger), which can't be had.
// It keeps the log file and level the app sets; the native layer that would write to them is absent.
package com.mm.Component.Log;

public class Logger {
    private static String logFile;
    private static int maxFileSize;
    private static int fileCount;
    private static int logLevel;
    private static String logTag = "";

    public static synchronized void setLogFile(String path, int maxSize, int count) {
        logFile = path;
        maxFileSize = maxSize;
        fileCount = count;
    }

    public static synchronized void setLogLevel(int level, String tag) {
        logLevel = level;
        logTag = tag;
    }
}

/*
 * Static logging utility that gates messages on a global enable flag and a tag blacklist, then
 * prints them to Android Log and, if enabled, appends them to a per-day text file. Callers
 * configure it with setLogMode, setFilterTagList and setLogSavePath. Each level method funnels
 * into log, which picks the Log priority and then calls writeLogtoFile. writeLogtoFile and delFile
 * are synchronized on the class, so file writes and deletions don't interleave while sharing the
 * static formatters. All flags start false, so nothing is logged until setLogMode turns logging
 * on.
 */
package com.mm.android.dahua.utility;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LogHelper {
    private enum LogType {
        ERROR,
        WARN,
        DEBUG,
        INFO,
        VERBOSE
    }

    private static final String LOG_FILE_NAME = "Log.txt";
    /**
     * Offset in days that getDateBefore subtracts to choose the file delFile removes.
     */
    private static int days;
    private static Boolean enableLog = Boolean.valueOf(false);
    private static Boolean enablePrint = Boolean.valueOf(false);
    private static Boolean enableWriteToFile = Boolean.valueOf(false);
    /**
     * Tags in this list are dropped in log before any printing or file writing.
     */
    private static ArrayList<String> filterTagList = new ArrayList<>();
    /**
     * Formats the date prefix of each file name, so each day gets its own file named like
     * yyyy-MM-ddLog.txt.
     */
    private static SimpleDateFormat logFile = new SimpleDateFormat("yyyy-MM-dd");
    private static String logDesPath = Environment.getExternalStorageDirectory().getPath();
    private static LogType outPutLogType = LogType.VERBOSE;
    private static SimpleDateFormat logSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Creates the directories of the path one level at a time, recursing on the remainder.
    private static boolean createFilePath(File fatherParent, String filePath) {
        File parent;
        // Trace for "/sdcard/logs": the leading slash sets the parent to the root and is stripped,
        // leaving "sdcard/logs" with pos 6; "sdcard" is created, then the call recurses with
        // "logs", where pos -1 becomes 4, so "logs" is created and recursion stops.
        int pos = filePath.indexOf("/");
        if (pos == 0) {
            if (fatherParent == null) {
                fatherParent = new File("/");
            }
            filePath = filePath.substring(pos + 1, filePath.length());
            pos = filePath.indexOf("/");
        }
        if (pos == -1) {
            // An empty remainder, as from "" or "/", returns false with nothing created.
            if (filePath.length() == 0) {
                return false;
            }
            pos = filePath.length();
        }
        String folder = filePath.substring(0, pos);
        if (fatherParent == null) {
            parent = new File(folder);
        } else {
            parent = new File(String.valueOf(fatherParent.getPath()) + "/" + folder);
        }
        if (parent.exists() || parent.mkdir()) {
            // Recursion happens only if text follows the slash, so a trailing slash as in "a/"
            // ends here; the recursive result is not used, so the return value reports only this
            // level.
            if (pos < filePath.length() - 1) {
                createFilePath(parent, filePath.substring(pos + 1, filePath.length()));
            }
            return true;
        }
        return false;
    }

    /**
     * The Object overloads call msg.toString() before any check, so a null msg throws
     * NullPointerException even when logging is off.
     */
    public static void d(String tag, Object msg, StackTraceElement caller) {
        log(tag, msg.toString(), LogType.DEBUG, caller);
    }

    public static void d(String tag, String msg, StackTraceElement caller) {
        log(tag, msg, LogType.DEBUG, caller);
    }

    public static synchronized void delFile() {
        // Same name pattern that writeLogtoFile uses, but for the date the days offset points to.
        String delFileName = String.valueOf(logFile.format(getDateBefore())) + LOG_FILE_NAME;
        File delTargetFile = new File(logDesPath, delFileName);
        if (delTargetFile.exists()) {
            delTargetFile.delete();
        }
    }

    public static void e(String tag, Object msg, StackTraceElement caller) {
        log(tag, msg.toString(), LogType.ERROR, caller);
    }

    public static void e(String tag, String msg, StackTraceElement caller) {
        log(tag, msg, LogType.ERROR, caller);
    }

    /**
     * Builds a prefix with Chinese labels for class name, method name and line number, with no
     * separator before the message that log appends; a null caller gives an empty prefix.
     */
    public static String getCaller(StackTraceElement caller) {
        if (caller == null) {
            return "";
        }
        return "类名：" + caller.getClassName() + ",方法名：" + caller.getMethodName() + ",行数：" + caller.getLineNumber();
    }

    // Today's date moved back by the configured number of days.
    private static Date getDateBefore() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Field 5 is Calendar.DATE, the day of month; the lenient Calendar normalizes values below
        // 1, so day 2 minus 5 gives -3, the fourth-to-last day of the previous month.
        c.set(5, c.get(5) - days);
        return c.getTime();
    }

    public static void i(String tag, Object msg, StackTraceElement caller) {
        log(tag, msg.toString(), LogType.INFO, caller);
    }

    public static void i(String tag, String msg, StackTraceElement caller) {
        log(tag, msg, LogType.INFO, caller);
    }

    private static void log(String tag, String msg, LogType type, StackTraceElement caller) {
        if (enableLog.booleanValue() && !filterTagList.contains(tag)) {
            String str = String.valueOf(getCaller(caller)) + msg;
            // A type takes its own priority only when outPutLogType equals it or is VERBOSE, the
            // initial value; otherwise it drops to the final branch.
            if (LogType.ERROR == type && (LogType.ERROR == outPutLogType || LogType.VERBOSE == outPutLogType)) {
                if (enablePrint.booleanValue()) {
                    Log.e(tag, str);
                }
                // Returning here skips the file write; finishing the branch falls through to
                // writeLogtoFile.
                if (!enableWriteToFile.booleanValue()) {
                    return;
                }
            } else if (LogType.WARN == type && (LogType.WARN == outPutLogType || LogType.VERBOSE == outPutLogType)) {
                if (enablePrint.booleanValue()) {
                    Log.w(tag, str);
                }
                if (!enableWriteToFile.booleanValue()) {
                    return;
                }
            } else if (LogType.DEBUG == type && (LogType.DEBUG == outPutLogType || LogType.VERBOSE == outPutLogType)) {
                if (enablePrint.booleanValue()) {
                    Log.d(tag, str);
                }
                if (!enableWriteToFile.booleanValue()) {
                    return;
                }
            } else if (LogType.INFO == type && (LogType.INFO == outPutLogType || LogType.VERBOSE == outPutLogType)) {
                if (enablePrint.booleanValue()) {
                    Log.i(tag, str);
                }
                if (!enableWriteToFile.booleanValue()) {
                    return;
                }
            } else {
                // Anything not matched above is printed at verbose level.
                if (enablePrint.booleanValue()) {
                    Log.v(tag, str);
                }
                if (!enableWriteToFile.booleanValue()) {
                    return;
                }
            }
            // The file line records the message's own type name even when it was printed through
            // Log.v.
            writeLogtoFile(String.valueOf(type), tag, str, caller);
        }
    }

    public static void setFilterTagList(ArrayList<String> filterTagList) {
        if (filterTagList != null) {
            // Keeps the given list object itself, so later changes the caller makes to it affect
            // filtering; null leaves the current list.
            LogHelper.filterTagList = filterTagList;
        }
    }

    public static void setLogMode(boolean log, boolean printLogling, boolean writeToFile) {
        enableLog = Boolean.valueOf(log);
        enablePrint = Boolean.valueOf(printLogling);
        enableWriteToFile = Boolean.valueOf(writeToFile);
    }

    public static void setLogSavePath(String savepath) {
        logDesPath = savepath;
    }

    public static void v(String tag, Object msg, StackTraceElement caller) {
        log(tag, msg.toString(), LogType.VERBOSE, caller);
    }

    public static void v(String tag, String msg, StackTraceElement caller) {
        log(tag, msg, LogType.VERBOSE, caller);
    }

    public static void w(String tag, Object msg, StackTraceElement caller) {
        log(tag, msg.toString(), LogType.WARN, caller);
    }

    public static void w(String tag, String msg, StackTraceElement caller) {
        log(tag, msg, LogType.WARN, caller);
    }

    private static synchronized void writeLogtoFile(String logType, String tag, String msg, StackTraceElement caller) {
        Date nowtime = new Date();
        String needWriteFiel = logFile.format(nowtime);
        // Each line is timestamp, type, tag and message separated by four spaces.
        String needWriteMessage = String.valueOf(logSdf.format(nowtime)) + "    " + logType + "    " + tag + "    " + msg;
        // Runs on every write so a missing save directory is recreated; its result is not checked,
        // and a failure shows up as an IOException from FileWriter.
        createFilePath(null, logDesPath);
        File file = new File(logDesPath, String.valueOf(needWriteFiel) + LOG_FILE_NAME);
        FileWriter filerWriter = null;
        BufferedWriter bufWriter = null;
        try {
            filerWriter = new FileWriter(file, true);
            bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedWriter flushes it and closes the wrapped FileWriter, so the
                // FileWriter is closed directly only when wrapping it failed.
                if (bufWriter != null) {
                    bufWriter.close();
                } else if (filerWriter != null) {
                    filerWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Static wrappers over android.util.Log under one shared tag that skip null input. logToFile
 * appends timestamped lines to a file in the public Downloads directory, and formatDateTime
 * supplies the stamp.
 */
package com.tordaren.uitoolkit2;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helper class to write information on the Log.
 */
public class Logger {

    
    private static final String TAG= "LOG";

    public static void logInfo(final String info){
       
        if(info!=null){
           Log.i(TAG,info);
        }

    }

    public static void logWarning(final String info){
        if(info!=null){
            Log.w(TAG,info);
        }
    }

    public static void logError(final String info){
        if(info!=null){
            Log.e(TAG,info);
        }
    }

    public static void logError(final String info,Exception ex){
        // Logs only when both arguments are non-null, so a null exception drops the message as
        // well.
        if(info!=null && ex!=null){
            Log.e(TAG,info,ex);
        }
    }

    public static void logError(Exception ex){
        if(ex!=null){
            Log.e(TAG,"Error",ex);
        }
    }

    public static void logToFile(String txt){
        if (!TextUtils.isEmpty(txt)) {
            try {

                // The path is fixed, and any failure here or below, such as a missing permission,
                // is swallowed by the empty catch so logging never throws to the caller.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/wis_log.txt";
                File file = new File(path);

                if (!file.exists()) {
                    file.createNewFile();
                }

                String date = formatDateTime(Calendar.getInstance().getTime());

                // Append mode adds to the end of the file, and try-with-resources closes the
                // writer even if append throws.
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.append(date+" - "+txt+"\n");
                    writer.flush();
                }

            } catch (Exception ex) {
            }
        }
    }

    public static String formatDateTime(Date dateToConvert) {
        String date = null;
        try {
            // Uses a 24-hour clock in the default time zone; if formatting throws, null is
            // returned, and logToFile then writes "null - " before the text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.format(dateToConvert);

        } catch (Exception ex) {
            logError("DateToUTC",ex);
        }

        return date;
    }
}

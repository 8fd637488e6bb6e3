package uk.co.syrodex.myschoolapp.app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileCacheUtils {
    /**
     * Saves supplied raw data to local cache
     *
     * @param filename unique name of file
     * @param rawData  data to be stored
     */
    public static void saveFileToCache(final String filename, final String rawData, final Context ctx) throws IOException {
        // Encoded with the platform default charset, UTF-8 on Android, which loadFileFromCache
        // also uses to read.
        final byte[] data = rawData.getBytes();
        saveFileToCache(filename, data, ctx);
    }

    /**
     * Saves supplied raw data to local cache
     *
     * @param filename unique name of file
     * @param rawData  data to be stored
     */
    public static void saveFileToCache(final String filename, final byte[] rawData, final Context ctx) throws IOException {
        // Replaces any existing file of that name in the app cache directory. The system may
        // delete cache files when storage runs low.
        final File f = new File(ctx.getCacheDir(), filename);
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(rawData);
        fos.close();
    }

    /**
     * Loads file from local cache
     *
     * @param filename unique name of file
     */
    public static String loadFileFromCache(final String filename, final Context ctx) throws IOException {
        final File f = new File(ctx.getCacheDir(), filename);
        // A missing file gives null, not an exception.
        if (!f.exists()) {
            return null;
        }
        FileInputStream fis = new FileInputStream(f);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        StringBuilder data = new StringBuilder();
        String line;

        // readLine drops line endings and "\n" is appended to each line. So "\r\n" becomes "\n",
        // and a non-empty result always ends with "\n".
        while ((line = reader.readLine()) != null) {
            data.append(line);
            data.append("\n");
        }

        return data.toString();
    }

    /**
     * Clear local cache
     *
     * @param ctx Application Context
     */
    public static void clearCache(Context ctx) {
        final File dir = ctx.getCacheDir();
        final String[] files = dir.list();

        // Deletes only top-level entries. File.delete does not recurse, so a subdirectory with
        // content stays, and failures are ignored.
        for (String _file : files) {
            final File f = new File(dir, _file);
            f.delete();
        }
    }
}

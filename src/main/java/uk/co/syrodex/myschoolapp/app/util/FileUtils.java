package uk.co.syrodex.myschoolapp.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * Deletes the files kept in the app's external documents folder; nothing happens when there is
     * no external storage.
     */
    public static void clearExternalDocumentFolder(Context ctx) {
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}

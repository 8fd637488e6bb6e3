/*
 * Helpers for date parsing and Turkish-locale formatting, the signing-certificate fingerprint,
 * character counts for password rules, a list-choice dialog, and writing bytes to the app's
 * private files directory, either synchronously or on a background task. formatDateTR builds on
 * parseDateTime, and saveFileInternalAsync wraps saveFileInternal; the other methods stand alone.
 * No state is shared, and each date method creates its own SimpleDateFormat per call, since that
 * class is not thread-safe.
 */
package uk.co.syrodex.myschoolapp.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.tordaren.uitoolkit2.Logger;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.syrodex.myschoolapp.app.OnQuerySelectionResult;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent;

public class Utils {

    public String formatLocalizedDate(Date inputDate) {
        // The pattern gives the full weekday, two-digit day and full month name in Turkish.
        Locale locale = new Locale("tr");
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM", locale);

        return sdf.format(inputDate);
    }

    public static Date parseDateTime(String inputDateTimeStr) {
        // Returns null for null or empty input and for text that fails to parse, so callers must
        // check; the fixed UK locale keeps digit parsing independent of the device locale, and the
        // result is read in the device's default time zone.
        if (TextUtils.isEmpty(inputDateTimeStr)) {
            return null;
        }

        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        try {
            return sdfInput.parse(inputDateTimeStr);
        }
        catch (Exception ex) {
            Logger.logError("", ex);
        }

        return null;
    }

    public static String formatDateTR(CalendarEvent calendarEvent) {
        Date startDate = null;
        Date endDate = null;

        Locale locale = new Locale("tr", "TR");
        // MMM gives the abbreviated month, unlike the full month name in formatLocalizedDate.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMM", locale);

        if (!TextUtils.isEmpty(calendarEvent.dateStart)) {
            startDate = parseDateTime(calendarEvent.dateStart);
        }

        if (!TextUtils.isEmpty(calendarEvent.dateEnd)) {
            endDate = parseDateTime(calendarEvent.dateEnd);
        }

        // calendarEvent must be non-null; each date is added only if it parses, so an event with
        // only an end date yields text starting with " - ", and one with neither yields an empty
        // string.
        StringBuilder sb = new StringBuilder();

        if (startDate != null) {
            sb.append(sdf.format(startDate));
        }

        if (endDate != null) {
            sb.append(" - ");
            sb.append(sdf.format(endDate));
        }

        return sb.toString();
    }

    public static String getAppSignKeyHash(Context ctx) {
        String keyHash = null;

        try {
            // Only the first signature is hashed; a package with no signatures, or any exception
            // along the way, leaves keyHash null.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = pInfo.signatures;

            if (signatures.length > 0) {
                byte[] cert = signatures[0].toByteArray();

                InputStream input = new ByteArrayInputStream(cert);
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                X509Certificate c = (X509Certificate) cf.generateCertificate(input);

                // SHA-1 of the DER encoding gives 20 bytes, printed as upper-case hex pairs joined
                // by colons, 59 characters in all.
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(c.getEncoded());
                StringBuffer hexString = new StringBuffer();

                for (int i=0; i<digest.length; i++) {
                    if (hexString.length() > 0) {
                        hexString.append(":");
                    }

                    // Masking with 0xFF stops negative bytes sign-extending, and a single digit
                    // gets a leading zero, so 0x0A prints as "0A" and 0xF3 as "F3".
                    String appendString = Integer.toHexString(0xFF & digest[i]).toUpperCase();
                    if (appendString.length() == 1) {
                        hexString.append("0");
                    }

                    hexString.append(appendString);
                }

                keyHash = hexString.toString();
            }
        }
        catch (Exception ex) {
            Logger.logError("getAppSignKeyHash", ex);
        }

        return keyHash;
    }

    /**
     * Counts per char with Character.isDigit, which also accepts non-ASCII digits; null or empty
     * input gives 0.
     */
    public static int getCountNumbers(String password) {
        if (TextUtils.isEmpty(password)) {
            return 0;
        }

        int result = 0;

        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i)))
                result++;
        }

        return result;
    }

    /**
     * Same per-char counting as getCountNumbers using isUpperCase; getLowerCase mirrors it with
     * isLowerCase.
     */
    public static int getUpperCase(String password) {
        if (TextUtils.isEmpty(password)) {
            return 0;
        }

        int result = 0;

        for (int i = 0; i < password.length(); i++) {
            if (Character.isUpperCase(password.charAt(i)))
                result++;
        }

        return result;
    }

    public static int getLowerCase(String password) {
        if (TextUtils.isEmpty(password)) {
            return 0;
        }

        int result = 0;

        for (int i = 0; i < password.length(); i++) {
            if (Character.isLowerCase(password.charAt(i)))
                result++;
        }

        return result;
    }

    public static void showChoose(Context context, String title, String message, String[] items, final OnQuerySelectionResult listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        // A tap reports the zero-based index into items with true; dismissing the dialog calls
        // nothing.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onQuerySelectionResult(true, which);
                }
            }
        });

        builder.show();
    }

    /**
     * Runs saveFileInternal off the main thread. The listener is invoked through the Completion
     * callbacks, with saveFileInternal's result, or false on error.
     */
    public static void saveFileInternalAsync(final Context ctx, final byte data[], final String fname, final OnResultCallback<Boolean> listener) {

        Tasks.executeInBackground(ctx, new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() throws Exception {
                // saveFileInternal catches its own write errors, so a failed write reaches the
                // listener as false through onSuccess; an exception thrown before its try blocks,
                // such as from a null fileName, goes to onError.
                return saveFileInternal(ctx, data, fname);
            }
        }, new Completion<Boolean>() {
            @Override
            public void onSuccess(Context context, Boolean booleanValue) {
                if (listener != null) {
                    listener.onResult(booleanValue);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Returns false when the write fails, including for null data; fileName is resolved inside the
     * app's private files directory.
     */
    public static boolean saveFileInternal(Context context, byte data[], String fileName) {
        boolean saved = false;

        File file = new File(context.getFilesDir(), fileName);
        try {
            // An existing file is removed first and a failed delete is only logged; opening the
            // FileOutputStream truncates the file anyway.
            if (file.exists())
            {
                file.delete();
            }
        } catch (Exception ex) {
            Logger.logError("saveFileInternal", ex);
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            // saved becomes true only after close succeeds; the finally block closes again, which
            // has no effect on a closed stream and covers the case where write threw.
            fos.close();
            saved = true;
        } catch (Exception e) {
            Logger.logError("saveFileInternal", e);
            saved = false;
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception e) {
                    Logger.logError("saveFileInternal close", e);
                }
        }

        return saved;
    }
}

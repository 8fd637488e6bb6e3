package com.tordaren.uitoolkit2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the toolkit and the app.
 */
public class Utils {

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" date; throws ParseException for any other text.
     */
    public static long DateParse(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" date; 0 when it is neither.
     */
    public static long ParseDateExt(String date) {
        try {
            return DateParse(date);
        } catch (Exception e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
            } catch (Exception e1) {
                return 0;
            }
        }
    }

    /**
     * A message with one button; the listener, when given, gets true once it is pressed.
     */
    public static void showMessageDialog(Context ctx, String message, String title, String okText, final OnQueryResult listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onQueryResult(true);
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static void showMessageDialog(Context ctx, String message, int titleRes, final OnQueryResult listener) {
        showMessageDialog(ctx, message, ctx.getString(titleRes), ctx.getString(android.R.string.ok), listener);
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    public static String getVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Milliseconds as "dd/MM/yy".
     */
    public static String formatDateDDMMYY(long time) {
        return new SimpleDateFormat("dd/MM/yy", Locale.UK).format(new Date(time));
    }
}

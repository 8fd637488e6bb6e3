package com.tordaren.uitoolkit2;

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
}

package uk.co.syrodex.myschoolapp.app.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    /**
     * Pixels of dp density-independent pixels on this device's screen.
     */
    public static int convertDpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}

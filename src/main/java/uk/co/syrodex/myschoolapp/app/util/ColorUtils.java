/*
 * Small colour helpers: one normalises an HTML colour string to a form with a leading '#', and the
 * others tint an ImageView's image and background, or a single Drawable.
 */
package uk.co.syrodex.myschoolapp.app.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

public class ColorUtils {

    /**
     * Expands the short form and adds a missing '#': "#abc" and "abc" both become "#aabbcc", and
     * "aabbcc" becomes "#aabbcc". A '#' string of length 7 or 9 comes back as it is. Any length
     * not handled is returned unchanged, and a null argument throws at length().
     */
    public static final String updateToHtmlColor(final String pHtmlColor) {
        int length = pHtmlColor.length();
        boolean add = pHtmlColor.startsWith("#");
        if (add && (length == 7 || length == 9)) {
            return pHtmlColor;
        } else {
            StringBuilder result = new StringBuilder("#");
            // color with short format # FFF
            if (length == (add ? 4 : 3)) {
                for (int i = 0; i < length; i++) {
                    char i_color = pHtmlColor.charAt(i);
                    if (i_color != '#') {
                        result.append(i_color);
                        result.append(i_color);
                    }
                }
            } else if (length == 6 || length == 8) {
                // color with long format, prefix with #
                result.append(pHtmlColor);
            } else {
                return pHtmlColor;
            }
            return result.toString();
        }
    }

    public static void tint(final ImageView imageView,
                            final boolean tintFg, final int colorFg, final boolean tintBg, final int colorBg) {
        if (tintFg) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // users of the same drawable resource.
            Drawable mutableDrawable = imageView.getDrawable().mutate();
            DrawableCompat.setTint(mutableDrawable, colorFg);
        }
        if (tintBg) {
            Drawable mutableDrawable = imageView.getBackground().mutate();
            DrawableCompat.setTint(mutableDrawable, colorBg);
        }
    }

    public static void tint(final Drawable _drawable, final int _color) {
        Drawable mutableDrawable = _drawable.mutate();
        DrawableCompat.setTint(mutableDrawable, _color);
    }

}

// Stand-in for the Chip view of the MaterialChipView library (com.robertlevonyan.views:chip), which
// Maven Central does not serve: a rounded label with an optional close mark, only the members the
// app calls.
package com.robertlevonyan.views.chip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Chip extends LinearLayout {

    public interface OnCloseClickListener {
        void onCloseClick(View v);
    }

    private final TextView label;
    private final TextView close;
    private final GradientDrawable background = new GradientDrawable();

    public Chip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        setPadding(dp(12), pad / 2, pad, pad / 2);
        background.setCornerRadius(dp(16));
        setBackground(background);
        label = new TextView(context);
        close = new TextView(context);
        close.setText("\u2715");
        close.setPadding(pad, 0, 0, 0);
        close.setVisibility(GONE);
        addView(label);
        addView(close);
    }

    public void setChipBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setChipCloseColor(int color) {
        close.setTextColor(color);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText().toString();
    }

    /**
     * Shows or hides the close mark.
     */
    public void setClosable(boolean closable) {
        close.setVisibility(closable ? VISIBLE : GONE);
    }

    /**
     * Called when the close mark is tapped.
     */
    public void setOnCloseClickListener(OnCloseClickListener listener) {
        close.setOnClickListener(listener == null ? null : v -> listener.onCloseClick(this));
    }

    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}

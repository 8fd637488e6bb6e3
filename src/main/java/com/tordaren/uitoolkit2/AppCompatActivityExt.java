/*
 * Base activity that gives subclasses short helpers for common Android work. The helpers read
 * typed values from the launching Intent's extras, launch activities or services by class with an
 * optional Bundle, and cache custom typefaces loaded from app assets. They also look up views by
 * resource id to set text, visibility, colors, click listeners, and checked or progress state. The
 * id-based view helpers search the current content through findViewById, so they need
 * setContentView to have run; when an id is not found they do nothing or return null, false or -1.
 * Typefaces live in static fields, so every instance in the process shares them.
 */
package com.tordaren.uitoolkit2;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AppCompatActivityExt extends AppCompatActivity {
    /**
     * Styles accepted by getTypeface; each one maps to a single font file under the assets fonts
     * folder.
     */
    public enum FontTypeface {
        Regular,
        Italic,
        Bold,
        BoldItalic,
        RobotoThin,
    };

    private Integer mPrimaryColor;
    private Integer mPrimaryColorAlpha;
    private Integer mSecondaryColor;

    /**
     * getTypeface fills these lazily. Because they are static, one Typeface per style is shared by
     * all activities in the process.
     */
    static private Typeface fontRegular;
    static private Typeface fontItalic;
    static private Typeface fontBold;
    static private Typeface fontBoldItalic;
    static private Typeface fontRobotoThin;

    public AppCompatActivityExt(){
        super();
    }

    public void updateStyle(){
        return;
    }

    /**
     * Returns the launching Intent's extras, or null when there is no Intent or it carries no
     * extras.
     */
    public Bundle getExtras(){
        Intent i = getIntent();
        if(i != null){

            return i.getExtras();
        }

        return null;
    }

    public String getExtrasS(String key){
        Intent i = getIntent();
        if(i != null){
            Bundle b = i.getExtras();
            if(b != null){
                return b.getString(key);
            }
        }

        return null;
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a missing key and a stored 0 look the same.
     * Null comes back only when there is no Intent or it has no extras.
     */
    public Integer getExtrasI(String key){
        Intent i = getIntent();
        if(i != null){
            Bundle b = i.getExtras();
            if(b != null){
                return b.getInt(key);
            }
        }

        return null;
    }

    /**
     * As with getExtrasI, a missing key yields 0 from Bundle.getLong, not null.
     */
    public Long getExtrasL(String key){
        Intent i = getIntent();
        if(i != null){
            Bundle b = i.getExtras();
            if(b != null){
                return b.getLong(key);
            }
        }

        return null;
    }

    /**
     * The cast is unchecked because T is inferred from the caller's assignment. A value of another
     * type therefore fails with ClassCastException at the caller, not here.
     */
    public <T> T getExtrasT(String key){
        Intent intent = getIntent();
        if(intent != null){
            Bundle b = intent.getExtras();
            if(b != null){
                return (T) b.getParcelable(key);
            }
        }

        return null;
    }

    /**
     * Always launches with request code 3000, so a subclass's onActivityResult sees 3000 for
     * activities started through this overload.
     */
    public void startActivity(Class<?> classTarget, Bundle bundle){
        Intent intent = new Intent(this, classTarget);
        if(bundle != null)intent.putExtras(bundle);
        startActivityForResult(intent, 3000);
    }

    /**
     * Builds the same Intent and request code as startActivity(Class, Bundle).
     */
    public void startActivityNoEffect(Class<?> classTarget, Bundle bundle){
        Intent intent = new Intent(this, classTarget);
        if(bundle != null)intent.putExtras(bundle);
        startActivityForResult(intent, 3000);
    }

    public void startActivity(Class<?> classTarget){
        Intent intent = new Intent(this, classTarget);
        startActivityForResult(intent, 3000);
    }

    public void startActivityNoEffect(Class<?> classTarget){
        Intent intent = new Intent(this, classTarget);
        startActivityForResult(intent, 3000);
    }

    /**
     * Unlike the startActivity overloads, the caller picks the request code that onActivityResult
     * will receive.
     */
    public void startActivityForResult(Class<?> classTarget, int requestCode, Bundle bundle){
        Intent intent = new Intent(this, classTarget);
        if(bundle != null)intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Class<?> classTarget, int requestCode){
        Intent intent = new Intent(this, classTarget);
        startActivityForResult(intent, requestCode);
    }

    public void styleFont() {
        ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
    }

    /**
     * Loads the requested style from the given assets on first use and returns the cached instance
     * afterwards. Once a style is cached, the asset argument is ignored for it. For example, the
     * first Bold call reads the bold file into fontBold, and a second Bold call returns that same
     * object.
     */
    public static Typeface getTypeface(FontTypeface tf, AssetManager asset) {
        switch(tf){
            case Regular:{
                if(fontRegular == null)fontRegular=Typeface.createFromAsset(asset, "fonts/MinionPro-Regular.otf");
                return fontRegular;
            }
            case Bold:{
                if(fontBold == null)fontBold=Typeface.createFromAsset(asset, "fonts/MinionPro-Bold.otf");
                return fontBold;
            }
            case Italic:{
                if(fontItalic == null)fontItalic=Typeface.createFromAsset(asset, "fonts/MinionPro-CnIt.otf");
                return fontItalic;
            }
            case BoldItalic:{
                if(fontBoldItalic == null)fontBoldItalic=Typeface.createFromAsset(asset, "fonts/MinionPro-BoldIt.otf");
                return fontBoldItalic;
            }
            case RobotoThin:{
                if(fontRobotoThin == null)fontRobotoThin=Typeface.createFromAsset(asset, "fonts/Roboto-Light.ttf");
                return fontRobotoThin;
            }
        }

        return Typeface.DEFAULT;
    }


    //// -- Helper Set Function -- ////
    public void setVisibility(int resIDGroupLy, boolean visible){
        // GONE removes the view from layout so siblings take its space. setVisibilityInv uses
        // INVISIBLE instead.
        View v =  findViewById(resIDGroupLy);
        if(v != null){
            v.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * INVISIBLE hides the view but keeps its space in the layout, so neighbouring views don't
     * shift.
     */
    public void setVisibilityInv(int resIDGroupLy, boolean visible){
        View v =  findViewById(resIDGroupLy);
        if(v != null){
            v.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
        }
    }
    public void setInvisibility(int resIDGroupLy, boolean visible){
        View v =  findViewById(resIDGroupLy);
        if(v != null){
            v.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /**
     * Accepts null, so callers can pass a findViewById result directly.
     */
    public void setVisibility(View v, boolean visible){
        if(v != null){
            v.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Returns null when the id is not found. The cast throws ClassCastException if the id names a
     * view that is not a TextView.
     */
    public TextView getTextView(int resIDTextView){
        return (TextView) findViewById(resIDTextView);
    }

    public void setTextView(int resIDTextView, String value){
        TextView v = getTextView(resIDTextView);
        if(v != null){
            v.setText(value);
        }
    }
    /**
     * getString throws Resources.NotFoundException for an unknown resource id. An empty string
     * leaves the current text unchanged.
     */
    public void setTextView(int resIDTextView, int res_value){
        String s = getResources().getString(res_value);
        if(!TextUtils.isEmpty(s)) {
            TextView v = getTextView(resIDTextView);
            if(v != null){
                v.setText(s);
            }
        }
    }
    public void setTextViewColor(int resIDTextView, int value){
        TextView v = getTextView(resIDTextView);
        if(v != null){
            v.setTextColor(value);
        }
    }
    public void setTextViewBackgroundColor(int resIDTextView, int value){
        TextView v = getTextView(resIDTextView);
        if(v != null){
            v.setBackgroundColor(value);
        }
    }
    /**
     * A null or empty value hides the view with GONE. This method never makes the view visible
     * again, so a later non-empty value sets text on a view that is still hidden. When the view is
     * missing, setVisibility receives null and does nothing.
     */
    public void setTextViewOrHide(int resIDTextView, String value){
        TextView l = getTextView(resIDTextView);
        if(l != null && !TextUtils.isEmpty(value)){
            l.setText(value);
        } else{
            setVisibility(l, false);
        }
    }
    public TextView setTextViewOnClick(int resIDTextView, View.OnClickListener _OnClickListener){
        TextView v = (TextView) findViewById(resIDTextView);
        if(v != null && _OnClickListener != null) {
            v.setOnClickListener(_OnClickListener);
        }
        return v;
    }
    public EditText getEditText(int resIDEditText){
        return (EditText) findViewById(resIDEditText);
    }

    public Button setButtonOnClick(int resIDButton, View.OnClickListener _OnClickListener){
        Button b = (Button) findViewById(resIDButton);
        if(b != null && _OnClickListener != null){
            b.setOnClickListener(_OnClickListener);
        }
        return b;
    }

    public Button setButtonBackground(int resIDButton, int resBackground){
        Button b = (Button) findViewById(resIDButton);
        if(b != null){
            b.setBackgroundResource(resBackground);
        }
        return b;
    }

    /**
     * Marks the view clickable before attaching the listener. A null listener leaves the view
     * unchanged, but the view is still returned.
     */
    public View setOnClick(int resIDLayout, View.OnClickListener _OnClickListener){
        View l = findViewById(resIDLayout);
        if(l != null && _OnClickListener != null){
            l.setClickable(true);
            l.setOnClickListener(_OnClickListener);
        }
        return l;
    }

    /**
     * The layout is returned even when the listener is null, so this also works as a plain typed
     * lookup.
     */
    public LinearLayout getLinearLayout(int resIDLayout, View.OnClickListener _OnClickListener){
        LinearLayout l = (LinearLayout) findViewById(resIDLayout);
        if(l != null && _OnClickListener != null){
            l.setOnClickListener(_OnClickListener);
        }
        return l;
    }

    public RelativeLayout getRelativeLayout(int resIDLayout, View.OnClickListener _OnClickListener){
        RelativeLayout l = (RelativeLayout) findViewById(resIDLayout);
        if(l != null && _OnClickListener != null){
            l.setOnClickListener(_OnClickListener);
        }
        return l;
    }

    public boolean setRadioButton(int radioButtonResId, boolean value){
        RadioButton rb = (RadioButton)findViewById(radioButtonResId);
        if(rb != null){
            rb.setChecked(value);
            return true;
        }
        return false;
    }

    /**
     * Returns false both when the button is unchecked and when no view has that id.
     */
    public boolean getRadioButton(int radioButtonResId){
        RadioButton rb = (RadioButton)findViewById(radioButtonResId);
        if(rb != null){
            return rb.isChecked();
        }
        return false;
    }

    /**
     * The id is cast to a RadioGroup. getCheckedRadioButtonId gives -1 when nothing is checked,
     * which matches the -1 returned when the group is missing.
     */
    public int getRadioButtonSelected(int radioButtonResId){
        RadioGroup rg = (RadioGroup)findViewById(radioButtonResId);
        if(rg != null){
            return rg.getCheckedRadioButtonId();
        }
        return -1;
    }

    /**
     * Max is set before progress because SeekBar clamps progress to the current max. With an old
     * max of 100, setting progress 150 first would leave 100. The listener is attached last, so it
     * is not told about this initial progress.
     */
    public boolean setSeekBar(int resID, int max, int progress, SeekBar.OnSeekBarChangeListener listener){
        SeekBar sb = (SeekBar)findViewById(resID);
        if(sb != null){
            sb.setMax(max);
            sb.setProgress(progress);
            if(listener != null)sb.setOnSeekBarChangeListener(listener);
            return true;
        }
        return false;
    }

    public boolean getCheckBox(int resID){
        CheckBox cb = (CheckBox)findViewById(resID);
        if(cb!=null){
            return cb.isChecked();
        }
        return false;
    }

    public boolean setCheckBox(int resID, boolean value){
        CheckBox cb = (CheckBox)findViewById(resID);
        if(cb!=null){
            cb.setChecked(value);
            return true;
        }
        return false;
    }

    /**
     * The return value tells whether the view was found, letting callers detect a missing id.
     */
    public boolean setEnabled(int resID, boolean value){
        View view = findViewById(resID);
        if(view!=null){
            view.setEnabled(value);
            return true;
        }
        return false;
    }

    /**
     * Starts a service by class, adding the bundle's extras only when the bundle is non-null.
     */
    public void startService(Class<?> classTarget, Bundle bundle) {
        Intent intent = new Intent(this, classTarget);
        if(bundle != null)intent.putExtras(bundle);
        startService(intent);
    }

    public void setBgColor(int ResId, int value){
        View l = findViewById(ResId);
        if(l != null){
            l.setBackgroundColor(value);
        }
    }
}

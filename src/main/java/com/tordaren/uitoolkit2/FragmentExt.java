/*
 * A base Fragment that reports its lifecycle to the hosting activity and wraps common view, launch
 * and broadcast chores. When the activity implements OnShowFragment, onAttach keeps it, onResume
 * passes it fragment_id and mParameters, and onPause passes fragment_id; onDetach drops it. The
 * container assigns fragment_id through setFragmentId before committing the fragment. The view
 * helpers look up ids inside mContent and skip any id that finds no view. Launch helpers build
 * explicit intents from the activity, and the private receiver hands broadcast extras to the
 * overridable onReceiveBroadcast.
 */
package com.tordaren.uitoolkit2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class FragmentExt  extends Fragment {
    private static final String TAG = FragmentExt.class.getName();
    /**
     * Reported with fragment_id on each resume; set only through setParameters or direct field
     * access.
     */
    public Bundle mParameters;
    /**
     * The hosting activity when it implements OnShowFragment, otherwise null; it can be non-null
     * only between onAttach and onDetach.
     */
    public OnShowFragment mShowFragment;
    /**
     * Root view searched by every id-based helper; setContent must run before any of them, because
     * they call findViewById on it without a null check.
     */
    private View mContent;
    /**
     * Becomes true once registerReceiver(String) has run and decides whether unRegisterReceiver
     * does anything.
     */
    private boolean registerReceiver;
    /**
     * Id under which the container created this fragment; stays 0 until setFragmentId is called.
     */
    public int fragment_id;
    public void setParameters(Bundle params) {
        mParameters = params;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads getActivity() rather than the context argument, and casts only when the activity
        // implements OnShowFragment, so other hosts get no callbacks.
        FragmentActivity act = this.getActivity();
        if (act != null && act instanceof OnShowFragment) {
            this.mShowFragment = (OnShowFragment) act;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps later pause and resume callbacks from reaching an activity
        // this fragment has left.
        this.mShowFragment = null;
    }

    /**
     * Reports fragment_id and mParameters on every resume, including when the fragment becomes
     * visible again after a pop.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.mShowFragment != null) {
            this.mShowFragment.onRestoreFragment(this.fragment_id, this.mParameters);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause reports only the id, not mParameters.
        if (this.mShowFragment != null) {
            this.mShowFragment.onPauseFragment(this.fragment_id);
        }
    }

    public void setFragmentId(int fragmentId){
        fragment_id = fragmentId;
    }

    public int getFragmentId(){
        return fragment_id;
    }

    public void setContent(View content){
        this.mContent = content;
    }

    public View getContent(){
        return this.mContent;
    }

    /**
     * GONE removes the view from layout, while the setVisibilityINV variants use INVISIBLE, which
     * keeps its space; ids with no view are ignored.
     */
    public void setVisibility(int resourceId, boolean show){
        View view = mContent.findViewById(resourceId);
        if(view!=null){
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setVisibilityINV(int resourceId, boolean show){
        View view = mContent.findViewById(resourceId);
        if(view!=null){
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setVisibility(View view, boolean show){
        if(view!=null){
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void  setVisibilityINV(View view, boolean show){
        if(view!=null){
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns null when no view has that id; the cast throws ClassCastException if the view found
     * is not a TextView.
     */
    public TextView getTextView(int resourceId){
        return (TextView) mContent.findViewById(resourceId);
    }

    public void setTextView(int resourceId, String text){
        TextView textView = getTextView(resourceId);
        if(textView!=null){
            textView.setText(text);
        }
    }

    public void setTextView(int resourceId, int resTextID){
        // getString resolves through the fragment's resources, so the fragment must be attached.
        String text = getString(resTextID);
        setTextView(resourceId,text);
    }

    public void  setTextViewHtml(int resourceId, String htmlText){
        TextView textView = getTextView(resourceId);
        if(textView!=null){
            // Html.fromHtml turns the markup into styled spans, and the SPANNABLE buffer type lets
            // those spans be changed later.
            textView.setText(Html.fromHtml(htmlText), TextView.BufferType.SPANNABLE);
        }
    }

    public void setTextViewOrHide(int resourceId, String text){
        TextView textView = getTextView(resourceId);
        // A missing view or null or empty text takes the else branch, which hides with GONE;
        // setting non-empty text later does not make a hidden view visible again.
        if(textView!=null && !TextUtils.isEmpty(text)){
            textView.setText(text);
        }else{
            setVisibility(textView,false);
        }
    }

    public TextView setTextViewOnClick(int resourceId,Activity listener){
        // The activity must implement View.OnClickListener or this cast throws; a null activity
        // casts to null and leads to a null return.
        View.OnClickListener lis = (View.OnClickListener)listener;
        TextView textView = (TextView) mContent.findViewById(resourceId);

        if(textView !=null && lis!=null){
            textView.setOnClickListener(lis);
        }else{
            // Returning null tells the caller no listener was attached, even when the view exists.
            textView = null;
        }
        return textView;
    }

    public EditText getEditText(int resourceId){
        return (EditText) mContent.findViewById(resourceId);
    }

    public String getEditString(int resourceId){
        // Null marks a missing view, while an empty field gives "".
        String value = null;
        EditText edit = (EditText) mContent.findViewById(resourceId);
        if(edit!=null){
            value = edit.getText().toString();
        }
        return value;
    }

    public void setEditText(int resourceId,String text){
        EditText edit = (EditText) mContent.findViewById(resourceId);
        if(edit!=null){
            edit.setText(text);
        }
    }

    public void setEditHint(int resourceId,String text){
        EditText edit = (EditText) mContent.findViewById(resourceId);
        if(edit!=null){
            edit.setHint(text);
        }
    }

    public void setEditTextError(int resourceId,String errorStr){
        EditText edit = (EditText) mContent.findViewById(resourceId);
        if(edit!=null){
            edit.setError(errorStr);
        }
    }

    public void setEditTextError(int resourceId,int errorStrId){
        // Resolves the string through getActivity(), so the fragment must be attached.
        String errorStr = this.getActivity().getResources().getString(errorStrId);
        EditText edit = (EditText) mContent.findViewById(resourceId);
        if(edit!=null){
            edit.setError(errorStr);
        }
    }

    public Button setButtonOnClick(int resourceId,  View.OnClickListener listener){
        Button btn = (Button) mContent.findViewById(resourceId);
        // A null listener leaves any existing listener in place rather than clearing it.
        if(btn!=null && listener!=null){
            btn.setOnClickListener(listener);
        }
        return btn;
    }

    public View setOnClick(int resourceId,  View.OnClickListener listener){
        View v = mContent.findViewById(resourceId);
        if(v!=null && listener!=null){
            // Marks the view clickable before attaching the listener; the view is returned even
            // when no listener was set, and null only when the id is missing.
            v.setClickable(true);
            v.setOnClickListener(listener);
        }
        return v;
    }

    public Button setButtonText(int resourceId,  String title){
        Button btn = (Button) mContent.findViewById(resourceId);
        if(btn!=null){
            btn.setText(title);
        }
        return btn;
    }

    public Button setButtonText(int resourceId, int resourceTextId){
        String title = getString(resourceTextId);
        return setButtonText(resourceId, title);
    }

    /**
     * A tag on the button lets one shared listener tell buttons apart with getTag.
     */
    public Button setButtonText(int resourceId,  String title, Object tag){
        Button btn = (Button) mContent.findViewById(resourceId);
        if(btn!=null){
            btn.setText(title);
            btn.setTag(tag);
        }
        return btn;
    }

    public Button setButtonText(int resourceId, int resourceTextId, Object tag){
        String title = getString(resourceTextId);
        return setButtonText(resourceId,title,tag);
    }

    public ImageView setImageSrcRes(int resourceId, int imgResource){

        ImageView imageView = (ImageView)mContent.findViewById(resourceId);

        if(imageView!=null){
            imageView.setImageResource(imgResource);
        }

        return imageView;
    }

    public void setTag(int resourceId,  Object tag){
        View view = mContent.findViewById(resourceId);
        if(view!=null){
            view.setTag(tag);
        }
    }

    /**
     * Returns null both when the view is missing and when it carries no tag.
     */
    public Object getTag(int resourceId){
        Object tag = null;
        View view = mContent.findViewById(resourceId);
        if(view!=null){
            tag =  view.getTag();
        }
        return tag;
    }

    public LinearLayout  getLinearLayout(int resourceId, View.OnClickListener listener){
        LinearLayout layout =(LinearLayout) mContent.findViewById(resourceId);
        if(layout!=null && listener!=null){
            layout.setOnClickListener(listener);
        }
        return layout;
    }

    public RelativeLayout getRelativeLayout(int resourceId, View.OnClickListener listener){
        RelativeLayout layout =(RelativeLayout) mContent.findViewById(resourceId);
        if(layout!=null && listener!=null){
            layout.setOnClickListener(listener);
        }
        return layout;
    }

    /**
     * Extras are copied into the explicit intent only when data is non-null.
     */
    public void startActivity(Class<?> actClass,Bundle data){
        Intent act= new Intent(this.getActivity(), actClass);
        if(data!=null){
            act.putExtras(data);
        }

        startActivity(act);
    }

    public void startActivity(Class<?> actClass){
        Intent act= new Intent(this.getActivity(), actClass);
        startActivity(act);
    }

    /**
     * The result comes back to this fragment's onActivityResult with the given request code.
     */
    public void startActivityForResult(Class<?> actClass,int code,Bundle data){
        Intent act= new Intent(this.getActivity(), actClass);
        if(data!=null){
            act.putExtras(data);
        }
        startActivityForResult(act,code);
    }

    public void startActivityForResult(Class<?> actClass,int code){
        Intent act= new Intent(this.getActivity(), actClass);
        startActivityForResult(act,code);
    }

    public void startService(Class<?> srvClass,Bundle data){

        Intent srv= new Intent(this.getActivity(), srvClass);
        if(data!=null){
            srv.putExtras(data);
        }
        // Started through the activity, so the fragment must be attached when this runs.
        this.getActivity().startService(srv);

    }

    /**
     * Empty hook that subclasses override to handle extras of a received broadcast; data is null
     * when the intent carries no extras.
     */
    public void onReceiveBroadcast(Bundle data){
    }

    /**
     * Forwards each broadcast's extras to onReceiveBroadcast on the thread the receiver runs on.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            onReceiveBroadcast(extras);
        }
    };

    /**
     * Listens for one action string; the flag is set before registering so that unRegisterReceiver
     * knows to act.
     */
    private void registerReceiver(String event){
        registerReceiver = true;

        IntentFilter intentFilter = new IntentFilter(event);
        this.getActivity().registerReceiver(receiver,intentFilter);
    }

    private void unRegisterReceiver(){
        // Without a prior registerReceiver the flag is false and nothing happens.
        if(registerReceiver){
            this.getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * A missing checkbox reads as false, the same as an unchecked one.
     */
    public boolean getCheckBox(int resourceId){
        boolean checked = false;
        CheckBox checkBox =(CheckBox)mContent.findViewById(resourceId);
        if(checkBox!=null){
            checked = checkBox.isChecked();
        }
        return checked;
    }

    /**
     * Reads the checked state, which setRadioButton sets.
     */
    public boolean getRadioButton(int resourceId){
        boolean selected = false;
        RadioButton radio =(RadioButton)mContent.findViewById(resourceId);
        if(radio!=null){
            selected = radio.isChecked();
        }
        return selected;
    }

    /**
     * Returns whether the checkbox was found, not its new state.
     */
    public boolean setCheckBox(int resourceId,boolean checked){
        boolean isDone = false;
        CheckBox checkBox =(CheckBox)mContent.findViewById(resourceId);
        if(checkBox!=null){
            checkBox.setChecked(checked);
            isDone=true;
        }
        return isDone;
    }

    public boolean setRadioButton(int resourceId,boolean checked){
        boolean isDone = false;
        RadioButton radioBtn =(RadioButton)mContent.findViewById(resourceId);
        if(radioBtn!=null){
            radioBtn.setChecked(checked);
            isDone=true;
        }
        return isDone;
    }

    /**
     * Passing a null listener removes any listener already set.
     */
    public boolean setOnCheckBoxChangeListener(int resId, CompoundButton.OnCheckedChangeListener listener){
        boolean isDone = false;
        CheckBox checkBox =(CheckBox)mContent.findViewById(resId);
        if(checkBox!=null){
            checkBox.setOnCheckedChangeListener(listener);
            isDone=true;
        }
        return isDone;
    }

    /**
     * Takes a packed ARGB color value, not a color resource id.
     */
    public void setBackground(int resourceId,int color){
        View view = mContent.findViewById(resourceId);
        if(view!=null){
            view.setBackgroundColor(color);
        }
    }
}

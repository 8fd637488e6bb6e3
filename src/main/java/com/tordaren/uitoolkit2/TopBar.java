/*
 * Forwards clicks from registered buttons under a root view to an OnBarSelectPage listener,
 * passing the clicked view's id. Buttons must be added with AddButton, which makes this object
 * their click handler.
 */
package com.tordaren.uitoolkit2;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TopBar implements View.OnClickListener{
    public OnBarSelectPage mListener;
    public View mRootView;
    public int mBottomBar_root;
    public List<Integer> mBtns = new ArrayList<>();
    public Context mContext;

    public TopBar(Context context, View rootView){
        this.mContext = context;
        this.mRootView = rootView;
    }

    public void setListener(OnBarSelectPage listener){
        this.mListener = listener;
    }

    public void AddButton(int resourceId_btn){
        mBtns.add(resourceId_btn);
        // The id must exist under mRootView, or findViewById returns null and setOnClickListener
        // throws.
        View btn = mRootView.findViewById(resourceId_btn);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Calls the listener once per matching entry, so an id added twice fires twice per click.
        for(int i = 0; i < mBtns.size(); i++){
            if(mBtns.get(i)== view.getId()){
                if(this.mListener!=null){
                    this.mListener.onBarSelectPage(view.getId());
                }
            }
        }
    }

    public void setVisibility(int visibility){
        mRootView.setVisibility(visibility);
    }
}

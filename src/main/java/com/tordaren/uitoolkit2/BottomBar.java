/*
 * Drives a tab bar in which each button has an "off" view and an "on" view, only one of which is
 * shown at a time. AddButton records three ids in parallel lists that share one index, sets the
 * initial state, and makes this object the button's click listener. A click shows the clicked
 * button's on view, shows every other button's off view, and reports the clicked id to the
 * listener. All ids are looked up in the root view passed to the constructor.
 */
package com.tordaren.uitoolkit2;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BottomBar implements View.OnClickListener {
    public View mRootView;
    public Context mContext;
    public List<Integer> mBtns = new ArrayList<>();
    public List<Integer> mBtnsOn = new ArrayList<>();
    public List<Integer> mBtnsOff = new ArrayList<>();
    public int mBottomBar_root;
    public OnBarSelectPage mListener;

    public BottomBar(Context context, View root){
        mContext = context;
        mRootView = root;
    }

    public void setListener(OnBarSelectPage lis){
        mListener = lis;
    }

    /**
     * All three ids must exist under the root view. A missing one makes findViewById return null,
     * and the next call throws NullPointerException.
     */
    public void AddButton(int resBtn_id, int resBtnOff_id, int resBtnOn_id, boolean State){
        mBtns.add(resBtn_id);
        mBtnsOn.add(resBtnOn_id);
        mBtnsOff.add(resBtnOff_id);

        View v = mRootView.findViewById(resBtn_id);
        v.setOnClickListener(this);

        if(State){
            View btnOff = mRootView.findViewById(resBtnOff_id);
            btnOff.setVisibility(View.GONE);

            View btnOn = mRootView.findViewById(resBtnOn_id);
            btnOn.setVisibility(View.VISIBLE);
        } else{
            View btnOff = mRootView.findViewById(resBtnOff_id);
            btnOff.setVisibility(View.VISIBLE);

            View btnOn = mRootView.findViewById(resBtnOn_id);
            btnOn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        for(int i = 0; i < mBtns.size(); i++){
            // The Integer is unboxed, so this compares values. If the same button id was added
            // twice, each match fires the listener.
            if(mBtns.get(i) == view.getId()){
                updateStatus(i, true);
                if(mListener != null){
                    mListener.onBarSelectPage(view.getId());
                }
            }else{
                updateStatus(i, false);
            }
        }
    }

    public void updateStatus(int idx, boolean vis){
        updateStatus(idx, vis, false);
    }
    /**
     * With resetAll, every button is first set to off, and a negative idx then skips the rest. So
     * updateStatus(-1, false, true) leaves every off view showing. An idx at or beyond the list
     * size throws IndexOutOfBoundsException.
     */
    public void updateStatus(int idx, boolean vis, boolean resetAll){
        if(resetAll){
            for(int i = 0, n = mBtns.size(); i < n; i++){
                View resOff = mRootView.findViewById(mBtnsOff.get(i));
                resOff.setVisibility(View.VISIBLE);
                View resOn = mRootView.findViewById(mBtnsOn.get(i));
                resOn.setVisibility(View.GONE);
            }
        }

        if(idx >= 0){
            int resOff = mBtnsOff.get(idx);
            int resOn = mBtnsOn.get(idx);
            View v;
            if(vis){
                v = mRootView.findViewById(resOff);
                v.setVisibility(View.GONE);
                v = mRootView.findViewById(resOn);
                v.setVisibility(View.VISIBLE);
            }else{
                v = mRootView.findViewById(resOff);
                v.setVisibility(View.VISIBLE);
                v = mRootView.findViewById(resOn);
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a View visibility constant and applies it to the whole bar through the root view.
     */
    public void setVisibility(int vis){
        mRootView.setVisibility(vis);
    }
}

/*
 * Collects view and name pairs in order; goTo adds each as a shared element of its transaction.
 */
package com.tordaren.uitoolkit2;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShareElements {
    public List<ShareElement> mList = new ArrayList<>();

    public void addElement(View view, String name){
        mList.add(new ShareElement(view,name));
    }
}

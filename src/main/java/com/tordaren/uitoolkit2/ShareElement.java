/*
 * Holds one view and the name goTo passes to addSharedElement.
 */
package com.tordaren.uitoolkit2;

import android.view.View;

public class ShareElement {
    public View mView;
    public String mName;

    public ShareElement(View view,String name){
        mView =view;
        mName = name;
    }
}

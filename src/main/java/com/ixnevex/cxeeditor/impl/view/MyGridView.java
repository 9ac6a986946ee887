/*
 * A GridView subclass that adds no behavior: each of its three constructors only passes its
 * arguments to the matching GridView constructor.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}

package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
class CXEToastutils {

    /**
     * Shows the text as a short toast.
     */
    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Builds a dialog at the bottom of the screen: one text row for each item added with appendItem,
 * then a cancel row, with every tap sent to one callback. Items must be appended before the dialog
 * is created, because onCreateDialog reads the list once to make the rows.
 */
package com.ixnevex.cxeeditor.impl.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of rows at the bottom of the screen, with a cancel row under them. The callback hears the
 * index of the tapped row, or the cancel.
 */
public class CXEBottomMenu extends DialogFragment {

    public interface CXEBottomMenuCallback {
        void itemOnClick(int index);

        void cancel();
    }

    /**
     * The order of this list gives the index the callback receives.
     */
    private final List<CXEBottomMenuItem> items = new ArrayList<>();
    private CXEBottomMenuCallback callback;

    /**
     * Returns the item so the caller can set its colour before the menu is shown.
     */
    public CXEBottomMenuItem appendItem(String text) {
        CXEBottomMenuItem item = new CXEBottomMenuItem(text);
        items.add(item);
        return item;
    }

    public void setCallback(CXEBottomMenuCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Runs one step past the last item. With two items, i = 0 and 1 make item rows and i = 2
        // makes the cancel row; with no items only the cancel row appears.
        for (int i = 0; i <= items.size(); i++) {
            final int index = i;
            TextView row = new TextView(getActivity());
            row.setGravity(Gravity.CENTER);
            row.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
            if (i < items.size()) {
                row.setText(items.get(i).getText());
                row.setTextColor(items.get(i).getTextColor());
            } else {
                row.setText(R.string.cancel);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the cancel row closes the dialog here; after an item tap the callback
                    // decides.
                    if (index == items.size()) {
                        dismiss();
                    }
                    // With no callback set, item taps do nothing and cancel only dismisses.
                    if (callback != null) {
                        if (index < items.size()) {
                            callback.itemOnClick(index);
                        } else {
                            callback.cancel();
                        }
                    }
                }
            });
            layout.addView(row);
        }
        dialog.setContentView(layout);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
}

/*
 * Bottom menu fragment. The items and the callback are handed in before the menu is shown.
 * onCreateDialog inflates one row per item ahead of the layout's cancel row, and a row click
 * reports its index. showPosition only changes the items' selected flags, and rows take the check
 * mark when the dialog is built, so showPosition must be called before the dialog is created for
 * the mark to appear.
 */
package live.sobey.com.live.ui.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import live.sobey.com.live.R;

/**
 * A menu of rows at the bottom of the screen with a cancel row under them. The chosen row is
 * marked; the callback hears the tapped position or the cancel.
 */
public class CXEBottomMenu extends DialogFragment {

    public interface CXEBottomMenuCallback {
        void cancel();

        void click(int position);
    }

    /**
     * setItems stores the caller's list itself, not a copy, so the caller and this menu share the
     * items and their selected flags.
     */
    private List<MicTypeItem> items = new ArrayList<>();
    private CXEBottomMenuCallback callback;

    public void setItems(List<MicTypeItem> items) {
        this.items = items;
    }

    public void setCallback(CXEBottomMenuCallback callback) {
        this.callback = callback;
    }

    /** Marks the row at position as the chosen one. */
    public void showPosition(int position) {
        // When position is in range, exactly one item ends up selected. A position outside
        // 0..size-1 clears every mark.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.live_bottom_menu, null);
        for (int i = 0; i < items.size(); i++) {
            MicTypeItem item = items.get(i);
            // Inflated with the menu layout as parent but not attached to it, so the row keeps its
            // layout parameters until addView places it.
            TextView row = (TextView) inflater.inflate(R.layout.live_bottom_menu_item, layout, false);
            row.setText(item.getName());
            row.setTextColor(item.getTextColor());
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0,
                    item.isSelected() ? R.drawable.live_menu_check : 0, 0);
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap does not dismiss the menu; the callback decides what happens. The
                    // cancel row, by contrast, dismisses the menu itself.
                    if (callback != null) {
                        callback.click(position);
                    }
                }
            });
            // Inserted at index i, so the rows stay in list order ahead of the cancel row that
            // already sits in the layout.
            layout.addView(row, i);
        }
        layout.findViewById(R.id.live_bottom_menu_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });
        dialog.setContentView(layout);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.cancel();
        }
    }
}

/*
 * Shows a full-width popup with a date picker, a 24-hour time picker and an OK button.
 * showAtLocation presets both pickers from a date before showing them. OK builds a Date from their
 * fields, passes it to the listener and closes the popup.
 */
package com.ixnevex.cxeeditor.impl.view.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.ixnevex.cxeditor.cxeditor.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Pop-up date and time picker: shown preset to a date, its OK button hands the chosen date and
 * time to the listener and closes it.
 */
public class TimePopupWindow extends PopupWindow {

    /**
     * Which fields are offered; ALL is date and time.
     */
    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnTimeSelectListener timeSelectListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // With a background drawable set, a touch outside closes the popup without calling the
        // listener.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        Button ok = new Button(context);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months count from 0, as DatePicker's do, so the month passes
                    // through unchanged; the seconds are set to 0.
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                    // Clearing the milliseconds gives whole minutes: a preset of 10:30:45 comes
                    // back as 10:30:00.
                    calendar.set(Calendar.MILLISECOND, 0);
                    timeSelectListener.onTimeSelect(calendar.getTime());
                }
                // The popup closes even when no listener is set.
                dismiss();
            }
        });
        root.addView(datePicker);
        root.addView(timePicker);
        root.addView(ok);
        setContentView(root);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    /**
     * The inherited showAtLocation shows the pickers as they were last left, without presetting
     * them.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date presets the pickers to the current time.
        if (date != null) {
            calendar.setTime(date);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        super.showAtLocation(parent, gravity, x, y);
    }
}

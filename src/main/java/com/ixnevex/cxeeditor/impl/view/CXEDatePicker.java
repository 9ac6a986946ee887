/*
 * An Activity that shows a date picker and a time picker from the view_date_picker layout. The
 * date picker starts at today's date. onCreate runs three steps in a fixed order: read the current
 * date from Calendar, look up the two pickers, then initialise them. The change listeners are
 * attached but take no action.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ixnevex.cxeditor.cxeditor.R;

import java.util.Calendar;

/**
 * 时间日期选择控件，
 */

public class CXEDatePicker extends Activity {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_date_picker);
        initeValue();
        initeView();
        setView();
    }

    /**
     * Calendar.MONTH is zero-based (January is 0), and DatePicker.init expects the same
     * convention, so the value is passed on unchanged.
     */
    private void initeValue() {
        Calendar mycal = Calendar.getInstance();
        mYear = mycal.get(Calendar.YEAR);
        mMonth = mycal.get(Calendar.MONTH);
        mDay = mycal.get(Calendar.DAY_OF_MONTH);
    }

    private void initeView() {
        datePicker = (DatePicker) findViewById(R.id.datepicker_date);
        timePicker = (TimePicker) findViewById(R.id.datepicker_time);
    }

    /**
     * This step relies on initeValue and initeView having run first. It uses the stored year,
     * month and day, and dereferences both picker fields.
     */
    private void setView() {
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int y, int m, int d) {
            }
        });

        timePicker.setEnabled(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i2) {

            }
        });
    }
}

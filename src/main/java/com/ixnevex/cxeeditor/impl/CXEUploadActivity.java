/*
 * Upload form screen for a finished video. onCreate reads the file path and project name from the
 * launching intent, fills the date field with the current time and pre-fills the title with the
 * project name. A shared click listener handles cancel, a date picker popup and upload. Upload
 * turns the six form fields into a single-quoted JSON-like string and passes it, with the path and
 * this context, to the callback registered in CXEAppSetTools. The activity then closes.
 */
package com.ixnevex.cxeeditor.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.impl.view.datepicker.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CXEUploadActivity extends Activity {

    private String path;
    private EditText etTitle, etAddress, etPerson, etEvent, etNotes;
    private TextView tvDate, tvCancel, tvUpload;

    private Context context;
    private String projectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // getStringExtra returns null when the extra is absent, so path may be null when it
        // reaches the callback.
        path = getIntent().getStringExtra("path");
        projectName = getIntent().getStringExtra("projectName");
        setContentView(R.layout.activity_upload);
        // Touches outside the window do not close the form.
        setFinishOnTouchOutside(false);
        initeView();
        setListener();

    }

    /**
     * The override does not call super, so the Back key is ignored and the screen closes only
     * through Cancel or Upload.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    private void initeView() {
        etAddress = (EditText) findViewById(R.id.act_upload_et_place);
        etEvent = (EditText) findViewById(R.id.act_upload_et_event);
        etNotes = (EditText) findViewById(R.id.act_upload_et_notes);
        etPerson = (EditText) findViewById(R.id.act_upload_et_character);
        etTitle = (EditText) findViewById(R.id.act_upload_et_title);

        tvDate = (TextView) findViewById(R.id.act_upload_tv_date);

        tvCancel = (TextView) findViewById(R.id.act_upload_tv_cancel);
        tvUpload = (TextView) findViewById(R.id.act_upload_tv_upload);
        // The date field starts at the current time in the getTime format and changes only through
        // the picker.
        tvDate.setText(getTime(new Date()));
        // The title is pre-filled only when a project name was passed in, and otherwise stays
        // empty.
        if (projectName != null) {
            etTitle.setText(projectName);
        }
    }

    private void setListener() {
        tvCancel.setOnClickListener(click);
        tvUpload.setOnClickListener(click);
        tvDate.setOnClickListener(click);
    }

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.act_upload_tv_cancel) {
                finish();
            } else if (v.getId() == R.id.act_upload_tv_upload) {
                uploadVideo();
                CXEUploadActivity.this.finish();
            } else if (v.getId() == R.id.act_upload_tv_date) {
                // The soft keyboard is hidden using the title field's window token, so it does not
                // cover the picker at the bottom.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
                TimePopupWindow pwTime = new TimePopupWindow(context, TimePopupWindow.Type.ALL);
                pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        tvDate.setText(getTime(date));
                    }
                });
                // The picker opens on the current time rather than on the date already shown in
                // tvDate.
                pwTime.showAtLocation(tvDate, Gravity.BOTTOM, 0, 0, new Date());
            }
        }
    };

    private void uploadVideo() {
        // When no upload callback is registered, the upload is skipped with no message.
        if (CXEAppSetTools.getInstance().getUploadVideoCallBack() != null) {
            CXEAppSetTools.getInstance().getUploadVideoCallBack().uploadVideo(path, getJson(), context);
        }
    }

    // 转义反斜杠和单引号，避免输入内容破坏JSON结构
    private static String escape(String value) {
        // Backslashes must be doubled before quotes get escaped. For input a'b this gives a\'b.
        // Done the other way round, the backslash added for the quote would be doubled into a\\'b
        // and the quote would end the value.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private String getJson() {
        // Every value is escaped and wrapped in single quotes under a fixed key. An empty field
        // becomes '', so all six keys are always present.
        StringBuilder sb = new StringBuilder("{");
        sb.append("'title':");
        sb.append("'");
        sb.append(escape(etTitle.getText().toString()));
        sb.append("'");

        sb.append(",");
        sb.append("'date':");
        sb.append("'");
        sb.append(escape(tvDate.getText().toString()));
        sb.append("'");

        sb.append(",");
        sb.append("'place':");
        sb.append("'");
        sb.append(escape(etAddress.getText().toString()));
        sb.append("'");

        sb.append(",");
        sb.append("'character':");
        sb.append("'");
        sb.append(escape(etPerson.getText().toString()));
        sb.append("'");

        sb.append(",");
        sb.append("'event':");
        sb.append("'");
        sb.append(escape(etEvent.getText().toString()));
        sb.append("'");

        sb.append(",");
        sb.append("'notes':");
        sb.append("'");
        sb.append(escape(etNotes.getText().toString()));
        sb.append("'");

        sb.append("}");
        return sb.toString();
    }

    public static String getTime(Date date) {//可根据需要自行截取数据显示
        // A new formatter is created per call and uses the default locale and time zone, giving
        // text such as year-month-day followed by a 24-hour time with seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

}

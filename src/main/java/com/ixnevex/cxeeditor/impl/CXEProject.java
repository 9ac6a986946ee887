/*
 * Shows the user's editing projects in a RecyclerView and is the entry point to the other screens.
 * onCreate runs a fixed setup sequence: initialise state and the presenter, inflate the layout,
 * bind views, style them and ask for the project list, attach listeners, request permissions,
 * register two broadcast receivers, then read the screen size after a delay. Adapter callbacks go
 * through the presenter, which reports back through the CXEProjectView methods that edit the
 * shared list field and refresh the adapter. The two receivers also edit that list when a project
 * elsewhere is updated or inserted. A settings dialog validates an authorization code, stores it
 * in shared preferences and turns the watermark off when the code passes.
 */
package com.ixnevex.cxeeditor.impl;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppManager;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.data.CXEWatermarkModel;
import com.ixnevex.cxeeditor.impl.utils.CXELogTools;
import com.ixnevex.cxeeditor.impl.utils.CXESharedPreferencesUtils;
import com.ixnevex.cxeeditor.impl.view.CXEActivityTitleView;
import com.ixnevex.cxeutility.source.CXEPath;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import live.sobey.com.live.ui.activity.RecordingActivity;

/**
 * 项目
 */

public class CXEProject extends CXEBaseActivity implements CXEProjectListener,
        CXEProjectView {

    /**
     * Backs the adapter and is indexed by adapter positions in the callbacks below. replaceList
     * swaps it wholesale, and the receivers reorder or prepend to it.
     */
    private List<CXEProjectModel> list;
    private CXEActivityTitleView mvTitle;
    private RecyclerView rcvContent;
    private CXEProjectAdapter adapter;
    private Button btnAdd;

    /**
     * Presenter that loads, adds, changes and deletes projects. It is built in initeVales with
     * this activity as its view.
     */
    private CXEProjectPresenter present;
    /**
     * Created in initeVales on the calling thread. Its handleMessage only delegates to super, so
     * here it serves to post the delayed screen-size read.
     */
    private Handler handler;
    private Context context;
    /**
     * Taken from the launching intent's "isMyself" extra. When true, the title's back icon is
     * hidden and back needs two presses to leave the app.
     */
    private boolean isMyself;
    private LinearLayout lin;
    private RelativeLayout reNoData;
    private LinearLayout linBottomEdit, linBottomLive, linBottomControl, linBottomCamer;
    private ImageView ivSet;
    private Button btnAddStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initeVales must run before findView and setView because it creates the context, handler
        // and presenter that they use. findView must precede setView and setListener, which
        // dereference the bound views. The receivers registered here are unregistered in
        // onDestroy.
        super.onCreate(savedInstanceState);
        initeVales();
        setContentView(R.layout.activity_project);
        findView();
        setView();
        setListener();
        checkPermission();
        registBroadcastReceiver();
        getScreemWidth();
    }

    private void getScreemWidth() {
        // Writes width and height into the shared CXEAppConstants fields 300 ms later, not at
        // once. Any code that reads them before then sees whatever they held earlier.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CXEAppConstants.screenWidth = CXEScreenUtils.getScreenWidth(context);
                CXEAppConstants.screenHeight = CXEScreenUtils.getScreenHeight(context);
            }
        }, 300);
    }

    private void showChangeProjectDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final CustomDialog dialog = new CustomDialog(context, R.style.upload_dialog);
        View layout = inflater.inflate(R.layout.dialog_project_set, null);
        // The same inflated layout is passed to addContentView and then to setContentView, so the
        // second call leaves it as the dialog's only content.
        dialog.addContentView(layout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        TextView tvVersion = (TextView) layout.findViewById(R.id.dialog_project_set_tv_version);
        final EditText etCode = (EditText) layout.findViewById(R.id.dialog_project_set_et_code);
        ImageView imgClose = (ImageView) layout.findViewById(R.id.dialog_project_set_iv_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Single-line text with the Done IME action, so pressing Done or Enter triggers the
        // listener below instead of adding a new line.
        etCode.setInputType(InputType.TYPE_CLASS_TEXT);
        etCode.setSingleLine(true);
        etCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means the action came from the IME, hence the null check before
                // reading a key code. Returning false for any other action leaves it to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String code = etCode.getText().toString();
                    // An empty code shows a prompt and returns false, which leaves the dialog open
                    // for another try.
                    if (code == null || code.length() == 0) {
                        Toast.makeText(context, context.getString(R.string.input_code), Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // The code is lower-cased before it is checked and stored, so "AbC" and "abc"
                    // count as the same code.
                    code = code.toLowerCase();
                    // A valid code is saved under "authorizationCode" and sets the watermark to
                    // None. An invalid one overwrites the stored code with an empty string, so a
                    // previously valid code is lost. Both branches hide the keyboard and close the
                    // dialog.
                    if (CXEAppSetTools.getInstance().authIsOk(code)) {
                        CXESharedPreferencesUtils.setParam(context, "authorizationCode", code);
                        CXEAppSetTools.getInstance().setWaterMarkModel(CXEWatermarkModel.None);
                        Toast.makeText(context, context.getString(R.string.authorizationCodeValid), Toast.LENGTH_LONG).show();
                        hideSoftKeyboard(etCode);
                        dialog.dismiss();
                    } else {
                        CXESharedPreferencesUtils.setParam(context, "authorizationCode", "");
                        Toast.makeText(context, context.getString(R.string.authorizationCodeInvalid), Toast.LENGTH_LONG).show();
                        hideSoftKeyboard(etCode);
                        dialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        String versionName = getVersionName();
        tvVersion.setText(versionName);
        // Reads the static authIsOk flag. When it is set, the stored code is shown but cannot be
        // focused and has no background, which makes it read-only.
        if (CXEAppSetTools.authIsOk) {
            String code = (String) CXESharedPreferencesUtils.getParam(context, "authorizationCode", "");
            etCode.setText(code);
            etCode.setFocusable(false);
            etCode.setFocusableInTouchMode(false);
            etCode.setBackground(null);
        }
        dialog.show();
    }

    public void hideSoftKeyboard(View view) {
        // Clears focus from the field and moves it to the add button. If the input method is
        // active, toggleSoftInput flips the keyboard's visibility. Finally FLAG_ALT_FOCUSABLE_IM
        // is added to the activity window and stays set afterwards.
        view.setFocusable(false);
        btnAdd.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = null;
        try {
            // Flag 0 requests only basic package info, which is enough for versionName. If this
            // package cannot be found, the exception is logged and a fixed fallback string is
            // returned.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.1.1";
        }
        return packInfo.versionName;
    }


    private void registBroadcastReceiver() {
        // The update action goes to receiver and the insert action goes to receiverAdd.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixnevex.editor.Update");

        registerAppReceiver(receiver, filter);

        IntentFilter filerScan = new IntentFilter();
        filerScan.addAction("com.ixnevex.editor.insert");
        registerAppReceiver(receiverAdd, filerScan);
    }

    private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // On Android 13 and later the receivers are registered as not exported, so only broadcasts
        // from inside the app reach them. On older versions a sender must hold the permission
        // named getPackageName() + ".permission.INTERNAL_BROADCAST".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
    }

    /**
     * 广播 更新
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // "projectid" defaults to 0 when the extra is absent. If no project has a matching id,
            // or the list is empty, nothing changes.
            int pId = intent.getIntExtra("projectid", 0);
            if (list == null || list.size() <= 0) return;
            final int size = list.size();
            for (int i = 0; i < size; i++) {

                if (list.get(i).getId() == pId) {
                    double duration = intent.getDoubleExtra("duration", 0);
                    String imagePath = intent.getStringExtra("imagepath");
                    list.get(i).setImg(imagePath);
                    // A duration of 0 clears both the image path and the bitmap. Otherwise, when
                    // "isBitmap" is set, a frame is taken from "bitmap_url" at "bitmap_trimin"
                    // seconds and it replaces the image path. Without that flag the "imagepath"
                    // set above stays and the bitmap is cleared.
                    if (duration == 0) {
                        list.get(i).setBitmap(null);
                        list.get(i).setImg(null);
                    } else {

                        if (intent.getBooleanExtra("isBitmap", false)) {
                            String url = intent.getStringExtra("path");
                            String bitmapUrl = intent.getStringExtra("bitmap_url");
                            double trimIn = intent.getDoubleExtra("bitmap_trimin", 0);
                            Bitmap bitmap = getProjectBitmap(bitmapUrl, trimIn);
                            list.get(i).setBitmap(bitmap);
                            list.get(i).setImg(null);
                        } else {
                            list.get(i).setBitmap(null);
                        }

                    }
                    list.get(i).setDuration(duration);

                    // Moves the updated project to the top, so [A, B, C] with B updated becomes
                    // [B, A, C]. A new adapter is set instead of notifying the old one, then the
                    // view scrolls to position 0. The break means only the first project with that
                    // id is handled.
                    CXEProjectModel model = list.get(i);
                    list.remove(i);
                    list.add(0, model);
                    adapter = new CXEProjectAdapter(context, list, CXEProject.this);
                    rcvContent.setAdapter(adapter);
                    rcvContent.scrollToPosition(0);
                    checkDataSise();
                    break;
                }
            }
        }
    };

    private void checkDataSise() {
        // Shows the empty-state layout when the list is null or empty, and the RecyclerView
        // otherwise. It is called after every change to the list.
        if (list != null && list.size() != 0) {
            reNoData.setVisibility(View.GONE);
            rcvContent.setVisibility(View.VISIBLE);
        } else {
            reNoData.setVisibility(View.VISIBLE);
            rcvContent.setVisibility(View.GONE);
        }
    }

    /**
     * 广播 新增
     */
    BroadcastReceiver receiverAdd = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The project arrives as a Serializable under "model" and is put at the front of the
            // list. If no list exists yet, a new one is created holding just this project.
            CXEProjectModel model = (CXEProjectModel) intent.getSerializableExtra("model");
            if (list != null) {
                list.add(0, model);
            } else {
                list = new ArrayList<>();
                list.add(model);
            }
            // If the adapter is null, no rows are refreshed and only the empty-state visibility is
            // updated below.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                rcvContent.scrollToPosition(0);
            }
            checkDataSise();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both receivers were registered in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(receiver);
        unregisterReceiver(receiverAdd);
    }

    @Override
    public void initeVales() {
        super.initeVales();
        // Runs before setContentView in onCreate, so nothing here may touch views.
        context = this;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        present = new CXEProjectPresenter(context, this);

        // Initialised with the application context, not the activity, so it does not depend on
        // this screen's lifetime.
        CXEPath.builder(getApplicationContext());

        isMyself = getIntent().getBooleanExtra("isMyself", false);
        String code = (String) CXESharedPreferencesUtils.getParam(context, "authorizationCode", "");
        // The return value is not used. The next line reads the static authIsOk flag, and a
        // passing stored code turns the watermark off on every start.
        CXEAppSetTools.getInstance().authIsOk(code);
        if (CXEAppSetTools.authIsOk) {
            CXEAppSetTools.getInstance().setWaterMarkModel(CXEWatermarkModel.None);
        }
    }

    @Override
    public void findView() {
        super.findView();
        mvTitle = (CXEActivityTitleView) findViewById(R.id.act_project_mv_title);
        rcvContent = (RecyclerView) findViewById(R.id.act_project_lv_content);
        btnAdd = (Button) findViewById(R.id.act_project_btn_add);
        lin = (LinearLayout) findViewById(R.id.lin);
        reNoData = (RelativeLayout) findViewById(R.id.includ_no_data_re);
        linBottomEdit = (LinearLayout) findViewById(R.id.act_project_button_lin_edit);
        linBottomLive = (LinearLayout) findViewById(R.id.act_project_button_lin_live);
        linBottomControl = (LinearLayout) findViewById(R.id.act_project_button_lin_control);
        linBottomCamer = (LinearLayout) findViewById(R.id.act_project_button_lin_camera);
        ivSet = (ImageView) findViewById(R.id.act_project_btn_set);
        btnAddStrip = (Button) findViewById(R.id.act_project_btn_add_strip);
    }


    @Override
    public void setView() {
        super.setView();
        // Background and button text colors come from the shared CXECommonDefine palette, not from
        // the layout.
        lin.setBackgroundColor(CXECommonDefine.getInstance().getColor().MainBackground);
        btnAdd.setTextColor(CXECommonDefine.getInstance().getColor().ImageCellOrderText);
        // Starts loading the user's projects through the presenter. replaceList is the view method
        // that installs a full list.
        present.getUserProject();
        rcvContent.setLayoutManager(new LinearLayoutManager(this));
        rcvContent.setItemAnimator(new DefaultItemAnimator());
        mvTitle.setTitleContent(getString(R.string.project));
        // The right camera icon appears only when CXEAppSetTools.isShowCamera is set. The settings
        // icon is hidden unless isNeedCode is set, and the strip button is shown only when isStrip
        // is set.
        mvTitle.setIvRightShow(CXEAppSetTools.isShowCamera);
        mvTitle.setIvRightImage(R.mipmap.camera);
        mvTitle.setIsShowHideMessage(true);
        if (isMyself) {
            mvTitle.setIvLeftShow(false);
        } else {
            mvTitle.setIvLeftShow(true);
        }
        if (!CXEAppSetTools.getInstance().isNeedCode) {
            ivSet.setVisibility(View.GONE);
        }
        if (CXEAppSetTools.getInstance().isStrip) {
            btnAddStrip.setVisibility(View.VISIBLE);
        } else {
            btnAddStrip.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // The bottom items, the settings icon and both add buttons share the single click
        // listener, which branches on view id.
        linBottomControl.setOnClickListener(click);
        linBottomCamer.setOnClickListener(click);
        linBottomLive.setOnClickListener(click);
        linBottomEdit.setOnClickListener(click);
        ivSet.setOnClickListener(click);
        btnAdd.setOnClickListener(click);
        mvTitle.setCallback(onActivityTitleListener);
        btnAddStrip.setOnClickListener(click);
    }

    /**
     * 通过传入的视频url地址、url、获得相关的缩略图信息
     */
    private Bitmap getProjectBitmap(String videoUrl, double trimIn) {
        Bitmap bitmap;

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoUrl);
            // trimIn is in seconds and getFrameAtTime expects microseconds, so 1.5 s becomes
            // 1,500,000. OPTION_CLOSEST picks the frame nearest that time, not only a key frame.
            // Any RuntimeException from a bad source makes the result null.
            bitmap = media.getFrameAtTime((long) ((trimIn * 1000) * 1000), MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            // The retriever is released in finally on both paths. Exceptions from release are only
            // logged, so the bitmap or null is still returned.
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 弹窗询问权限
     */
    private void checkPermission() {
        // Requests storage read, camera, microphone and coarse location permissions at startup
        // through RxPermissions, which emits one combined granted flag. The screen goes on the
        // same way whatever the user answers.
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean aBoolean) throws Exception {
                                   aBoolean.booleanValue();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {

                               }
                           }, new Action() {
                               @Override
                               public void run() throws Exception {

                               }
                           }
                );
    }

    @Override
    public void changeProject(int position) {
        // Adapter callback, forwarded to the presenter by row position.
        present.changeProject(position);
    }

    @Override
    public void deleteProject(int position) {
        present.delteteProject(position);
    }

    @Override
    public void toMainEditActivity(int position) {
        // Shows a loading dialog, then opens the editor for the project at that position.
        // UUID.fromString throws IllegalArgumentException if the stored uuid string is malformed.
        // The shared log tools are reset after the launch.
        showLoadingDialog(context.getString(R.string.loading));
        Intent intent = new Intent(context, CXEMainEdit.class);
        intent.putExtra("uuid", UUID.fromString(list.get(position).getUuid()));
        intent.putExtra("projectId", list.get(position).getId());
        intent.putExtra("isNewPrograme", false);
        intent.putExtra("screenType", list.get(position).getScreenType());
        context.startActivity(intent);
        CXELogTools.instance().reset();
    }

    @Override
    public void changeSuccess(int position, CXEProjectModel model) {
        // Replaces the model at that position and refreshes only that row.
        list.set(position, model);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void deleteSuccess(int position) {
        // Removes the row, refreshes the whole adapter, then updates the empty-state view in case
        // the list is now empty.
        list.remove(position);
        adapter.notifyDataSetChanged();
        checkDataSise();
    }

    @Override
    public void addSuccess(CXEProjectModel model) {
        // The model argument is not read. Each call opens the media picker with "isNew" true and a
        // new random UUID.
        Intent i = new Intent(context, CXEMediaPicker.class);
        UUID uuid = UUID.randomUUID();
        i.putExtra("isNew", true);
        i.putExtra("uuid", uuid);
        startActivity(i);
    }

    @Override
    public void replaceList(List<CXEProjectModel> newList) {
        list = null;
        list = newList;
        // Builds a new adapter on the new list, so the positions the adapter reports index this
        // same list.
        adapter = new CXEProjectAdapter(this, list, this);
        rcvContent.setAdapter(adapter);
        checkDataSise();
    }

    @Override
    public void onBackPressed() {
        // Only the instance opened with isMyself uses double-press exit. Any other instance closes
        // normally.
        if (isMyself) {
            exitBy2Click();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them. A
     * Timer thread resets it to false.
     */
    private static Boolean isExit = false;

    /**
     * The first press sets the flag and shows a toast; a second press within 2000 ms calls
     * AppExit. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only
     * show the toast again.
     */
    private void exitBy2Click() {
        //注，2s未操作就,把isExit设置为false.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, context.getString(R.string.again_exit), Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    isExit = false;
                }

            }, 2000);
        } else {
            CXEAppManager.getAppManager().AppExit(context);
        }
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The add button and the edit bottom item both call addProject. Live opens recording,
            // control opens CheckAppActivity, and camera opens the video recorder with "isProject"
            // false.
            if (id == R.id.act_project_btn_add) {
                present.addProject();
            } else if (id == R.id.act_project_btn_set) {
                showChangeProjectDialog();
            } else if (id == R.id.act_project_button_lin_edit) {
                present.addProject();
            } else if (id == R.id.act_project_button_lin_live) {
                Intent intent = new Intent(context, RecordingActivity.class);
                startActivity(intent);
            } else if (id == R.id.act_project_button_lin_control) {
                Intent intent = new Intent(context, CheckAppActivity.class);
                startActivity(intent);
            } else if (id == R.id.act_project_button_lin_camera) {
                //跳转到录制界面
                Intent intent = new Intent(CXEProject.this, CXEVideoRecord.class);
                intent.putExtra("isProject", false);
                startActivity(intent);
            } else if (id == R.id.act_project_btn_add_strip) {
            }
        }
    };

    CXEActivityTitleView.CXEActivityTitleListener onActivityTitleListener = new CXEActivityTitleView.CXEActivityTitleListener() {
        // The left text opens the same recording screen as the live bottom item, and the left icon
        // finishes this activity.
        @Override
        public void tvLeftClick() {
            Intent intent = new Intent(context, RecordingActivity.class);
            startActivity(intent);
        }

        @Override
        public void ivLeftClick() {
            finish();
        }

        @Override
        public void tvTitleClick() {

        }

        // The right icon opens the video recorder exactly as the camera bottom item does. Title
        // and right-text clicks do nothing.
        @Override
        public void ivRightClick() {
            //跳转到录制界面
            Intent intent = new Intent(CXEProject.this, CXEVideoRecord.class);
            intent.putExtra("isProject", false);
            startActivity(intent);
        }

        @Override
        public void tvRightClick() {

        }
    };


    /**
     * A Dialog whose dismiss first hides the soft keyboard when the focused view is a TextView,
     * which includes EditText. This keeps the keyboard from staying on screen after the settings
     * dialog closes.
     */
    public class CustomDialog extends Dialog {
        protected CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        protected CustomDialog(Context context) {
            super(context);
        }

        protected CustomDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void dismiss() {
            View view = getCurrentFocus();
            if (view instanceof TextView) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            super.dismiss();
        }
    }
}

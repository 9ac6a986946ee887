/*
 * An activity for picking images and videos from device storage and passing them to the editor.
 * After the views are set up it asks for storage permission (request 7); once granted, it builds
 * the folder list and starts the presenter, whose callbacks fill listVideo and listAll. The folder
 * grid chooses which list listTemp and the content grid show. `check` records picks in tap order
 * in listPosition or, in the video folder, opens the trim view, whose confirm queues clones in
 * selectTrimVideoList. The start button calls `jump`, which either returns the picks to the caller
 * or creates a project and opens the editor. The camera button (request 4) opens the recorder,
 * whose clips come back through `onActivityResult`.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.data.CXEMediaMatterModel;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;
import com.ixnevex.cxeeditor.impl.view.CXEActivityTitleView;
import com.ixnevex.cxeeditor.impl.view.CXEVideoTrimListener;
import com.ixnevex.cxeeditor.impl.view.CXEVideoTrimView;
import com.ixnevex.cxeutility.source.CXEPath;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CXEMediaPicker extends CXEBaseActivity implements CXECXEMediaPickerView, CXEEMediaPickerListener, CXEVideoTrimListener {
    private CXEActivityTitleView mvTitle;
    private Context context;
    private RecyclerView rcvContent;
    /**
     * Video models from the presenter; this is the same list object the presenter passed in, not a
     * copy.
     */
    private List<CXEMediaMatterModel> listVideo = new ArrayList<>();
    /**
     * Folder 0's content: a new list holding the video models followed by the image models,
     * sharing model objects with listVideo.
     */
    private List<CXEMediaMatterModel> listAll;
    /**
     * The list the current content adapter shows; indexes in listPosition and
     * selectedVideoPosition refer to this list.
     */
    private List<CXEMediaMatterModel> listTemp;
    /**
     * Trimmed clips waiting in video-folder mode, each a clone of a listTemp model carrying its
     * own trim in and out points.
     */
    private List<CXEMediaMatterModel> selectTrimVideoList = new ArrayList<>();
    private CXEMediaPickerPresenter present;
    private CXEMediaPickerAdapter adapter;
    /**
     * Folder entries for the folder grid: index 0 is all materials, index 1 is videos, and later
     * entries are image directories.
     */
    private List<CXEMatterFloder> mImageFloders = new ArrayList<>();
    private RelativeLayout re;
    /**
     * Index in mImageFloders of the folder whose content is showing; the folder click handler
     * compares against it to decide whether to rebuild.
     */
    private int floderPosition = 0;
    /**
     * When true, `jump` and the recorder path return the picks to the calling activity instead of
     * creating a project.
     */
    private boolean isAdd = false;
    private int playPosition = 0;
    private boolean isNew = false;
    private UUID uuid;
    private Handler handler;
    private CXEMediaFileAdapter adapterCheckFile;
    private TextView tvStart;
    private GridView gvFile;
    /**
     * Folder 0's pick order, saved while another folder is showing so it can be restored on
     * return.
     */
    private List<Integer> listAllPosition;
    /**
     * Indexes into listTemp in the order they were tapped; the item at slot i shows number i+1.
     */
    private List<Integer> listPosition;
    /**
     * True only while the video folder (index 1) is open, which switches `check` from numbered
     * multi-select to single-item trimming.
     */
    private boolean isVideoCollection = false;
    /**
     * Index of the item open in the trim view, or -1 when none is open.
     */
    private int selectedVideoPosition = -1;
    private CXEVideoTrimView videoTrimView = null;
    /**
     * Title bar actions: either left button closes the screen, the right icon asks for camera
     * permission (request 4), and tapping the title switches between the folder grid and the
     * content grid.
     */
    CXEActivityTitleView.CXEActivityTitleListener tiitleCallback = new CXEActivityTitleView.CXEActivityTitleListener() {

        @Override
        public void tvLeftClick() {
            finish();

        }


        @Override
        public void ivLeftClick() {
            finish();

        }

        @Override
        public void ivRightClick() {
            CXEPermissionUtils.getInstance(context).requestPermission(CXEMediaPicker.this, 4, mPermissionGrant);
        }

        @Override
        public void tvRightClick() {

        }

        @Override
        public void tvTitleClick() {
            if (videoTrimView != null) {
                videoTrimView.setVisibility(View.GONE);
            }
            // tvStart is set INVISIBLE, not GONE, when it is hidden behind the folder grid. Only a
            // button that was showing is restored, and a GONE button (nothing picked) stays
            // hidden.
            if (gvFile.getVisibility() == View.VISIBLE) {
                mvTitle.setTitleContent(context.getString(R.string.check_matter));
                gvFile.setVisibility(View.GONE);
                rcvContent.setVisibility(View.VISIBLE);
                if (tvStart.getVisibility() == View.INVISIBLE) {
                    tvStart.setVisibility(View.VISIBLE);
                }

            } else {
                mvTitle.setTitleContent(context.getString(R.string.check_file));
                gvFile.setVisibility(View.VISIBLE);
                rcvContent.setVisibility(View.GONE);
                if (tvStart.getVisibility() == View.VISIBLE) {
                    tvStart.setVisibility(View.INVISIBLE);
                }
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initeVales();
        setContentView(R.layout.activity_check_photo);

        findView();
        setView();
        setListener();


        checkPsermission();


    }

    @Override
    public void initeVales() {
        context = this;
        // Sets up CXEPath with the application context; `jump` later uses CXEPath.getJsonURL to
        // build the project file location.
        CXEPath.builder(getApplicationContext());

        present = new CXEMediaPickerPresenter(context, this);
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        playPosition = getIntent().getIntExtra("playPosition", 0);
        isNew = getIntent().getBooleanExtra("isNew", false);
        // Project id passed by the caller; it names the project JSON path and is returned or
        // forwarded with the picks.
        uuid = (UUID) getIntent().getSerializableExtra("uuid");
        handler = new Handler();

    }

    @Override
    public void findView() {
        mvTitle = (CXEActivityTitleView) findViewById(R.id.act_check_photo_mv_titile);
        rcvContent = (RecyclerView) findViewById(R.id.act_check_photo_rcv_content);
        tvStart = (TextView) findViewById(R.id.act_check_photo_tv_start);
        gvFile = (GridView) findViewById(R.id.act_check_photo_gv_file);
        re = (RelativeLayout) findViewById(R.id.re);

        videoTrimView = (CXEVideoTrimView) findViewById(R.id.video_trim);
        // Routes the trim view's confirm and cancel to selectedTrimVideo and cancel below.
        videoTrimView.listener = this;
    }

    @Override
    public void selectedTrimVideo(double in, double out) {
        if (selectedVideoPosition >= 0) {
            listTemp.get(selectedVideoPosition).trimVideoTimes += 1;
            listTemp.get(selectedVideoPosition).isSelectetTrimVideo = false;
            listTemp.get(selectedVideoPosition).setChecked(false);
            adapter.notifyItemChanged(selectedVideoPosition);
            CXEMediaMatterModel editModel = (CXEMediaMatterModel) listTemp.get(selectedVideoPosition).clone();
            editModel.trimIn = in;
            editModel.trimOut = out;
            selectTrimVideoList.add(editModel);
        }
        // The start button tracks the queued clip count, not any check state.
        tvStart.setVisibility(selectTrimVideoList.size() == 0 ? View.GONE : View.VISIBLE);
        selectedVideoPosition = -1;
    }

    @Override
    public void cancel() {
        if (selectedVideoPosition >= 0) {
            listTemp.get(selectedVideoPosition).isSelectetTrimVideo = false;
            listTemp.get(selectedVideoPosition).setChecked(false);
            adapter.notifyItemChanged(selectedVideoPosition);
        }
        selectedVideoPosition = -1;
        tvStart.setVisibility(selectTrimVideoList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setView() {
        // Colors come from the shared theme singleton rather than the layout.
        gvFile.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewBackground);
        tvStart.setBackgroundColor(CXECommonDefine.getInstance().getColor().BeginEditButtonBackground);
        tvStart.setTextColor(CXECommonDefine.getInstance().getColor().BeginEditButtonTextColor);
        re.setBackgroundColor(CXECommonDefine.getInstance().getColor().MainBackground);
        // Three-column grid for the media thumbnails.
        rcvContent.setLayoutManager(new GridLayoutManager(this, 3));
        rcvContent.setItemAnimator(new DefaultItemAnimator());
        //设置标题栏
        mvTitle.setIvLeftShow(true);
        mvTitle.setTitleContent(context.getString(R.string.check_matter));
        //设置拍摄按钮状态是否显示
        mvTitle.setIvRightShow(CXEAppSetTools.isShowCamera);

        mvTitle.setIvRightImage(R.mipmap.camera);

        //标题栏中间图片设置
        mvTitle.setIvCenterImage(R.mipmap.arrowdown);
        mvTitle.setIvCenterShow(true);
    }


    private void checkPsermission() {
        // Request code 7 makes mPermissionGrant load the folders and media.
        CXEPermissionUtils.getInstance(context).requestPermission(this, 7, mPermissionGrant);
    }

    @Override
    public void setListener() {
        super.setListener();
        mvTitle.setCallback(tiitleCallback);
        tvStart.setOnClickListener(click);
    }


    @Override
    public void setVideolistToActivity(final List<CXEMediaMatterModel> list) {
        listVideo = list;
        listAll = new ArrayList<>();
        listAll.addAll(list);

        if (mImageFloders.size() > 1 && listAll != null && listVideo != null) {
            mImageFloders.get(1).setCount(listVideo.size());
            if (listVideo.size() > 0) {
                mImageFloders.get(1).setFirstImagePath(listVideo.get(0).getImagePath().equals("") ? listVideo.get(0).getUrl() : listVideo.get(0).getImagePath());
                mImageFloders.get(0).setFirstImagePath(listVideo.get(0).getImagePath().equals("") ? listVideo.get(0).getUrl() : listVideo.get(0).getImagePath());
            }
        }

        if (adapterCheckFile != null) {
            adapterCheckFile.notifyDataSetChanged();
        }


        // Makes a thumbnail for the first video off the main thread when it has none. A cached
        // file at the presenter's thumbnail path is reused; otherwise a 480x270 frame is decoded
        // and saved there.
        ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
            @Override
            public void run() {
                if (listVideo == null) {
                    return;
                }
                if (listVideo.size() > 0) {
                    if (listVideo.get(0).getImagePath() == null || listVideo.get(0).getImagePath().equals("")) {
                        File file = new File(CXEMediaPickerPresenter.getThumPath(context, listVideo.get(0).getDisPlayName()));
                        if (file.exists()) {
                            listVideo.get(0).setImagePath(file.getPath());
                            // listAll and listVideo hold the same model objects, so this sets the
                            // path on the model that both lists share.
                            listAll.get(0).setImagePath(file.getPath());
                        } else {
                            Bitmap bitmap = CXEMediaPickerPresenter.getVideoThumbnail(list.get(0).getUrl(), 480, 270, 1);
                            if (null != bitmap) {
                                CXEMediaPickerPresenter.saveBitmap(context, bitmap, file.getPath());
                                list.get(0).setImagePath(file.getPath());

                                // Folder covers and adapters are views, so the update is posted
                                // back to the main thread through handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mImageFloders.get(1).setFirstImagePath(listVideo.get(0).getImagePath());
                                        mImageFloders.get(0).setFirstImagePath(listVideo.get(0).getImagePath());

                                        if (adapterCheckFile != null) {
                                            adapterCheckFile.notifyDataSetChanged();
                                        }
                                        // The first video sits at index 0 only in folder 0 (videos
                                        // come first) and folder 1, so only those grids need a
                                        // refresh.
                                        if (adapter != null && (floderPosition == 0 || floderPosition == 1)) {
                                            adapter.notifyItemChanged(0);
                                        }
                                    }
                                });
                            }

                        }
                    }
                }
            }
        });

    }


    @Override
    public void setImages2View(final List<CXEMediaMatterModel> listImage) {
        // Runs on the main thread through tvStart, because it creates and sets the content
        // adapter.
        tvStart.post(new Runnable() {
            @Override
            public void run() {
                // With no images the adapter is never created and folder 0 gets no count.
                if (listImage == null || listImage.size() == 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), "擦，一张图片没扫描", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                // Images are appended after the videos, so folder 0 shows videos first. listAll
                // must already exist, which means setVideolistToActivity has to have run first.
                listAll.addAll(listImage);
                listTemp = listAll;

                adapter = new CXEMediaPickerAdapter(context, listTemp, CXEMediaPicker.this, isVideoCollection);
                rcvContent.setAdapter(adapter);
                if (mImageFloders != null && mImageFloders.size() > 0) {
                    if (listImage != null) {
                        mImageFloders.get(0).setCount(listImage.size());
                    } else {
                        mImageFloders.get(0).setCount(0);
                    }


                    // Folder 0 counts images plus videos, e.g. 3 images and 2 videos give 5.
                    mImageFloders.get(0).setCount(listImage.size());
                    if (listVideo != null) {
                        mImageFloders.get(0).setCount(mImageFloders.get(0).getCount() + listVideo.size());
                    }
                }
                if (adapterCheckFile != null) {
                    adapterCheckFile.notifyDataSetChanged();
                }
            }
        });


    }

    @Override
    public void check(int position, boolean isCheck) {
        CXEMediaMatterModel model = listTemp.get(position);
        listTemp.get(position).isSelectetTrimVideo = isVideoCollection;
        listTemp.get(position).setChecked(isCheck);

        if (isVideoCollection) {
            if (selectedVideoPosition >= 0) {
                listTemp.get(selectedVideoPosition).setChecked(false);
                adapter.notifyItemChanged(selectedVideoPosition);
            }
            selectedVideoPosition = position;
            if (isVideoCollection && model.isVideo()) {
                videoTrimView.show(model);
            }
            adapter.notifyItemChanged(position);
            return;
        }

        // Unticking renumbers the later picks. With listPosition [4,7,9], unticking 4 sets item 4
        // to -1, item 7 to 1 and item 9 to 2, then removes slot 0 to leave [7,9].
        if (!isCheck) {

            int len = listPosition.size();
            for (int i = 0; i < len; i++) {
                if (listPosition.get(i) == position) {
                    // When the unticked item is last, no other numbers change.
                    if (i == len - 1) {
                        listTemp.get(listPosition.get(i)).setNumber(-1);
                        adapter.notifyItemChanged(listPosition.get(i));
                    } else {
                        for (int j = i; j < len; j++) {
                            listTemp.get(listPosition.get(j)).setNumber(j == i ? -1 : j);
                            adapter.notifyItemChanged(listPosition.get(j));
                        }
                    }

                    listPosition.remove(i);
                    break;
                }
            }
        } else {
            if (listPosition == null) {
                listPosition = new ArrayList<>();
            }
            // A new pick goes to the end, so its number is the new list size; for example the
            // third pick shows 3.
            listPosition.add(position);
            listTemp.get(position).setNumber(listPosition.size());
            adapter.notifyItemChanged(position);


        }
        // The start button shows only while at least one item is picked.
        if (listPosition != null && listPosition.size() > 0) {
            tvStart.setVisibility(View.VISIBLE);
        } else {
            tvStart.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the folder grid adapter once the folders are known and sets the click handling that
     * swaps the content grid's list.
     */
    private void initGridViewFile() {
        if (mImageFloders != null && mImageFloders.size() > 1 && listVideo != null) {
            mImageFloders.get(1).setCount(listVideo.size());
        }
        adapterCheckFile = new CXEMediaFileAdapter(context, mImageFloders);
        gvFile.setAdapter(adapterCheckFile);

        gvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                mvTitle.setTitleContent(mImageFloders.get(position).title);
                isVideoCollection = position == 1;
                // Choosing the folder already shown only hides the folder grid and keeps the
                // current list and picks.
                if (floderPosition == position) {

                    gvFile.setVisibility(View.GONE);
                    rcvContent.setVisibility(View.VISIBLE);
                    floderPosition = position;
                    if (tvStart.getVisibility() == View.INVISIBLE) {
                        tvStart.setVisibility(View.VISIBLE);
                    }
                    return;
                }


                // Tapping a different folder drops the queued trim clips.
                selectTrimVideoList.clear();
                // Returning to all materials restores the saved pick order. Checks and numbers
                // 1..n are applied again because opening the video folder resets the video models,
                // which folder 0 shares.
                if (position == 0) {
                    listTemp = listAll;
                    adapter = new CXEMediaPickerAdapter(context, listTemp, CXEMediaPicker.this, isVideoCollection);
                    rcvContent.setAdapter(adapter);
                    listPosition = listAllPosition;
                    if (listPosition != null) {
                        for (int i = 0; i < listPosition.size(); i++) {
                            listTemp.get(listPosition.get(i)).setChecked(true);
                            listTemp.get(listPosition.get(i)).setNumber(i + 1);
                        }
                    }

                    gvFile.setVisibility(View.GONE);
                    rcvContent.setVisibility(View.VISIBLE);
                    floderPosition = position;
                    // The start button is only shown here, never hidden, so it keeps whatever
                    // state it had.
                    if (listPosition != null && listPosition.size() > 0) {
                        tvStart.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Leaving folder 0 saves its pick order so it can be restored later; picks in
                // other folders are not kept.
                if (floderPosition == 0) listAllPosition = listPosition;
                floderPosition = position;

                // The video folder clears every video's check and number, because trim mode
                // selects one item at a time.
                if (position == 1) {
                    listTemp = listVideo;
                    for (int i = 0; i < listVideo.size(); i++) {
                        listVideo.get(i).setChecked(false);
                        listVideo.get(i).setNumber(-1);
                    }

                    adapter = new CXEMediaPickerAdapter(context, listTemp, CXEMediaPicker.this, isVideoCollection);
                    rcvContent.setAdapter(adapter);
                    listPosition = new ArrayList<>();
                    tvStart.setVisibility(View.GONE);
                    gvFile.setVisibility(View.GONE);
                    rcvContent.setVisibility(View.VISIBLE);
                    return;


                }


                File mImgDir = new File(mImageFloders.get(position).getDir());
                // Lists only .jpg, .png and .jpeg files, matched by case-sensitive suffix.
                String[] names = mImgDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
                            return true;
                        return false;
                    }
                });
                // File.list returns null when the path is not a readable directory, which is
                // treated the same as an empty folder.
                List<String> list = names == null ? null : Arrays.asList(names);
                // If no images are found, the handler returns before any list or view changes, so
                // the folder grid stays on screen.
                if (list == null || list.size() <= 0) {
                    return;
                }

                int len = list.size();
                listTemp = new ArrayList<>();
                // Builds a fresh image model per file, using the full file path as both thumbnail
                // and source.
                for (int i = 0; i < len; i++) {
                    CXEMediaMatterModel model = new CXEMediaMatterModel();
                    model.setVideo(false);
                    model.setChecked(false);
                    model.setLocalIdentify("11");
                    model.setDisPlayName(list.get(i));
                    model.setImagePath(mImageFloders.get(position).getDir() + "/" + list.get(i));
                    model.setUrl(mImageFloders.get(position).getDir() + "/" + list.get(i));

                    listTemp.add(model);
                }

                adapter = new CXEMediaPickerAdapter(context, listTemp, CXEMediaPicker.this, isVideoCollection);
                rcvContent.setAdapter(adapter);
                listPosition = new ArrayList<>();
                tvStart.setVisibility(View.GONE);
                gvFile.setVisibility(View.GONE);
                rcvContent.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Shows the loading dialog before `jump` does the blocking duration probing, using screen type
     * 0.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showLoadingDialog(context.getString(R.string.loading));


            jump(0);
        }
    };


    /**
     * Collects the picks: the queued trim clones in the video folder, or listTemp items in tap
     * order otherwise. Each video's duration is probed on the calling thread.
     */
    private void jump(int screenType) {
        List<CXEMediaMatterModel> list = new ArrayList<>();
        List<CXEMediaMatterModel> listReaderSelected = new ArrayList<>();
        if (isVideoCollection) {
            listReaderSelected = selectTrimVideoList;
        } else {
            for (int i = 0; i < listPosition.size(); i++) {
                listReaderSelected.add(listTemp.get(listPosition.get(i)));
            }
        }
        int len = listReaderSelected.size();
        for (int i = 0; i < len; i++) {
            CXEMediaMatterModel model = listReaderSelected.get(i);
            // Keeps the smaller of the player's duration and the stored one. For example, 12345 ms
            // gives 12.345 s, and against a stored 10.0 the model keeps 10.0. On IOException the
            // stored value stays, and the player is released either way.
            if (model.isVideo()) {
                final MediaPlayer mediaPlayer = new MediaPlayer();
                final Uri uri = Uri.parse("file://" + model.getUrl());

                try {
                    mediaPlayer.setDataSource(context, uri);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    double len1 = mediaPlayer.getDuration() / 1000d;
                    model.setDuration(Math.min(len1, model.getDuration()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
            }

            list.add(model);
        }

        Intent intent;
        // As an add, the picks, the play position and the uuid go back with result code 1, and the
        // screen closes.
        if (isAdd) {
            intent = new Intent();
            intent.putExtra("listPhoto", (Serializable) list);
            intent.putExtra("playPosition", playPosition);
            intent.putExtra("uuid", uuid);
            setResult(1, intent);
            finish();
            hideLoadingDialogDelay();
            return;
        }
        // Registers a project using the uuid's JSON path, the first pick's image as cover, the
        // total duration and the screen type. list.get(0) needs at least one pick, and the start
        // button is only visible when there is one.
        int outFileId = CXEProjectManager.addProject(context, CXEPath.getJsonURL(uuid.toString()).toString(), uuid.toString(), list.get(0).getImagePath(), getDuration(list), screenType);

        Intent addIntent = new Intent(context, CXEMainEdit.class);
        addIntent.putExtra("listPhoto", (Serializable) list);
        addIntent.putExtra("uuid", uuid);
        addIntent.putExtra("projectId", outFileId);
        addIntent.putExtra("screenType", screenType);
        startActivity(addIntent);

        hideLoadingDialogDelay();
    }


    /**
     * Runs after a permission request succeeds: request 7 loads the media folders, and request 4
     * opens the recorder.
     */
    private CXEPermissionUtils.PermissionGrant mPermissionGrant = new CXEPermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 7:
                    try {

                        // Folders load before the presenter starts. The video and image callbacks
                        // then update the folder entries as they arrive.
                        mImageFloders = CXEMatterUtils.getInstance().getImage(context);
                        present.getData();
                        for (int i = 0; i < mImageFloders.size(); i++) {
                            String title = "";

                            // The first two entries always get fixed titles. Others are titled by
                            // the first substring their folder name contains, checked in this
                            // order, or by their name with slashes removed.
                            if (i == 0) {
                                title = context.getString(R.string.picker_materials);
                            } else if (i == 1) {
                                title = context.getString(R.string.picker_videos);
                            } else if (mImageFloders.get(i).getName().contains("WeiXin")) {
                                title = context.getString(R.string.picker_wechat);
                            } else if (mImageFloders.get(i).getName().contains("DCIM")) {
                                title = context.getString(R.string.picker_camera);
                            } else if (mImageFloders.get(i).getName().contains("Camera")) {
                                title = context.getString(R.string.picker_third_camera);
                            } else if (mImageFloders.get(i).getName().contains("QQ")) {
                                title = context.getString(R.string.picker_qq);
                            } else if (mImageFloders.get(i).getName().contains("Screenshot")) {
                                title = context.getString(R.string.picker_screenshot);
                            } else if (mImageFloders.get(i).getName().contains("taobao")) {
                                title = context.getString(R.string.picker_taobao);
                            } else if (mImageFloders.get(i).getName().contains("Download")) {
                                title = context.getString(R.string.picker_download);
                            } else if (mImageFloders.get(i).getName().regionMatches(true, 0, "/picture", 0, 8)) {
                                title = context.getString(R.string.picker_photo);
                            } else {
                                title = mImageFloders.get(i).getName().replace("/", "");
                            }
                            mImageFloders.get(i).title = title;
                        }
                        if (mImageFloders == null) {
                            mImageFloders = new ArrayList<>();
                        }
                        initGridViewFile();
                    } catch (Exception e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.error));
                        builder.setMessage(getString(R.string.permission_totify) + " " + getString(R.string.storage_per));
                        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface
                                .OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();

                    }
                    break;
                case 4:
                    // Request code 11 makes `onActivityResult` handle the recorded clips.
                    Intent intent = new Intent(context, CXEVideoRecord.class);
                    intent.putExtra("isAdd", true);
                    startActivityForResult(intent, 11);
                    break;
            }
        }
    };

    /**
     * Total of the models' durations, rounded by CXEDateUtils.getRounded before it is stored in
     * the project.
     */
    private double getDuration(List<CXEMediaMatterModel> list) {
        int len = list.size();
        double duration = 0d;
        for (int i = 0; i < len; i++) {
            duration += list.get(i).getDuration();
        }
        duration = CXEDateUtils.getRounded(duration);
        return duration;
    }


    @Override
    public void showProgressDialog(String message) {


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Passes the system result to the permission helper, which calls mPermissionGrant on
        // success.
        CXEPermissionUtils.getInstance(context).requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the loading dialog that `jump` opened once the editor covers this screen.
        hideLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles results where the result code equals the request code, so the recorder's
        // clips arrive as 11 with 11.
        if (requestCode == resultCode) {
            switch (resultCode) {
                case 11:
                    @SuppressWarnings("unchecked")
                    ArrayList<CXEVideoNewBean> inputList = (ArrayList<CXEVideoNewBean>) data.getSerializableExtra("list");
                    List<CXEMediaMatterModel> list = new ArrayList<>();

                    int len = inputList.size();
                    for (int i = 0; i < len; i++) {
                        CXEMediaMatterModel model = new CXEMediaMatterModel();
                        model.setVideo(true);
                        model.setUrl(inputList.get(i).getPath());
                        final MediaPlayer mediaPlayer = new MediaPlayer();
                        final Uri uri = Uri.parse("file://" + model.getUrl());

                        try {
                            mediaPlayer.setDataSource(context, uri);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.prepare();
                            double len1 = mediaPlayer.getDuration() / 1000d;
                            // If the player reports more than ten times the recorder's own time,
                            // the recorder time is used. For example, a 5000 ms recording read as
                            // 60 s exceeds 50 s and falls back to 5 s.
                            if (len1 > (inputList.get(i).getTime() / 1000d) * 10) {
                                len1 = (inputList.get(i).getTime() / 1000d);
                            }
                            Log.i("anying", mediaPlayer.getDuration() + "");
                            mediaPlayer.release();
                            model.setDuration(len1);
                        } catch (IOException e) {
                            e.printStackTrace();

                            // If the file cannot be probed, the recorder's time in seconds is
                            // used.
                            model.setDuration((inputList.get(i).getTime() / 1000d));
                            mediaPlayer.release();
                        }
                        model.setLongitude(inputList.get(i).getLongitude());
                        model.setLatitude(inputList.get(i).getLatitude());
                        list.add(model);
                    }

                    Intent intent;
                    // A new project opens the editor with screen type 1. Otherwise the clips go
                    // back to the caller with result code 1, the same way `jump` returns an add.
                    if (isNew) {
                        showLoadingDialog(context.getString(R.string.loading));

                        int outFileId = CXEProjectManager.addProject(context, CXEPath.getJsonURL(uuid.toString()).toString(), uuid.toString(), list.get(0).getImagePath(),
                                getDuration(list),
                                1);


                        intent = new Intent(context, CXEMainEdit.class);

                        intent.putExtra("listPhoto", (Serializable) list);
                        intent.putExtra("uuid", uuid);
                        intent.putExtra("projectId", outFileId);
                        intent.putExtra("screenType", 1);


                        startActivity(intent);
                        setEnableCloseDialog(true);

                        hideLoadingDialogDelay();

                    } else {
                        intent = new Intent();

                        intent.putExtra("listPhoto", (Serializable) list);
                        intent.putExtra("playPosition", playPosition);
                        intent.putExtra("uuid", uuid);
                        setResult(1, intent);
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }

    }
}

/*
 * Shows a panel of audio items in a RecyclerView, fetched from a CXEChoseAudioDelegate, with at
 * most one checked row and playback through the shared CXEAudioInstance. setDelegate must be
 * called before reload. reload fetches the data source on a worker thread, then builds a
 * CXEMusicSubjectAdapter over that same list on the UI thread. The adapter reports row clicks back
 * here through CXEMusicSubjectListener. This view forwards add directly to the delegate, and
 * forwards remove and rename only after a confirmation or input dialog. The delegate can then call
 * removeAtIndex or modifyNameAtIndex to update the shared list. audioPosition records the checked
 * row, and resetState clears it and pauses playback.
 */
package com.ixnevex.cxeeditor.impl.music;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.dialog.CXEDialogCommon;
import com.ixnevex.cxeeditor.impl.utils.CXEAudioInstance;
import com.ixnevex.cxeeditor.impl.view.CXEDialogInput;

import java.util.List;

import view.CXELoadingDialog;

public class CXEChoseAudioView extends LinearLayout implements CXEMusicSubjectListener {
    Context context;
    private CXEMusicSubjectAdapter adapter;
    private List<CXEAudioItemModel> list;
    private RecyclerView rcvAudio;
    private RelativeLayout reNoData;
    private ImageView ivCancel;
    private ImageView ivDelete;
    private ImageView ivClose;
    private boolean isOnlyChoose;
    private boolean isEdit;
    private CXEAudioType audioType = CXEAudioType.UnKnow;
    private CXELoadingDialog loadingDialog = null;
    private TextView tvNoData;
    private CXEChoseAudioDelegate delegate;
    /**
     * Index of the currently checked row, or -1 when none is checked; removeAtIndex keeps it
     * aligned with the list, and resetState returns it to -1.
     */
    private int audioPosition = -1;

    public CXEChoseAudioView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CXEChoseAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CXEAudioType getAudioType() {
        return audioType;
    }

    public void setAudioType(CXEAudioType type) {
        this.audioType = type;
    }

    /**
     * In choose-only mode only the close button shows, otherwise delete and cancel show; close and
     * cancel share the same handler, so both end in delegate.cancel.
     */
    public void setOnlyChoose(boolean onlyChoose) {
        isOnlyChoose = onlyChoose;
        if (onlyChoose) {
            ivDelete.setVisibility(View.GONE);
            ivCancel.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            ivCancel.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);
        }
    }

    /**
     * Read only when reload builds the adapter, so it must be set before reload for the swipe
     * delete and rename buttons to match.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * The layout is inflated with this view as its parent, so it is attached here; findView must
     * run before setListener because the listeners go on the views it finds.
     */
    private void init() {
        View view = View.inflate(context, R.layout.music_subject, this);
        findView(view);
        setListener();
    }

    /**
     * A dialog that is still showing is dismissed before a new one is built, so repeated calls
     * leave one dialog; it cannot be cancelled by the user, so hideLoadingDialog has to close it.
     */
    public void showLoadingDialog(String loadingInfo) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new CXELoadingDialog.Builder(context)
                .setMessage(loadingInfo)
                .setCancelable(false)
                .setCancelOutside(false).create();
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    private void findView(View view) {
        tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
        rcvAudio = (RecyclerView) view.findViewById(R.id.view_music_subject_content);
        ivDelete = (ImageView) view.findViewById(R.id.view_music_subject_del);
        ivCancel = (ImageView) view.findViewById(R.id.view_music_subject_cancel);
        ivClose = (ImageView) view.findViewById(R.id.view_music_subject_close);
        reNoData = (RelativeLayout) findViewById(R.id.includ_no_data_re);
        reNoData.setBackgroundColor(getResources().getColor(R.color.music_subject_content));
        // Kept hidden until listSizeChangeNotify finds the list empty.
        reNoData.setVisibility(GONE);
        tvNoData.setTextColor(0xffc8c8c8);
    }

    public void reload() {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvAudio.setLayoutManager(manager);
        showLoadingDialog(context.getString(R.string.loading));

        System.currentTimeMillis();
        // Load the data source off the UI thread, then bind it on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, so the delegate's dataSource must not touch views; the
                // delegate must already be set or this thread fails with a NullPointerException.
                list = delegate.dataSource();
                // Binding is posted back to the UI thread because the RecyclerView and the loading
                // dialog may only be changed there.
                rcvAudio.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter receives this same list object, so later changes made here
                        // through list show up in it after a notify call.
                        adapter = new CXEMusicSubjectAdapter(context, list, CXEChoseAudioView.this);
                        adapter.setSwipeAble(isEdit);
                        rcvAudio.setAdapter(adapter);
                        listSizeChangeNotify();
                        hideLoadingDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Switches between the RecyclerView and the no-data placeholder; list must already be loaded
     * by reload.
     */
    private void listSizeChangeNotify() {
        rcvAudio.setVisibility(list.size() == 0 ? GONE : VISIBLE);
        reNoData.setVisibility(list.size() == 0 ? VISIBLE : GONE);
    }

    /**
     * Each button tells the delegate first, then clears the checked row, which also pauses any
     * playback.
     */
    View.OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_music_subject_del) {
                delegate.delete();
                resetState();
            } else if (v.getId() == R.id.view_music_subject_cancel || v.getId() == R.id.view_music_subject_close) {
                delegate.cancel();
                resetState();
            }
        }
    };

    private void setListener() {
        ivDelete.setOnClickListener(click);
        ivCancel.setOnClickListener(click);
        ivClose.setOnClickListener(click);
    }

    /**
     * Removes the item from the list this view shares with the adapter. The check-state index is
     * shifted when a row above it is removed; resetState skips it if it is now out of range.
     */
    public void removeAtIndex(int index) {
        list.remove(index);
        // Keeps the checked row pointing at the same item, for example with audioPosition 3,
        // removing index 1 makes it 2.
        if (index < audioPosition) {
            audioPosition--;
        }
        // Every row is rebound because the positions captured in the click listeners of rows below
        // the removed one are now out of date.
        adapter.notifyDataSetChanged();
        listSizeChangeNotify();
    }

    public void modifyNameAtIndex(int index, String name) {
        CXEAudioItemModel item = list.get(index);
        item.setName(name);
        list.set(index, item);
        // Only this row is rebound, so the name change appears without refreshing the rest of the
        // list.
        adapter.notifyItemChanged(index);
    }

    private void showChangeProjectDialog(String message, final int position) {
        final CXEDialogInput.Builder builder = new CXEDialogInput.Builder(context);
        builder.setMessage(message);
        builder.setTitle(context.getString(R.string.modify_name));
        builder.setHint(context.getString(R.string.input_name));
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = builder.getInputConten();
                // On empty input the method returns without dismissing, so the dialog stays open
                // for another try.
                if (content.isEmpty()) {
                    Toast.makeText(context, context.getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The view does not change the list itself; the delegate receives the new name
                    // and the row index.
                    delegate.reName(content, position);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create(false).show();
    }

    private void showDeleteProjectDialog(final int position) {
        CXEDialogCommon.Builder builder = new CXEDialogCommon.Builder(context);
        builder.setTitle(context.getString(R.string.would_delete));
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only confirmation reaches the delegate, and the list itself is not changed here;
                // the delegate is expected to remove the item, for example through removeAtIndex.
                delegate.remove(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create(false).show();
    }

    public void setDelegate(CXEChoseAudioDelegate delegate) {
        this.delegate = delegate;
    }

    public void resetState() {
        // Returns without doing anything when no row is checked, or when removals have left the
        // stored index past the end of the list.
        if (-1 == audioPosition || list.size() <= audioPosition) {
            return;
        }
        list.get(audioPosition).setChecked(false);
        CXEAudioInstance.getInstance().pause();
        adapter.notifyItemChanged(audioPosition);
        audioPosition = -1;
    }

    @Override
    public void add(int position, double start) {
        // An index of -1 is ignored; without a delegate nothing happens, and after a delegate add
        // the checked row is cleared.
        if (-1 == position){
            return;
        }
        if (null != delegate) {
            delegate.add(position, start);
            resetState();
        }
    }

    @Override
    public void itemClicked(int position) {
        if (-1 == position){
            return;
        }
        // Clicking a row that is already checked does nothing. The order matters: for checked row
        // 2 and a click on row 5, row 5 is marked, resetState unchecks row 2 and pauses, then
        // audioPosition becomes 5. Assigning audioPosition before resetState would uncheck row 5
        // instead.
        if (!list.get(position).isChecked()) {
            list.get(position).setChecked(true);
            adapter.notifyItemChanged(position);
            resetState();
            audioPosition = position;
        }
    }

    @Override
    public void remove(int position) {
        // Removal from the adapter first asks for confirmation and does not change the list
        // directly.
        showDeleteProjectDialog(position);
    }

    @Override
    public void reName(String name, int position) {
        // Opens the rename input dialog, with the current name passed as its message.
        showChangeProjectDialog(name, position);
    }

    @Override
    public int indexByIdentify(String identify) {
        // The delegate maps an item's identify to its current index, so the adapter's click
        // handlers can work even after rows have shifted.
        return delegate.indexByIdentify(identify);
    }

    @Override
    public void ivPlayClicked(final int audioPosition, boolean isPlayLive) {
        if (-1 == audioPosition){
            return;
        }
        // The adapter has already switched the row's playing flag, so the rebind updates the
        // animation icon before playback starts or pauses.
        adapter.notifyItemChanged(audioPosition);
        if (isPlayLive) {
            try {
                // Binds the shared player to the item's path and plays from position 0. When
                // playback completes, the listener clears the row's playing flag and rebinds that
                // row so the animation hides.
                CXEAudioInstance.getInstance().bindMediaPlayer(context, list.get(audioPosition).getPath())
                        .playTo(0)
                        .getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        list.get(audioPosition).setPlaying(false);
                        adapter.notifyItemChanged(audioPosition);
                    }
                });
            } catch (Exception e) {
                // Failures are only printed, and the row keeps the playing flag the adapter
                // already set.
                e.printStackTrace();
            }
        } else {
            try {
                CXEAudioInstance.getInstance().pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

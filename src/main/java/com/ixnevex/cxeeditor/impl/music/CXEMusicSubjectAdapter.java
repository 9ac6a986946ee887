/*
 * Binds each CXEAudioItemModel in a shared list to a swipeable row showing its name, formatted
 * length, and play, add and playing-animation icons chosen from its checked and playing flags. The
 * adapter changes the model only by flipping a row's playing flag. Other clicks are passed to the
 * CXEMusicSubjectListener, which owns the list and sends notify calls back after changing it. Add,
 * play and row clicks convert the row's identify into a current index with indexByIdentify. Delete
 * and rename pass the bound position instead.
 */
package com.ixnevex.cxeeditor.impl.music;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;

import java.util.List;

public class CXEMusicSubjectAdapter extends RecyclerView.Adapter<CXEMusicSubjectAdapter.Holder> {
    private Context context;
    private List<CXEAudioItemModel> list;
    /**
     * Overwritten by each new holder, so it refers to the animation of the most recently created
     * row; each holder starts its own.
     */
    private AnimationDrawable picPlayAnimation;
    private LayoutInflater inflater;
    private CXEMusicSubjectListener callback;
    /**
     * Read in the Holder constructor, so it must be set before rows are created; the owning view
     * sets it before calling setAdapter.
     */
    private Boolean isSwipeAble = false;

    public void setSwipeAble(Boolean swipeAble) {
        isSwipeAble = swipeAble;
    }

    public CXEMusicSubjectAdapter(Context context, List<CXEAudioItemModel> list, CXEMusicSubjectListener callback) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.music_subject_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // Stored on the holder so click handlers can look up the item's index at click time
        // instead of relying on the bound position.
        holder.identify = (new String(list.get(position).getIdentify()));
        holder.tvName.setText(list.get(position).getName());
        // The length is divided by 1000 before formatting, so a len of 2500 is passed to
        // getDuration as 2.5.
        holder.tvLen.setText(CXEDateUtils.getDuration(context, list.get(position).getLen() / 1000d));

        holder.ivPicPlay.setVisibility(list.get(position).isPlaying() ? View.VISIBLE : View.GONE);

        // This branch overrides the line above: unchecked rows hide every icon, and checked rows
        // show the animation only while playing.
        if (list.get(position).isChecked()) {
            holder.ivPlay.setVisibility(View.VISIBLE);
            holder.ivAdd.setVisibility(View.VISIBLE);
            if (list.get(position).isPlaying()) {
                holder.ivPicPlay.setVisibility(View.VISIBLE);
            } else {
                holder.ivPicPlay.setVisibility(View.GONE);
            }
        } else {
            holder.ivPlay.setVisibility(View.GONE);
            holder.ivPicPlay.setVisibility(View.GONE);
            holder.ivAdd.setVisibility(View.GONE);
        }

        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int finalIndex = callback.indexByIdentify(holder.identify);
                // The add start value is the item's length divided by 1000, taken from the index
                // found for this row's identify.
                callback.add(finalIndex, list.get(finalIndex).getLen() / 1000d);
            }
        });

        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the playing flag of the row at its bound position, then reports the row's
                // looked-up index with the new state; a stopped row becomes playing and is played
                // from the start.
                if (list.get(position).isPlaying()) {
                    list.get(position).setPlaying(false);
                } else {
                    list.get(position).setPlaying(true);
                }
                callback.ivPlayClicked(callback.indexByIdentify(holder.identify), list.get(position).isPlaying());
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row body clears its playing flag but does not pause the player; the
                // pause happens in itemClicked's resetState when a different row was checked.
                list.get(position).setPlaying(false);
                callback.itemClicked(callback.indexByIdentify(holder.identify));
            }
        });

        holder.deleteRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed at once, before the listener opens its delete
                // confirmation, and the bound position is passed rather than an identify lookup.
                holder.swipeMenuLayout.quickClose();
                callback.remove(position);
            }
        });

        holder.modifyRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipeMenuLayout.quickClose();
                // Rename passes the current name together with the bound position, and the
                // listener opens its input dialog with both.
                callback.reName(list.get(position).getName(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        if (null != list) {
            return list.size();
        } else {
            return 0;
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        private String identify = "";
        private RelativeLayout contentLayout = null;
        private RelativeLayout deleteRelativeLayout = null;
        private RelativeLayout modifyRelativeLayout = null;
        private SwipeMenuLayout swipeMenuLayout;
        private TextView tvName, tvLen;
        private ImageView ivPlay, ivPicPlay, ivAdd;

        public Holder(View itemView) {
            super(itemView);

            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_item);
            swipeMenuLayout = itemView.findViewById(R.id.view_music_subject_content_item);
            deleteRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.item_project_re_del);
            modifyRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.item_project_re_change);
            // Visibility is fixed when the holder is created, so calling setSwipeAble later does
            // not change rows that already exist.
            deleteRelativeLayout.setVisibility(isSwipeAble ? View.VISIBLE : View.GONE);
            modifyRelativeLayout.setVisibility(isSwipeAble ? View.VISIBLE : View.GONE);

            tvName = itemView.findViewById(R.id.music_subject_item_name);
            tvLen = itemView.findViewById(R.id.music_subject_item_len);
            ivPlay = itemView.findViewById(R.id.music_subject_item_play);
            ivPicPlay = itemView.findViewById(R.id.music_subject_item_picplay);
            ivAdd = itemView.findViewById(R.id.music_subject_item_add);

            // The animation is started once per holder and keeps running; whether it is seen
            // depends only on ivPicPlay's visibility in onBindViewHolder.
            ivPicPlay.setBackgroundResource(R.drawable.music_subject_picplay);
            picPlayAnimation = (AnimationDrawable) ivPicPlay.getBackground();
            picPlayAnimation.start();
        }
    }
}

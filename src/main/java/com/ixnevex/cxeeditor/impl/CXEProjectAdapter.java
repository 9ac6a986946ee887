/*
 * Binds a list of saved projects to RecyclerView rows that show name, modify date, duration and a
 * thumbnail, and that swipe open to reveal change and delete actions. Rows are inflated in
 * onCreateViewHolder and their child views are cached in Holder. Each bind fills a row from the
 * model at that position and styles it from the shared CXECommonDefine colour set. Taps become
 * CXEProjectListener calls carrying the row position, so the listener's owner decides what rename,
 * delete or open means. The adapter keeps the list it was given rather than a copy, so edits to
 * that list appear after the next notify.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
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
import com.ixnevex.cxeeditor.impl.utils.CXEProjectFileUtils;
import com.ixnevex.cxeeditor.impl.utils.CXImageLoadUtils;

import java.io.File;
import java.util.List;

class CXEProjectAdapter extends RecyclerView.Adapter<CXEProjectAdapter.Holder> {
    private Context context;
    private LayoutInflater infalter;
    /**
     * Shared with whoever built the adapter; a null list shows as zero rows through getItemCount.
     */
    private List<CXEProjectModel> list;
    private CXEProjectListener callback;


    public CXEProjectAdapter(Context context, List<CXEProjectModel> list, CXEProjectListener callback) {
        this.context = context;
        this.list = list;
        infalter = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself; the parent is passed only so
        // the layout params of the root view are resolved.
        return new Holder(infalter.inflate(R.layout.item_project, parent, false));

    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // modifyDate holds epoch milliseconds as decimal text, as addProject writes it, so a null
        // or non-numeric value makes parseLong throw during binding.
        holder.tvDate.setText(CXEDateUtils.getMM月dd(context, Long.parseLong(list.get(position).getModifyDate())));
        holder.tvName.setText(list.get(position).getName());
        holder.tvDuration.setText(CXEDateUtils.getDuration(context, list.get(position).getDuration()));
        // Colours come from the CXECommonDefine singleton and are set again on every bind rather
        // than once in the layout.
        holder.tvDuration.setTextColor(CXECommonDefine.getInstance().getColor().ProjectDurationTextColor);
        holder.tvDate.setTextColor(CXECommonDefine.getInstance().getColor().ProjectDurationTextColor);
        holder.reChange.setBackgroundColor(CXECommonDefine.getInstance().getColor().SwipeviewChangeBackground);
        holder.reDelete.setBackgroundColor(CXECommonDefine.getInstance().getColor().SwipeviewDeleteBackground);
        // Thumbnail source order is the in-memory bitmap, then the stored image file, then the
        // first-path file, then the path CXEProjectFileUtils derives from uuid and first path.
        // That last one is loaded without an existence check, and every file load shows
        // R.mipmap.noclip as its placeholder.
        if (list.get(position).getBitmap() != null) {
            holder.ivImg.setImageBitmap(list.get(position).getBitmap());
        } else {
            // Prefixing with an empty string turns a null path into the text null instead of
            // letting the File constructor throw NullPointerException.
            File file = new File("" + list.get(position).getImg());
            if (file.exists()) {
                CXImageLoadUtils.loadImage(context, "file://" + list.get(position).getImg(), R.mipmap.noclip, holder.ivImg);
            } else {
                file = new File("" + list.get(position).getFirstPath());
                if (file.exists()) {
                    CXImageLoadUtils.loadImage(context, "file://" + list.get(position).getFirstPath(), R.mipmap.noclip, holder.ivImg);
                } else {
                    String url = CXEProjectFileUtils.getInstance().getNewFilePath(list.get(position).getUuid(), list.get(position).getFirstPath());
                    CXImageLoadUtils.loadImage(context, "file://" + url, R.mipmap.noclip, holder.ivImg);
                }
            }
        }

        // One listener serves all clickable views and dispatches on view id; position is the value
        // captured when this row was bound.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, every click is ignored.
                if (callback == null) return;
                if (v.getId() == R.id.item_project_re_del) {
                    // Closes the swipe menu immediately before handing the position to the
                    // callback.
                    holder.swipeMenuLayout.quickClose();
                    callback.deleteProject(position);
                } else if (v.getId() == R.id.item_project_re_change) {
                    holder.swipeMenuLayout.quickClose();
                    callback.changeProject(position);
                } else if (v.getId() == R.id.item_project_iv_jump) {
                } else if (v.getId() == R.id.swipeMenuLayout) {
                    // Tapping the swipe layout and tapping the full-row area both open the editor
                    // for this position.
                    callback.toMainEditActivity(position);
                } else if (v.getId() == R.id.item_project_re_all) {
                    callback.toMainEditActivity(position);
                }
            }
        };

        // Listeners are reassigned on every bind so a recycled row reports the position it now
        // shows, not the one it was first bound to.
        holder.reDelete.setOnClickListener(onClickListener);
        holder.reChange.setOnClickListener(onClickListener);
        holder.swipeMenuLayout.setOnClickListener(onClickListener);
        holder.reAll.setOnClickListener(onClickListener);
    }


    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Caches the row's child views, found once per inflated row, so binding does not search the
     * view tree again.
     */
    class Holder extends RecyclerView.ViewHolder {
        /* 工程名字 id  */
        private TextView tvName;
        /* date */
        private TextView tvDate;
        /* 工程预览图 */
        private ImageView ivImg;
        /* 跳转按钮 */
        private ImageView ivJump;
        /* 变更按钮区域 */
        private RelativeLayout reChange;
        /* 删除按钮 */
        private RelativeLayout reDelete;
        /* 可滑动的layout */
        private SwipeMenuLayout swipeMenuLayout;
        /* 跳转区域 */
        private RelativeLayout reAll;
        /* 时长 */
        private TextView tvDuration;

        public Holder(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.item_project_iv_img);
            ivJump = (ImageView) itemView.findViewById(R.id.item_project_iv_jump);
            tvName = (TextView) itemView.findViewById(R.id.item_project_tv_name);
            tvDate = (TextView) itemView.findViewById(R.id.item_project_tv_date);
            reChange = (RelativeLayout) itemView.findViewById(R.id.item_project_re_change);
            reDelete = (RelativeLayout) itemView.findViewById(R.id.item_project_re_del);
            swipeMenuLayout = (SwipeMenuLayout)itemView.findViewById(R.id.swipeMenuLayout);
            reAll = (RelativeLayout) itemView.findViewById(R.id.item_project_re_all);
            tvDuration = (TextView) itemView.findViewById(R.id.item_project_tv_time_duration);
        }
    }
}

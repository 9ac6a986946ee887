/*
 * Binds a grid of media items, both videos and photos, to RecyclerView rows backed by
 * CXEMediaMatterModel entries. Each bind picks the thumbnail source, the duration label, the
 * selection look and a trim-repeat badge from the model's flags. A tap on the image reports the
 * row to CXEEMediaPickerListener with the opposite of its current checked state. The adapter does
 * not change the models itself, so the visible state changes only after the models are updated and
 * the row is rebound.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.data.CXEMediaMatterModel;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;
import com.ixnevex.cxeeditor.impl.utils.CXImageLoadUtils;

import java.util.List;

class CXEMediaPickerAdapter extends RecyclerView.Adapter<CXEMediaPickerAdapter.Holder> {
    private Context context;
    private List<CXEMediaMatterModel> list;
    private LayoutInflater infalter;
    private CXEEMediaPickerListener callback;
    private boolean isVideoCollection = false;

    public CXEMediaPickerAdapter(Context context, List<CXEMediaMatterModel> list, CXEEMediaPickerListener callback, boolean isVideoCollection) {
        this.context = context;
        this.list = list;
        infalter = LayoutInflater.from(context);
        this.callback = callback;
        this.isVideoCollection = isVideoCollection;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(infalter.inflate(R.layout.item_check_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        holder.tvNumber.setTextColor(CXECommonDefine.getInstance().getColor().White);
        holder.tvTime.setTextColor(CXECommonDefine.getInstance().getColor().White);

        // Videos show the duration label and camera badge and load their thumbnail from getUrl.
        // Photos hide both and load from getImagePath.
        if (list.get(position).isVideo()) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.ivCamera.setVisibility(View.VISIBLE);
            holder.tvTime.setText(CXEDateUtils.getDuration(list.get(position).getDuration(), false, true));
            CXImageLoadUtils.loadImage(context, "file://" + list.get(position).getUrl(), R.mipmap.ic_load_fail, holder.ivImage);
        } else {
            holder.tvTime.setVisibility(View.GONE);
            holder.ivCamera.setVisibility(View.GONE);
            CXImageLoadUtils.loadImage(context, "file://" + list.get(position).getImagePath(), R.mipmap.ic_load_fail, holder.ivImage);
        }

        // There are three looks. Checked trim-selected rows show the border with no tint or
        // number. Other checked rows show their order number over a semi-transparent tint.
        // Unchecked rows clear all three, which also resets what a recycled holder carried over.
        if (list.get(position).isChecked()) {
            //Checked
            holder.boardView.setVisibility(list.get(position).isSelectetTrimVideo ? View.VISIBLE : View.GONE);
            if (list.get(position).isSelectetTrimVideo) {
                holder.tvNumber.setVisibility(View.GONE);
                holder.ivImage.setColorFilter(null);
            } else {
                holder.tvNumber.setVisibility(View.VISIBLE);
                holder.ivImage.setColorFilter(Color.parseColor("#80ea9215"));
                holder.tvNumber.setText(list.get(position).getNumber() + "");
            }
        } else {
            //Cancel
            holder.ivImage.setColorFilter(null);
            holder.tvNumber.setVisibility(View.GONE);
            holder.boardView.setVisibility(View.GONE);
        }

        //show trim time count
        int count = list.get(position).trimVideoTimes;
        // A trim count of 0 hides the overlay; a count of 3 shows it with the text "x3".
        if (count == 0) {
            holder.videoTrimBoardView.setVisibility(View.GONE);
        } else {
            holder.timesEditText.setText("x" + count);
            holder.videoTrimBoardView.setVisibility(View.VISIBLE);
        }

        // The listener captures the bind-time position and reads isChecked at tap time, so a
        // checked row is reported as false and an unchecked row as true.
        View.OnClickListener choicePicOrVidoeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image stays unclickable only while the synchronous callback runs.
                holder.ivImage.setClickable(false);
                if (list.get(position).isChecked()) {
                    callback.check(position, false);
                } else {
                    callback.check(position, true);
                }
                holder.ivImage.setClickable(true);
            }
        };
        holder.ivImage.setOnClickListener(choicePicOrVidoeClick);

    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private ImageView ivCamera;
        private TextView tvNumber;
        private TextView tvTime;
        private RelativeLayout boardView;
        private RelativeLayout videoTrimBoardView;
        private EditText timesEditText;

        public Holder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.item_check_photo_iv_img);
            ivCamera = (ImageView) itemView.findViewById(R.id.item_check_photo_iv_camera);
            tvNumber = (TextView) itemView.findViewById(R.id.item_check_photo_tv_number);
            tvTime = (TextView) itemView.findViewById(R.id.item_check_photo_tv_time);
            videoTrimBoardView = (RelativeLayout) itemView.findViewById(R.id.videoTrimBoardView);
            boardView = (RelativeLayout) itemView.findViewById(R.id.borderView);
            timesEditText = (EditText) itemView.findViewById(R.id.timesEditText);
            // Disabled and unfocusable, so the repeat count is display-only and cannot be edited
            // or bring up the keyboard.
            timesEditText.setEnabled(false);
            timesEditText.setFocusableInTouchMode(false);
        }
    }
}

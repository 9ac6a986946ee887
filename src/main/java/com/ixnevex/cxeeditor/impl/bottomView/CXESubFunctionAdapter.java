/*
 * A RecyclerView adapter that shows a row of named icon items from a list of
 * CXESubFunctionItemModel. Each bind sets the text color from isValid, the icon from a resource id
 * or a bitmap, and the highlight from isSelected, then forwards taps as positions to
 * CXESubFunctionSlectListener. The adapter never changes selection itself; the caller updates the
 * models and then notifies the adapter so that rows are rebound.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.cgView.CXEImageView;

import java.util.List;

public class CXESubFunctionAdapter extends RecyclerView.Adapter<CXESubFunctionAdapter.Holder> {

    /**
     * Held by reference, not copied; null gives zero items.
     */
    private List<CXESubFunctionItemModel> list = null;
    private LayoutInflater inflater;
    private CXESubFunctionSlectListener listener;
    private Context context;

    public CXESubFunctionAdapter(Context context, List<CXESubFunctionItemModel> list, CXESubFunctionSlectListener listener) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.ietm_medioclip_add_text, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CXESubFunctionItemModel modle = list.get(position);
        holder.tvName.setText(modle.getName());
        // Validity only changes the text color; a tap on an invalid item is still forwarded.
        holder.tvName.setTextColor(modle.isValid() ? Color.WHITE : Color.GRAY);

        // A resource id of 0 means "use the bitmap". When both are missing, the icon view keeps
        // whatever it showed before.
        if (modle.getResId() == 0) {
            if (modle.getBitmap() != null) {
                holder.ivIcon.setImageBitmap(modle.getBitmap());
            }
        } else {
            holder.ivIcon.setImageResource(modle.getResId());
        }

        if (list.get(position).isSelected()) {
            // A selected item gets the ImageViewSelected background behind its name and the
            // selected state on its icon; other items get the plain bottom background.
            holder.tvName.setBackgroundColor(CXECommonDefine.getInstance().getColor().ImageViewSelected);
            holder.ivIcon.setSelected(true);
        } else {
            holder.tvName.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
            holder.ivIcon.setSelected(false);
        }
        // The click listener captures the position at bind time, so select receives the index the
        // row had when it was last bound.
        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.select(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }


    class Holder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private LinearLayout lin;
        private CXEImageView ivIcon;

        public Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_medioclip_add_text_tv_name);
            ivIcon = itemView.findViewById(R.id.item_medioclip_add_text_iv_ic);
            lin = itemView.findViewById(R.id.item_medioclip_add_text_lin);
        }
    }
}
